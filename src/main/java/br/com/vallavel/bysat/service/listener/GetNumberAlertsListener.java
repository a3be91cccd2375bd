/*
 * Narrows ResultListener to a boxed Integer result and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

public interface GetNumberAlertsListener extends ResultListener<Integer> {
    void before();
    void after();

    void onSuccess(Integer response);
    void onFailure(final Throwable ex);
}
