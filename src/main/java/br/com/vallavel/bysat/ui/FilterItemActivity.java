/*
 * Lets the user check organs, or the vehicles of one group, and sends the choice back to
 * FilterActivity. Its input arrives as a sticky FilterOrgansEvent or FilterVehiclesEvent posted
 * before this screen opens. That event sets filterKey and fills a FilterItemAdapter with every
 * item and the ones already chosen. The search view narrows the adapter's rows, and row toggles
 * and the select-all box keep each other in step. Save posts the checked items as
 * OnReceiveOrgansEvent or as OnReceiveVehiclesEvent with the group tag, then finishes.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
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
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.ui.adapters.FilterItemAdapter;
import br.com.vallavel.bysat.ui.event.FilterOrgansEvent;
import br.com.vallavel.bysat.ui.event.FilterVehiclesEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveOrgansEvent;
import br.com.vallavel.bysat.ui.event.OnReceiveVehiclesEvent;
import br.com.vallavel.bysat.ui.listeners.CheckboxOnChangeListener;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterItemActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, CheckboxOnChangeListener{

    /**
     * Either "organs" or a vehicle group tag. It selects which event save posts and which hint the
     * search view shows.
     */
    private String filterKey;
    private ListView listView;
    private CheckedTextView selectAll;
    private Button btnSave;
    private boolean noOrganChecked = false;
    private View view;
    /**
     * The sticky event this screen was built from, kept so onDestroy can remove it.
     */
    private Object input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(getLayoutInflater().inflate(R.layout.activity_filter_item,null));
        setContentView(getView());

        itemsInitialize();
        ButterKnife.bind(this);
        // Sticky MAIN-mode events are delivered inside register() when it is called on the main
        // thread. The list and select-all box must therefore be found first, and filterKey is set
        // before the menu is created.
        EventBus.getDefault().register(this);

        setupToolbar();
    }

    public void itemsInitialize(){
        this.listView = (ListView) getView().findViewById(R.id.filter_items_list);
        this.selectAll = (CheckedTextView) getView().findViewById(R.id.check_select_all);
        this.selectAll.setOnClickListener(selectAllClick());
        this.btnSave = (Button) getView().findViewById(R.id.btn_save);
        this.btnSave.setOnClickListener(saveClick());
    }

    /**
     * Sticky delivery hands over the event posted before registration in onCreate. It is kept until
     * this screen finishes (see onDestroy), so a recreated screen gets the list again and a later
     * instance does not get this stale one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FilterOrgansEvent organsEvent) {
        input = organsEvent;
        filterKey = "organs";
        ArrayList<Organ> selected  = new ArrayList<>();
        // Copied into a new list, so the adapter does not get the same list object FilterActivity
        // holds as filteredOrgans.
        selected.addAll(organsEvent.getSelectedOrgans());
        setTitle(getString(R.string.filter_organs));
        setAdapter(organsEvent.getOrgans(), selected);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FilterVehiclesEvent vehiclesEvent) {
        input = vehiclesEvent;
        filterKey = vehiclesEvent.getKey();
        // FilterActivity opens this only for a non-empty group, so the first vehicle exists.
        String title = Utils.toTitleCase(vehiclesEvent.getVehicles().get(0).getType());
        setTitle(title);
        setAdapter(vehiclesEvent.getVehicles(), vehiclesEvent.getSelectedVehicles());
    }

    private void setAdapter(ArrayList<?> items, ArrayList<?> selectedItems) {

        // The check runs on the adapter already set, before it is replaced. On the first call
        // there is none, and the box keeps its layout state.
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        if(adapter != null) { // Verifica se todas as opções da lista estão selecionadas para marcar o campo TODOS.
            int concrete = adapter.getCount(); // Total concreto sem os filtrados
            int sum = adapter.getNotFilteredCount(); // Total concreto mais o filtrado.
            int checked = adapter.getCheckedItems().size(); // Total selecionado.

            if(concrete == sum){ //Se concreto for igual a total da lista
                if(checked == sum) {
                    selectAll.setChecked(true); // Selecionado.
                } else{
                    selectAll.setChecked(false); // Não selaciondo.
                }
            } else {
                boolean filteredAreSelected = filteredAreSelected(); // Verifica se todos os filtrados estão selecionados
                if(filteredAreSelected){
                    if(checked >= concrete){
                        selectAll.setChecked(true); // Selecionado.
                    } else {
                        selectAll.setChecked(false); // Não selecionado
                    }

                } else {
                    selectAll.setChecked(false); // Não selecionado
                }
            }
        }

        // The items are typed only as Object lists, so the same adapter serves organs and
        // vehicles. This activity receives its row changes.
        listView.setAdapter(new FilterItemAdapter(this, (ArrayList<Object>) items,
                (ArrayList<Object>) selectedItems, this));
    }

    @Override
    public void changed(boolean isChecked) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        int concrete = adapter.getCount(); // Total concreto sem os filtrados
        int sum = adapter.getNotFilteredCount(); // Total concreto mais o filtrado.
        int checked = adapter.getCheckedItems().size(); // Total selecionado.

        if(concrete == sum){ //Se concreto for igual a total da lista
            if(checked == sum) {
                selectAll.setChecked(true); // Selecionado.
            } else{
                selectAll.setChecked(false); // Não selaciondo.
            }
        } else {
            boolean filteredAreSelected = filteredAreSelected(); // Verifica se todos os filtrados estão selecionados
            if(filteredAreSelected){
                if(checked >= concrete){
                    selectAll.setChecked(true); // Selecionado.
                } else {
                    selectAll.setChecked(false); // Não selecionado
                }

            } else {
                selectAll.setChecked(false); // Não selecionado
            }
        }
    }

    private boolean filteredAreSelected()
    {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        boolean filteredAre = true;

        // Se tiver filtrado, verifica os filtrados estão selecionados
        for(int i=0; i< listView.getAdapter().getCount(); i++) {
            FilterItemAdapter.RowItem row = (FilterItemAdapter.RowItem) adapter.getItem(i);
            if(!row.isChecked()) filteredAre = false;
        }
        return filteredAre;
    }

    private View.OnClickListener selectAllClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the box's current state, not the state of the rows.
                checkAll(!selectAll.isChecked());
            }
        };
    }

    private View.OnClickListener saveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterKey.equals("organs")) {
                    // A plain post is enough, because FilterActivity stays registered below this
                    // screen.
                    EventBus.getDefault().post(new OnReceiveOrgansEvent(getCheckedItems()));
                } else {
                    EventBus.getDefault().post(
                            new OnReceiveVehiclesEvent(getCheckedItems(), filterKey));
                }
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_item_activity, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            String hintTitle = filterKey.equals("organs")? getString(R.string.inform_organ) : getString(R.string.inform_name_fleet);

            searchView.setQueryHint(hintTitle);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: finish(); break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkAll(boolean isChecked) {
        selectAll.setChecked(isChecked);
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        // Only rows left by the search change. With 3 of 10 shown, select-all touches just those
        // 3.
        for(int i=0; i< listView.getAdapter().getCount(); i++) {
            adapter.setChecked(i, isChecked);
        }
    }

    private ArrayList getCheckedItems() {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        ArrayList<Object> result = new ArrayList<>();
        // Copied into a fresh list, so the posted event does not share the adapter's own
        // collection.
        result.addAll(adapter.getCheckedItems());
        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        FilterItemAdapter adapter = (FilterItemAdapter) listView.getAdapter();
        // Both submit and each typed change run the adapter's filter, which narrows the rows the
        // select-all logic counts.
        adapter.getFilter().filter(query);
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
        // Removed only when the screen is really closing. A configuration change keeps the event
        // for the recreated instance.
        if (isFinishing() && input != null) {
            EventBus.getDefault().removeStickyEvent(input);
        }
        super.onDestroy();
    }

    public void registerAnalytics() {
        AnalyticsUtils.sendPageViewGA(getString(R.string.filter_organs));
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
