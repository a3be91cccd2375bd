/*
 * Pins model rules that need no server. These cover FilterMap counting and sharing its map with
 * its Builder, Vehicle icon resources, driver copies and Parcel round trips, VehicleModel and
 * VehicleType equality when a code is missing, and how Alert shows panic dates and ignition.
 * Vehicles come from the vehicle helper, which parses one fixed JSON record with Gson and then
 * sets the icon key.
 */
package br.com.vallavel.bysat.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.builder.FilterMap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void filterMapCountsOnlyTheVehiclesOfItsLists() {
        // Two vehicles under one key and a null list under another.
        FilterMap.Builder builder = new FilterMap.Builder(new User())
                .vehicles("Caminhão", new ArrayList<>(Arrays.asList(vehicle("caminhao"), vehicle("caminhao"))))
                .vehicles("Moto", null);
        FilterMap filter = builder.build();
        // Only vehicles inside lists count: 2 for the first key plus 0 for the null list.
        assertEquals(2, filter.getCount());
        // A key never added gives null, not an empty list.
        assertNull(filter.get("Ônibus"));
        builder.clear("Caminhão");
        // Clearing a key on the builder after build drops the built filter's count to 0.
        assertEquals("the map is shared with its builder", 0, filter.getCount());
    }

    @Test
    public void vehicleIconsFollowTheTypeKeyAndDriverCopiesShowTheDriver() {
        // No icon key falls back to the car pin, as the unknown key below does too.
        assertEquals(R.drawable.ic_pin_carro, vehicle(null).getIconRes());
        // Each key picks its pin: bus gives the bus pin, caminhao-pipa its own pin, and condutor
        // the profile icon.
        assertEquals(R.drawable.ic_pin_onibus, vehicle("bus").getIconRes());
        assertEquals(R.drawable.ic_pin_caminhao_pipa, vehicle("caminhao-pipa").getIconRes());
        assertEquals(R.drawable.ic_alterarperfil_ativo, vehicle("condutor").getIconRes());
        assertEquals(R.drawable.ic_pin_carro, vehicle("desconhecido").getIconRes());

        Vehicle truck = vehicle("caminhao");
        // toString joins name and fleet with " | ".
        assertEquals("Atego | SV-05", truck.toString());
        // The copy made with condutor prints the driver's name, has no icon key, and still equals
        // the vehicle it was made from.
        Vehicle driver = new Vehicle(truck, "condutor");
        assertEquals("José Carvalho", driver.toString());
        assertNull(driver.getIcon());
        assertEquals(truck, driver);

        // Writes the vehicle, rewinds to position 0 and reads it back; driver, longitude, icon key
        // and code must all survive.
        Parcel parcel = Parcel.obtain();
        truck.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Vehicle copy = Vehicle.CREATOR.createFromParcel(parcel);
        assertEquals("José Carvalho", copy.getDriver());
        // A delta of 0 means the longitude must come back exactly.
        assertEquals(-44.005, copy.getLongitude(), 0);
        assertEquals("caminhao", copy.getIcon());
        assertEquals("17", copy.getCodBem());
    }

    @Test
    public void aModelOrTypeWithoutACodeIsNotEqualToOneWithACode() {
        VehicleModel model = new VehicleModel();
        model.setCodModeloBemCliente("7");
        // A model with a code is not equal to one without.
        assertFalse(model.equals(new VehicleModel()));
        VehicleType type = new VehicleType();
        type.setCodTipoBem("3");
        VehicleType noCode = new VehicleType();
        // The comparison is also made from the side without a code.
        assertFalse(noCode.equals(type));
        type.setNomeTipoBem("Moto");
        noCode.setNomeTipoBem("Moto");
        // Matching names still do not make them equal while one code is missing.
        assertFalse(noCode.equals(type));
    }

    @Test
    public void alertDatesAndIgnitionAreShownForReading() {
        Alert alert = new Alert();
        assertNull(alert.getDataPanico());
        assertNull(alert.getIgnicao());
        alert.setDataPanico("2026-12-17 09:05:30");
        // A year-month-day date is shown as day/month/year with its time kept, and text that is
        // not a date passes through unchanged. Both fields start out null.
        assertEquals("17/12/2026 09:05:30", alert.getDataPanico());
        alert.setDataPanico("ontem");
        assertEquals("ontem", alert.getDataPanico());

        alert.setIgnicao("1");
        // Ignition 1 reads Sim, 0 reads Não, and any other value is shown as given.
        assertEquals("Sim", alert.getIgnicao());
        alert.setIgnicao("0");
        assertEquals("Não", alert.getIgnicao());
        alert.setIgnicao("?");
        assertEquals("?", alert.getIgnicao());
    }

    private static Vehicle vehicle(String icon) {
        // Latitude and longitude are JSON numbers; the other fields, cod_bem included, are
        // strings.
        Vehicle vehicle = new Gson().fromJson("{\"nome_bem\": \"Atego\", \"frota\": \"SV-05\", \"nome_tripulante\": "
                + "\"José Carvalho\", \"latitude\": -19.889, \"longitude\": -44.005, \"cod_bem\": \"17\"}", Vehicle.class);
        vehicle.setIcon(icon);
        return vehicle;
    }
}
