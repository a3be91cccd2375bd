/*
 * Shows a Street View panorama at a LatLng passed in the Intent extra "streetview_location", with
 * an up button that closes the screen. The panorama fragment declared in the layout loads
 * asynchronously. Its ready callback sets the position only when the activity is first created,
 * not when it is recreated.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.util.AnalyticsUtils;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class StreetViewActivity extends BaseActivity {

    private View view;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(getLayoutInflater().inflate(R.layout.activity_street_view, null));
        setContentView(getView());
        setTitle(R.string.street_view);
        // The up arrow enabled here is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        final LatLng loc = getIntent().getParcelableExtra("streetview_location");

        streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        // On recreation savedInstanceState is non-null, so the panorama is not
                        // reset to the starting location.
                        if (savedInstanceState == null) {
                            panorama.setPosition(loc);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the id the action bar gives the up arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    public void registerAnalytics() {
        // The page name comes from the same string resource as the screen title.
        AnalyticsUtils.sendPageViewGA(getString(R.string.street_view));
    }

    public View getView() {
        return view;
    }

    public void setView(final View view) {
        this.view = view;
    }
}
