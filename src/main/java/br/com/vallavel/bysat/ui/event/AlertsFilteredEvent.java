/*
 * Holds a full list of T items and the subset that is selected. The constructor stores both list
 * references as given, and the getters return those same lists.
 */
package br.com.vallavel.bysat.ui.event;

import java.util.List;

public class AlertsFilteredEvent<T> {

    private final List<T> items;
    private final List<T> selectedItems;

    public AlertsFilteredEvent(List<T> items,
                               List<T> selectedItems) {

        this.items = items;
        this.selectedItems = selectedItems;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }
}
