/*
 * Shows on a Google map the vehicles of a filter result that arrives as a sticky EventBus event,
 * and lets the user open a vehicle's detail screen by tapping its marker. The event supplies the
 * user, customer, organs and the grouped vehicles; the same user, customer and organs are sent to
 * the REST client on creation and on each refresh. Each successful response is merged into the
 * current result, and the map is redrawn when it has loaded and after each merge. A floating
 * button asks for location permissions and then zooms to the device position, drawing a single
 * azure marker there. The progress dialog is shown before each request and dismissed by every
 * listener callback.
 */
package br.com.vallavel.bysat.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.vallavel.bysat.Constants;
import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.builder.FilterMap;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.event.CloseActivityEvent;
import br.com.vallavel.bysat.ui.event.FilterResultMapEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the map's ready, load and marker-click callback, and as the listener for the vehicle
 * request.
 */
public class FilterResultMap extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, GetVehiclesListener {

    MapView mapView;
    GoogleMap googleMap;
    /**
     * Vehicles grouped by key, as drawn on the map; onSuccess replaces it with the merged result.
     */
    FilterMap result;
    /**
     * Maps each drawn vehicle marker to its vehicle. onMapLoaded fills it, clearMap empties it,
     * and onMarkerClick reads it. The own-location marker is never put in it.
     */
    Map<Marker, Vehicle> vehicles = new HashMap<>();
    private FloatingActionButton btnMyLocation;
    /**
     * The single own-location marker, or null until a location is first drawn.
     */
    private Marker myLocationMarker;
    /**
     * Built once in onCreate; refreshVehicles shows it and each request callback dismisses it.
     */
    private MaterialDialog progress;

    private View view;

    private List<Organ> organs;
    private User currentUser;
    private Customer currentCustomer;
    /**
     * Kept so that onDestroy removes the very sticky event this screen received.
     */
    private FilterResultMapEvent input;
    /**
     * Whether the traffic layer is on; it also selects the menu icon.
     */
    boolean trafficEnabled = false;

    @Override
    public void onParseJsonError() {
        // A response that could not be parsed ends the loading state like any other failed
        // request.
        progress.dismiss();
        showJsonErrorDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(getLayoutInflater().inflate(R.layout.activity_filter_result_map, null));
        setContentView(getView());
        ButterKnife.bind(this);
        // With the default posting thread mode, a FilterResultMapEvent that is already sticky
        // reaches onEvent during this registration, so the user, customer and organs are set
        // before the request below. Without such an event they stay null.
        EventBus.getDefault().register(this);
        setupToolbar();
        mapView = (MapView) getView().findViewById(R.id.mapview);

        btnMyLocation = (FloatingActionButton) getView().findViewById(R.id.my_location);
        btnMyLocation.setOnClickListener(myLocationClick());

        // Must be built before refreshVehicles, which shows it at once.
        progress = Utils.getProgressBar(FilterResultMap.this)
                .content(R.string.loading_vehicles_update)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();


        // MapView needs its lifecycle calls forwarded. getMapAsync calls onMapReady later, so the
        // request sent below may finish before a map exists.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        refreshVehicles(currentUser, currentCustomer, organs, this);

    }

