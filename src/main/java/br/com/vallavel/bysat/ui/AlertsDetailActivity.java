/*
 * Shows a paged list of alerts fetched through BySatRestClient, narrowed by filter selections
 * stored as JSON in the "settings" SharedPreferences, and lets the user check alerts and hand them
 * to FinishAlertsActivity. onCreate binds the views, registers on EventBus, loads the filters into
 * selectedItemsForKeys and then calls loadMoreAlerts, which sends the last loaded alert's code as
 * the paging cursor. The GetAlertsListener sets requestInProgress while a page is in flight and
 * appends results; its onFailure sets listHitEnd, and the endless scroll listener checks both
 * flags before asking for another page. The select-all box is recomputed from the adapter's
 * visible, unfiltered and checked counts whenever a row's check changes. Back navigation and a
 * close event reopen HomeActivity when this activity is the task root.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.builder.FilterMap;
import br.com.vallavel.bysat.service.listener.GetAlertsListener;
import br.com.vallavel.bysat.service.model.Alert;
import br.com.vallavel.bysat.service.model.AlertType;
import br.com.vallavel.bysat.service.model.CompanyType;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.service.model.VehicleModel;
import br.com.vallavel.bysat.service.model.VehicleType;
import br.com.vallavel.bysat.ui.adapters.AlertsDetailItemAdapter;
import br.com.vallavel.bysat.ui.event.CloseActivityEvent;
import br.com.vallavel.bysat.ui.event.FilterResultMapEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.ui.listeners.CheckboxOnChangeListener;
import br.com.vallavel.bysat.ui.listeners.EndlessScrollListener;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Implements the search query callbacks to filter the adapter and the checkbox callback to keep
 * the select-all box and the save button in step with row selections.
 */
public class AlertsDetailActivity extends BaseActivity implements SearchView.OnQueryTextListener, CheckboxOnChangeListener {


    /**
     * Maps a filter tag string from resources to the full item list stored under "<tag>_items";
     * filled only by getFiltersFromPrefs and only for tags that have a selection.
     */
    HashMap<String, List<Object>> itemsForKeys = new HashMap<String, List<Object>>();
    /**
     * Maps a filter tag to the items selected for it; a tag with no entry makes the matching
     * getter return null, so that kind of filter is passed to getAlerts as null.
     */
    HashMap<String, List<Object>> selectedItemsForKeys = new HashMap<String, List<Object>>();

    private CheckedTextView selectAll;
    private Button btnSave;
    private ListView listView;
    private SearchView searchView;
    private User user;
    private Customer customer;
    private ArrayList<Customer> customerList;
    private View progress;
    private View view;
    /**
     * True from the listener's before() until after(); blocks the scroll listener from starting a
     * second page request while one is pending.
     */
    private boolean requestInProgress = false;
    /**
     * Set on any request failure and cleared only in onNewIntent, so once a failure or end of data
     * is reported, scrolling loads nothing more until the list is reset.
     */
    private boolean listHitEnd = false;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated with no parent and kept in a field because itemsInitialize finds
        // every child through getView(); this must run before itemsInitialize.
        setView(getLayoutInflater().inflate(R.layout.activity_alerts_detail, null));
        setContentView(getView());
        itemsInitialize();
        // Registered after the views exist so onEvent can act on them; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Zeroing the unread count here, before loadMoreAlerts reads it from the same prefs, means
        // the first request goes out with an unread count of 0.
        if(getIntent().hasExtra("clearAlerts")) {
            resetUnreadCountAndSaveCurrentDate();
        }

        // Must run before loadMoreAlerts, which builds the request from selectedItemsForKeys.
        getFiltersFromPrefs();

        // The dialog has to exist before the first request, because the listener's before() calls
        // show() on it when the list is empty.
        setupProgressDialog();

        // getExtras() is dereferenced directly, so the launching intent must carry extras; user
        // and customer must be set here because loadMoreAlerts sends them.
        user = getIntent().getExtras().getParcelable("user");
        customer = getIntent().getExtras().getParcelable("customer");
        customerList = getIntent().getParcelableArrayListExtra("client_list");

