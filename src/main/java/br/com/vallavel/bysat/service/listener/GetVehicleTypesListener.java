/*
 * Narrows ResultListener to a list of VehicleType results and adds before and after hooks.
 */
package br.com.vallavel.bysat.service.listener;

import br.com.vallavel.bysat.service.model.VehicleType;

import java.util.List;

public interface GetVehicleTypesListener extends ResultListener<List<VehicleType>> {
    void before();
    void after();

    void onSuccess(List<VehicleType> types);
    void onFailure(final Throwable ex);
}
