/*
 * Shows a searchable, checkable list of one kind of filter item and sends the checked items back
 * over EventBus. The "alerts_filter_key" intent extra chooses the kind. setupLists reads the key
 * and decodes the full item list and the preselected list from the "settings" preferences as JSON,
 * choosing the element class from the key, then installs a FilterItemAdapter. Row check changes
 * come back through changed, and search text narrows the adapter; both keep the "select all" box
 * in step with the visible rows. Save posts the whole list, the checked items and the key, then
 * closes the screen.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.model.AlertType;
import br.com.vallavel.bysat.service.model.CompanyType;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.service.model.VehicleModel;
import br.com.vallavel.bysat.service.model.VehicleType;
import br.com.vallavel.bysat.ui.adapters.FilterItemAdapter;
import br.com.vallavel.bysat.ui.event.CloseActivityEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.ui.event.OnReceiveFilterObjectsEvent;
import br.com.vallavel.bysat.ui.listeners.CheckboxOnChangeListener;
import br.com.vallavel.bysat.util.AnalyticsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlertsFilterActivity extends BaseActivity implements SearchView.OnQueryTextListener, CheckboxOnChangeListener {

    private ListView listView;
    private CheckedTextView selectAll;
    private Button button;
    private View view;
    /**
     * Full decoded item list for the current key; it goes whole to the adapter and to the save
     * event.
     */
    List<Object> objects;
    /**
     * Items decoded from the saved selection, which the adapter uses to precheck rows.
     */
    List<Object> selectedObjects;
    private String filterKey;
    private SearchView searchView;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in view because itemsInitialize looks up every widget through
        // getView, so setView must run before it.
        this.setView(getLayoutInflater().inflate(R.layout.activity_filter_item, null));
        setContentView(this.getView());
        itemsInitialize();

        // Registration lets onEvent(OnReceiveClose) reach this screen; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // prefs must be set before setupLists, which reads both JSON lists from it.
        prefs = getSharedPreferences("settings", MODE_PRIVATE);

        setupToolbar();
        setupLists();
    }
    public void itemsInitialize(){
        listView = (ListView) getView().findViewById(R.id.filter_items_list);
        selectAll = (CheckedTextView) getView().findViewById(R.id.check_select_all);
        selectAll.setOnClickListener(selectAllClick());
        button = (Button) getView().findViewById(R.id.btn_save);
        button.setOnClickListener(saveClick());
    }

    public void setupLists() {
        // The extra must be present, since getTitleByKey and getArrayType call equals on it.
        filterKey = getIntent().getStringExtra("alerts_filter_key");
        setTitle(getTitleByKey(filterKey));
        try {
            // The list is stored under the key plus "_items"; with no entry it decodes "[]" to an
            // empty list. Any decoding failure closes the screen before an adapter is set.
            String jsonItems = prefs.getString(filterKey + "_items", "[]");
            objects = new Gson().fromJson(jsonItems, getArrayType(filterKey));
        } catch (Exception e) {
            finish();
            return;
        }
        try {
            // The selection is read from one fixed preference name for every key, but decoded with
            // the element type chosen for the current key.
            String selected = prefs.getString("selected_alerts__extras", "[]");
            selectedObjects = new Gson().fromJson(selected, getArrayType(filterKey));
        } catch (Exception e) {
            finish();
            return;
        }
        setAdapter(objects, selectedObjects);
    }

    /**
     * Compares the key with each tag string in turn; a key that matches none falls through to the
     * vehicle type title.
     */
    private int getTitleByKey(String filterKey) {
        if (filterKey.equals(getString(R.string.alerts_tag)))
            return R.string.alerts_title;
        if (filterKey.equals(getString(R.string.client_model_tag)))
            return R.string.client_model_title;
        if (filterKey.equals(getString(R.string.company_tag)))
            return R.string.company_title;
        if (filterKey.equals(getString(R.string.specific_vehicle_tag)))
            return R.string.specific_vehicle_title;
        if (filterKey.equals(getString(R.string.organ_tag)))
            return R.string.alert_organ;

        return R.string.vehicle_type_title;
    }

    /**
     * Checks the keys in the same order as getTitleByKey, so the title and element class agree.
     * The anonymous TypeToken subclass keeps the generic ArrayList element type for Gson, and an
     * unmatched key decodes as VehicleType.
     */
    private Type getArrayType(String filterKey) {
        if (filterKey.equals(getString(R.string.alerts_tag)))
            return new TypeToken<ArrayList<AlertType>>() {
            }.getType();
        if (filterKey.equals(getString(R.string.client_model_tag)))
            return new TypeToken<ArrayList<VehicleModel>>() {
            }.getType();
        if (filterKey.equals(getString(R.string.company_tag)))
            return new TypeToken<ArrayList<CompanyType>>() {
            }.getType();
        if (filterKey.equals(getString(R.string.specific_vehicle_tag)))
            return new TypeToken<ArrayList<Vehicle>>() {
            }.getType();
        if (filterKey.equals(getString(R.string.organ_tag)))
            return new TypeToken<ArrayList<Organ>>() {
            }.getType();
        return new TypeToken<ArrayList<VehicleType>>() {
        }.getType();
    }

    private void setAdapter(List<Object> objects, List<Object> selectedObjects) {
        // Any adapter already attached is read before it is replaced, so the select-all state
        // reflects the previous adapter. On the first call from setupLists there is none, and the
        // box is left as it is.
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();

        if (adapter != null) {
            int shownItems = adapter.getCount();
            int allItems = adapter.getNotFilteredCount();
            int checkedItems = adapter.getCheckedItems().size();

            if (shownItems == allItems) {
                if (checkedItems == allItems) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
            } else {
                if (filteredAreSelected()) {
                    if (checkedItems >= shownItems) {
                        selectAll.setChecked(true);
                    } else {
                        selectAll.setChecked(false);
                    }
                } else {
                    selectAll.setChecked(false);
                }
            }
        }

        // The casts rely on Gson having built ArrayList instances, which the TypeTokens from
        // getArrayType request.
        listView.setAdapter(new FilterItemAdapter(this, (ArrayList<Object>) objects, (ArrayList<Object>) selectedObjects, this));
    }

    @Override
    public void changed(boolean isChecked) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        int shownItems = adapter.getCount();
        int allItems = adapter.getNotFilteredCount();
        int checkedItems = adapter.getCheckedItems().size();

        if (shownItems == allItems) {
            if (checkedItems == allItems) {
                selectAll.setChecked(true);
            } else {
                selectAll.setChecked(false);
            }
        } else {
            if (filteredAreSelected()) {
                if (checkedItems >= shownItems) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
            } else {
                selectAll.setChecked(false);
            }
        }
    }

    /**
     * Walks only the rows the adapter currently shows and returns false if any is unchecked; an
     * empty result returns true.
     */
    private boolean filteredAreSelected() {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();

        boolean selected = true;

        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (!((FilterItemAdapter.RowItem) adapter.getItem(i)).isChecked())
                selected = false;
        }

        return selected;
    }

    private View.OnClickListener selectAllClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box state is read before toggling, so clicking a checked box clears every
                // shown row and clicking an unchecked one checks them.
                boolean checked = selectAll.isChecked();
                checkAll(!checked);
            }
        };
    }

    private View.OnClickListener saveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the full list, a new list holding the checked items, and the
                // key that chose them.
                EventBus.getDefault().post(new OnReceiveFilterObjectsEvent<>(objects, getCheckedItems(), filterKey));
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_item_activity, menu);

        // The search item may have no action view, so the listener and hint are set only when one
        // is found.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        if (null != searchView) {
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            String keyword = getString(R.string.search);
            searchView.setQueryHint(keyword);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Only rows that pass the current search filter change, because getCount counts the shown
     * rows.
     */
    private void checkAll(boolean b) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();

        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            adapter.setChecked(i, b);
        }

        selectAll.setChecked(b);
    }

    private ArrayList<Object> getCheckedItems() {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        ArrayList<Object> checkedItems = new ArrayList<>();
        checkedItems.addAll(adapter.getCheckedItems());
        return checkedItems;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        // Both submit and each keystroke filter the adapter; submit also takes focus off the
        // search field.
        adapter.getFilter().filter(query);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(OnReceiveClose event) {
        EventBus.getDefault().post(new CloseActivityEvent());
        this.finish();
    }

    @Override
    public void registerAnalytics() {
        // The same page name is reported whatever the filter key.
        AnalyticsUtils.sendPageViewGA(this.getString(R.string.filter_organs));
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
