/*
 * Shows the customer's vehicles as pins on a Google map and lets the user trace a driving route
 * between two points. When the map has loaded, it asks BySatRestClient for vehicles, draws one
 * marker per vehicle and keeps a marker-to-vehicle map so that a tap opens the detail screen. In
 * route mode, started by showTraceRouteControls, origin and destination are set by long presses on
 * the map, by place autocomplete in two text fields, or by a TraceRouteEvent from the event bus.
 * Once both RouteMarkers are set, RotaTask downloads directions, decodes the polyline and draws
 * it. The flag hasToSearch is shared by the text watchers and by code that sets field text, so
 * that text set in code does not start a place search.
 */
package br.com.vallavel.bysat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatApi;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.PlaceAutocomplete;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.BaseActivity;
import br.com.vallavel.bysat.ui.FilterActivity;
import br.com.vallavel.bysat.ui.HomeActivity;
import br.com.vallavel.bysat.ui.VehicleDetailActivity;
import br.com.vallavel.bysat.ui.adapters.PlacesAutoCompleteAdapter;
import br.com.vallavel.bysat.ui.event.TraceRouteEvent;
import br.com.vallavel.bysat.ui.fragment.entity.json.GeocodedWaypoints;
import br.com.vallavel.bysat.ui.fragment.entity.json.Step;
import br.com.vallavel.bysat.ui.listeners.RecyclerItemClickListener;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.RouteMarker;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for map readiness, map loading, marker taps, long presses and one-shot
 * location fixes; its GoogleApiClient connection callbacks have empty bodies.
 */
