/*
 * Shows the settings screen, whose only wired button logs an analytics action and opens
 * AutomaticUpdatesSettingsActivity. onCreate inflates the layout, attaches the click listener,
 * binds ButterKnife and sets up the toolbar, and no page view is reported.
 */
package br.com.vallavel.bysat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.util.AnalyticsUtils;

import butterknife.ButterKnife;

public class SettingsActivity extends BaseActivity {

    private View view;

    private Button btnAutoUpdates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is kept through setView so the lookup below can go through getView().
        setView(getLayoutInflater().inflate(R.layout.activity_settings, null));
        setContentView(getView());
        btnAutoUpdates = (Button) getView().findViewById(R.id.btn_automatic_updates);
        btnAutoUpdates.setOnClickListener(automaticUpdatesClick());
        ButterKnife.bind(this);
        setupToolbar();
    }

    private View.OnClickListener automaticUpdatesClick() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                automaticUpdates();
            }
        };
    }

    public void automaticUpdates() {
        // The action is sent before the next screen opens.
        AnalyticsUtils.sendActionGA("Config. Atualiza\u00e7\u00e3o Autom\u00e1tica");
        Intent intent = new Intent(SettingsActivity.this, AutomaticUpdatesSettingsActivity.class);
        startActivity(intent);
    }

    public View getView() {
        return view;
    }

    public void setView(final View view) {
        this.view = view;
    }

    @Override
    public void registerAnalytics() {
    }
}
