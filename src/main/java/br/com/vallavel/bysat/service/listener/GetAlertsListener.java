/*
 * Narrows ResultListener to a list of Alert results and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.Alert;

import java.util.List;

public interface GetAlertsListener extends ResultListener<List<Alert>> {
    void before();
    void after();

    void onSuccess(List<Alert> alerts);
    void onFailure(final Throwable ex);
}