public class HomeFragment extends Fragment
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapLongClickListener, OnLocationUpdatedListener {

    /**
     * Stored by onCreateOptionsMenu so route mode can hide or show the refresh group; it stays
     * null until the menu exists, which is why every use checks it.
     */
    Menu menu;
    /**
     * Set in onMapReady; every method that draws on the map or moves the camera needs this to be
     * set first.
     */
    GoogleMap googleMap;
    GoogleApiClient googleApiClient;
    private MaterialDialog progress;
    /**
     * Holds only vehicle pins, keyed by the marker the map returned. Route markers and the
     * my-location marker are not in it, so onMarkerClick finds no vehicle for them.
     */
    Map<Marker, Vehicle> vehicles = new HashMap<>();
    User currentUser;
    private GetVehiclesListener vehiclesListener;
    /**
     * One-shot flag: set to true in onCreateView and when the location alert is confirmed, and
     * cleared by zoomToCurrentLocation after one zoom.
     */
    boolean shouldZoomIn = false;
    /**
     * Latest event from the bus, read by drawVehicleRoute right after it is stored.
     */
    TraceRouteEvent traceRouteEvent;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    /**
     * While false, the next text change in a route field skips the place search, and the flag
     * comes back to true 500 ms later.
     */
    boolean hasToSearch = true;
    boolean trafficEnabled = false;
    ImageView toolbar_logo;
    TextView toolbar_text;

    private View view;
    private Customer currentCustomer;
    private MapView mapView;
    private TextView distancePath;
    private FloatingActionButton btnMyLocation, btnFilter;
    private ImageButton imgButton;
    private RecyclerView mRecyclerView;
    private Polyline polyline;
    /**
     * Route origin and destination. They are null outside route mode because
     * hideTraceRouteControls clears them.
     */
    private RouteMarker start;
    private RouteMarker end;
    private Marker myLocationMarker;
    private LinearLayout traceRouteControls, routeText, helpText, fabControls;
    private AutoCompleteTextView routeOrigin;
    private AutoCompleteTextView routeDestination;
    /**
     * Kept so hideTraceRouteControls can remove exactly the watchers that showTraceRouteControls
     * added.
     */
    private TextWatcher routeOriginTextWatcher;
    private TextWatcher routeDestinationTextWatcher;
    private RelativeLayout rlBottom;
    /**
     * The most recent autocomplete task; it is cancelled on each keystroke so an older query
     * cannot fill the list late.
     */
    private SearchPlaces searchPlacesTask;
    private RecyclerItemClickListener placeClickListener;
    /**
     * The route field that is being edited. beforeTextChanged sets it, onTextChanged reads the
     * query from it, and a chosen place is written back into it.
     */
    private AutoCompleteTextView acTextView;


    /**
     * Builds a square around center. The corners lie radius·√2 meters away at headings 225°
     * (southwest) and 45° (northeast), so each edge is radius meters from the center. For example,
     * radius 100 puts the corners about 141.4 m out and gives a box about 200 m wide.
     */
    public static LatLngBounds toBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Looks up the views of the inflated layout and wires their listeners. It relies on the
     * overridden getView, so it must run after setView has stored the layout.
     */
    public void itemsInitialize() {
        mapView = getView().findViewById(R.id.mapview);
        traceRouteControls = getView().findViewById(R.id.trace_route_controls);
        helpText = getView().findViewById(R.id.home_bottom_sheet_help);
        routeText = getView().findViewById(R.id.home_bottom_sheet_route);
        routeOrigin = getView().findViewById(R.id.route_origin);
        routeOrigin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return originTouch(v, event);
            }
        });
        routeDestination = getView().findViewById(R.id.route_destination);
        routeDestination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return onDestinationEditorAction(actionId);
            }
        });
        mRecyclerView = getView().findViewById(R.id.recycler_view);
        distancePath = getView().findViewById(R.id.route_distance);
        rlBottom = getView().findViewById(R.id.rl_bottom);
        fabControls = getView().findViewById(R.id.fabs_location_filter);
        btnMyLocation = getView().findViewById(R.id.my_location);
        btnMyLocation.setOnClickListener(clickMyLocation());
        btnFilter = getView().findViewById(R.id.filter);
        btnFilter.setOnClickListener(clickFilter());
        imgButton = getView().findViewById(R.id.btn_routes);
        imgButton.setOnClickListener(openRoute());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent and stored through setView. Because getView
        // returns that stored view, itemsInitialize and ButterKnife can use it before onCreateView
        // returns.
        setView(getLayoutInflater().inflate(R.layout.fragment_home, null));
        itemsInitialize();
        ButterKnife.bind(this, getView());

        // Makes the first location fix zoom the camera in.
        shouldZoomIn = true;

        // Non-cancelable dialog for the first vehicle load; onSuccess later replaces it with one
        // that has a cancel button.
        progress = Utils.getProgressBar(getLifecycleActivity())
                .content(R.string.loading_vehicles_locality)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        // The host must be a HomeActivity; its toolbar logo and text are swapped when route mode
        // is entered or left.
        HomeActivity activity = (HomeActivity) getLifecycleActivity();
        toolbar_logo = activity.findViewById(R.id.toolbar_logo);
        toolbar_text = activity.findViewById(R.id.toolbar_text);

        // Credentials come first because onMapLoaded, reached through setupMap's callbacks, sends
        // currentUser and currentCustomer.
        setupCredentials();
        setupMap();
        // The EventBus subscription is what delivers TraceRouteEvent to onTraceRouteEvent. It
        // lasts as long as the view, which onDestroyView ends.
        EventBus.getDefault().register(this);

        return getView();

    }


    /**
     * Only the OK button goes on: it re-arms the one-time zoom and then asks for a location fix.
     */
    public void onAppAlert() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .buttonsGravity(GravityEnum.CENTER)
                .content(getString(R.string.dialog_app_alert))
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .positiveText(R.string.dialog_OK)
                .positiveColorRes(R.color.dialog_accept)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        shouldZoomIn = true;
                        getCurrentLocation();
                    }
                })
                .show();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The floating my-location button takes the place of the map's own button.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMapLongClickListener(this);
        this.googleMap.setOnMapLoadedCallback(this);

        // Initializes the Maps SDK with the host activity, after the map's listeners are
        // registered.
        MapsInitializer.initialize(getLifecycleActivity());
    }

    /**
     * Also run by the refresh menu item. The request names a single Organ.noOrgan(), and the
     * progress dialog stays up until one of the listener callbacks dismisses it.
     */
    @Override
    public void onMapLoaded() {
        ArrayList<Organ> organs = new ArrayList<>();
        organs.add(Organ.noOrgan());
        progress.show();
        BySatRestClient.getInstance().getVehicles(currentUser, currentCustomer, organs, getVehiclesListener());
    }



    /**
     * Creates the listener once and then returns the same instance, so a network-error retry
     * passes the listener that is already in use.
     */
    private GetVehiclesListener getVehiclesListener() {
        if (vehiclesListener != null) return vehiclesListener;
        vehiclesListener = new GetVehiclesListener() {
            @Override
            public void onParseJsonError() {
                progress.dismiss();
                ((BaseActivity) getLifecycleActivity()).showJsonErrorDialog();
            }

            @Override
            public void onSuccess(Map<String, List<Vehicle>> map) {
                // Old pins are removed before new ones are drawn, so a refresh replaces the pins
                // instead of adding to them.
                clearMap();
                drawPins(map);
                progress.dismiss();
                // After the first success, the dialog is rebuilt with a cancel button that calls
                // BySatApi.cancelCalls. Only later loads (refresh or retry) can be cancelled; the
                // first one cannot.
                progress = progress.getBuilder()
                        .negativeText(R.string.cancelar)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                BySatApi.cancelCalls();
                            }
                        })
                        .build();
            }

            @Override
            public void onError(String message) {
                progress.dismiss();
                Utils.getStyledDialog(getContext(), getString(R.string.dialog_error_title), message).build().show();

            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                progress.dismiss();

                Utils.getStyledDialog(getContext(), getString(R.string.dialog_error_title), getString(R.string.error_unexpected)).build().show();
            }

            @Override
            public void onNetworkError(final Object... extras) {
                final MaterialDialog.Builder builder = Utils.getNetworkErrorDialog(getLifecycleActivity());
                progress.dismiss();
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The extras are read by position as user, customer and organ list, so the
                        // client must pass them in that order. The retry repeats the same request
                        // with them.
                        User user = (User) extras[0];
                        Customer customer = (Customer) extras[1];
                        List<Organ> organs = (List<Organ>) extras[2];
                        progress.show();
                        BySatRestClient.getInstance().getVehicles(user, customer, organs, vehiclesListener);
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
        };

        return vehiclesListener;
    }

    /**
     * Adds a marker for every vehicle in every group but CONDUTOR, which holds copies of them, and
     * records it in `vehicles` so marker taps can be mapped back to a vehicle. onSuccess calls
     * clearMap() before this, so old markers do not pile up. The camera fits all pins with 50 px
     * padding.
     */
    private void drawPins(Map<String, List<Vehicle>> map) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (Map.Entry<String, List<Vehicle>> vehiclesList : map.entrySet()) {
            // The key is trimmed before a case-sensitive match, so " CONDUTOR " is skipped too,
            // but "condutor" is not.
            if (vehiclesList.getKey().trim().equals("CONDUTOR")) continue;
            for (Vehicle vehicle : vehiclesList.getValue()) {
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(vehicle.getIconRes()));
                builder.include(markerOptions.getPosition());
                vehicles.put(googleMap.addMarker(markerOptions), vehicle);
            }
        }

        // vehicles holds just the pins drawn here, and build() needs at least one
        if (!vehicles.isEmpty()) {
            LatLngBounds bounds = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * A null location is ignored. An existing marker is removed and a new one is added rather than
     * moved, so at most one azure marker exists at a time.
     */
    private void drawMyLocationMarker(Location location) {
        if (location != null) {
            if (myLocationMarker == null) {
                myLocationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            } else {
                myLocationMarker.remove();
                myLocationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            }
        }
    }

    /**
     * A vehicle pin opens VehicleDetailActivity and consumes the tap. For any other marker it
     * returns false, so the map runs its default marker behavior.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Vehicle vehicle = vehicles.get(marker);
        if (vehicle == null) return false;
        AnalyticsUtils.sendActionGA("Home marker click");
        Intent intent = new Intent(getLifecycleActivity(), VehicleDetailActivity.class);
        intent.putExtra("vehicle", vehicle);
        startActivity(intent);
        return true;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Long presses matter only while the route controls are visible.
        if (traceRouteControls.getVisibility() != View.VISIBLE) return;
        // Stops the setText calls below from starting a place search.
        hasToSearch = false;

        // The focused field decides which marker moves: the origin if routeOrigin has focus,
        // otherwise the destination. Setting the origin moves focus to the destination, so a
        // second long press sets the destination.
        if (routeOrigin.isFocused()) {
            // An existing marker is taken off the map, given the new location and drawn again,
            // instead of being replaced.
            if (start != null)
                start.remove().location(latLng).icon(R.drawable.ic_origem);
            else
                start = new RouteMarker().icon(R.drawable.ic_origem).location(latLng);
            start.draw(googleMap);
            routeOrigin.setText(getAddress(latLng));
            routeDestination.requestFocus();

        } else {
            if (end != null)
                end.remove().location(latLng).icon(R.drawable.ic_destino);
            else
                end = new RouteMarker().icon(R.drawable.ic_destino).location(latLng);
            end.draw(googleMap);
            routeDestination.setText(getAddress(latLng));
            mapView.requestFocus();
        }


        // Tracing starts as soon as both markers exist, whichever of them was set last.
        if (start != null && end != null) {
            mapView.requestFocus();
            traceRoute();
        }

        Utils.hideKeyboard(getLifecycleActivity());
    }

    /**
     * Reverse-geocodes to the first match and formats it as "address line, locality, admin area -
     * country". It returns null when there is no match or when the geocoder throws IOException,
     * because address keeps its initial null.
     */
    private String getAddress(LatLng latLng) {
        String address = null;
        Geocoder coder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addresses = coder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }

            address = String.format("%s, %s, %s - %s",
                    addresses.get(0).getAddressLine(0),
                    addresses.get(0).getLocality(),
                    addresses.get(0).getAdminArea(),
                    addresses.get(0).getCountryName());

        } catch (IOException e) {
        }

        return address;
    }

    /**
     * Delivered by EventBus while the view exists. With the default thread mode, it runs on the
     * thread that posted the event.
     */
    @Subscribe()
    public void onTraceRouteEvent(TraceRouteEvent event) {
        traceRouteEvent = event;
        drawVehicleRoute();
    }

    /**
     * Switches the activity to drawer item 1 and uses the event's vehicle as the route origin. The
     * origin marker gets the vehicle's own icon, so swapLocations leaves that icon unchanged when
     * it swaps.
     */
    private void drawVehicleRoute() {
        HomeActivity activity = (HomeActivity) getLifecycleActivity();
        activity.respondToItemChecked(1, activity.getString(R.string.drawer_item_rota));
        Vehicle vehicle = traceRouteEvent.getVehicle();
        LatLng location = new LatLng(vehicle.getLatitude(), vehicle.getLongitude());

        zoomToLocation(location);
        // Keeps the origin text set below from starting a place search.
        hasToSearch = false;
        routeOrigin.setText(getString(R.string.vehicle_location_hint, vehicle.getName()));
        routeDestination.requestFocus();
        // Vehicle pins are hidden, not removed, so showMarkers can bring them back when route mode
        // ends.
        hideMarkers();
        if (start == null) {
            start = new RouteMarker().icon(vehicle.getIconRes()).location(location);
        } else {
            start.remove().icon(vehicle.getIconRes()).location(location);
        }
        start.draw(googleMap);
    }

    public View.OnClickListener clickMyLocation() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAppAlert();
            }
        };
    }

    /**
     * The current user and customer go to FilterActivity as extras.
     */
    private View.OnClickListener clickFilter() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getLifecycleActivity(), FilterActivity.class);
                intent.putExtra("user", currentUser);
                intent.putExtra("customer", currentCustomer);
                startActivity(intent);
            }
        };
    }

    /**
     * A touch that is released over the right compound drawable (index 2 of getCompoundDrawables)
     * swaps origin and destination and then tries to trace. The field needs a right drawable,
     * because that drawable's width sets the tap zone. For example, with getRight() = 1000 and a
     * 48 px drawable, a release at raw X 952 or more counts.
     */
    boolean originTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() >= (routeOrigin.getRight() - routeOrigin.getCompoundDrawables()[2].getBounds().width())) {
                // Both setText calls in swapLocations run with the search off: the first one posts
                // the 500 ms reset, and the second one still sees false.
                hasToSearch = false;
                swapLocations();
                onDestinationEditorAction(EditorInfo.IME_ACTION_SEARCH);
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the field texts. When both markers exist, they are removed, ic_origem and ic_destino
     * are swapped while any other icon such as a vehicle icon stays, and both are redrawn. When
     * only one exists, only the references swap and the marker keeps its old icon on the map.
     */
    private void swapLocations() {
        String originText = routeOrigin.getText().toString();
        routeOrigin.setText(routeDestination.getText().toString());
        routeDestination.setText(originText);

        if (end != null && start != null) {
            RouteMarker e, s;
            e = end.remove();
            s = start.remove();

            if (s.getIconRes() == R.drawable.ic_origem)
                s.icon(R.drawable.ic_destino);

            if (e.getIconRes() == R.drawable.ic_destino)
                e.icon(R.drawable.ic_origem);

            start = e;
            end = s;
            start.draw(googleMap);
            end.draw(googleMap);
        } else {
            RouteMarker aux = start;
            start = end;
            end = aux;
        }

    }

    /**
     * Adds one watcher to the field and returns it so it can be removed later. Each call adds
     * another watcher, so it is paired with the removal in hideTraceRouteControls.
     */
    private TextWatcher setupAutoComplete(final AutoCompleteTextView autoCompleteTextView) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records which field is being edited before the text changes, because the search
                // and the place callback write through acTextView.
                acTextView = autoCompleteTextView;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchPlacesTask != null) searchPlacesTask.cancel(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refers to the fragment's own onTextChanged, which the watcher's method of the
                // same name would otherwise hide.
                HomeFragment.this.onTextChanged(autoCompleteTextView.getText().toString());

                // Text containing this fixed phrase locks the field: the keyboard is hidden and
                // the field stops taking focus. Any other text makes the field focusable again.
                if (autoCompleteTextView.getText().toString().contains("Localização do veículo")) {
                    Utils.hideKeyboard(getLifecycleActivity());
                    setEditTextFocusable(autoCompleteTextView, false);
                } else {
                    setEditTextFocusable(autoCompleteTextView, true);
                }
            }
        };

        autoCompleteTextView.addTextChangedListener(textWatcher);

        return textWatcher;
    }

    /**
     * The cursor and both focus flags are set together, so a locked field neither shows a cursor
     * nor takes focus by touch.
     */
    private void setEditTextFocusable(EditText et, boolean focusable) {
        et.setCursorVisible(focusable);
        et.setFocusable(focusable);
        et.setFocusableInTouchMode(focusable);
    }

    /**
     * Traces only for the search action and only when both markers have a location. It returns
     * false otherwise so the IME action is not consumed. The swap and the place click also call it
     * to retrace.
     */
    public boolean onDestinationEditorAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (start != null && end != null && start.getLocation() != null && end.getLocation() != null) {
                traceRoute();
                Utils.hideKeyboard(getLifecycleActivity());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one autocomplete query off the main thread, since getAutocomplete blocks on await.
     * setTargetBound must be called before execute. The results collect in list and are shown in
     * onPostExecute on the main thread.
     */
    private class SearchPlaces extends AsyncTask<String, Void, String> {

        private LatLng targetBound;
        ArrayList<PlaceAutocomplete> list = new ArrayList<>();

        public void setTargetBound(LatLng targetBound) {
            this.targetBound = targetBound;
        }

        @Override
        protected String doInBackground(String... params) {
            // Null comes back when the client is not connected or the query failed; list then
            // stays empty and the result view shows nothing.
            ArrayList<AutocompletePrediction> result = getAutocomplete(params[0], targetBound);

            if (result != null) {
                // Collect the place ids and descriptions shown by the adapter.
                for (AutocompletePrediction prediction : result) {
                    list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
                }
            }

            // The query itself is returned so that onPostExecute can skip the UI for an empty
            // query.
            return params[0];
        }

        @Override
        protected void onPostExecute(final String string) {
            if (!TextUtils.isEmpty(string)) {
                mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getLifecycleActivity(), list);
                LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
                mRecyclerView.setLayoutManager(llm);
                mRecyclerView.setAdapter(mAutoCompleteAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);

                // Each search replaces the previous listener, so listeners do not pile up.
                if (placeClickListener != null) mRecyclerView.removeOnItemTouchListener(placeClickListener);
                placeClickListener = new RecyclerItemClickListener(getLifecycleActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The place id of the tapped row is resolved to full place details
                        // asynchronously.
                        final String placeId = String.valueOf(mAutoCompleteAdapter.getItem(position).placeId);
                        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient, placeId);
                        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(@NonNull PlaceBuffer places) {

                                // Only a single match is accepted; any other count shows an error
                                // toast.
                                if (places.getCount() == 1) {
                                    // Stops the name written below from starting another search.
                                    hasToSearch = false;
                                    acTextView.setText(places.get(0).getName());
                                    hideList();
                                    // Moves the cursor to the end of the chosen name.
                                    acTextView.setSelection(places.get(0).getName().length());
                                    // Which marker moves depends on whether the field being edited
                                    // is the origin or the destination.
                                    if (acTextView == routeOrigin) {
                                        if (start != null) {
                                            start.remove().icon(R.drawable.ic_origem).location(places.get(0).getLatLng());
                                        } else {
                                            start = new RouteMarker().icon(R.drawable.ic_origem).location(places.get(0).getLatLng());
                                        }
                                        start.draw(googleMap);
                                    } else if (acTextView == routeDestination) {
                                        if (end != null) {
                                            end.remove().icon(R.drawable.ic_destino).location(places.get(0).getLatLng());
                                        } else {
                                            end = new RouteMarker().icon(R.drawable.ic_destino).location(places.get(0).getLatLng());
                                        }
                                        end.draw(googleMap);
                                    }
                                    // Retraces right away; nothing happens until both markers have
                                    // a location.
                                    onDestinationEditorAction(EditorInfo.IME_ACTION_SEARCH);

                                } else {
                                    Toast.makeText(getLifecycleActivity(), getString(R.string.autocomplete_click_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                mRecyclerView.addOnItemTouchListener(placeClickListener);

            }

        }
    }

    /**
     * Removes the vehicle pins from the map and from the lookup. Route markers and the my-location
     * marker are not touched.
     */
    private void clearMap() {
        for (Map.Entry<Marker, Vehicle> markerVehicle : vehicles.entrySet()) {
            markerVehicle.getKey().remove();
        }
        vehicles.clear();
    }

    /**
     * Only visibility changes, so the marker-to-vehicle entries stay and showMarkers can restore
     * the pins.
     */
    private void hideMarkers() {
        for (Map.Entry<Marker, Vehicle> markerVehicle : vehicles.entrySet()) {
            markerVehicle.getKey().setVisible(false);
        }
    }

    private void showMarkers() {
        for (Map.Entry<Marker, Vehicle> markerVehicle : vehicles.entrySet()) {
            markerVehicle.getKey().setVisible(true);
        }

    }

    /**
     * Zoom level 20, animated.
     */
    private void zoomToLocation(LatLng location) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 20);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Enters route mode. The fields are made focusable again in case a fixed-phrase text locked
     * them earlier, and the refresh action is hidden while the mode is on.
     */
    public void showTraceRouteControls() {
        rlBottom.setVisibility(View.VISIBLE);
        traceRouteControls.setVisibility(View.VISIBLE);
        routeText.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.GONE);
        fabControls.setVisibility(View.GONE);
        routeDestinationTextWatcher = setupAutoComplete(routeDestination);
        routeOriginTextWatcher = setupAutoComplete(routeOrigin);
        setEditTextFocusable(routeDestination, true);
        setEditTextFocusable(routeOrigin, true);
        toolbar_logo.setVisibility(View.GONE);
        toolbar_text.setVisibility(View.VISIBLE);
        if (menu != null) menu.setGroupVisible(R.id.group_refresh, false);
    }

    /**
     * Leaves route mode: the route markers and polyline are removed, the distance text is reset
     * and the vehicle pins are shown again.
     */
    public void hideTraceRouteControls() {
        rlBottom.setVisibility(View.VISIBLE);
        traceRouteControls.setVisibility(View.GONE);
        routeText.setVisibility(View.GONE);
        helpText.setVisibility(View.VISIBLE);
        fabControls.setVisibility(View.VISIBLE);
        distancePath.setText(R.string._0km);

        showMarkers();

        if (start != null) start.remove();
        if (end != null) end.remove();
        if (polyline != null) polyline.remove();
        // Nulling the references makes the next route start with no origin or destination.
        start = end = null;
        polyline = null;

        // The watchers come off before the fields are cleared, so clearing them starts no search
        // and does not change the list.
        routeOrigin.removeTextChangedListener(routeOriginTextWatcher);
        routeDestination.removeTextChangedListener(routeDestinationTextWatcher);
        routeOrigin.setText("");
        routeDestination.setText("");

        toolbar_logo.setVisibility(View.VISIBLE);
        toolbar_text.setVisibility(View.GONE);
        if (menu != null) menu.setGroupVisible(R.id.group_refresh, true);

    }

    /**
     * Does nothing unless HomeActivity.askPermissions returns true. If GPS is off, the settings
     * dialog opens, but a single fix is still requested, and its result comes to
     * onLocationUpdated.
     */
    private void getCurrentLocation() {
        if (((HomeActivity) getLifecycleActivity()).askPermissions()) {
            LocationManager locationManager = (LocationManager) getLifecycleActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isEnabled) {
                openLocationSettingsDialog();
            }
            Toast.makeText(getLifecycleActivity(), R.string.loading_location, Toast.LENGTH_SHORT).show();
            SmartLocation.with(getContext()).location().oneFix().start(this);
        }
    }

    /**
     * OK opens the system location settings; the negative button only closes the dialog.
     */
    void openLocationSettingsDialog() {
        MaterialDialog.Builder builder = Utils.getGPSDisabledErrorDialog(getContext());
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getLifecycleActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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

    /**
     * A null fix shows an error toast; otherwise the blue marker is drawn and the camera may zoom
     * in.
     */
    @Override
    public void onLocationUpdated(Location location) {
        if (location == null) {
            Toast.makeText(getLifecycleActivity(), R.string.error_loading_location, Toast.LENGTH_SHORT).show();
            return;
        }
        drawMyLocationMarker(location);
        zoomToCurrentLocation(location);
    }

    /**
     * The connection state is checked through isConnected in getAutocomplete, so these callbacks
     * need no body.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Zooms only while the flag is set and then clears it, so only one fix per arming moves the
     * camera.
     */
    private void zoomToCurrentLocation(Location loc) {
        if (loc != null && shouldZoomIn) {
            zoomToLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
            shouldZoomIn = !shouldZoomIn;
        }
    }

    /**
     * The fragment's arguments must hold the "user" and "customer" parcelables.
     */
    private void setupCredentials() {
        currentUser = getArguments().getParcelable("user");
        currentCustomer = getArguments().getParcelable("customer");
    }

    private void setupMap() {
        // MapView needs its lifecycle forwarded, starting here with an empty bundle; later calls
        // come from onResume, onPause, onLowMemory and onDestroyView.
        mapView.onCreate(new Bundle());

        // The client is built once per fragment instance, connected in onStart and disconnected in
        // onStop.
        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(getLifecycleActivity())
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();

        // Leads to onMapReady and then onMapLoaded, which loads the vehicles.
        mapView.getMapAsync(this);
    }

    /**
     * With searching on, a non-empty text starts a new SearchPlaces that is biased to a 100 m box
     * around the camera center, and empty text hides the list. With searching off, no search runs,
     * and the flag is turned back on 500 ms later.
     */
    private void onTextChanged(CharSequence s) {
        if (hasToSearch) {
            if (!TextUtils.isEmpty(s.toString())) {
                searchPlacesTask = new SearchPlaces();
                LatLng targetCenter = googleMap.getCameraPosition().target;
                if (targetCenter == null) targetCenter = new LatLng(0, 0);
                searchPlacesTask.setTargetBound(targetCenter);
                // The query is read from acTextView, the field whose change was recorded in
                // beforeTextChanged.
                searchPlacesTask.execute(acTextView.getText().toString());
            } else {
                hideList();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasToSearch = true;
                }
            }, 500);
        }
    }

    /**
     * Hides the results and makes sure the bottom layout is visible.
     */
    private void hideList() {
        if (mRecyclerView.getVisibility() != View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (rlBottom.getVisibility() != View.VISIBLE) {
            rlBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Vehicle pins are hidden while the route is shown. Both markers must be non-null with
     * locations, because the RotaTask constructor reads them.
     */
    private void traceRoute() {
        hideMarkers();
        new RotaTask(start, end).execute();
    }

    /**
     * Downloads directions between two points, decodes the first leg's path into lstLatLng and
     * draws it as a polyline. The distance and duration texts are shown in distancePath.
     */
    private class RotaTask extends AsyncTask<Void, Integer, Boolean> {
        MaterialDialog progressBar;
        private String msgError;
        private String ini;
        private String dest;
        private String distancia = "";
        private String tempo = "";

        private ArrayList<LatLng> lstLatLng = new ArrayList<LatLng>();

        public RotaTask(RouteMarker start, RouteMarker end) {
            // The locations are captured as "lat,lng" strings when the task is built, for example
            // "-23.5,-46.6", so later marker changes do not affect this run.
            this.ini = start.getLocation().latitude + "," + start.getLocation().longitude;
            this.dest = end.getLocation().latitude + "," + end.getLocation().longitude;

        }

        @Override
        protected void onPreExecute() {
            progressBar = Utils.getProgressBar(getLifecycleActivity())
                    .content(R.string.loading_route)
                    .build();
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The base URL comes from the system property "google.api" if it is set, and
                // otherwise from the string resource; the origin, destination and key parts
                // follow.
                String calculateRouteUrl = System.getProperty("google.api", getString(R.string.google_api)) +
                        getString(R.string.google_api_origin) + ini +
                        getString(R.string.google_api_destination) + dest +
                        getString(R.string.google_api_key_route);

                URL url = new URL(calculateRouteUrl);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                try {
                    // Lines are joined with no separator, which is enough for the JSON parser.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder = stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                }

                Gson gson = new Gson();
                GeocodedWaypoints directionsResults = gson.fromJson(stringBuilder.toString(), GeocodedWaypoints.class);
                // A response counts as usable if its status is "OK" or it has at least one route.
                // Only the first route's first leg is used. An exception anywhere in this block
                // ends in the generic route error.
                if (!Objects.isNull(directionsResults) && (directionsResults.getStatus().equals("OK") || directionsResults.getRoutes().size() != 0)) {

                    distancia = directionsResults.getRoutes().get(0).getLegs().get(0).getDistance().getText();
                    tempo = directionsResults.getRoutes().get(0).getLegs().get(0).getDuration().getText();

                    // The steps are decoded in order, so lstLatLng holds the whole leg as one
                    // continuous path.
                    for (Step step : directionsResults.getRoutes().get(0).getLegs().get(0).getSteps()) {
                        decodePolylines(step.getPolyline().getPoints());
                    }
                } else {

                    // On failure the body is parsed again as an error object; its message is used
                    // when there is one, otherwise the generic route error text.
                    br.com.vallavel.bysat.ui.fragment.entity.json.Error errors = gson.fromJson(stringBuilder.toString(), br.com.vallavel.bysat.ui.fragment.entity.json.Error.class);

                    progressBar.dismiss();

                    msgError = getString(R.string.error_route);
                    if (Objects.nonNull(errors) && errors.getErrorMessage() != null)
                        msgError = errors.getErrorMessage();

                    return false;
                }

            } catch (Exception e) {
                progressBar.dismiss();
                e.printStackTrace();
                msgError = getString(R.string.error_route);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isOK) {

            // On failure, msgError is shown in an alert.
            if (!isOK) {
                alertDialog(getContext(), msgError);
                progressBar.dismiss();
            } else {
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.color(ContextCompat.getColor(getLifecycleActivity(), R.color.routing_color));
                lineOptions.width(10);

                for (LatLng latLng : lstLatLng) {
                    lineOptions.add(latLng);
                }

                // The previous route line is removed so that only one route shows at a time.
                if (polyline != null) polyline.remove();

                polyline = googleMap.addPolyline(lineOptions);

                if (!distancia.isEmpty()) {
                    distancePath.setText(distancia);
                }

                // The distance alone is shown when there is no duration; when both are present,
                // the text becomes "distance - duration", such as "12 km - 20 min".
                if (!distancia.isEmpty() && !tempo.isEmpty()) {
                    distancePath.setText(distancia + " - " + tempo);
                }

                progressBar.dismiss();
                fitToBounds(lstLatLng);
            }

        }

        // Decodes an encoded polyline string into lstLatLng.
        private void decodePolylines(final String encodedPoints) {
            int index = 0;
            int latitude = 0;
            int longitude = 0;
            int b;

            // Each point is a pair of deltas from the previous point, so latitude and longitude
            // are running totals in units of 1e-5 degrees.
            while (index < encodedPoints.length()) {
                int shift = 0;
                int result = 0;

                do {
                    // Each character minus 63 gives a chunk whose low 5 bits are data, least
                    // significant first; a value of 0x20 or more means another chunk follows.
                    b = encodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                // The lowest bit is the sign: an odd value is negative. For example, 'A' (65)
                // gives 2, so dlat = 1 (+0.00001°), and '@' (64) gives 1, so dlat = ~0 = -1
                // (-0.00001°).
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                latitude += dlat;

                shift = 0;
                result = 0;

                do {
                    b = encodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                longitude += dlng;

                lstLatLng.add(new LatLng((double) latitude / 1E5, (double) longitude / 1E5));
            }
        }
    }

    /**
     * Fits the camera to the route. The point list must not be empty, since
     * LatLngBounds.Builder.build needs at least one point. The top padding is the controls'
     * on-screen y plus their height (for example 200 + 300 = 500 px), and the bottom padding is
     * the route text's height, so the line shows between them. The padding stays set on the map
     * for later camera moves.
     */
    private void fitToBounds(List<LatLng> listOfPoints) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : listOfPoints)
            builder.include(point);
        LatLngBounds bounds = builder.build();

        int[] screenLocation = new int[2];
        traceRouteControls.getLocationOnScreen(screenLocation);
        int padding_top = screenLocation[1] + traceRouteControls.getHeight();
        int padding_bottom = routeText.getHeight();
        googleMap.setPadding(20, padding_top, 20, padding_bottom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        googleMap.moveCamera(cameraUpdate);

    }


    /**
     * Blocks on await, so it may only be called off the main thread. Results are biased to a box
     * of 100 m half-width around currentLatLng. It returns null if the client is not connected or
     * the query failed, and releases the buffer in both cases where it got one.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(String constraint, LatLng currentLatLng) {
        if (googleApiClient.isConnected()) {
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(googleApiClient, constraint, toBounds(currentLatLng, 100), null);

            AutocompletePredictionBuffer autocompletePredictions = results.await();

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                autocompletePredictions.release();
                return null;
            }

            // Freeze the results into an immutable list and release the buffer.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the connect in onStart, so place queries can run only while the fragment is
        // started.
        googleApiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toggles traffic on the map and switches the item's icon to match the new state.
        if (id == R.id.action_enable_traffic) {
            trafficEnabled = !trafficEnabled;
            googleMap.setTrafficEnabled(trafficEnabled);
            item.setIcon(trafficState(trafficEnabled));
            AnalyticsUtils.sendActionGA("Trânsito");
        }
        // Reloads the vehicles the same way the first map load does.
        if (id == R.id.action_refresh) {
            onMapLoaded();
            AnalyticsUtils.sendActionGA("Atualizar");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Ends the MapView and the EventBus subscription that onCreateView began.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    public View.OnClickListener openRoute() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRouteOld();
            }
        };
    }

    /**
     * Both markers need a location; otherwise a toast is shown. The route opens outside the app
     * through a maps URL with saddr and daddr, each as "lat,lng".
     */
    void openRouteOld() {
        if (start == null || start.getLocation() == null || end == null || end.getLocation() == null) {
            Toast.makeText(getLifecycleActivity(), getString(R.string.no_start_or_no_end), Toast.LENGTH_SHORT).show();
            return;
        }

        String uri = "http://maps.google.com/maps?saddr=" + start.getLocation().latitude + "," + start.getLocation().longitude
                + "&daddr=" + end.getLocation().latitude + "," + end.getLocation().longitude;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Returns the view stored by setView rather than the framework's own, which lets
     * itemsInitialize and ButterKnife use the layout inside onCreateView.
     */
    @Override
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns getActivity(), which is null while the fragment is not attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Shows the error alert with msg on the host activity.
     */
    private void alertDialog(Context context, String msg) {
        Utils.getAlertaErrorDialog(getLifecycleActivity(), msg).show();
    }

    /**
     * Returns the menu icon that matches the traffic state.
     */
    private int trafficState(boolean state) {
        if (state) {
            return R.drawable.ic_sinal_ligado;
        } else {
            return R.drawable.ic_sinal_desligado;
        }
    }

}
