/*
 * Hosts the main screen: a navigation drawer of six text items beside a fragment container that
 * shows either the home fragment or, when Google Play services are unavailable, an error fragment.
 * The user and customer list come from the launching intent, and the chosen customer is kept as
 * JSON in preferences. Together they set currentUser and currentCustomer, which are handed to the
 * home fragment and to the alerts and settings screens. onCreate must set the inflated view before
 * itemsInitialize reads views from it. onResume adds the home fragment only once a customer is
 * known, whether it came from preferences, from a one-entry list or from the profile dialog.
 * Logout clears stored preferences but keeps four alert-update settings, then returns to the login
 * screen.
 */
package br.com.vallavel.bysat.ui;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.vallavel.bysat.Constants;
import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.background.CheckForAlertUpdates;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.ui.fragment.ErrorServicesFragment;
import br.com.vallavel.bysat.ui.fragment.HomeFragment;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.AnimationUtils;
import br.com.vallavel.bysat.util.SharedPreferencesUtil;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

import net.grandcentrix.tray.AppPreferences;

public class HomeActivity extends BaseActivity {

    /**
     * Channel id for alert notifications, equal to the simple name of CheckForAlertUpdates;
     * emmitNotification creates this channel and posts to it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = CheckForAlertUpdates.class.getSimpleName();

    /**
     * Filled by setupCredentials from the intent's client_list extra. Its size decides whether the
     * profile-change item is shown and whether a customer must be picked at startup.
     */
    public List<Customer> customerList;
    public User currentUser;
    /**
     * Stays null until a customer is read from preferences, taken as the only list entry, or
     * picked in the profile dialog; checkGoogleServices adds the home fragment only once this is
     * set.
     */
    public Customer currentCustomer;

    private DrawerLayout drawerLayout;
    private FrameLayout content_fragment;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    /**
     * Set only through replaceFragment, so the instanceof checks on it see the home fragment but
     * never the error fragment.
     */
    private Fragment currentFragment;
    private int currentSelectedPosition = 0;
    private TextView tvHome;
    private TextView tvTracarRota;
    private TextView tvAlertas;
    private TextView tvAlterar;
    private TextView tvConfig;
    private TextView tvSair;

    private String upErrorFragment;


