/*
 * Narrows ResultListener to a list of VehicleModel results and adds no-argument before and after
 * hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.VehicleModel;

import java.util.List;

public interface GetVehicleModelsListener extends ResultListener<List<VehicleModel>> {
    void before();
    void after();

    void onSuccess(List<VehicleModel> vehicleModels);
    void onFailure(final Throwable ex);
}
