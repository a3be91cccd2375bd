/*
 * Wraps one ArrayList of Organ entries, assigned once in the constructor; the getter returns that
 * same list object.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Organ;

import java.util.ArrayList;

public class OnReceiveOrgansEvent {

    private final ArrayList<Organ> organs;

    public ArrayList<Organ> getOrgans() {
        return organs;
    }

    public OnReceiveOrgansEvent(ArrayList<Organ> organs) {

        this.organs = organs;
    }
}
