/*
 * Narrows ResultListener so that a successful call delivers a User.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.User;

public interface AuthenticationListener extends ResultListener<User> {
    void onSuccess(User response);
    void onFailure(final Throwable ex);
}
