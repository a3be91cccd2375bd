/*
 * Tests the home map fragment inside HomeActivity. It covers customer choice, vehicle pins and
 * camera framing, and refresh and traffic. It also covers the my-location permission and GPS flow,
 * route tracing by long press and place search, and Google Play services error dialogs. Each test
 * signs in through the StandInServer rule and waits in loadedMap until a HomeFragment is attached
 * with vehicles, since loading is asynchronous. Failure paths use serve for malformed or empty
 * replies, or a closed port for the route service, and assert the dialog shown and that no loading
 * dialog remains.
 */
package br.com.vallavel.bysat.ui.fragment;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.PASS_MANY;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.USER_MANY;
import static br.com.vallavel.bysat.StandInServer.latestDialog;
import static br.com.vallavel.bysat.StandInServer.loading;
import static br.com.vallavel.bysat.StandInServer.press;
import static br.com.vallavel.bysat.StandInServer.serve;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.startNext;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.vallavel.bysat.PlacesGeocoder;
import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.HomeActivity;
import br.com.vallavel.bysat.ui.StreetViewActivity;
import br.com.vallavel.bysat.ui.VehicleDetailActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class HomeFragmentTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void severalCustomersMustChooseOneAndItsMapLoads() {
        HomeActivity home = signIn(USER_MANY, PASS_MANY);
        // POSITIVE with nothing chosen must keep the chooser open. Only after index 1 is chosen
        // does it close and store customer "102".
        press(DialogAction.POSITIVE);
        assertTrue("Select with nothing chosen keeps the choice open", latestDialog().isShowing());
        latestDialog().setSelectedIndex(1);
        press(DialogAction.POSITIVE);
        assertFalse(latestDialog().isShowing());
        assertTrue(home.getSharedPreferences("bysat_prefs", 0).getString("client", "").contains("\"102\""));
        HomeFragment map = loadedMap(home);
        // Customer "102" brings ten vehicle pins.
        assertEquals(10, map.vehicles.size());
    }

    @Test
    public void homeShowsTheVehiclesRefreshesTogglesTrafficAndOpensAPin() {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        // one pin a vehicle, not one more for its driver
        assertEquals(12, map.vehicles.size());
        // The bounds start inverted (south at 90, west at 180), so the first vehicle sets them.
        // The camera must sit at the centre of the vehicles' bounding box, for example latitudes
        // -19.9 and -19.8 give -19.85.
        double south = 90, north = -90, west = 180, east = -180;
        for (Vehicle vehicle : map.vehicles.values()) {
            south = Math.min(south, vehicle.getLatitude());
            north = Math.max(north, vehicle.getLatitude());
            west = Math.min(west, vehicle.getLongitude());
            east = Math.max(east, vehicle.getLongitude());
        }
        LatLng target = map.googleMap.getCameraPosition().target;
        assertEquals((south + north) / 2, target.latitude, 1e-9);
        assertEquals((west + east) / 2, target.longitude, 1e-9);

        Toolbar toolbar = home.findViewById(R.id.toolbar_top);
        // A refresh replaces the Marker objects, so the old key disappears while the count returns
        // to 12.
        Marker old = map.vehicles.keySet().iterator().next();
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        waitUntil(() -> !map.vehicles.containsKey(old) && map.vehicles.size() == 12);

        toolbar.getMenu().performIdentifierAction(R.id.action_enable_traffic, 0);
        // Turning traffic on swaps the menu icon to ic_sinal_ligado.
        assertEquals(R.drawable.ic_sinal_ligado, shadowOf(toolbar.getMenu().findItem(R.id.action_enable_traffic)
                .getIcon()).getCreatedFromResId());

        // onMarkerClick returns true to consume the click, and the detail heading shows the name
        // followed by " | SV-01".
        assertTrue(map.onMarkerClick(markerOf(map, "Gol HMG-4B21")));
        VehicleDetailActivity detail = startNext(VehicleDetailActivity.class);
        assertEquals("Gol HMG-4B21 | SV-01", text(detail, R.id.vehicle_name));
    }

    @Test
    public void myLocationAsksPermissionOffersTheGpsSettingsAndZoomsToTheFix() {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        LocationManager locations = home.getSystemService(LocationManager.class);
        // With GPS off and network on, a fix can still come from the network, but the app shows
        // the GPS-disabled message.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        home.findViewById(R.id.my_location).performClick();
        // This POSITIVE answers the dialog shown before the permission request. Fine location must
        // be the second permission requested.
        press(DialogAction.POSITIVE);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer the request itself, so the test grants the permissions and
        // delivers the result with request code 1.
        home.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue("granting goes on to the location", latestDialog().isShowing());
        press(DialogAction.POSITIVE);
        // The dialog after granting leads to the error_gps_disabled message.
        assertEquals(home.getString(R.string.error_gps_disabled), latestDialog().getContentView().getText().toString());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-19.95);
        fix.setLongitude(-43.95);
        // The time and elapsed realtime complete the Location before it is fed to the simulated
        // manager.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        waitUntil(() -> map.googleMap.getCameraPosition().target.equals(new LatLng(-19.95, -43.95)));
        // The camera moves onto the fix at zoom 20.
        assertEquals(20, map.googleMap.getCameraPosition().zoom, 0);

        // POSITIVE on the GPS message opens the location source settings.
        press(DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void vehicleDetailOpensStreetViewAndTracesARouteFromTheVehicle() {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        // This vehicle has a driver and an alert, so the detail shows the driver name and the
        // alert container.
        map.onMarkerClick(markerOf(map, "Atego PVC-3F88"));
        VehicleDetailActivity detail = startNext(VehicleDetailActivity.class);
        assertEquals("José Carvalho", text(detail, R.id.vehicle_driver));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.alert_container).getVisibility());

        detail.findViewById(R.id.btn_streetview_open).performClick();
        StreetViewActivity streetView = startNext(StreetViewActivity.class);
        // Street view gets the vehicle's own position, the same point the route later starts from.
        assertEquals(new LatLng(-19.889, -44.005), streetView.getIntent().getParcelableExtra("streetview_location"));

        // Tracing a route closes the detail, shows Home's route controls with the vehicle as the
        // origin hint, and centres the camera on it.
        detail.findViewById(R.id.btn_trace_route).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.trace_route_controls).getVisibility());
        assertEquals(home.getString(R.string.vehicle_location_hint, "Atego PVC-3F88"), text(home, R.id.route_origin));
        assertEquals(new LatLng(-19.889, -44.005), map.googleMap.getCameraPosition().target);
    }

    @Test
    public void anUnreadableOrEmptyVehicleReplyLeavesTheMapUsable() throws IOException {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        Toolbar toolbar = home.findViewById(R.id.toolbar_top);
        // The body "{]" must show error_json and leave no loading dialog. POSITIVE dismisses it,
        // so the next check starts with no dialog showing.
        HttpServer http = serve("{]", new ArrayList<>());
        try {
            toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
            waitUntil(() -> home.getString(R.string.error_json).equals(latestDialog().getContentView().getText().toString()));
            assertFalse(loading());
            press(DialogAction.POSITIVE);
        } finally {
            http.stop(0);
        }
        // a vehicle type with no vehicles draws no pins
        http = serve("[{\"tipo\": {\"1\": {\"nome_tipo_bem\": \"Moto\", \"icon\": \"moto\", \"veiculo\": {}}}}]", new ArrayList<>());
        try {
            toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
            // An empty "veiculo" object clears every pin without showing an error dialog.
            waitUntil(() -> map.vehicles.isEmpty());
            assertFalse(latestDialog().isShowing());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void routeByLongPressSwapsOpensAndClears() {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        home.findViewById(R.id.textViewTracarRota).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.trace_route_controls).getVisibility());
        AutoCompleteTextView origin = home.findViewById(R.id.route_origin);
        // With origin focused, the first long press fills it with a place name and the next fills
        // the destination.
        origin.requestFocus();

        LatLng from = new LatLng(-19.9320, -43.9380);
        LatLng to = new LatLng(-19.8659, -43.9711);
        map.onMapLongClick(from);
        assertEquals("Praça da Liberdade, Belo Horizonte, MG - Brasil", origin.getText().toString());
        map.onMapLongClick(to);
        assertEquals("Mineirão, Belo Horizonte, MG - Brasil", text(home, R.id.route_destination));
        TextView distance = home.findViewById(R.id.route_distance);
        // The distance reads as in "12,3 km - 25 min": digits and commas, then whole minutes. The
        // wait covers the route request.
        waitUntil(() -> distance.getText().toString().matches("[\\d,]+ km - \\d+ min"));
        // the camera fits the decoded route, whose ends are the two points
        LatLng target = map.googleMap.getCameraPosition().target;
        // A tolerance of 1e-5 matches the precision of the decoded polyline's points.
        assertEquals((from.latitude + to.latitude) / 2, target.latitude, 1e-5);
        assertEquals((from.longitude + to.longitude) / 2, target.longitude, 1e-5);

        // the swap control is the origin field's right-hand icon
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the field's right edge, 5 pixels down, hits the icon, and the swap
        // exchanges the two texts.
        origin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, origin.getRight(), 5, 0));
        assertEquals("Mineirão, Belo Horizonte, MG - Brasil", origin.getText().toString());
        assertEquals("Praça da Liberdade, Belo Horizonte, MG - Brasil", text(home, R.id.route_destination));

        home.findViewById(R.id.btn_routes).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Maps gets saddr and daddr in the swapped order, with coordinates printed as Java
        // doubles, so -19.9320 appears as -19.932.
        assertEquals("http://maps.google.com/maps?saddr=-19.8659,-43.9711&daddr=-19.932,-43.938", open.getDataString());

        // Going home hides the route controls, clears the fields and resets the distance to the
        // _0km string.
        home.findViewById(R.id.textViewHome).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.trace_route_controls).getVisibility());
        assertEquals("", origin.getText().toString());
        assertEquals(home.getString(R.string._0km), distance.getText().toString());
    }

    @Test
    public void aRouteThatCannotBeFetchedSaysSo() throws Exception {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        // Binding port 0 and closing it at once gives a port with nothing listening, so the
        // directions request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Setting google.api points the directions URL at that dead port.
        System.setProperty("google.api", "http://127.0.0.1:" + closed.getLocalPort() + "/maps/api/directions/json");
        home.findViewById(R.id.textViewTracarRota).performClick();
        home.findViewById(R.id.route_origin).requestFocus();
        map.onMapLongClick(new LatLng(-19.9320, -43.9380));
        map.onMapLongClick(new LatLng(-19.8659, -43.9711));
        waitUntil(() -> home.getString(R.string.error_route).equals(latestDialog().getContentView().getText().toString()));
    }

    @Test
    public void routeFieldsSearchPlaces() {
        HomeActivity home = signIn(USER, PASS);
        HomeFragment map = loadedMap(home);
        home.findViewById(R.id.textViewTracarRota).performClick();
        AutoCompleteTextView destination = home.findViewById(R.id.route_destination);
        destination.requestFocus();
        // A partial name starts a place search, which shows one suggestion in the recycler.
        destination.setText("Mineir");
        RecyclerView places = home.findViewById(R.id.recycler_view);
        waitUntil(() -> places.getVisibility() == View.VISIBLE && places.getChildCount() == 1);
        View row = places.getChildAt(0);
        assertEquals("Mineirão", ((TextView) row.findViewById(R.id.place_description)).getText().toString());

        long now = SystemClock.uptimeMillis();
        float x = row.getX() + 1, y = row.getY() + 1;
        // A DOWN then an UP one pixel inside the row make a tap. Choosing the place fills the
        // field and hides the suggestions.
        places.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        places.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> places.getVisibility() == View.GONE);
        assertEquals("Mineirão", destination.getText().toString());
    }

    @Test
    public void playServicesErrorsShowTheirDialogs() {
        HomeActivity home = signIn(USER, PASS);
        // Each Play services code has its own text and action: disabled opens the app details
        // settings, update required opens the market page, and updating offers only OK.
        home.setupErrorFragment(ConnectionResult.SERVICE_DISABLED);
        waitUntil(() -> home.getString(R.string.error_play_services_disabled)
                .equals(latestDialog().getContentView().getText().toString()));
        press(DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        home.setupErrorFragment(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        waitUntil(() -> home.getString(R.string.error_play_services_update)
                .equals(latestDialog().getContentView().getText().toString()));
        press(DialogAction.POSITIVE);
        assertEquals("market://details?id=com.google.android.gms", shadowOf(home).getNextStartedActivity().getDataString());

        home.setupErrorFragment(ConnectionResult.SERVICE_UPDATING);
        waitUntil(() -> home.getString(R.string.error_play_service_updating)
                .equals(latestDialog().getContentView().getText().toString()));
        assertEquals(home.getString(R.string.action_ok), latestDialog().getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    /** The home map once its vehicles have come. */
    static HomeFragment loadedMap(HomeActivity home) {
        // The fragment is attached asynchronously and fills its vehicles later, so both conditions
        // are polled before the cast.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragment
                && !((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_fragment)).vehicles.isEmpty());
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /**
     * Finds a pin by vehicle name, or fails with that name if none matches.
     */
    private static Marker markerOf(HomeFragment map, String vehicleName) {
        for (Map.Entry<Marker, Vehicle> entry : map.vehicles.entrySet()) {
            if (entry.getValue().getName().equals(vehicleName)) {
                return entry.getKey();
            }
        }
        throw new AssertionError(vehicleName);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