        // An empty adapter is installed first because loadMoreAlerts casts listView.getAdapter()
        // and reads getNotFilteredCount(); with no adapter that call would throw. It also installs
        // the endless scroll listener.
        setAdapter(new ArrayList<>(), new ArrayList<>());
        // Stays disabled until changed() sees at least one checked item.
        btnSave.setEnabled(false);
        loadMoreAlerts();
        setupToolbar();
    }

    public void itemsInitialize() {
        btnSave = (Button) getView().findViewById(R.id.btn_save);
        btnSave.setOnClickListener(saveClick());

        listView = (ListView) getView().findViewById(R.id.filter_items_list);

        selectAll = (CheckedTextView) getView().findViewById(R.id.check_select_all);
        selectAll.setOnClickListener(selectAllClick());

        progress = getView().findViewById(R.id.loading_progress);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same unread reset as in onCreate, for an intent delivered to the existing instance.
        if(intent.hasExtra("clearAlerts")) {
            resetUnreadCountAndSaveCurrentDate();
        }
        // Only runs once onCreate has set an adapter; the empty adapter makes the next cursor null
        // and clearing listHitEnd lets paging start again from the first page.
        if(listView != null && listView.getAdapter() != null) {
            setAdapter(new ArrayList<>(), new ArrayList<>());
            listHitEnd = false;
            loadMoreAlerts();
        }
        // Refreshed so onBackPressed and onEvent forward the newest client list to HomeActivity.
        customerList = intent.getParcelableArrayListExtra("client_list");
    }

    /**
     * Both values go to the same "settings" file that loadMoreAlerts reads "unreadAlerts" from;
     * apply() writes asynchronously but the in-memory prefs see the new values at once.
     */
    private void resetUnreadCountAndSaveCurrentDate() {
        SharedPreferences.Editor settings = getSharedPreferences("settings", MODE_PRIVATE).edit();
        settings.putInt("unreadAlerts", 0);
        settings.putLong("lastDate", new Date().getTime());
        settings.apply();
    }

    /**
     * Before replacing the adapter, syncs selectAll with the old adapter using the same rules as
     * changed(), then installs a fresh adapter and scroll listener. Example: old adapter shows 10
     * of 10 rows with 10 checked, so the box is checked; shows 3 of 10 rows, all 3 checked and 3
     * checked overall, so it is also checked.
     */
    private void setAdapter(List<Object> items, List<Object> selected) {
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) listView.getAdapter();
        if (adapter != null) {
            int items_lenght = ((AlertsDetailItemAdapter) listView.getAdapter()).getCount();
            int notFiltered_items_lenght = ((AlertsDetailItemAdapter) listView.getAdapter()).getNotFilteredCount();
            int checkedItems = ((AlertsDetailItemAdapter) listView.getAdapter()).getCheckedItems().size();

            // Equal visible and unfiltered counts mean no search text is narrowing the list.
            if (items_lenght == notFiltered_items_lenght) {
                if (checkedItems == notFiltered_items_lenght) {
                    selectAll.setChecked(true);
                }
                else {
                    selectAll.setChecked(false);
                }
            }
            else {
                // With a search active the box is checked only if every visible row is checked and
                // the checked total covers at least the visible count.
                if (filteredAreSelected()) {
                    if (checkedItems >= items_lenght) {
                        selectAll.setChecked(true);
                    }
                    else {
                        selectAll.setChecked(false);
                    }
                }
                else {
                    selectAll.setChecked(false);
                }
            }
        }
        // The adapter gets the initial and selected items, this activity as checkbox listener, and
        // a map button callback.
        listView.setAdapter(new AlertsDetailItemAdapter(AlertsDetailActivity.this, (ArrayList<Object>) items, (ArrayList<Object>) selected, AlertsDetailActivity.this, new ShowOnMapButtonListener() {
            @Override
            public void onButtonCliked(Alert alert) {
                ArrayList<Vehicle> vehicles = new ArrayList<>();
                // The map filter is built for just this alert's vehicle, under the "automovel"
                // key.
                vehicles.add(new Vehicle(alert));

                FilterMap filterMap = new FilterMap.Builder(user)
                        .customer(customer)
                        .vehicles("automovel", vehicles)
                        .build();

                // Posted sticky so the event is still held by EventBus when FilterResultMap starts
                // after this call.
                EventBus.getDefault().postSticky(new FilterResultMapEvent(user, customer, null, filterMap));
                Intent intent = new Intent(AlertsDetailActivity.this, FilterResultMap.class);
                startActivity(intent);
            }
        }));
        listView.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean shouldLoadMore() {
                // Adds this activity's two flags on top of the base class's own scroll position
                // test.
                return !listHitEnd && !requestInProgress && super.shouldLoadMore();
            }

            @Override
            public boolean onLoadMore() {
                loadMoreAlerts();
                // Reports that a load was started; the request itself completes asynchronously
                // through the listener.
                return true;
            }
        });

    }

    /**
     * Builds and sends one page request. The cursor is the codPanicoOcorrido of the last alert in
     * the unfiltered data, or null when nothing is loaded. Example: with 20 alerts loaded, the
     * code of the alert at index 19 is sent.
     */
    private void loadMoreAlerts() {
        String ultimoAlertaDaPaginacao = null;
        // Uses the unfiltered count so an active search, which shrinks getCount(), does not change
        // which alert is taken as the cursor.
        int alertsLenght = ((AlertsDetailItemAdapter) listView.getAdapter()).getNotFilteredCount();
        if (alertsLenght > 0) {
            Alert alert = (Alert) ((AlertsDetailItemAdapter) listView.getAdapter()).getWrappedObject(alertsLenght - 1);
            ultimoAlertaDaPaginacao = alert.getCodPanicoOcorrido();
        }

        // Each of these is null when getFiltersFromPrefs found no selection for that filter kind.
        List<Vehicle> vehicles = getVehicles();
        List<VehicleType> vehicleTypes = getVehicleTypes();
        List<VehicleModel> vehicleModels = getVehicleModels();
        List<CompanyType> companyTypes = getCompanyTypes();
        List<AlertType> alertTypes = getAlertTypes();
        List<Organ> organs = getOrgans();

        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults to 0 when the key was never written.
        int unreadAlerts = prefs.getInt("unreadAlerts", 0);

        BySatRestClient.getInstance().getAlerts(user, customer,
                unreadAlerts, vehicles, vehicleTypes,
                vehicleModels, companyTypes, alertTypes, organs,
                ultimoAlertaDaPaginacao, getAlertsListener());
    }

    /**
     * A new listener is built for each request, including retries; all of them write to the same
     * activity fields.
     */
    private GetAlertsListener getAlertsListener() {
        return new GetAlertsListener() {

            @Override
            public void before() {
                requestInProgress = true;
                // An empty list gets the blocking modal dialog; a list that already shows rows
                // gets the smaller inline progress view instead.
                if(listView.getAdapter().getCount() == 0) {
                    progressDialog.show();
                }else {
                    progressDialog.dismiss();
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void after() {
                // Clears the in-flight flag and hides both progress indicators whatever the
                // outcome.
                requestInProgress = false;
                progress.setVisibility(View.GONE);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<Alert> result) {
                // The code of the last alert in this page is saved as "lastAlert"; nothing is
                // written for an empty page.
                SharedPreferences.Editor settings = getSharedPreferences("settings", MODE_PRIVATE).edit();
                AlertsDetailItemAdapter alertsAdapter = (AlertsDetailItemAdapter) listView.getAdapter();
                int qtdAlertas = 0;
                if(result.size() > 0) {
                    settings.putString("lastAlert", result.get(result.size() - 1).getCodPanicoOcorrido());
                    settings.apply();

                    // The total count comes from the first alert's qtdAlertas text; text that does
                    // not parse as an integer yields 0.
                    Alert tempAlert = result.get(0);
                    try {
                        qtdAlertas = Integer.valueOf(tempAlert.getQtdAlertas());
                    } catch (NumberFormatException e) {
                        qtdAlertas = 0;
                    }
                }
                // The title count is set only while the adapter shows no rows, that is for the
                // first page; e.g. qtdAlertas 42 gives the title followed by " (42)". It must
                // precede addItems, which makes the count non-zero.
                if(alertsAdapter.getCount()==0) {
                    String title = getString(R.string.title_alerts_list);
                    String count = String.format(Locale.getDefault(), " (%d)", qtdAlertas);
                    setTitle(title + count);
                }
                alertsAdapter.addItems(result);
            }

            @Override
            public void onFailure(Throwable e) {
                // A message equal to R.string.error_alert is treated as no more alerts: with rows
                // already shown the user sees all_alerts_loaded, otherwise that message. Other
                // messages are only logged. Every failure sets listHitEnd.
                Log.e("AlertsDetailAcitivty", e.getMessage());

                if(e.getMessage().equals(getString(R.string.error_alert))) {
                    //if true means that it had loaded some items before
                    if(!listView.getAdapter().isEmpty()) {
                        Toast.makeText(getApplication(), R.string.all_alerts_loaded, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                listHitEnd = true;
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                // Offers a retry dialog; the positive button replays the request from the
                // parameters the client passed back, while organs and the unread count are read
                // again at retry time.
                MaterialDialog.Builder dialog = Utils.getNetworkErrorDialog(AlertsDetailActivity.this);

                dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Same choice between modal dialog and inline progress as in before().
                        if (listView.getAdapter().getCount() == 0) {
                            progressDialog.show();
                        }else {
                            progressDialog.dismiss();
                            progress.setVisibility(View.VISIBLE);
                        }

                        // The casts assume this slot order; an array in any other order or shorter
                        // than eight entries throws at this point.
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        List<Vehicle> vehicles = (List<Vehicle>) parameters[2];
                        List<VehicleType> vehicleTypes = (List<VehicleType>) parameters[3];
                        List<VehicleModel> vehicleModels = (List<VehicleModel>) parameters[4];
                        List<CompanyType> companyTypes = (List<CompanyType>) parameters[5];
                        List<AlertType> alertTypes = (List<AlertType>) parameters[6];
                        String ultimoAlertaDaPaginacao = (String) parameters[7];

                        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
                        int unreadAlerts = prefs.getInt("unreadAlerts", 0);

                        // A fresh listener is used, so its before() sets requestInProgress again
                        // for the retried request.
                        BySatRestClient.getInstance().getAlerts(user, customer, unreadAlerts, vehicles, vehicleTypes,
                                vehicleModels, companyTypes, alertTypes, getOrgans(), ultimoAlertaDaPaginacao, getAlertsListener());
                    }
                });
                dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Cancelling only closes the dialog; no flag changes, so a later scroll
                        // may try again.
                        materialDialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }
        };
    }

    /**
     * Called by the adapter when a row's check changes. Recomputes the select-all state with the
     * same rules as setAdapter, then enables save when the adapter reports at least one checked
     * item.
     */
    @Override
    public void changed(boolean newValue) {
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) listView.getAdapter();
        int items_lenght = adapter.getCount();
        int notFiltered_items_lenght = adapter.getNotFilteredCount();

        int checkedItems = adapter.getCheckedItems().size();

        if (items_lenght == notFiltered_items_lenght) {
            if (checkedItems == notFiltered_items_lenght) {
                selectAll.setChecked(true);
            }
            else {
                selectAll.setChecked(false);
            }
        }
        else {
            if (filteredAreSelected()) {
                if (checkedItems >= items_lenght) {
                    selectAll.setChecked(true);
                }
                else {
                    selectAll.setChecked(false);
                }
            }
            else {
                selectAll.setChecked(false);
            }
        }

        btnSave.setEnabled(checkedItems > 0);
    }

    /**
     * Returns true only if every row currently visible through the search filter is checked; with
     * no visible rows it returns true.
     */
    private boolean filteredAreSelected() {
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) listView.getAdapter();
        boolean check = true;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (!((AlertsDetailItemAdapter.RowItem) adapter.getItem(i)).isChecked()) {
                check = false;
            }
        }

        return check;
    }

    public View.OnClickListener selectAllClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CheckedTextView does not flip itself on click, so the current state is the state
                // before this click and checkAll receives its opposite.
                boolean isChecked = selectAll.isChecked();
                checkAll(!isChecked);
            }
        };
    }

    public View.OnClickListener saveClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        };
    }

    /**
     * Logs an analytics action on every press, then opens FinishAlertsActivity with the checked
     * alerts wrapped by Parceler; with nothing checked no screen opens.
     */
    public void save() {
        AnalyticsUtils.sendActionGA("Finalização de Alertas");
        List<Alert> checkedItems = getCheckedItems();
        if (checkedItems.size() > 0) {
            Intent intent = new Intent(this, FinishAlertsActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("customer", customer);
            intent.putExtra("alerts__extra", Parcels.wrap(checkedItems));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_item_activity, menu);
        // The action view may be null, so the listener and hint are set only when it exists.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        if (searchView != null) {
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            String hint = getString(R.string.search);
            searchView.setQueryHint(hint);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Only rows visible through the current search are changed, since the loop runs to getCount();
     * the box is set directly rather than recomputed.
     */
    private void checkAll(boolean value) {
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) listView.getAdapter();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            adapter.setChecked(i, value);
        }
        selectAll.setChecked(value);
    }

    /**
     * Each checked object is cast to Alert, so the adapter must hold only Alert items here.
     */
    private ArrayList<Alert> getCheckedItems() {
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) listView.getAdapter();
        List<Object> checkedItems = adapter.getCheckedItems();
        ArrayList<Alert> finalCheckedItems = new ArrayList<>();

        for (Object checkedItem : checkedItems) {
            finalCheckedItems.add((Alert) checkedItem);
        }
        return finalCheckedItems;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((AlertsDetailItemAdapter) (listView.getAdapter())).getFilter().filter(query);
        // Clearing focus after submit hides the keyboard; the filter itself already ran on the
        // line above.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ((AlertsDetailItemAdapter) (listView.getAdapter())).getFilter().filter(newText);
        // Filters on each keystroke; returning true marks the event as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(OnReceiveClose event) {
        // Other subscribers receive CloseActivityEvent; when this is the task root, HomeActivity
        // is started with the session extras so the task keeps a screen after finish().
        EventBus.getDefault().post(new CloseActivityEvent());
        if(isTaskRoot()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("user", user);
            intent.putExtra("customer", customer);
            if (customerList != null) {
                intent.putParcelableArrayListExtra("client_list", customerList);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void registerAnalytics() {
        AnalyticsUtils.sendPageViewGA(getString(R.string.title_alerts_list));
    }

    @Override
    public void onBackPressed() {
        // As task root, back reopens HomeActivity instead of leaving the app; CLEAR_TOP with
        // SINGLE_TOP reuses an existing HomeActivity instance if one is on the stack.
        if(isTaskRoot()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("user", user);
            intent.putExtra("customer", customer);
            if (customerList != null) {
                intent.putParcelableArrayListExtra("client_list", customerList);
            }
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * For each of six filter tags, reads the selected JSON under "<tag>" and the full item JSON
     * under "<tag>_items". Both are parsed and stored only when the selected JSON is non-empty, so
     * a tag with no selection leaves both maps without that key.
     */
    private void getFiltersFromPrefs() {
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        Gson gson = new Gson();
        String vehiclesSelectedJson = settings.getString(getString(R.string.specific_vehicle_tag), "");
        String vehiclesLoadedJson   = settings.getString(getString(R.string.specific_vehicle_tag) + "_items", "");

        String vTypesSelectedJson = settings.getString(getString(R.string.vehicle_type_tag), "");
        String vTypesLoadedJson  = settings.getString(getString(R.string.vehicle_type_tag) + "_items", "");

        String clientSelectedJson = settings.getString(getString(R.string.client_model_tag), "");
        String clientLoadedJson  = settings.getString(getString(R.string.client_model_tag) + "_items", "");

        String companySelectedJson = settings.getString(getString(R.string.company_tag), "");
        String companyLoadedJson  = settings.getString(getString(R.string.company_tag) + "_items", "");

        String allAlertsSelectedJson = settings.getString(getString(R.string.alerts_tag), "");
        String allAlertsLoadedJson = settings.getString(getString(R.string.alerts_tag) + "_items", "");

        String organsSelectedJson = settings.getString(getString(R.string.organ_tag), "");
        String organsLoadedJson = settings.getString(getString(R.string.organ_tag) + "_items", "");

        if (!vehiclesSelectedJson.isEmpty()) {
            List<Vehicle> vehicles = gson.fromJson(vehiclesSelectedJson, new TypeToken<List<Vehicle>>() {
            }.getType());
            List<Vehicle> loadedItems = gson.fromJson(vehiclesLoadedJson, new TypeToken<List<Vehicle>>() {
            }.getType());

            // The double cast through Object is needed because List<Vehicle> is not a
            // List<Object>; generics are erased, so the stored list still holds Vehicle objects.
            selectedItemsForKeys.put(getString(R.string.specific_vehicle_tag), (List<Object>) (Object) vehicles);
            itemsForKeys.put(getString(R.string.specific_vehicle_tag), (List<Object>) (Object) loadedItems);

        }
        if (!vTypesSelectedJson.isEmpty()) {
            List<VehicleType> vtypes = gson.fromJson(vTypesSelectedJson, new TypeToken<List<VehicleType>>() {
            }.getType());
            List<VehicleType> loadedItems = gson.fromJson(vTypesLoadedJson, new TypeToken<List<VehicleType>>() {
            }.getType());

            selectedItemsForKeys.put(getString(R.string.vehicle_type_tag), (List<Object>) (Object) vtypes);
            itemsForKeys.put(getString(R.string.vehicle_type_tag), (List<Object>) (Object) loadedItems);
        }
        if (!clientSelectedJson.isEmpty()) {
            // The client model tag's JSON is parsed as VehicleModel, and getVehicleModels reads it
            // back under the same tag.
            List<VehicleModel> cmodel = gson.fromJson(clientSelectedJson, new TypeToken<List<VehicleModel>>() {
            }.getType());
            List<VehicleModel> loadedItems = gson.fromJson(clientLoadedJson, new TypeToken<List<VehicleModel>>() {
            }.getType());

            selectedItemsForKeys.put(getString(R.string.client_model_tag), (List<Object>) (Object) cmodel);
            itemsForKeys.put(getString(R.string.client_model_tag), (List<Object>) (Object) loadedItems);
        }
        if (!companySelectedJson.isEmpty()) {
            List<CompanyType> cType = gson.fromJson(companySelectedJson, new TypeToken<List<CompanyType>>() {
            }.getType());
            List<CompanyType> loadedItems = gson.fromJson(companyLoadedJson, new TypeToken<List<CompanyType>>() {
            }.getType());

            selectedItemsForKeys.put(getString(R.string.company_tag), (List<Object>) (Object) cType);
            itemsForKeys.put(getString(R.string.company_tag), (List<Object>) (Object) loadedItems);
        }

        if (!allAlertsSelectedJson.isEmpty()) {
            List<AlertType> aTypes = gson.fromJson(allAlertsSelectedJson, new TypeToken<List<AlertType>>() {
            }.getType());
            List<AlertType> loadedItems = gson.fromJson(allAlertsLoadedJson, new TypeToken<List<AlertType>>() {
            }.getType());

            selectedItemsForKeys.put(getString(R.string.alerts_tag), (List<Object>) (Object) aTypes);
            itemsForKeys.put(getString(R.string.alerts_tag), (List<Object>) (Object) loadedItems);
        }
        if (!organsSelectedJson.isEmpty()) {
            List<Organ> oTypes = gson.fromJson(organsSelectedJson, new TypeToken<List<Organ>>() {
            }.getType());
            List<Organ> loadedItems = gson.fromJson(organsLoadedJson, new TypeToken<List<Organ>>() {
            }.getType());

            selectedItemsForKeys.put(getString(R.string.organ_tag), (List<Object>) (Object) oTypes);
            itemsForKeys.put(getString(R.string.organ_tag), (List<Object>) (Object) loadedItems);
        }
    }

    /**
     * Each getter casts the stored list back to its element type; absence of the key gives null,
     * which the request passes through unchanged.
     */
    private List<AlertType> getAlertTypes() {
        return selectedItemsForKeys.containsKey(getString(R.string.alerts_tag)) ?
                (List<AlertType>) (Object) selectedItemsForKeys.get(getString(R.string.alerts_tag)) : null;
    }

    private List<CompanyType> getCompanyTypes() {
        return selectedItemsForKeys.containsKey(getString(R.string.company_tag)) ?
                (List<CompanyType>) (Object) selectedItemsForKeys.get(getString(R.string.company_tag)) : null;
    }

    private List<VehicleModel> getVehicleModels() {
        return selectedItemsForKeys.containsKey(getString(R.string.client_model_tag)) ?
                (List<VehicleModel>) (Object) selectedItemsForKeys.get(getString(R.string.client_model_tag)) : null;
    }

    private List<VehicleType> getVehicleTypes() {
        return selectedItemsForKeys.containsKey(getString(R.string.vehicle_type_tag)) ?
                (List<VehicleType>) (Object) selectedItemsForKeys.get(getString(R.string.vehicle_type_tag)) : null;
    }

    private List<Vehicle> getVehicles() {
        return selectedItemsForKeys.containsKey(getString(R.string.specific_vehicle_tag)) ?
                (List<Vehicle>) (Object) selectedItemsForKeys.get(getString(R.string.specific_vehicle_tag)) : null;
    }

    private List<Organ> getOrgans() {
        return selectedItemsForKeys.containsKey(getString(R.string.organ_tag)) ?
                (List<Organ>) (Object) selectedItemsForKeys.get(getString(R.string.organ_tag)) : null;
    }

    /**
     * Built once; progress(true, 0) makes it indeterminate and cancelable(false) keeps the user
     * from dismissing it while a first page loads.
     */
    private void setupProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.op_loading)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.loading_alerts)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Implemented inline in setAdapter and passed to each new adapter to handle the per-alert map
     * button.
     */
    public interface ShowOnMapButtonListener {
        void onButtonCliked(Alert alert);
    }
}