    private View.OnClickListener myLocationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocation();
            }
        };
    }

    /**
     * Does nothing until both location permissions are granted; the permission answer calls this
     * again. A cached last location is used at once; otherwise a single new fix is requested.
     */
    public void myLocation() {
        if (askPermissions()) {
            Location location = SmartLocation.with(FilterResultMap.this).location().getLastLocation();
            if (location == null) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // The settings dialog does not stop the fix request below; the fix simply arrives
                // after location is switched on.
                if (!gps_enabled) {
                    openLocationSettingsDialog();
                }

                Toast.makeText(this, R.string.loading_location, Toast.LENGTH_SHORT).show();
                SmartLocation.with(FilterResultMap.this).location()
                        .oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(final Location location) {
                        zoomToLocation(location);
                    }
                });
            } else {
                zoomToLocation(location);
            }
        }
    }

    void openLocationSettingsDialog() {
        MaterialDialog.Builder builder = Utils.getGPSDisabledErrorDialog(this);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void zoomToLocation(Location loc) {
        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        drawMyLocationMarker(latLng);
        zoomToLocation(latLng);
    }

    private void zoomToLocation(LatLng latLng) {
        // Zoom level 15 is fixed for every jump to the device position.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Returns true only when both coarse and fine location are granted. Otherwise it asks for both
     * and returns false, and the answer arrives in onRequestPermissionsResult under the same
     * request code.
     */
    public boolean askPermissions() {
        final int COARSE = ContextCompat.checkSelfPermission(FilterResultMap.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int FINE = ContextCompat.checkSelfPermission(FilterResultMap.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (COARSE == PackageManager.PERMISSION_GRANTED && FINE == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(FilterResultMap.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, Constants.KEY_PERMISSION_REQUEST);
            return false;
        }
    }

    private void drawMyLocationMarker(LatLng latLng) {
        if (latLng != null) {
            // Both branches add a new marker; removing the old one first keeps at most one
            // own-location marker on the map. A null position changes nothing.
            if (this.myLocationMarker == null) {
                this.myLocationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            } else {
                this.myLocationMarker.remove();
                this.myLocationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.KEY_PERMISSION_REQUEST:

                // The location is fetched only if every permission was granted. An empty result
                // array leaves valid true, and myLocation then checks the permissions itself.
                boolean valid = true;
                for (int i = 0; i < grantResults.length; i++) {
                    valid = valid && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                if (valid) {
                    myLocation();
                }

                break;
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(FilterResultMapEvent event) {
        // The sticky event is kept until this screen finishes (see onDestroy), so a recreated
        // screen gets its filter again and a later instance of this screen does not.
        input = event;
        result = event.getFilterMap();
        currentUser = event.getUser();
        currentCustomer = event.getCustomer();
        organs = event.getOrgans();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The built-in location button is turned off because the floating button handles the
        // device position. The 50 px padding on each side keeps markers clear of the map edges.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        // The load callback is where the vehicle markers are first drawn.
        this.googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setPadding(50, 50, 50, 50);
        MapsInitializer.initialize(this);
    }

    @Override
    public void onMapLoaded() {
        // Old markers are removed first so that a redraw after a refresh does not stack copies.
        clearMap();

        LatLngBounds.Builder b = LatLngBounds.builder();
        if (result != null) {
            // Each vehicle in every group gets one marker with its own icon resource, and its
            // position widens the bounds.
            for (Map.Entry<String, ArrayList<Vehicle>> entry : result.getEntrySet()) {
                for (Vehicle vehicle : entry.getValue()) {
                    MarkerOptions mo = new MarkerOptions()
                            .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(vehicle.getIconRes()));
                    b.include(mo.getPosition());
                    // The marker returned by the map is the key onMarkerClick looks up later.
                    vehicles.put(googleMap.addMarker(mo), vehicle);
                }
            }
        }

        // The bounds cover every vehicle marker, with 10 px of padding on top of the map padding.
        // With no marker there are no bounds, and the camera stays.
        if (!vehicles.isEmpty()) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 10);
            googleMap.moveCamera(cu);
        }

    }

    private void clearMap() {
        // The entries are copied first so that vehicles is not changed while its own entry set is
        // being iterated.
        Map<Marker, Vehicle> clone = new HashMap<>();
        clone.putAll(vehicles);
        for (Map.Entry<Marker, Vehicle> entry : clone.entrySet()) {
            //clears from this map
            vehicles.remove(entry.getKey());
            //clears from api
            entry.getKey().remove();
        }
    }

    @Override
    public void onSuccess(Map<String, List<Vehicle>> result) {

        // Builds the next result for the same user and customer from the response.
        FilterMap.Builder builder = new FilterMap.Builder(currentUser);
        builder.customer(currentCustomer);
        // For each key of the current result, the fresh list keeps only the vehicles that were
        // already in the old list for that key, which relies on Vehicle equality. For example, old
        // A = [v1, v2] and fresh A = [v1, v3] give A = [v1].
        for (Map.Entry<String, ArrayList<Vehicle>> entry : this.result.getEntrySet()) {

            // The local list shadows the marker map field. The cast and removeAll act on the list
            // inside the response.
            ArrayList<Vehicle> vehicles = (ArrayList<Vehicle>) result.get(entry.getKey());
            List<Vehicle> toRemove = new ArrayList<>();
            if(vehicles != null) {
                for (Vehicle vehicle : vehicles) {
                    if (!entry.getValue().contains(vehicle)) {
                        toRemove.add(vehicle);
                    }
                }
                vehicles.removeAll(toRemove);
            } else {
                // If the response has no list for a key, the old list is kept unchanged.
                vehicles = entry.getValue();
            }
            // Only keys of the current result are carried over, so a key that appears only in the
            // response is dropped.
            builder.vehicles(entry.getKey(), vehicles);
        }
        this.result = builder.build();
        // The merged result is redrawn at once, without waiting for another map load callback.
        // Before onMapReady there is no map yet; its load callback draws the result then.
        if (googleMap != null) {
            onMapLoaded();
        }
        progress.dismiss();
    }

    @Override
    public void onError(String error) {
        progress.dismiss();
        // Shows the server's error text as it is.
        MaterialDialog.Builder builder = Utils.getStyledDialog(this,
                getString(R.string.dialog_error_title), error);
        builder.build().show();
    }

    @Override
    public void onFailure(Throwable t) {
        progress.dismiss();
        MaterialDialog.Builder builder = Utils.getStyledDialog(this,
                getString(R.string.dialog_error_title), getString(R.string.error_unexpected));
        builder.build().show();
    }

    @Override
    public void onNetworkError(final Object... parameters) {
        // The parameters are read as user, customer and organs, in that order, matching the
        // arguments of refreshVehicles.
        MaterialDialog.Builder builder = Utils.getNetworkErrorDialog(this);

        progress.dismiss();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The retry shows the progress dialog again through refreshVehicles.
                refreshVehicles((User) parameters[0], (Customer) parameters[1], (List<Organ>) parameters[2], FilterResultMap.this);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        Vehicle clicked = vehicles.get(marker);

        // Markers that are not vehicles, such as the own-location marker, return false so the map
        // applies its default marker handling.
        if (clicked == null) {
            return false;
        }

        AnalyticsUtils.sendActionGA("Result filter marker click");

        Intent i = new Intent(this, VehicleDetailActivity.class);
        i.putExtra("vehicle", clicked);
        // A CloseActivityEvent is posted before the detail screen starts.
        EventBus.getDefault().post(new CloseActivityEvent());
        startActivity(i);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen, but the checks below still run for the same item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // The toggle is ignored until the map is ready.
        if (id == R.id.action_enable_traffic && googleMap != null) {
            // XOR with true flips the flag.
            trafficEnabled ^= true;
            googleMap.setTrafficEnabled(trafficEnabled);
            item.setIcon(trafficState(trafficEnabled));
        }

        if (id == R.id.action_refresh) {
            // A refresh reuses the user, customer and organs from the filter event.
            refreshVehicles(currentUser, currentCustomer, organs, this);
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshVehicles(final User user,
                                 final Customer customer,
                                 final List<Organ> organs, final FilterResultMap listener) {
        progress.show();
        // The outcome comes back through this screen's listener methods.
        BySatRestClient.getInstance().getVehicles(user, customer, organs, listener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that inflated views pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        // Forwards the resume to the MapView before the activity's own handling.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed and the screen leaves the bus before the sticky event is released.
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isFinishing() && input != null) {
            EventBus.getDefault().removeStickyEvent(input);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(OnReceiveClose event) {
        // On a close request, this screen posts a CloseActivityEvent and then finishes itself.
        EventBus.getDefault().post(new CloseActivityEvent());
        finish();
    }

    @Override
    public void registerAnalytics() {
        AnalyticsUtils.sendPageViewGA(getString(R.string.Resultado));
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns the traffic-on icon for true and the traffic-off icon for false.
     */
    private int trafficState(boolean state) {
        if (state) {
            return R.drawable.ic_sinal_ligado;
        }

        return R.drawable.ic_sinal_desligado;
    }

}
