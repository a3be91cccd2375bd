/*
 * Wraps one Vehicle, set in the constructor with no null check and exposed through a getter.
 */
package br.com.vallavel.bysat.ui.event;

import br.com.vallavel.bysat.service.model.Vehicle;

public class TraceRouteEvent {

    private final Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public TraceRouteEvent(Vehicle vehicle) {

        this.vehicle = vehicle;
    }
}
