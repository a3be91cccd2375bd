/*
 * Carries the full Vehicle list, the selected subset and a key string. All three are final and are
 * set in the constructor.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Vehicle;

import java.util.ArrayList;

public class FilterVehiclesEvent {

    private final ArrayList<Vehicle> vehicles;
    private final ArrayList<Vehicle> selectedVehicles;
    /**
     * Passed through unchanged and never read here, so its meaning rests with the code that builds
     * and handles the event.
     */
    private final String key;

    public ArrayList<Vehicle> getSelectedVehicles() {
        return selectedVehicles;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public String getKey() {
        return key;
    }

    public FilterVehiclesEvent(ArrayList<Vehicle> vehicles,
                               ArrayList<Vehicle> selectedVehicles,
                               String key) {

        this.vehicles = vehicles;
        this.selectedVehicles = selectedVehicles;
        this.key = key;
    }
}
