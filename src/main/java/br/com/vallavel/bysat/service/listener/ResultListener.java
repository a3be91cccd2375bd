/*
 * Callback contract with four outcomes: a typed result, a thrown failure, a JSON parse error, or a
 * network error with arbitrary arguments.
 */
package br.com.vallavel.bysat.service.listener;

public interface ResultListener<T> {
    public void onSuccess(final T response);
    public void onFailure(final Throwable ex);
    public void onParseJsonError();
    public void onNetworkError(final Object... arg);
}
