package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.builder.FilterMap;
import br.com.vallavel.bysat.service.listener.GetOrgansListener;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.adapters.FilterActivityAdapterListItem;
import br.com.vallavel.bysat.ui.adapters.FilterActivityItemsAdapter;
import br.com.vallavel.bysat.ui.event.FilterOrgansEvent;
import br.com.vallavel.bysat.ui.event.FilterResultMapEvent;
import br.com.vallavel.bysat.ui.event.FilterVehiclesEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.ui.event.OnReceiveOrgansEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveVehiclesEvent;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterActivity extends BaseActivity
        implements GetOrgansListener {
    /**
     * Read from the intent's "user" extra and passed to every organ and vehicle request and to
     * FilterResultMapEvent.
     */
    User user;
    Customer customer;
    TreeMap<String, List<Vehicle>> vehicles;
    /**
     * Holds the vehicles chosen per group tag. build() gives the FilterMap read by filterOld,
     * openActivityFilterItem and setupFilterOptions.
     */
    FilterMap.Builder filterBuilder;
    /**
     * The customer's full organ list as last returned by the server. It stays empty when the
     * server returned none, because the placeholder organ only goes into filteredOrgans.
     */
    ArrayList<Organ> organs = new ArrayList<>();
    ArrayList<Organ> filteredOrgans = new ArrayList<>();
    GetVehiclesListener onVehiclesListener;
    private MaterialDialog progress;
    private ListView filterOptions;
    private Button btnFiltrar;
    ArrayList<Vehicle> todos_veiculos = new ArrayList<>();
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must be stored before itemsInitialize, which finds its widgets through
        // getView().
        setView(getLayoutInflater().inflate(R.layout.activity_filter,null));
        setContentView(getView());

        itemsInitialize();

        ButterKnife.bind(this);

        // Stays registered while FilterItemActivity is on top, so the save events it posts reach
        // this instance; onDestroy unregisters.
        EventBus.getDefault().register(this);

        setupToolbar();
        setupFilterOptions();
        setupProgressDialog();

        // The intent must carry both "user" and "customer" parcelables; getExtras() is
        // dereferenced without a check.
        user = getIntent().getExtras().getParcelable("user");
        customer = getIntent().getExtras().getParcelable("customer");
        filterBuilder = new FilterMap.Builder(user).customer(customer);
        // The dialog stays up through the organ answer. It is closed by the vehicle listener or by
        // an error callback.
        progress.show();
        BySatRestClient.getInstance().getOrgans(user, customer, this);
    }

    public void itemsInitialize(){
        this.filterOptions = (ListView) getView().findViewById(R.id.filter_options);
        this.filterOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
        this.btnFiltrar = (Button) getView().findViewById(R.id.btn_save);
        this.btnFiltrar.setOnClickListener(filter());
    }

    public void registerAnalytics() {
        AnalyticsUtils.sendPageViewGA(getString(R.string.filter_vehicles));
    }

    private View.OnClickListener filter() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOld();
            }
        };
    }

    /**
     * Refuses to leave the screen with an empty filter. When getCount() is 0, only an error dialog
     * is shown.
     */
    public void filterOld() {

        AnalyticsUtils.sendActionGA("Lista de Alertas");


        FilterMap filter = filterBuilder.build();
        if (filter.getCount() > 0) {
            // Sticky, so the result screen still receives the event when it registers after this
            // post and after its own start.
            EventBus.getDefault().postSticky(new FilterResultMapEvent(user, customer, filteredOrgans, filter));
            Intent intent = new Intent(this, FilterResultMap.class);
            startActivity(intent);
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_error_title)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.error_select_at_least_one)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .positiveText(R.string.dialoag_dismiss)
                    .build().show();
        }
    }

    /**
     * Organ choices saved in FilterItemActivity. The selected organs replace filteredOrgans and
     * vehicles are requested again for just those organs. The organ row is redrawn at once;
     * vehicle rows change, and the loading dialog closes, when the listener answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOrgans(OnReceiveOrgansEvent event) {
        filteredOrgans = event.getOrgans();
        progress.setContent(R.string.loading_vehicles);
        progress.show();
        BySatRestClient.getInstance()
                .getVehicles(user, customer, filteredOrgans, getOnVehiclesListener());
        setupFilterOptions();
    }

    /**
     * No thread mode is given, so this runs on the posting thread. That is the main thread here,
     * because FilterItemActivity posts from a click handler.
     */
    @Subscribe
    public void onReceiveVehicles(OnReceiveVehiclesEvent event) {
        // Records the vehicles checked for one group tag. The redraw then recounts every vehicle
        // row from the rebuilt filter.
        filterBuilder.vehicles(event.getTag(), event.getVehicles());
        setupFilterOptions();
    }

    public void itemClick(int pos) {
        // setupFilterOptions always adds the organ row first, so position 0 is organs and every
        // later position is a vehicle group.
        if (pos == 0) {
            organClick();
        } else {
            // The item's tag is the vehicles map key it was built from, so it can look up that
            // group again.
            String key = ((FilterActivityAdapterListItem) filterOptions.getAdapter()
                    .getItem(pos)).getTag();
            openActivityFilterItem(key);
        }
    }

    private void organClick() {
        // organs is empty both before the organ answer and when the server returned none. In
        // either case the picker does not open.
        if (organs == null || organs.size() <= 0) {
            Utils.getStyledDialog(this,
                    getString(R.string.dialog_error_title),
                    getString(R.string.organs_unavailable))
                    .positiveText(R.string.dialoag_dismiss)
                    .build().show();
        } else
            openActivityAllOrgans();
    }

    private void openActivityAllOrgans() {
        // Sticky, because FilterItemActivity registers after this post. It removes the event
        // itself when it finishes.
        EventBus.getDefault().postSticky(new FilterOrgansEvent(organs, filteredOrgans));
        Intent intent = new Intent(this, FilterItemActivity.class);
        startActivity(intent);
    }

    private void openActivityFilterItem(String tag) {
        // Opens the picker only for a group that exists and has vehicles. FilterItemActivity takes
        // its title from the first vehicle.
        if (vehicles != null && vehicles.get(tag) != null && vehicles.get(tag).size() > 0) {
            ArrayList<Vehicle> allVehicles = (ArrayList<Vehicle>) vehicles.get(tag);
            // Null when nothing is recorded for this tag, the same case setupFilterOptions treats
            // as "0 selecionado".
            ArrayList<Vehicle> selectedVehicles = filterBuilder.build().get(tag);
            EventBus.getDefault().postSticky(new FilterVehiclesEvent(allVehicles, selectedVehicles, tag));
            Intent intent = new Intent(this, FilterItemActivity.class);
            startActivity(intent);
        } else {
            Utils.getStyledDialog(this,
                    getString(R.string.dialog_error_title),
                    getString(R.string.vehicles_available))
                    .positiveText(R.string.dialoag_dismiss)
                    .build().show();
        }
    }

    @Override
    public void onSuccess(List<Organ> result) {
        // Organ answer: every returned organ starts out selected, and vehicles are then requested
        // for that selection. The loading dialog is left up for the vehicle request.
        organs.clear();
        if (result.size() > 0) {
            organs.addAll(result);
            filteredOrgans = (ArrayList<Organ>)result;
            BySatRestClient.getInstance()
                    .getVehicles(user, customer, filteredOrgans, getOnVehiclesListener());
        } else {
            ArrayList<Organ> list = new ArrayList<>();
            // With no organs, a single placeholder organ still gives the vehicle request something
            // to send.
            list.add(Organ.noOrgan());
            filteredOrgans = list;
            BySatRestClient.getInstance()
                    .getVehicles(user, customer, filteredOrgans, getOnVehiclesListener());
        }
    }

    private GetVehiclesListener getOnVehiclesListener() {
        // Handles the vehicle answer for both the first load and later organ changes, and is
        // reused by its own retry.
        return onVehiclesListener == null ? new GetVehiclesListener() {
            @Override
            public void onSuccess(Map<String, List<Vehicle>> result) {
                progress.dismiss();
                todos_veiculos = new ArrayList<>();
                for (Map.Entry<String, List<Vehicle>> entry : result.entrySet()) {
                    if (!entry.getKey().trim().equals("CONDUTOR")) {
                        todos_veiculos.addAll(entry.getValue());
                    }
                }
                ((HashMap) result).put(" Todos", todos_veiculos);
                FilterActivity.this.vehicles = new TreeMap<String, List<Vehicle>>((HashMap) result);
                // Earlier vehicle selections are dropped, because the groups may have changed with
                // the new organ set.
                filterBuilder.clear();
                setupFilterOptions();
            }

            @Override
            public void onFailure(Throwable e) {
                progress.dismiss();
                showErrorDialog(e.toString());
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                progress.dismiss();
                MaterialDialog.Builder builder = Utils.getNetworkErrorDialog(FilterActivity.this);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        // The network error parameters are expected in the order User, Customer,
                        // organ list, matching the getVehicles arguments.
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        List<Organ> organs = (List<Organ>) parameters[2];
                        BySatRestClient.getInstance()
                                .getVehicles(user, customer, organs, getOnVehiclesListener());
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void onParseJsonError() {
                progress.dismiss();
                showJsonErrorDialog();
            }

            @Override
            public void onError(String message) {
                progress.dismiss();
                Utils.getStyledDialog(FilterActivity.this,
                        getString(R.string.dialog_error_title), message).build().show();
            }
        } : onVehiclesListener;
    }

    @Override
    public void onFailure(Throwable e) {
        // Organ request failed: the dialog is closed and the list stays at its empty initial
        // state.
        progress.dismiss();
        showErrorDialog(e.toString());
    }

    @Override
    public void onNetworkError(Object... parameters) {
        progress.dismiss();
        MaterialDialog.Builder builder = Utils.getNetworkErrorDialog(this);
        // Here only two parameters are read, User then Customer, and the organ request is retried
        // with this activity as listener.
        final Object[] finalParameters = parameters;
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                progress.show();
                User user = (User) finalParameters[0];
                Customer customer = (Customer) finalParameters[1];
                BySatRestClient.getInstance().getOrgans(user, customer, FilterActivity.this);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onParseJsonError() {
        progress.dismiss();
        showJsonErrorDialog();
    }

    @Override
    public void before() {
    }

    @Override
    public void after() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home: finish(); break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the activity's window. Unregistering
        // stops events reaching a destroyed instance.
        progress.dismiss();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped so views inflated by this screen pass through ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setupFilterOptions() {
        int numSelected;
        String totalDescription;
        if (filteredOrgans != null) {
            // Example: with 5 organs and 2 chosen, the sizes differ, so the text comes from
            // items_selected with quantity 2.
            totalDescription = organs.size() == filteredOrgans.size() ?
                    " Todos" : getResources().getQuantityString(R.plurals.items_selected,
                    filteredOrgans.size(), filteredOrgans.size());
        } else {
            totalDescription = "";
        }
        ArrayList<FilterActivityAdapterListItem> list = new ArrayList<>();
        list.add(new FilterActivityAdapterListItem(getString(R.string.filter_organs), "organs",
                totalDescription, R.drawable.ic_pin_orgao));

        if (vehicles != null) {
            for (Map.Entry<String, List<Vehicle>> entry : vehicles.entrySet()) {
                // Empty groups get no row. Opening them would only show the "no vehicles" dialog.
                if (entry.getValue().size() > 0) {
                    // The filter is rebuilt for each group, so the counts reflect the latest
                    // selections.
                    ArrayList<Vehicle> items = filterBuilder.build().get(entry.getKey());
                    if (items != null) {
                        int qtdTotal = entry.getValue().size();
                        numSelected = items.size();
                        // All vehicles chosen gives "everything". Fewer gives the plural count,
                        // and no entry at all gives "0 selecionado".
                        if (qtdTotal == numSelected) {
                            totalDescription = this.getString(R.string.everything);
                        } else {
                            totalDescription = getResources().getQuantityString(R.plurals.items_selected,
                                    numSelected, numSelected);
                        }
                    } else {
                        totalDescription = "0 selecionado";
                    }
                    if (entry.getKey().equals(" Todos")) {
                        list.add(new FilterActivityAdapterListItem("Todos", entry.getKey(),
                                totalDescription, R.drawable.ic_pin_carro));
                    } else if (entry.getKey().trim().equals("CONDUTOR")) {
                        list.add(new FilterActivityAdapterListItem("Condutor", entry.getKey(),
                                totalDescription, R.drawable.ic_pin_condutor));
                    } else {
                        list.add(new FilterActivityAdapterListItem(entry.getValue().get(0).getType(),
                                entry.getKey(), totalDescription, entry.getValue().get(0).getIconRes()));
                    }
                }
            }
        }
        // A new adapter each time, built in the same order itemClick relies on.
        filterOptions.setAdapter(new FilterActivityItemsAdapter(this, list));
    }

    private void setupProgressDialog() {
        // Built only once, so later calls reuse the same dialog. onReceiveOrgans changes its text
        // to loading_vehicles, and it stays that way.
        if (progress == null) {
            progress = new MaterialDialog.Builder(this)
                    .title(R.string.op_loading)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.loading_filters)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .cancelable(false)
                    .progress(true, 0)
                    .build();
        }
    }

    private void showErrorDialog(String message) {
        // The exception text is appended after the generic unexpected-error message.
        message = getString(R.string.error_unexpected) + message;
        Utils.getStyledDialog(this, getString(R.string.dialog_error_title),
                message).build().show();
    }

    @Subscribe
    public void onEvent(OnReceiveClose event) {
        finish();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void onFilterClick(View view) {
        System.out.println("FilterActivity >> onFilterClick...");
        filter();
    }
}
