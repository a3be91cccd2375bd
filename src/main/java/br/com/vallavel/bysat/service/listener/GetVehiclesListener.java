/*
 * Narrows ResultListener to vehicle lists keyed by string. It adds onError, which receives message
 * text instead of a Throwable.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.Vehicle;

import java.util.List;
import java.util.Map;

public interface GetVehiclesListener extends ResultListener<Map<String, List<Vehicle>>> {
    void onError(String errorMessage);

    void onSuccess(Map<String, List<Vehicle>> vehicles);
    void onFailure(final Throwable ex);
}
