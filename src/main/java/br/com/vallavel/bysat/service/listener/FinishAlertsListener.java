/*
 * Narrows ResultListener to a list of FinishAlertResponseItem results and adds no-argument before
 * and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.FinishAlertResponseItem;

import java.util.List;

public interface FinishAlertsListener extends ResultListener<List<FinishAlertResponseItem>> {
    void before();
    void after();

    void onSuccess(List<FinishAlertResponseItem> alerts);
    void onFailure(final Throwable ex);
}
