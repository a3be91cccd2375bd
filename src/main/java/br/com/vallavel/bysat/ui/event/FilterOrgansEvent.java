/*
 * Carries the full ArrayList of Organ entries and the selected subset, fixed at construction. The
 * getters return the same list objects, so a caller that changes them changes the event's content.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Organ;

import java.util.ArrayList;

public class FilterOrgansEvent {

    private final ArrayList<Organ> organs;
    private final ArrayList<Organ> selectedOrgans;

    public ArrayList<Organ> getSelectedOrgans() {
        return selectedOrgans;
    }

    public ArrayList<Organ> getOrgans() {
        return organs;
    }

    public FilterOrgansEvent(ArrayList<Organ> organs, ArrayList<Organ> selectedOrgans) {

        this.organs = organs;
        this.selectedOrgans = selectedOrgans;
    }
}
