/*
 * Wraps one ArrayList of Vehicle entries, fixed at construction; the getter returns that same
 * list, not a copy of it.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Vehicle;

import java.util.ArrayList;

public class OnReceiveUtilitariansEvent {

    private final ArrayList<Vehicle> vehicles;

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public OnReceiveUtilitariansEvent(ArrayList<Vehicle> vehicles) {

        this.vehicles = vehicles;
    }
}
