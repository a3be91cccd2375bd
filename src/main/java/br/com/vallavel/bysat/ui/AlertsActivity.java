/*
 * Lets the user pick filter selections for each category of alerts, keeps them in the "settings"
 * preferences and then opens the alert detail screen. Tapping a row fetches that category's
 * options through BySatRestClient. The listener built for the row's tag turns a successful answer
 * into a FilterAlertsTypesEvent, which openFilterActivity writes to preferences before it starts
 * AlertsFilterActivity. Chosen items come back as an OnReceiveFilterObjectsEvent on the EventBus;
 * that event updates itemsForKeys and selectedItemsForKeys, relabels the row and saves the
 * selections. The two maps, the preference entries and the adapter rows all use the same tag
 * strings as keys, and getFiltersFromPrefs must fill the maps before setupFilterOptions builds the
 * row labels.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.GetAlertsConfigListener;
import br.com.vallavel.bysat.service.listener.GetCompanyTypesListener;
import br.com.vallavel.bysat.service.listener.GetOrgansListener;
import br.com.vallavel.bysat.service.listener.GetVehicleModelsListener;
import br.com.vallavel.bysat.service.listener.GetVehicleTypesListener;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.model.AlertType;
import br.com.vallavel.bysat.service.model.CompanyType;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.service.model.VehicleModel;
import br.com.vallavel.bysat.service.model.VehicleType;
import br.com.vallavel.bysat.ui.adapters.AlertsActivityItemsAdapter;
import br.com.vallavel.bysat.ui.adapters.FilterActivityAdapterListItem;
import br.com.vallavel.bysat.ui.event.CloseActivityEvent;
import br.com.vallavel.bysat.ui.event.FilterAlertsTypesEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.ui.event.OnReceiveFilterObjectsEvent;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertsActivity extends BaseActivity {
    /**
     * Holds the full option list last loaded or restored for each filter tag, keyed by tag strings
     * from resources. Values are stored as raw List<Object> and cast back to the concrete model
     * type by the getters and listeners.
     */
    HashMap<String, List<Object>> itemsForKeys = new HashMap<>();
    /**
     * Holds the selected subset for each tag. A missing key means the category was never chosen or
     * restored; the getters report that as null and saveFiltersToPrefs then skips it.
     */
    HashMap<String, List<Object>> selectedItemsForKeys = new HashMap<>();
    /**
     * Read from the launching intent together with user. Both are passed to every REST request and
     * forwarded to the detail screen.
     */
    Customer customer;
    User user;
    SharedPreferences prefs;
    /**
     * One editor is shared by saveFiltersToPrefs and openFilterActivity, and each of them commits
     * its own writes right after making them.
     */
    SharedPreferences.Editor editor;
    private Button btnFiltrar;
    private ListView filterOptions;
    private MaterialDialog progress;
    /**
     * Root view inflated in onCreate. itemsInitialize finds the list and the button through it, so
     * it must be set before that call.
     */
    private View view;

    @Override
    public void registerAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into a field before setContentView, so getView can answer the
        // findViewById calls in itemsInitialize.
        setView(getLayoutInflater().inflate(R.layout.activity_alerts, null));
        setContentView(getView());
        // Registration lasts until onDestroy unregisters it, so onReceiveFilterItems and onEvent
        // are only delivered in between.
        EventBus.getDefault().register(this);
        itemsInitialize();
        ButterKnife.bind(this);

        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        editor = prefs.edit();
        // Both extras are required. getExtras() and the parcelables are used without null checks,
        // and user and customer go into every request.
        user = getIntent().getExtras().getParcelable("user");
        customer = getIntent().getExtras().getParcelable("customer");

        // Saved selections are restored before setupFilterOptions reads the maps, so the row
        // labels already show the saved counts when the list first appears.
        getFiltersFromPrefs();
        setupToolbar();
        setupFilterOptions();
        // The progress dialog is built last. It is first needed when a row is tapped, and
        // onDestroy dismisses it.
        setupProgressDialog();
    }

    public void itemsInitialize() {
        filterOptions = (ListView) getView().findViewById(R.id.alert_types);
        // A tap is routed by its position to onListItemClick, which then dispatches on the tag of
        // the row at that position.
        filterOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        btnFiltrar = (Button) getView().findViewById(R.id.btn_save);
        // The save button applies no filter itself; it only opens AlertsDetailActivity with the
        // user and customer. Selections were already saved each time one came back.
        btnFiltrar.setOnClickListener(onFilterClick());
    }

    private View.OnClickListener onFilterClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailActivity();
            }
        };
    }

    /**
     * Each typed getter returns the selected list for its tag, or null when the tag has no entry.
     * The raw-list cast is unchecked, so an element of another type would only show up when that
     * element is used.
     */
    private List<AlertType> getAlertTypes() {
        if (selectedItemsForKeys.containsKey(getString(R.string.alerts_tag)))
            return (List<AlertType>) (List) selectedItemsForKeys.get(getString(R.string.alerts_tag));
        return null;
    }

    private List<CompanyType> getCompanyTypes() {
        if (selectedItemsForKeys.containsKey(getString(R.string.company_tag)))
            return (List<CompanyType>) (List) selectedItemsForKeys.get(getString(R.string.company_tag));
        return null;
    }

    private List<VehicleModel> getVehicleModels() {
        if (selectedItemsForKeys.containsKey(getString(R.string.client_model_tag)))
            return (List<VehicleModel>) (List) selectedItemsForKeys.get(getString(R.string.client_model_tag));
        return null;
    }

    private List<VehicleType> getVehicleTypes() {
        if (selectedItemsForKeys.containsKey(getString(R.string.vehicle_type_tag)))
            return (List<VehicleType>) (List) selectedItemsForKeys.get(getString(R.string.vehicle_type_tag));
        return null;
    }

    private List<Vehicle> getVehicles() {
        if (selectedItemsForKeys.containsKey(getString(R.string.specific_vehicle_tag)))
            return (List<Vehicle>) (List) selectedItemsForKeys.get(getString(R.string.specific_vehicle_tag));
        return null;
    }

    /**
     * Organs follow the same pattern. saveFiltersToPrefs relies on the null result to leave the
     * saved entry of an unchosen category untouched.
     */
    private List<Organ> getOrgans() {
        if (selectedItemsForKeys.containsKey(getString(R.string.organ_tag)))
            return (List<Organ>) (List) selectedItemsForKeys.get(getString(R.string.organ_tag));
        return null;
    }

    /**
     * Runs on the main thread because it touches the adapter and its views. Events whose key is
     * null, or names no row of the adapter, are dropped, so no map entry is created without a row
     * to show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFilterItems(OnReceiveFilterObjectsEvent<Object> objectsEvent) {
        AlertsActivityItemsAdapter adapter = (AlertsActivityItemsAdapter) filterOptions.getAdapter();
        String key = objectsEvent.getKey();
        if (key == null)
            return;
        if (adapter.getItemByTag(key) == null)
            return;

        // Both lists replace any earlier ones stored for the same key.
        itemsForKeys.put(key, objectsEvent.getObjects());
        selectedItemsForKeys.put(key, objectsEvent.getSelectedObjects());

        FilterActivityAdapterListItem itemByTag = adapter.getItemByTag(key);
        int size = objectsEvent.getObjects().size();
        int selected = objectsEvent.getSelectedObjects().size();
        // Example: 8 options with 8 selected shows the everything text, while 8 with 3 selected
        // shows the plural form for 3. Equal sizes win even when both are 0, unlike
        // setupFilterOptions, which also requires a non-zero total.
        itemByTag.setSelected(size == selected ? getString(R.string.everything) : getResources().getQuantityString(R.plurals.items_selected, selected, selected));
        adapter.notifyDataSetChanged();
        // Only the selections are persisted here. The full lists were written under the tag plus
        // _items when the filter screen was opened.
        saveFiltersToPrefs();
    }

    /**
     * Maps the row's tag to an analytics label and a fetch. Tags are compared with equals against
     * resource strings, and a row whose tag matches none of them does nothing.
     */
    public void onListItemClick(int i) {
        FilterActivityAdapterListItem item = (FilterActivityAdapterListItem) filterOptions.getAdapter().getItem(i);

        // A row without a tag is not a filter, so tapping it is ignored.
        if (item.getTag() == null)
            return;

        if (item.getTag().equals(getString(R.string.alerts_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Tipo de Alerta");
            openFiltersAlerts();
        } else if (item.getTag().equals(getString(R.string.vehicle_type_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Tipo de Ve\u00edculo Alerta");
            openVehicleTypes();
        } else if (item.getTag().equals(getString(R.string.company_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Empresa Alerta");
            openCompanyFilters();
        } else if (item.getTag().equals(getString(R.string.client_model_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Modelo do Cliente Alerta");
            openVehiclesModel();
        } else if (item.getTag().equals(getString(R.string.specific_vehicle_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Ve\u00edculo Especifico Alerta");
            openSpecificVehicles();
        } else if (item.getTag().equals(getString(R.string.driver_tag))) {
            AnalyticsUtils.sendActionGA("Filtro Condutor");
            openFiltersCondutors();
        } else if (item.getTag().equals(getString(R.string.organ_tag))) {
            AnalyticsUtils.sendActionGA("Filtro por \u00f3rg\u00e3o");
            openFiltersOrgans();
        }
    }

    /**
     * Each open method resolves its tag once and hands it to a listener factory. The listener
     * keeps that tag for the success event and for any retry.
     */
    private void openSpecificVehicles() {
        String key = getString(R.string.specific_vehicle_tag);
        // This request takes one more argument than the others; it is null here and also on retry.
        BySatRestClient.getInstance().getVehicles(user, customer, null, getVehiclesListener(key));
    }

    private void openVehiclesModel() {
        String key = getString(R.string.client_model_tag);
        BySatRestClient.getInstance().getVehicleModels(user, customer, getVehicleModelsListener(key));
    }

    private void openCompanyFilters() {
        String key = getString(R.string.company_tag);
        BySatRestClient.getInstance().getCompanyTypes(user, customer, getCompanyTypesListener(key));
    }

    private void openVehicleTypes() {
        String key = getString(R.string.vehicle_type_tag);
        BySatRestClient.getInstance().getVehicleTypes(user, customer, getVehicleTypesListener(key));
    }

    private void openFiltersAlerts() {
        String key = getString(R.string.alerts_tag);
        BySatRestClient.getInstance().getAlertsConfig(user, customer, getAlertTypesListener(key));
    }

    private void openFiltersCondutors() {
        // Uses the same alert-configuration request as openFiltersAlerts, and only the key
        // differs. The answer is therefore filed under the driver tag, which saveFiltersToPrefs
        // and getFiltersFromPrefs do not read or write.
        String key = getString(R.string.driver_tag);
        BySatRestClient.getInstance().getAlertsConfig(user, customer, getAlertTypesListener(key));
    }

    private void openFiltersOrgans() {
        String key = getString(R.string.organ_tag);
        BySatRestClient.getInstance().getOrgans(user, customer, getOrgansListener(key));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, so after finish() control still reaches
            // super.onOptionsItemSelected, as it does for every other item.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the window, and EventBus is unregistered
        // before super.onDestroy runs.
        progress.dismiss();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds one row for each entry of two parallel string arrays, the titles and the tags. The
     * tag array must be at least as long as the title array, because both are read with the same
     * index.
     */
    private void setupFilterOptions() {
        ArrayList<FilterActivityAdapterListItem> list = new ArrayList<>();
        String[] filterList = getResources().getStringArray(R.array.alerts_filter);
        String[] tagList = getResources().getStringArray(R.array.alerts_filter_tags);

        for (int i = 0; i < filterList.length; i++) {
            int list_size = 0;
            int amount = 0;
            if (selectedItemsForKeys.containsKey(tagList[i])) {
                List<Object> objectList = selectedItemsForKeys.get(tagList[i]);
                if (objectList != null)
                    list_size = objectList.size();
            }
            if (itemsForKeys.containsKey(tagList[i])) {
                List<Object> objectList = itemsForKeys.get(tagList[i]);
                if (objectList != null)
                    amount = objectList.size();
            }
            // Example: 5 options with 5 selected shows the everything text. With nothing loaded
            // and nothing selected it shows the plural form for 0, because amount must be
            // non-zero. A null list in either map counts as size 0.
            String selected = amount != 0 && amount == list_size ? getString(R.string.everything) : getResources().getQuantityString(R.plurals.items_selected, list_size, list_size);
            list.add(new FilterActivityAdapterListItem(filterList[i], tagList[i], selected, -1));
        }
        filterOptions.setAdapter(new AlertsActivityItemsAdapter(this, list));
    }

    private void setupProgressDialog() {
        // Built only once. Every later call keeps the same instance, and all the listeners show
        // and dismiss that instance.
        if (progress == null) {
            // Indeterminate and not cancelable, so while it is shown the user has to wait for a
            // callback to dismiss it.
            progress = new MaterialDialog.Builder(AlertsActivity.this)
                    .title(R.string.op_loading)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.loading_filters)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
    }

    private void showErrorDialog(String errorMessage) {
        String message = getString(R.string.error_unexpected) + errorMessage;
        Utils.getStyledDialog(AlertsActivity.this, getString(R.string.dialog_error_title), message).build().show();
    }

    /**
     * Each factory returns a listener bound to one key. Here before and after wrap the request
     * with the shared progress dialog.
     */
    private GetAlertsConfigListener getAlertTypesListener(final String key) {
        return new GetAlertsConfigListener() {
            @Override
            public void before() {
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<AlertType> objects) {
                // The current selection for the key is copied into a new list, so the event does
                // not share the map's list. With no entry the selection starts empty.
                List<AlertType> selectedObjects = new ArrayList<>();
                if (selectedItemsForKeys.containsKey(key))
                    for (AlertType c : (List<AlertType>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);
                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, objects, selectedObjects);
                // Opens the filter screen with every fetched option and the copied selection.
                openFilterActivity(event);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The toast uses the application context and shows the throwable's message as it
                // is.
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                // Builds the network error dialog. Its positive button retries the request with a
                // new listener for the same key, and its negative button only closes the dialog.
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        // The retry reads the User and the Customer from parameters by position,
                        // casting index 0 and index 1, rather than using the activity fields.
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        // A new listener is built for the retry, so its callbacks still carry the
                        // same key.
                        BySatRestClient.getInstance().getAlertsConfig(user, customer, getAlertTypesListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }

            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }
        };
    }

    private GetVehicleTypesListener getVehicleTypesListener(final String key) {
        return new GetVehicleTypesListener() {
            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }

            @Override
            public void before() {
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<VehicleType> objects) {
                // Same copy-then-open flow as the alert listener, with VehicleType elements.
                List<VehicleType> selectedObjects = new ArrayList<>();
                if (selectedItemsForKeys.containsKey(key))
                    for (VehicleType c : (List<VehicleType>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);

                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, objects, selectedObjects);
                openFilterActivity(event);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The dialog is shown at once for the retried request, before the client
                        // is called.
                        progress.show();
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        // The retry rebuilds the listener with the same key, so the result still
                        // lands under the vehicle type tag.
                        BySatRestClient.getInstance().getVehicleTypes(user, customer, getVehicleTypesListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }
        };
    }

    private GetCompanyTypesListener getCompanyTypesListener(final String key) {
        return new GetCompanyTypesListener() {
            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }

            @Override
            public void before() {
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<CompanyType> objects) {
                // Copies the stored company selection for this key as the starting selection in
                // the filter screen.
                List<CompanyType> selectedObjects = new ArrayList<>();
                if (selectedItemsForKeys.containsKey(key))
                    for (CompanyType c : (List<CompanyType>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);
                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, objects, selectedObjects);
                openFilterActivity(event);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        // The retry rebuilds the listener with the same key, so the result still
                        // lands under the company tag.
                        BySatRestClient.getInstance().getCompanyTypes(user, customer, getCompanyTypesListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }
        };
    }

    private GetVehicleModelsListener getVehicleModelsListener(final String key) {
        return new GetVehicleModelsListener() {
            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }

            @Override
            public void before() {
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<VehicleModel> objects) {
                // Copies the stored model selection, or starts empty when this key was never
                // chosen.
                List<VehicleModel> selectedObjects = new ArrayList<>();
                if (selectedItemsForKeys.containsKey(key))
                    for (VehicleModel c : (List<VehicleModel>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);
                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, objects, selectedObjects);
                openFilterActivity(event);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        // The retry keeps the model key and asks again with the User and Customer
                        // passed back in parameters.
                        BySatRestClient.getInstance().getVehicleModels(user, customer, getVehicleModelsListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }
        };
    }

    /**
     * This shows the progress dialog as soon as the listener is built, before the request is sent.
     * The client calls neither before() nor after(), so each answer dismisses the dialog itself.
     */
    private GetOrgansListener getOrgansListener(final String key) {
        progress.show();
        return new GetOrgansListener() {
            @Override
            public void onParseJsonError() {
                // Dismissed first so the non-cancelable progress dialog does not stay on top of
                // the error dialog.
                progress.dismiss();
                showJsonErrorDialog();
            }

            @Override
            public void before() {
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<Organ> objects) {
                // Dismissed before the filter screen is opened; the selection is then copied as in
                // the other listeners.
                progress.dismiss();
                List<Organ> selectedObjects = new ArrayList<>();
                if (selectedItemsForKeys.containsKey(key))
                    for (Organ c : (List<Organ>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);
                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, objects, selectedObjects);
                openFilterActivity(event);
            }

            @Override
            public void onFailure(Throwable throwable) {
                progress.dismiss();
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                // Dismissed before the error dialog is shown, so the user can reach its buttons.
                progress.dismiss();
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Shown here, and getOrgansListener shows it again as it builds the retry
                        // listener.
                        progress.show();
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        BySatRestClient.getInstance().getOrgans(user, customer, getOrgansListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }
        };
    }

    /**
     * Unlike most listener factories here, this shows the progress dialog as soon as the listener
     * is built, before the request is sent. The listener has no before/after hooks, so each of
     * its answers dismisses the dialog itself.
     */
    private GetVehiclesListener getVehiclesListener(final String key) {
        progress.show();
        return new GetVehiclesListener() {
            @Override
            public void onParseJsonError() {
                progress.dismiss();
                showJsonErrorDialog();
            }

            @Override
            public void onSuccess(Map<String, List<Vehicle>> objects) {
                // Dismissed before any other work, so the dialog is gone even if building the
                // event fails.
                progress.dismiss();
                List<Vehicle> selectedObjects = new ArrayList<>();
                List<Vehicle> allVehicles = new ArrayList<>();
                // Flattens the groups in the map's iteration order. For example, {A: [v1, v2], B:
                // [v3]} gives [v1, v2, v3], and a vehicle listed in two groups appears twice.
                for (Map.Entry<String, List<Vehicle>> entry : objects.entrySet()) {
                    allVehicles.addAll(entry.getValue());
                }
                if (selectedItemsForKeys.containsKey(key))
                    for (Vehicle c : (List<Vehicle>) (List) selectedItemsForKeys.get(key))
                        selectedObjects.add(c);

                // Only the flattened list is sent on; the group keys of the map are dropped.
                FilterAlertsTypesEvent event = new FilterAlertsTypesEvent<>(key, allVehicles, selectedObjects);
                openFilterActivity(event);
            }

            @Override
            public void onError(String message) {
                // onError carries a message string, which is shown as is in the styled error
                // dialog under the error title.
                progress.dismiss();
                Utils.getStyledDialog(AlertsActivity.this, getString(R.string.dialog_error_title), message).build().show();
            }

            @Override
            public void onFailure(Throwable throwable) {
                progress.dismiss();
                Toast.makeText(AlertsActivity.this.getApplication(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The client passes back the User in parameters[0] and the Customer in parameters[1].
            // Retry rebuilds the listener through getVehiclesListener(key), which shows the
            // progress dialog again.
            @Override
            public void onNetworkError(final Object... parameters) {
                progress.dismiss();
                MaterialDialog.Builder dialogError = Utils.getNetworkErrorDialog(AlertsActivity.this);
                dialogError.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        BySatRestClient.getInstance().getVehicles(user, customer, null, getVehiclesListener(key));
                    }
                });
                dialogError.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogError.show();
            }
        };
    }

    /**
     * Writes each non-null selection as JSON under its tag key, then commits once. A category with
     * no entry keeps whatever was saved before, and the full option lists are not written here.
     */
    private void saveFiltersToPrefs() {
        Gson gson = new Gson();
        List<Vehicle> vehicles = getVehicles();
        List<VehicleType> vehicleTypes = getVehicleTypes();
        List<VehicleModel> vehicleModels = getVehicleModels();
        List<CompanyType> companyTypes = getCompanyTypes();
        List<AlertType> alertTypes = getAlertTypes();
        List<Organ> organsTypes = getOrgans();

        if (vehicles != null) {
            String json = gson.toJson(vehicles);
            editor.putString(getString(R.string.specific_vehicle_tag), json);
        }

        if (vehicleTypes != null) {
            String json = gson.toJson(vehicleTypes);
            editor.putString(getString(R.string.vehicle_type_tag), json);
        }

        if (vehicleModels != null) {
            String json = gson.toJson(vehicleModels);
            editor.putString(getString(R.string.client_model_tag), json);
        }

        if (companyTypes != null) {
            String json = gson.toJson(companyTypes);
            editor.putString(getString(R.string.company_tag), json);
        }

        if (alertTypes != null) {
            String json = gson.toJson(alertTypes);
            editor.putString(getString(R.string.alerts_tag), json);
        }

        if (organsTypes != null){
            String json = gson.toJson(organsTypes);
            editor.putString(getString(R.string.organ_tag), json);
        }
        // commit is synchronous, so the selections are stored before this method returns to
        // onReceiveFilterItems.
        editor.commit();
    }

    /**
     * Reads six pairs of entries: the selection under the tag, and the full list under the tag
     * plus _items. Absent keys default to empty strings.
     */
    private void getFiltersFromPrefs() {
        Gson gson = new Gson();

        String selectedVehicles = prefs.getString(getString(R.string.specific_vehicle_tag), "");
        String vehicles = prefs.getString(getString(R.string.specific_vehicle_tag) + "_items", "");

        String selectedVehicleTypes = prefs.getString(getString(R.string.vehicle_type_tag), "");
        String vehicleTypes = prefs.getString(getString(R.string.vehicle_type_tag) + "_items", "");

        String selectedVehicleModels = prefs.getString(getString(R.string.client_model_tag), "");
        String vehicleModels = prefs.getString(getString(R.string.client_model_tag) + "_items", "");

        String selectedCompanyTypes = prefs.getString(getString(R.string.company_tag), "");
        String companyTypes = prefs.getString(getString(R.string.company_tag) + "_items", "");

        String selectedAlertsTypes = prefs.getString(getString(R.string.alerts_tag), "");
        String alertsTypes = prefs.getString(getString(R.string.alerts_tag) + "_items", "");

        String selectedOrgans = prefs.getString(getString(R.string.organ_tag), "");
        String organs = prefs.getString(getString(R.string.organ_tag) + "_items", "");

        // A category is restored only when its selection string is non-empty. Its _items string is
        // parsed whatever it holds, and setupFilterOptions treats a null list as size 0.
        if (!selectedVehicles.isEmpty()) {
            // The TypeToken keeps the generic element type, so Gson builds Vehicle objects rather
            // than generic maps.
            Type type = new TypeToken<List<Vehicle>>() {
            }.getType();
            List<Vehicle> selectedVehiclesList = gson.fromJson(selectedVehicles, type);
            List<Vehicle> vehiclesList = gson.fromJson(vehicles, type);

            // Stored as raw lists; the typed getters and the listeners cast them back.
            selectedItemsForKeys.put(getString(R.string.specific_vehicle_tag), (List<Object>) (List) selectedVehiclesList);
            itemsForKeys.put(getString(R.string.specific_vehicle_tag), (List<Object>) (List) vehiclesList);
        }

        if (!selectedVehicleTypes.isEmpty()) {
            Type type = new TypeToken<List<VehicleType>>() {
            }.getType();
            List<VehicleType> selectedVehicleTypesList = gson.fromJson(selectedVehicleTypes, type);
            List<VehicleType> vehicleTypesList = gson.fromJson(vehicleTypes, type);

            selectedItemsForKeys.put(getString(R.string.vehicle_type_tag), (List<Object>) (List) selectedVehicleTypesList);
            itemsForKeys.put(getString(R.string.vehicle_type_tag), (List<Object>) (List) vehicleTypesList);
        }

        if (!selectedVehicleModels.isEmpty()) {
            Type type = new TypeToken<List<VehicleModel>>() {
            }.getType();
            List<VehicleModel> selectedVehicleModelsList = gson.fromJson(selectedVehicleModels, type);
            List<VehicleModel> vehicleModelsList = gson.fromJson(vehicleModels, type);

            selectedItemsForKeys.put(getString(R.string.client_model_tag), (List<Object>) (List) selectedVehicleModelsList);
            itemsForKeys.put(getString(R.string.client_model_tag), (List<Object>) (List) vehicleModelsList);
        }

        if (!selectedCompanyTypes.isEmpty()) {
            Type type = new TypeToken<List<CompanyType>>() {
            }.getType();
            List<CompanyType> selectedCompanyList = gson.fromJson(selectedCompanyTypes, type);
            List<CompanyType> companyList = gson.fromJson(companyTypes, type);

            selectedItemsForKeys.put(getString(R.string.company_tag), (List<Object>) (List) selectedCompanyList);
            itemsForKeys.put(getString(R.string.company_tag), (List<Object>) (List) companyList);
        }

        if (!selectedAlertsTypes.isEmpty()) {
            Type type = new TypeToken<List<AlertType>>() {
            }.getType();
            List<AlertType> selectedAlertsList = gson.fromJson(selectedAlertsTypes, type);
            List<AlertType> alertsTypesList = gson.fromJson(alertsTypes, type);

            selectedItemsForKeys.put(getString(R.string.alerts_tag), (List<Object>) (List) selectedAlertsList);
            itemsForKeys.put(getString(R.string.alerts_tag), (List<Object>) (List) alertsTypesList);
        }

        // Organs follow the same pattern. The driver tag has no entry here, so its selection is
        // never restored.
        if (!selectedOrgans.isEmpty()) {
            Type type = new TypeToken<List<Organ>>() {
            }.getType();
            List<Organ> selectedOrgansList = gson.fromJson(selectedOrgans, type);
            List<Organ> organsList = gson.fromJson(organs, type);

            selectedItemsForKeys.put(getString(R.string.organ_tag), (List<Object>) (List) selectedOrgansList);
            itemsForKeys.put(getString(R.string.organ_tag), (List<Object>) (List) organsList);
        }

    }

    /**
     * Stores the full option list under the key plus _items, and the selection under one shared
     * selected_alerts__extras entry, then commits before AlertsFilterActivity starts. The intent
     * carries only the key, and each opening overwrites the shared selection entry, whatever its
     * category.
     */
    private void openFilterActivity(FilterAlertsTypesEvent event) {

        Intent intent = new Intent(AlertsActivity.this, AlertsFilterActivity.class);
        Gson gson = new Gson();
        // These _items entries are the ones getFiltersFromPrefs later reads back as each
        // category's full list.
        editor.putString(event.getKey() + "_items", gson.toJson(event.getItems()));
        editor.putString("selected_alerts__extras", gson.toJson(event.getSelectedItems()));
        editor.commit();

        intent.putExtra("alerts_filter_key", event.getKey());
        startActivity(intent);
    }

    /**
     * Forwards the same user and customer parcelables that this activity received.
     */
    private void openDetailActivity() {
        Intent myIntent = new Intent(AlertsActivity.this, AlertsDetailActivity.class);
        myIntent.putExtra("user", user);
        myIntent.putExtra("customer", customer);
        startActivity(myIntent);
    }

    /**
     * Uses the default thread mode, so it runs on the thread that posted OnReceiveClose. It posts
     * a CloseActivityEvent and then finishes this activity.
     */
    @Subscribe
    public void onEvent(OnReceiveClose event) {
        EventBus.getDefault().post(new CloseActivityEvent());
        AlertsActivity.this.finish();
    }

    /**
     * Returns the root view set in onCreate; it is null until setView has run.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
