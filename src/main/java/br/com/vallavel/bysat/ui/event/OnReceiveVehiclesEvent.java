/*
 * Carries an ArrayList of Vehicle entries plus a tag string, both final. The tag is stored
 * untouched; this class never reads or checks it.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Vehicle;

import java.util.ArrayList;

public class OnReceiveVehiclesEvent {

    private final ArrayList<Vehicle> vehicles;
    private final String tag;

    public String getTag() {
        return tag;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public OnReceiveVehiclesEvent(ArrayList<Vehicle> vehicles, String tag) {
        this.vehicles = vehicles;
        this.tag = tag;
    }
}
