/*
 * Generic list-plus-selection event: holds a list of T objects, the selected subset and a key,
 * each final and assigned once.
 */
package br.com.vallavel.bysat.ui.event;

import java.util.List;

public class OnReceiveFilterObjectsEvent<T> {

    private final List<T> objects;
    private final List<T> selectedObjects;
    private final String key;

    /**
     * Arguments are stored by reference, with no copying or null checks, so empty or null lists
     * reach the handler as given.
     */
    public OnReceiveFilterObjectsEvent(List<T> objects,
                                       List<T> selectedObjects,
                                       String key) {

        this.objects = objects;
        this.key = key;
        this.selectedObjects = selectedObjects;
    }

    public String getKey() {
        return key;
    }

    public List<T> getObjects() {
        return objects;
    }

    public List<T> getSelectedObjects() {
        return selectedObjects;
    }
}