    /**
     * Looks up the toolbar, the drawer and the six drawer items in the inflated view, and gives
     * each item its icon, its label and a click listener keyed by that label. getView must already
     * return the inflated layout, which is why onCreate calls setView first.
     */
    public void itemsInitialize(){

        //iniciando
        toolbar = getView().findViewById(R.id.toolbar_top);
        drawerLayout = getView().findViewById(R.id.drawer_layout);
        content_fragment = getView().findViewById(R.id.content_fragment);
        tvHome = getView().findViewById(R.id.textViewHome);

        //home

        tvHome.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_drawer_home, 0, 0, 0);
        tvHome.setText(R.string.drawer_item_home);
        tvHome.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_home)));

        //rota
        tvTracarRota = getView().findViewById(R.id.textViewTracarRota);
        tvTracarRota.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_drawer_route, 0, 0, 0);
        tvTracarRota.setText(R.string.drawer_item_rota);
        tvTracarRota.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_rota)));

        //alertas
        tvAlertas = getView().findViewById(R.id.textViewAlertas);
        tvAlertas.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_drawer_alerts, 0, 0, 0);
        tvAlertas.setText(R.string.drawer_item_alerts);
        tvAlertas.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_alerts)));

        //alterar perfil
        tvAlterar = getView().findViewById(R.id.textViewAlterar);
        tvAlterar.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_alterarperfil_ativo, 0, 0, 0);
        tvAlterar.setText(R.string.drawer_item_alterar);
        tvAlterar.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_alterar)));

        //configuracao
        tvConfig = getView().findViewById(R.id.textViewConfig);
        tvConfig.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_drawer_settings, 0, 0, 0);
        tvConfig.setText(R.string.drawer_item_settings);
        tvConfig.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_settings)));

        //sair
        tvSair = getView().findViewById(R.id.textViewSair);
        tvSair.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_drawer_logout, 0, 0, 0);
        tvSair.setText(R.string.drawer_item_sair);
        tvSair.setOnClickListener(respondToItemCheckedNew(getString(R.string.drawer_item_sair)));

        // When the app is not exempt from battery optimizations, the system request screen opens;
        // this happens on every onCreate until the exemption is granted.
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) { // ask to be exempted from battery optimizations
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is kept in view so that itemsInitialize and the other methods can
        // reach its children through getView.
        setView(this.getLayoutInflater().inflate(R.layout.activity_home, null));


        setContentView(getView());

        // Order matters here. itemsInitialize fills toolbar, drawerLayout and tvAlterar, which
        // setToolbar and setUpDrawerLayout use, and setupCredentials must run before
        // setUpDrawerLayout, which reads the size of customerList.
        itemsInitialize();
        ButterKnife.bind(this);
        setToolbar();
        // The intent must carry extras, because setupCredentials reads user and client_list from
        // the bundle directly.
        setupCredentials(getIntent().getExtras());
        setUpDrawerLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning after Play services become available, or after a
        // customer is chosen, can still add the home fragment.
        checkGoogleServices();
    }
    /**
     * Passes the current user and customer to a new HomeFragment as parcelable arguments named
     * user and customer, and shows it through replaceFragment so that currentFragment points to
     * it.
     */
    private void setHomeFragment(){
        currentFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", currentUser);
        bundle.putParcelable("customer", currentCustomer);
        currentFragment.setArguments(bundle);
        replaceFragment(currentFragment);
    }
    public void checkGoogleServices(){

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS shows the error fragment with that code. Otherwise the
        // home fragment is created only when a customer is known and no fragment has been recorded
        // yet, so repeated resumes keep the existing one.
        int result = googleAPI.isGooglePlayServicesAvailable(getBaseContext());
        if (result != ConnectionResult.SUCCESS) {
            setupErrorFragment(result);
        } else {
                if(currentCustomer!=null && this.currentFragment==null)
                setHomeFragment();
        }
    }

    /**
     * Resolves the active customer. A customer stored as JSON under bysat_prefs/client wins, and a
     * missing entry parses to null. Then a list of more than one customer opens the profile dialog
     * and leaves currentCustomer null, while any other list supplies its first element, so at
     * least one entry is expected.
     */
    private void setupCredentials(Bundle credentials){

        currentUser = credentials.getParcelable("user");

        customerList = credentials.getParcelableArrayList("client_list");

        String customerJson = SharedPreferencesUtil.read(this, "bysat_prefs", "client", null);

        Customer customerFromSharedPrefs = new Gson().fromJson(customerJson, Customer.class);

        if (customerFromSharedPrefs == null) {


            if (  customerList.size() > 1) {

                showProfileDialog(customerList, false);

                return;
            }

            customerFromSharedPrefs = customerList.get(0);
        }

        currentCustomer = customerFromSharedPrefs;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // KEY_PERMISSION_REQUEST is the request code used in askPermissions.
        if(requestCode == Constants.KEY_PERMISSION_REQUEST)
        {
            // an interrupted request brings no results, which grants nothing
            boolean allGranted = grantResults.length > 0;
            // Example: results {GRANTED, DENIED} give true, then false, so nothing happens. Only
            // when every entry is granted does the home fragment's my-location handler run, called
            // with a null view.
            for(int i : grantResults)
            {
                allGranted &= (i == PackageManager.PERMISSION_GRANTED);
            }
            if(allGranted){
                if(currentFragment instanceof HomeFragment)
                    ((HomeFragment) currentFragment).clickMyLocation().onClick(null);
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the drawer toggle refreshes its indicator for the new
        // configuration.
        toggle.onConfigurationChanged(newConfig);
    }

    private void setUpDrawerLayout() {
        // The toggle must exist before onPostCreate calls syncState on it.
        initDrawerToggle();

        // only a user with several customers gets the profile change item; the drawer resources
        // are loaded but not used by the current layout
        if (customerList != null && customerList.size() > 1) {
            tvAlterar.setVisibility(View.VISIBLE);
            getResources().obtainTypedArray(R.array.icons);
            getResources().getStringArray(R.array.drawer_items);
        } else {
            getResources().obtainTypedArray(R.array.icons_without_costumers);
            getResources().getStringArray(R.array.drawer_items_without_customers);
        }
    }
    /**
     * Wraps respondToItemChecked with position 0, using the item's label as the tag, so a click is
     * dispatched by matching that label.
     */
    private View.OnClickListener respondToItemCheckedNew(final String tagItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                respondToItemChecked(0, tagItem);
            }
        };
    }
    /**
     * Each block compares the tag with a drawer label resource. A tag that matches no label only
     * closes the drawer, and the drawer is closed after any match as well.
     */
    public void respondToItemChecked(final int currentPosition, final String tagItem) {
        if (tagItem.equals(getString(R.string.drawer_item_home))) {
            AnalyticsUtils.sendActionGA("Click menu home");
            showTraceRouteControls(false);
            currentSelectedPosition = 0;
        }

        if (tagItem.equals(getString(R.string.drawer_item_rota))) {
            AnalyticsUtils.sendActionGA("Click menu Traçar rota");

            // Without a connection the route controls stay hidden, and a network error dialog
            // offers a retry. The retry calls this method again with the same arguments, so the
            // connection is checked again and the dialog may reappear.
            if (Utils.isNetworkConnected()) {
                showTraceRouteControls(true);
                currentSelectedPosition = 1;
            } else {
                Utils.getNetworkErrorDialog(this).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        respondToItemChecked(currentPosition, tagItem);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
            }
        }

        // Passing true adds a cancel button to the profile dialog, unlike the startup call in
        // setupCredentials.
        if (tagItem.equals(getString(R.string.drawer_item_alterar))) {
            AnalyticsUtils.sendActionGA("Click menu Alterar perfil do cliente");
            showProfileDialog(customerList, true);
        }

        if (tagItem.equals(getString(R.string.drawer_item_sair))) {
            AnalyticsUtils.sendActionGA("Click menu Sair");
            onClickLogout();
        }

        // The alerts and settings screens both receive the current user and customer as extras
        // named user and customer.
        if (tagItem.equals(getString(R.string.drawer_item_alerts))) {
            AnalyticsUtils.sendActionGA("Configurar Filtro de Alertas");
            Intent filtersIntent = new Intent(this, AlertsActivity.class);
            filtersIntent.putExtra("user", currentUser);
            filtersIntent.putExtra("customer", currentCustomer);
            startActivity(filtersIntent);
        }

        if (tagItem.equals(getString(R.string.drawer_item_settings))) {
            Intent filtersIntent = new Intent(this, SettingsActivity.class);
            filtersIntent.putExtra("user", currentUser);
            filtersIntent.putExtra("customer", currentCustomer);
            startActivity(filtersIntent);
        }

        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);

    }
    /**
     * Returns true only when both coarse and fine location are already granted. Otherwise it
     * requests both and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean askPermissions(){
        int perm1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int perm2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(perm1 == PackageManager.PERMISSION_GRANTED
                && perm2 == PackageManager.PERMISSION_GRANTED ){
            return true;
        }else{

            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION }, Constants.KEY_PERMISSION_REQUEST );   // request code checked in onRequestPermissionsResult
        }

        return false;
    }
    /**
     * Setup DrawerToggle to display a hamburger icon with nice animation
     * Also set the custom arrow icon.
     */
    private void initDrawerToggle() {
        // Initialize action bar drawer toggle instance
        toggle = new ActionBarDrawerToggle(
                HomeActivity.this,
                drawerLayout,
                toolbar, // nav menu toggle icon
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            // Both callbacks hide the soft keyboard when the drawer finishes closing or opening.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Utils.hideKeyboard(HomeActivity.this);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Utils.hideKeyboard(HomeActivity.this);
                super.onDrawerOpened(drawerView);
            }
        };
        // The menu icon replaces the default indicator, and registering the toggle as a listener
        // keeps its icon in step with drawer slides.
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }
    /**
     * Makes the toolbar the support action bar, with its home button enabled and its title hidden;
     * itemsInitialize must have found the toolbar first.
     */
    private void setToolbar() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Records the fragment before committing so later instanceof checks see it at once. The commit
     * runs asynchronously, so the fragment's view may not exist yet when this returns.
     */
    public void replaceFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_fragment, fragment);
        ft.commit();
    }

    /**
     * Lists the customers in a single-choice dialog that back presses and outside touches cannot
     * close. The stored customer, if any, is preselected by comparing toString results; with no
     * match index stays -1, so nothing is checked. Passing true for isNewCustomer adds a cancel
     * button, so the startup call forces a choice.
     */
    private void showProfileDialog(final List<Customer> items, boolean isNewCustomer) {
        int index = -1;
        // This local shadows the currentCustomer field and is used only to find the preselected
        // index.
        Customer currentCustomer = new Gson().fromJson(SharedPreferencesUtil.read(this, "bysat_prefs", "client", null), Customer.class);


        if (currentCustomer != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).toString().equals(currentCustomer.toString())) {
                    index = i;
                    break;
                }
            }
        }

        // autoDismiss(false) keeps the dialog open after a button press, so each callback
        // dismisses it itself and the selection callback can refuse an empty choice.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .buttonsGravity(GravityEnum.CENTER)
                .content(getString(R.string.perfil_de_client_message))
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .items(items)
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .itemsColorRes(R.color.dialog_content)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The Tray preferences are wiped before the selection is checked, so
                        // pressing select with nothing chosen still clears them. With which at -1
                        // the dialog shakes, and returning false keeps it open. Otherwise the
                        // chosen customer becomes current, is saved as JSON, and the home fragment
                        // is rebuilt for it.
                        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
                        appPreferences.wipe();
                        if (which == -1) {
                            AnimationUtils.shakeError(dialog.getView());
                            return false;
                        }
                        HomeActivity.this.currentCustomer = items.get(which);
                        saveCustomer(items.get(which));
                        setHomeFragment();
                        dialog.dismiss();
                        return true;
                    }
                })
                .positiveText(R.string.selecionar)
                .positiveColorRes(R.color.dialog_accept)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .widgetColorRes(R.color.dialog_accept);
        if (isNewCustomer) {
            builder.negativeText(R.string.cancelar)
                    .negativeColorRes(R.color.dialog_accept);
        }
        builder.show();
    }

    /**
     * Stores the customer as JSON under the key that setupCredentials and showProfileDialog read,
     * so the choice is kept across restarts.
     */
    private void saveCustomer(Customer customer) {
        String jsonCustomer = new Gson().toJson(customer);
        SharedPreferencesUtil.write(this, "bysat_prefs", "client", jsonCustomer);
    }

    /**
     * The positive button, labelled back, only dismisses the dialog; the negative button, labelled
     * yes, runs logout.
     */
    public void onClickLogout(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .buttonsGravity(GravityEnum.CENTER)
                .content(getString(R.string.dialog_logout))
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .positiveText(R.string.dialog_back)
                .positiveColorRes(R.color.dialog_accept)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    dialog.dismiss();
                    }
                })
                .negativeText(R.string.dialog_yes)
                .negativeColorRes(R.color.dialog_accept)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        logout();
                    }
                });

        builder.show();
    }
    /**
     * Does nothing unless clearing the stored preferences reports success. In that case it wipes
     * the Tray preferences and cancels the update alarm. It then clears the settings file except
     * for four values, opens the login screen and finishes this activity.
     */
    private void logout() {
        boolean isLogoutSuccessful = SharedPreferencesUtil.clear(this);
        if (isLogoutSuccessful) {
            new AppPreferences(this).wipe();
            AutomaticUpdatesSettingsActivity.cancelAlarm(this);
            SharedPreferences preferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The kept settings are read before the clear, since afterwards only the defaults
            // would be returned.
            boolean isEnabled = preferences.getBoolean("checkingEnabled", false);
            boolean generateNotifications = preferences.getBoolean("generateNotifications", false);
            boolean toggleSound = preferences.getBoolean("toggleSound", false);
            int pullInterval = preferences.getInt("pullInterval", AutomaticUpdatesSettingsActivity.DEFAULT_INTERVAL);

            // The clear is applied through a separate editor before editor.apply, so the four
            // values put on editor are written after the clear and survive. Example:
            // checkingEnabled true with pullInterval 30 sets the alarm again at 30, and both
            // values are restored.
            getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().apply();

            editor.putBoolean("generateNotifications", generateNotifications);
            editor.putBoolean("checkingEnabled", isEnabled);
            editor.putInt("pullInterval", pullInterval);
            if (isEnabled) {
                AutomaticUpdatesSettingsActivity.setAlarm(this, pullInterval);
            } else {
                AutomaticUpdatesSettingsActivity.cancelAlarm(this);
            }


            editor.putBoolean("toggleSound", toggleSound);
            editor.apply();

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Forwards to the home fragment, and does nothing when another fragment is current or none is
     * set.
     */
    private void showTraceRouteControls(boolean show) {
        if (currentFragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) currentFragment;
            if (show) {
                homeFragment.showTraceRouteControls();
            } else {
                homeFragment.hideTraceRouteControls();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void registerAnalytics() {
        AnalyticsUtils.sendPageViewGA("Home");
    }

    /**
     * Shows the Play services error fragment for the given result code. currentFragment is left
     * unchanged, so a later successful check still adds the home fragment if none was recorded.
     */
    public void setupErrorFragment(int erroCode) {
        ErrorServicesFragment errorServicesFragment =  new ErrorServicesFragment();
        errorServicesFragment.setErroCode(erroCode);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_fragment, errorServicesFragment);
        ft.commit();
    }

    private void fakeNotification() {
        // Posts a notification as if 10 new alerts had arrived.
        emmitNotification(10);
    }

    /**
     * Builds the alert notification from the plural text for quantity, a tap target that opens
     * AlertsDetailActivity, and the high-importance channel. The channel is created on each call,
     * but creating one that already exists adds nothing. Request code 123 with FLAG_UPDATE_CURRENT
     * reuses one pending intent, and notification id 1 makes each call replace the previous
     * notification.
     */
    private void emmitNotification(int quantity) {
        String quantityString = getResources().getQuantityString(R.plurals.new_alerts, quantity, quantity);

        Intent alertsIntent = new Intent(this, AlertsDetailActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 123,
                new Intent[] {alertsIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_ID + "_name", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_white)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.vermillion))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText(quantityString);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        notificationManager.notify(1, builder.build());
    }

    /**
     * Returns null until onCreate calls setView.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private View view;
}
