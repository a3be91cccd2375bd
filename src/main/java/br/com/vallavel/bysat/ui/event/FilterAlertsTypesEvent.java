/*
 * Carries a key string, a full list of T items and the selected subset. All three are set once in
 * the constructor and are only read afterwards, through getters.
 */
package br.com.vallavel.bysat.ui.event;

import java.util.List;

public class FilterAlertsTypesEvent<T> {

    /**
     * Tells which filter the lists belong to; this class never reads it itself.
     */
    private final String key;
    private final List<T> items;
    private final List<T> selectedItems;

    public FilterAlertsTypesEvent(String key,
                                  List<T> items,
                                  List<T> selectedItems) {

        this.items = items;
        this.selectedItems = selectedItems;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }
}
