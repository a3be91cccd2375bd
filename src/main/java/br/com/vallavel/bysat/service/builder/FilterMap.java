/*
 * Bundles a user, an optional customer and vehicle lists grouped under string keys, assembled
 * through the nested Builder. The built object holds the Builder's own map rather than a copy.
 * Calls to clear or vehicles on the Builder after build therefore change every FilterMap it
 * produced.
 */
package br.com.vallavel.bysat.service.builder;

import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FilterMap {
    private User user;
    private Customer customer;
    private HashMap<String, ArrayList<Vehicle>> vehicles;

    private FilterMap(Builder builder) {
        this.user = builder.user;
        this.customer = builder.customer;
        this.vehicles = builder.vehicles;
    }

    public User getUser() {
        return this.user;
    }

    public Customer getCustomer() {
        return this.customer;
    }

    /**
     * Returns null when the key is absent or was mapped to null.
     */
    public ArrayList<Vehicle> get(String key) {
        return this.vehicles.get(key);
    }

    public int getCount() {
        // Null lists count as zero, so key A with two vehicles and key B with null give a count of
        // 2.
        int count = 0;

        for (Map.Entry<String, ArrayList<Vehicle>> entry : this.vehicles.entrySet()) {
            count += (entry.getValue() == null) ? 0 : entry.getValue().size();
        }

        return count;
    }

    public Set<Map.Entry<String,ArrayList<Vehicle>>> getEntrySet() {
        // This is a live view of the map shared with the Builder, so changes made through it reach
        // the Builder too.
        return this.vehicles.entrySet();
    }

    public static class Builder {
        private User user;
        private Customer customer;
        private HashMap<String, ArrayList<Vehicle>> vehicles;

        public Builder(User user) {
            this.vehicles = new HashMap<String, ArrayList<Vehicle>>();
            this.user = user;
        }

        public Builder clear() {
            this.vehicles.clear();
            return this;
        }

        public Builder clear(String key) {
            // The key must already map to a non-null list, otherwise this throws
            // NullPointerException. The list object itself is emptied, so any FilterMap holding it
            // sees the change.
            this.vehicles.get(key).clear();
            return this;
        }

        public Builder customer(Customer customer) {
            this.customer = customer;
            return this;
        }

        public Builder vehicles(String orgao, ArrayList<Vehicle> vehicles) {
            // A repeated key replaces the earlier list, and the list is stored by reference.
            this.vehicles.put(orgao, vehicles);
            return this;
        }

        public FilterMap build() {
            return new FilterMap(this);
        }
    }
}
