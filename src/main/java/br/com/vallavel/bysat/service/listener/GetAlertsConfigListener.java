/*
 * Narrows ResultListener to a list of AlertType results and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.AlertType;

import java.util.List;

public interface GetAlertsConfigListener extends ResultListener<List<AlertType>> {
    void before();
    void after();

    void onSuccess(List<AlertType> alerts);
    void onFailure(final Throwable ex);
}
