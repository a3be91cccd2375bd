/*
 * Narrows ResultListener so that success delivers a list of Customer objects.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.Customer;

import java.util.List;

public interface GetCustomersListener extends ResultListener<List<Customer>> {
    void onSuccess(List<Customer> customers);
    void onFailure(final Throwable ex);
}
