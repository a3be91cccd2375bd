/*
 * Shows the details of the one vehicle passed in the intent extra "vehicle" and offers two
 * actions, street view and trace route. onCreate inflates the layout into the view field,
 * itemsInitialize finds every widget through it and wires both buttons, and then the text views
 * are filled from the Vehicle. Each action first checks the network; when offline it shows a
 * dialog whose positive button calls the same method again, so the check repeats until it passes
 * or the user dismisses. Trace route posts a TraceRouteEvent carrying the vehicle and an
 * OnReceiveClose on the default EventBus, then finishes this activity.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.event.CloseActivityEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.ui.event.TraceRouteEvent;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VehicleDetailActivity extends BaseActivity {

    /**
     * Only onEvent writes this flag, setting it to true when a CloseActivityEvent is delivered
     * through the event bus.
     */
    boolean closeParent = false;

    private Button streetViewButton;
    private Button traceRoute;

    /**
     * Root of the inflated layout. itemsInitialize looks up every widget through it, so it must be
     * set before itemsInitialize runs.
     */
    private View view;

    private TextView name;
    private TextView driver;
    private TextView speed;
    private TextView date;
    private TextView location;
    private TextView odometer;
    private TextView rpm;
    private TextView on;

    private View alertContainer;
    private TextView vehicleAlert;

    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(getLayoutInflater().inflate(R.layout.activity_vehicle_detail, null));
        setContentView(getView());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ButterKnife.bind(this);

        // Must follow setView, because getView() would still return null and the first
        // findViewById would throw.
        itemsInitialize();

        // A missing "vehicle" key gives null and the activity finishes before any text view is
        // filled. An intent with no extras at all makes getExtras() return null, so this call
        // throws instead.
        vehicle = getIntent().getExtras().getParcelable("vehicle");
        if (vehicle == null) {
            finish();
            return;
        }

        // Set detail attributes with the selected vehicle data
        name.setText(String.format("%s | %s", vehicle.getName(), vehicle.getFleet()));
        date.setText(vehicle.getDate());
        // A speed of 60 is shown as "60 km/h".
        speed.setText(String.format("%s km/h", vehicle.getSpeed())); // TODO: make this strings resource
        driver.setText(vehicle.getDriver());
        on.setText(vehicle.getOn());
        rpm.setText(vehicle.getAcceleration());
        location.setText(vehicle.getFormattedLocation());
        odometer.setText(vehicle.getOdometer());

        // Handle alerts
        if (vehicle.getAlert() != null) {
            // The container is only ever made visible here; with no alert it keeps the visibility
            // the layout gives it.
            alertContainer.setVisibility(View.VISIBLE);
            vehicleAlert.setText(vehicle.getAlert());
        }

    }

    /**
     * Binds the widget fields and attaches the click listeners. It is called from onCreate after
     * setView and before the vehicle is read, so the buttons exist even if the activity then
     * finishes.
     */
    public void itemsInitialize() {
        name = (TextView) getView().findViewById(R.id.vehicle_name);
        speed = (TextView) getView().findViewById(R.id.vehicle_speed);
        date = (TextView) getView().findViewById(R.id.vehicle_date);
        driver = (TextView) getView().findViewById(R.id.vehicle_driver);
        on = (TextView) getView().findViewById(R.id.vehicle_on);
        rpm = (TextView) getView().findViewById(R.id.vehicle_rpm);
        location = (TextView) getView().findViewById(R.id.vehicle_location);
        odometer = (TextView) getView().findViewById(R.id.vehicle_odometer);

        alertContainer = getView().findViewById(R.id.alert_container);
        vehicleAlert = (TextView) getView().findViewById(R.id.vehicle_alert);

        // Initialize buttons
        streetViewButton = (Button) getView().findViewById(R.id.btn_streetview_open);
        streetViewButton.setOnClickListener(openStreetView());

        traceRoute = (Button) getView().findViewById(R.id.btn_trace_route);
        traceRoute.setOnClickListener(onTraceButtonClick());
    }

    private View.OnClickListener onTraceButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTraceButton();
            }
        };
    }

    public void onTraceButton() {
        // The analytics action is sent on every call, including each retry started from the
        // network dialog.
        AnalyticsUtils.sendActionGA("Tra\u00e7ar rota");

        if (!Utils.isNetworkConnected()) {
            // Positive re-runs onTraceButton, which checks the network again and may show the
            // dialog again; negative only dismisses.
            Utils.getNetworkErrorDialog(VehicleDetailActivity.this).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    onTraceButton();
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            }).build().show();

            return;
        }

        closeAndStartTraceRoute();
    }

    private void closeAndStartTraceRoute() {
        // Both events are posted before finish() so that the route request carries this activity's
        // vehicle. Subscribers to OnReceiveClose can then close their own screens.
        EventBus.getDefault().post(new TraceRouteEvent(vehicle));
        EventBus.getDefault().post(new OnReceiveClose());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, but the item still passes on to super and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public View.OnClickListener openStreetView() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStreetViewOld();
            }
        };
    }

    /**
     * Same offline retry pattern as onTraceButton, without the analytics call.
     */
    public void openStreetViewOld() {
        if (!Utils.isNetworkConnected()) {
            Utils.getNetworkErrorDialog(VehicleDetailActivity.this).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    openStreetViewOld();
                }
            }).onNegative((new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            })).build().show();

            return;
        }

        openStreetViewActivity();
    }

    private void openStreetViewActivity() {
        Intent intent = new Intent(this, StreetViewActivity.class);
        // The position is passed as a Parcelable LatLng under the key "streetview_location".
        intent.putExtra("streetview_location", new LatLng(vehicle.getLatitude(), vehicle.getLongitude()));
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(CloseActivityEvent event) {
        closeParent = true;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the default EventBus before the base class tears the activity down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void registerAnalytics() {
        // Reports a page view named by the vehicle_info string resource.
        AnalyticsUtils.sendPageViewGA(getString(R.string.vehicle_info));
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

}
