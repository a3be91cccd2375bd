/*
 * Narrows ResultListener to a list of CompanyType results and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.CompanyType;

import java.util.List;

public interface GetCompanyTypesListener extends ResultListener<List<CompanyType>> {
    void before();
    void after();

    void onSuccess(List<CompanyType> types);
    void onFailure(final Throwable ex);
}
