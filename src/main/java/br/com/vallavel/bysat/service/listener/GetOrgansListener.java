/*
 * Narrows ResultListener to a list of Organ results and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.Organ;

import java.util.List;

public interface GetOrgansListener extends ResultListener<List<Organ>> {
    void before();
    void after();

    void onSuccess(List<Organ> organs);
    void onFailure(final Throwable ex);
}
