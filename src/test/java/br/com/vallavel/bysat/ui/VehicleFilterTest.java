/*
 * Tests the vehicle filter. FilterActivity lists categories, a row opens FilterItemActivity for
 * ticking items, and saving starts FilterResultMap with only the chosen vehicles. openFilter signs
 * in as USER and returns once the filter's vehicles have loaded, so each test starts from a
 * populated filter. rows, rowOf and summary read the category list through its item tags. Error
 * paths swap in a reply with serve, stop it in a finally block even if an assertion fails, and
 * check that no loading dialog is left open.
 */
package br.com.vallavel.bysat.ui;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.PASS_MANY;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.USER_MANY;
import static br.com.vallavel.bysat.StandInServer.latestDialog;
import static br.com.vallavel.bysat.StandInServer.loading;
import static br.com.vallavel.bysat.StandInServer.press;
import static br.com.vallavel.bysat.StandInServer.serve;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.startNext;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.ui.adapters.FilterActivityAdapterListItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VehicleFilterTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void filterShowsOnlyTheChosenVehicles() throws IOException {
        FilterActivity filter = openFilter();
        // USER's filter has eight category rows, and saving with nothing chosen is refused with a
        // dialog.
        assertEquals(8, rows(filter).getCount());
        filter.findViewById(R.id.btn_save).performClick();
        assertEquals(filter.getString(R.string.error_select_at_least_one), latestDialog().getContentView().getText().toString());

        // The row is found by its tag rather than a fixed position, and a null view is enough for
        // the list's item listener.
        rows(filter).performItemClick(null, rowOf(filter, "Caminhão"), 0);
        FilterItemActivity trucks = startNext(FilterItemActivity.class);
        assertEquals("Caminhão", trucks.getTitle().toString());
        // Selecting all and saving closes the item screen and turns the row summary into the
        // "everything" string.
        trucks.findViewById(R.id.check_select_all).performClick();
        trucks.findViewById(R.id.btn_save).performClick();
        assertTrue(trucks.isFinishing());
        assertEquals(filter.getString(R.string.everything), summary(filter, "Caminhão"));

        filter.findViewById(R.id.btn_save).performClick();
        // The map is recreated as on a rotation, so it must rebuild its markers, with two trucks
        // both before and after a refresh.
        FilterResultMap result = startRecreated(FilterResultMap.class);
        waitUntil(() -> result.googleMap != null && result.vehicles.size() == 2);
        result.onOptionsItemSelected(shadowOf(result).getOptionsMenu().findItem(R.id.action_refresh));
        waitUntil(() -> !result.isFinishing() && result.vehicles.size() == 2);
        for (Vehicle vehicle : result.vehicles.values()) {
            assertEquals("Caminhão", vehicle.getType());
        }
        // Clicking a marker opens that vehicle's detail screen.
        result.onMarkerClick(result.vehicles.keySet().iterator().next());
        startNext(VehicleDetailActivity.class);

        // A reply holding only an "info" message must show that text in a dialog and close the
        // loading dialog.
        HttpServer http = serve("{\"info\": \"Falha na consulta.\"}", new ArrayList<>());
        try {
            result.onOptionsItemSelected(shadowOf(result).getOptionsMenu().findItem(R.id.action_refresh));
            waitUntil(() -> "Falha na consulta.".equals(latestDialog().getContentView().getText().toString()));
            assertFalse(loading());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void choosingOrgansReloadsTheirVehicles() {
        FilterActivity filter = openFilter();
        // Row 0 is the organs category, and recreating the item screen checks that its state
        // survives rotation.
        rows(filter).performItemClick(null, 0, 0);
        FilterItemActivity organs = startRecreated(FilterItemActivity.class);
        ListView list = organs.findViewById(R.id.filter_items_list);
        assertEquals(4, list.getCount());
        // All organs start chosen, so select all clears them and tick(list, 2) leaves exactly one.
        organs.findViewById(R.id.check_select_all).performClick();
        tick(list, 2);
        organs.findViewById(R.id.btn_save).performClick();

        waitUntil(() -> filter.vehicles.get(" Todos").size() == 3);
        assertEquals("1 selecionado", summary(filter, "organs"));
    }

    @Test
    public void selectAllFollowsTheVisibleRowsOfASearch() {
        FilterActivity filter = openFilter();
        rows(filter).performItemClick(null, 0, 0);
        FilterItemActivity organs = startNext(FilterItemActivity.class);
        ListView list = organs.findViewById(R.id.filter_items_list);
        CheckedTextView selectAll = organs.findViewById(R.id.check_select_all);
        assertTrue("all organs start chosen", selectAll.isChecked());
        selectAll.performClick();
        assertFalse(selectAll.isChecked());

        // Searching "setor" narrows the list to one row, and the filtering is asynchronous, hence
        // the wait.
        organs.onQueryTextChange("setor");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        tick(list, 0);
        // Select all follows only the visible rows: the one row found is ticked, so it turns
        // checked.
        assertTrue("every row found is ticked", selectAll.isChecked());

        organs.onQueryTextChange("");
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // The row found by the search stays ticked. Ticking row 0 makes two of four, and rows 1
        // and 3 complete all four, so the found row was position 2.
        tick(list, 0);
        assertFalse("two of four", selectAll.isChecked());
        tick(list, 1);
        tick(list, 3);
        assertTrue(selectAll.isChecked());
    }

    @Test
    public void aVehicleListAnsweredWithAMessageLeavesNoLoadingDialog() {
        HomeActivity home = signIn(USER_MANY, PASS_MANY);
        // The third customer (index 2) leads to the "registros" message from the vehicle list.
        latestDialog().setSelectedIndex(2);
        press(DialogAction.POSITIVE);
        // customer 103 has organs but no vehicles: the server answers with a message
        waitUntil(() -> latestDialog().getContentView().getText().toString().contains("registros"));
        // Keeping Home's error dialog lets the later wait tell the filter's own dialog apart from
        // it.
        MaterialDialog homeError = latestDialog();
        home.findViewById(R.id.filter).performClick();
        startNext(FilterActivity.class);
        waitUntil(() -> latestDialog() != homeError && latestDialog().getContentView().getText().toString().contains("registros"));
        assertFalse(loading());
    }

    @Test
    public void anUnreadableOrganListLeavesNoLoadingDialog() throws IOException {
        HomeActivity home = signIn(USER, PASS);
        waitUntil(() -> home.findViewById(R.id.filter) != null);
        // The body "{]" cannot be parsed as JSON, which must show the error_json message.
        HttpServer http = serve("{]", new ArrayList<>());
        try {
            home.findViewById(R.id.filter).performClick();
            FilterActivity filter = startNext(FilterActivity.class);
            waitUntil(() -> filter.getString(R.string.error_json).equals(latestDialog().getContentView().getText().toString()));
            assertFalse(loading());
        } finally {
            http.stop(0);
        }
    }

    /**
     * Signs in as USER and opens the filter from Home. It returns once the filter's vehicles map
     * is set, meaning its first load has finished.
     */
    private static FilterActivity openFilter() {
        HomeActivity home = signIn(USER, PASS);
        waitUntil(() -> home.findViewById(R.id.filter) != null);
        home.findViewById(R.id.filter).performClick();
        FilterActivity filter = startNext(FilterActivity.class);
        waitUntil(() -> filter.vehicles != null);
        return filter;
    }

    /** Shows the activity that the app started last, then recreates it as a rotation would. */
    private static <T extends Activity> T startRecreated(Class<T> type) {
        // getNextStartedActivity removes the recorded intent from the queue. setup runs the
        // lifecycle up to resume, and recreate returns the rebuilt instance.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().recreate().get();
    }

    private static ListView rows(FilterActivity filter) {
        return filter.findViewById(R.id.filter_options);
    }

    /**
     * A linear search by tag. If no row matches, it throws an AssertionError carrying the tag, so
     * the test fails with a readable message.
     */
    private static int rowOf(FilterActivity filter, String tag) {
        for (int i = 0; i < rows(filter).getCount(); i++) {
            if (((FilterActivityAdapterListItem) rows(filter).getItemAtPosition(i)).getTag().equals(tag)) {
                return i;
            }
        }
        throw new AssertionError(tag);
    }

    private static String summary(FilterActivity filter, String tag) {
        // getSelected is the summary text the row shows for its current choice, for example "1
        // selecionado".
        return ((FilterActivityAdapterListItem) rows(filter).getItemAtPosition(rowOf(filter, tag))).getSelected();
    }

    /** Taps the check box of a row of the checklist. */
    private static void tick(ListView list, int position) {
        // The adapter builds a new view for the row, so the click does not depend on which rows
        // the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.check)).performClick();
    }
}
