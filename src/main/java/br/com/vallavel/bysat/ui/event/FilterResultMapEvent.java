/*
 * Bundles a User, a Customer, a list of Organ entries and a FilterMap into one object. Its fields
 * are package-private and not final, unlike the sibling events, so code in the same package can
 * reassign them after construction. The getters return whatever is stored at that moment.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.builder.FilterMap;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;

import java.util.List;

public class FilterResultMapEvent {

    FilterMap filterMap;
    User user;
    Customer customer;
    List<Organ> organs;

    /**
     * The argument order differs from the field order: the FilterMap comes last here.
     */
    public FilterResultMapEvent(User user,
                                Customer customer,
                                List<Organ> organs,
                                FilterMap filterMap) {

        this.filterMap = filterMap;
        this.user = user;
        this.customer = customer;
        this.organs = organs;
    }

    public FilterMap getFilterMap() {
        return filterMap;
    }

    public User getUser() {
        return user;
    }

    public Customer getCustomer() {
        return customer;
    }

    public List<Organ> getOrgans() {
        return organs;
    }
}
