package br.com.vallavel.bysat.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.util.Utils;

/**
 * Every screen extends this. Each one sends its page view from registerAnalytics() when it comes
 * to the front.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void registerAnalytics();

    @Override
    protected void onResume() {
        super.onResume();
        registerAnalytics();
    }

    /**
     * Shown when a server reply can't be read.
     */
    public void showJsonErrorDialog() {
        Utils.getStyledDialog(this, getString(R.string.dialog_error_title), getString(R.string.error_json))
                .positiveText(R.string.dialoag_dismiss)
                .build().show();
    }

    /**
     * Shows the Up arrow, which the screens handle as android.R.id.home.
     */
    protected void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
}
