/*
 * Drives the alert screens under Robolectric against the StandInServer rule. The path runs from
 * the home screen to AlertsActivity's filter rows, into AlertsFilterActivity checklists, on to
 * AlertsDetailActivity's paged list, the map for one alert, and FinishAlertsActivity. Each screen
 * is reached by clicking a view and then calling startNext, which takes the activity the previous
 * screen launched; waitUntil covers work that finishes asynchronously. The tests check that filter
 * choices are summarised on their row, stored in the settings preferences and applied to the
 * alerts listed. They also check that network errors offer a retry or close without leaving a
 * loading dialog, and how the finish form validates its message and emails.
 */
package br.com.vallavel.bysat.ui;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.PASS_MANY;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.USER_MANY;
import static br.com.vallavel.bysat.StandInServer.latestDialog;
import static br.com.vallavel.bysat.StandInServer.loading;
import static br.com.vallavel.bysat.StandInServer.press;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.startNext;
import static br.com.vallavel.bysat.StandInServer.tap;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.service.model.Alert;
import br.com.vallavel.bysat.ui.adapters.AlertsDetailItemAdapter;
import br.com.vallavel.bysat.ui.adapters.FilterActivityAdapterListItem;

import com.afollestad.materialdialogs.DialogAction;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void alertFiltersAreSummarisedKeptAndUsed() {
        AlertsActivity filters = openAlertFilters();
        ListView rows = filters.findViewById(R.id.alert_types);
        // USER sees six filter rows. Row 0 opens the alert-type checklist and row 5 the organ
        // checklist.
        assertEquals(6, rows.getCount());
        rows.performItemClick(null, 0, 0);
        // The checklist is launched asynchronously, so the test waits for the start before taking
        // it.
        waitUntil(() -> shadowOf(filters).peekNextStartedActivity() != null);
        AlertsFilterActivity types = startNext(AlertsFilterActivity.class);
        ListView list = types.findViewById(R.id.filter_items_list);
        // Five alert types are offered; the second and third are ticked.
        assertEquals(5, list.getCount());
        tick(list, 1);
        tick(list, 2);
        types.findViewById(R.id.btn_save).performClick();

        // The row summary counts the ticked items: 2 gives "2 selecionados".
        assertEquals("2 selecionados", ((FilterActivityAdapterListItem) rows.getItemAtPosition(0)).getSelected());
        String saved = filters.getSharedPreferences("settings", 0).getString(filters.getString(R.string.alerts_tag), "");
        // The choice is stored as JSON in the settings file under the alerts_tag string, and the
        // ticked items carry cod_configuracao 2 and 3.
        assertTrue(saved, saved.contains("\"cod_configuracao\":2") && saved.contains("\"cod_configuracao\":3"));

        // Saving the filters opens the alert list, which must contain only the two chosen kinds.
        filters.findViewById(R.id.btn_save).performClick();
        AlertsDetailActivity list2 = startNext(AlertsDetailActivity.class);
        ListView alerts = list2.findViewById(R.id.filter_items_list);
        waitUntil(() -> alerts.getCount() > 0);
        for (int i = 0; i < alerts.getCount(); i++) {
            String kind = alert(alerts, i).getDscAlerta();
            assertTrue(kind, kind.equals("Excesso de velocidade") || kind.equals("Ignição fora do horário"));
        }
    }

    @Test
    public void aSavedOrganChoiceIsShownAgain() {
        AlertsActivity filters = openAlertFilters();
        chooseSecondOrgan(filters);
        // A fresh AlertsActivity built from the same intent must read the saved choice back.
        AlertsActivity again = Robolectric.buildActivity(AlertsActivity.class, filters.getIntent()).setup().get();
        ListView rows = again.findViewById(R.id.alert_types);
        // Row 5, the organ row, shows "1 selecionado" for the single organ ticked.
        assertEquals("1 selecionado", ((FilterActivityAdapterListItem) rows.getItemAtPosition(5)).getSelected());
    }

    @Test
    public void aRetryAfterANetworkErrorKeepsTheOrgans() throws Exception {
        AlertsActivity filters = openAlertFilters();
        chooseSecondOrgan(filters);
        String url = System.getProperty("bysat.url");
        // Opening and closing a ServerSocket on port 0 yields a local port with nothing listening,
        // so requests to it fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("bysat.url", "http://127.0.0.1:" + closed.getLocalPort() + "/?page=");
        filters.findViewById(R.id.btn_save).performClick();
        AlertsDetailActivity detail = startNext(AlertsDetailActivity.class);
        // The failed load shows a dialog whose positive button retries.
        waitUntil(() -> latestDialog().getActionButton(DialogAction.POSITIVE).isShown());
        // The URL is restored before the retry so that the second attempt reaches the server.
        System.setProperty("bysat.url", url);
        press(DialogAction.POSITIVE);
        waitUntil(() -> ((ListView) detail.findViewById(R.id.filter_items_list)).getCount() > 0);
        // The retry keeps the organ filter: 3 alerts, against 24 with no filter in the paging
        // test.
        assertEquals("Alertas (3)", detail.getTitle().toString());
    }

    @Test
    public void aFailedListLeavesNoLoadingDialog() throws Exception {
        HomeActivity home = signIn(USER_MANY, PASS_MANY);
        // Picks the third entry of the chooser dialog shown after sign-in.
        latestDialog().setSelectedIndex(2);
        press(DialogAction.POSITIVE);
        home.findViewById(R.id.textViewAlertas).performClick();
        AlertsActivity filters = startNext(AlertsActivity.class);
        ListView rows = filters.findViewById(R.id.alert_types);
        // customer 103 has no vehicles: the server answers with a message
        rows.performItemClick(null, 4, 0);
        // The server's message shows in a dialog, and by then no loading dialog may remain.
        waitUntil(() -> latestDialog().getContentView().getText().toString().contains("registros"));
        assertFalse(loading());

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("bysat.url", "http://127.0.0.1:" + closed.getLocalPort() + "/?page=");
        // Row 5 then fails to connect. Dismissing that error with its negative button must also
        // leave no loading dialog.
        rows.performItemClick(null, 5, 0);
        waitUntil(() -> latestDialog().getActionButton(DialogAction.NEGATIVE).isShown());
        press(DialogAction.NEGATIVE);
        assertFalse(loading());
    }

    @Test
    public void alertsListPagesSearchesAndHandsOnTheChecked() {
        AlertsDetailActivity detail = openAlertsList();
        ListView alerts = detail.findViewById(R.id.filter_items_list);
        // The title shows the full total, 24, while only the first page of 10 rows is loaded.
        assertEquals("Alertas (24)", detail.getTitle().toString());
        assertEquals(10, alerts.getCount());
        // Save stays disabled while no alert is ticked.
        assertFalse(detail.findViewById(R.id.btn_save).isEnabled());

        // a search narrows the rows; paging goes on after the last alert loaded, not the last shown
        detail.onQueryTextChange("Gol");
        // onQueryTextChange is called directly, and filtering finishes asynchronously, so the test
        // waits for fewer rows.
        waitUntil(() -> alerts.getCount() < 10);
        scrollToEnd(alerts);
        AlertsDetailItemAdapter adapter = (AlertsDetailItemAdapter) alerts.getAdapter();
        // getNotFilteredCount counts loaded alerts regardless of the search, so a second page of
        // 10 makes 20.
        waitUntil(() -> adapter.getNotFilteredCount() == 20);
        detail.onQueryTextChange("");
        // Clearing the search shows all 20 loaded rows again.
        waitUntil(() -> alerts.getCount() == 20);
        scrollToEnd(alerts);
        // The third page holds the remaining 4.
        waitUntil(() -> alerts.getCount() == 24);
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < alerts.getCount(); i++) {
            codes.add(alert(alerts, i).getCodPanicoOcorrido());
        }
        // 24 distinct codes out of 24 rows mean no page was loaded twice.
        assertEquals(24, codes.size());
        scrollToEnd(alerts);
        // Scrolling past the last page loads nothing more and shows the all_alerts_loaded toast.
        waitUntil(() -> detail.getString(R.string.all_alerts_loaded).equals(ShadowToast.getTextOfLatestToast()));

        // Select-all ticks every loaded row, which enables Save.
        detail.findViewById(R.id.check_select_all).performClick();
        waitUntil(() -> detail.findViewById(R.id.btn_save).isEnabled());
        View first = alerts.getAdapter().getView(0, null, alerts);
        // show_on_map opens FilterResultMap with the single vehicle of that alert, matched by
        // name.
        first.findViewById(R.id.show_on_map).performClick();
        FilterResultMap map = startNext(FilterResultMap.class);
        waitUntil(() -> map.googleMap != null && map.vehicles.size() == 1);
        assertEquals(alert(alerts, 0).getNomeBem(), map.vehicles.values().iterator().next().getName());

        detail.findViewById(R.id.btn_save).performClick();
        FinishAlertsActivity finish = startNext(FinishAlertsActivity.class);
        // Save hands all 24 ticked alerts to FinishAlertsActivity.
        assertEquals(24, finish.alertsToFinish.size());
    }

    @Test
    public void finishingWithoutNotificationReturnsHomeAndClosesTheAlertScreens() {
        AlertsDetailActivity detail = openAlertsList();
        ListView alerts = detail.findViewById(R.id.filter_items_list);
        tick(alerts, 0);
        tick(alerts, 1);
        detail.findViewById(R.id.btn_save).performClick();
        FinishAlertsActivity finish = startNext(FinishAlertsActivity.class);
        // Without notify ticked, the message and email fields stay hidden.
        assertEquals(View.GONE, finish.findViewById(R.id.message_container).getVisibility());
        finish.findViewById(R.id.btn_save).performClick();
        // The result dialog gives the count: 2 yields "2 alertas finalizados".
        waitUntil(() -> latestDialog().isShowing() && "2 alertas finalizados".equals(latestDialog().getContentView().getText().toString()));
        press(DialogAction.POSITIVE);
        // Confirming finishes this screen and starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // which removes the screens stacked above home.
        assertTrue(finish.isFinishing());
        Intent home = shadowOf(finish).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AlertsDetailActivity again = openAlertsList();
        // The two finished alerts are gone from the list on the next load: 24 has become 22.
        assertEquals("Alertas (22)", again.getTitle().toString());
    }

    @Test
    public void finishingWithNotificationChecksTheMessageAndEachEmail() {
        AlertsDetailActivity detail = openAlertsList();
        tick(detail.findViewById(R.id.filter_items_list), 0);
        detail.findViewById(R.id.btn_save).performClick();
        FinishAlertsActivity finish = startNext(FinishAlertsActivity.class);
        tap(finish.findViewById(R.id.notify_finish_alert));
        // Ticking notify reveals message_container.
        assertEquals(View.VISIBLE, finish.findViewById(R.id.message_container).getVisibility());

        MaterialEditText message = finish.findViewById(R.id.finish_alert_message);
        MaterialAutoCompleteTextView firstEmail = finish.findViewById(R.id.firstEmailField).findViewById(R.id.email);
        firstEmail.setText("gestor@frota");
        finish.findViewById(R.id.btn_save).performClick();
        // Saving with an empty message and that email sets errors on both fields.
        assertEquals(finish.getString(R.string.message_empty), message.getError().toString());
        assertEquals(finish.getString(R.string.invalid_email), firstEmail.getError().toString());

        message.setText("Ocorrência verificada.");
        firstEmail.setText("gestor@frota.com.br");
        // add_email adds a second email field inside message_container, where emailFields finds
        // it.
        tap(finish.findViewById(R.id.add_email));
        View secondField = emailFields(finish)[1];
        MaterialAutoCompleteTextView secondEmail = secondField.findViewById(R.id.email);
        secondEmail.setText("gestor@frota.com.br");
        finish.findViewById(R.id.btn_save).performClick();
        // The same address entered twice flags the second field as duplicated.
        assertEquals(finish.getString(R.string.email_duplicated), secondEmail.getError().toString());

        // Removing the extra field leaves one, and the form then saves: 1 gives the singular "1
        // alerta finalizado".
        secondField.findViewById(R.id.remove_email).performClick();
        assertEquals(1, emailFields(finish).length);
        finish.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "1 alerta finalizado".equals(latestDialog().getContentView().getText().toString()));

        tap(finish.findViewById(R.id.add_email));
        MaterialAutoCompleteTextView suggested = emailFields(finish)[1].findViewById(R.id.email);
        // A new email field offers the address just used as its first suggestion.
        assertEquals("gestor@frota.com.br", suggested.getAdapter().getItem(0));
    }

    private static AlertsActivity openAlertFilters() {
        // Signs in and opens AlertsActivity from the alerts tile on the home screen.
        HomeActivity home = signIn(USER, PASS);
        home.findViewById(R.id.textViewAlertas).performClick();
        return startNext(AlertsActivity.class);
    }

    /** Ticks the second organ on the organ row's checklist and saves it. */
    private static void chooseSecondOrgan(AlertsActivity filters) {
        ((ListView) filters.findViewById(R.id.alert_types)).performItemClick(null, 5, 0);
        // The checklist starts asynchronously; position 1 is the second organ.
        waitUntil(() -> shadowOf(filters).peekNextStartedActivity() != null);
        AlertsFilterActivity organs = startNext(AlertsFilterActivity.class);
        tick(organs.findViewById(R.id.filter_items_list), 1);
        organs.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Saving with no filter changes lists the alerts. The helper returns once the first page is
     * in.
     */
    private AlertsDetailActivity openAlertsList() {
        AlertsActivity filters = openAlertFilters();
        filters.findViewById(R.id.btn_save).performClick();
        AlertsDetailActivity detail = startNext(AlertsDetailActivity.class);
        ListView alerts = detail.findViewById(R.id.filter_items_list);
        waitUntil(() -> alerts.getCount() > 0);
        return detail;
    }

    private static Alert alert(ListView alerts, int position) {
        // Rows wrap each alert in a RowItem, and getItem unwraps it.
        return (Alert) ((AlertsDetailItemAdapter.RowItem) alerts.getItemAtPosition(position)).getItem();
    }

    /** Taps the check box of a row. */
    private static void tick(ListView list, int position) {
        // A row view is built fresh from the adapter because nothing draws the list in the test.
        View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.check)).performClick();
    }

    /** The list stops scrolling with its last row in sight. */
    private static void scrollToEnd(ListView list) {
        // Selects the last row, then measures and lays out at 480 by 800 so the list knows which
        // rows are visible. Finally it reports an idle scroll state to the list's scroll listener.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View[] emailFields(FinishAlertsActivity finish) {
        // Email rows are the children of message_container that contain an email view; the message
        // field and any other children are skipped.
        android.view.ViewGroup container = finish.findViewById(R.id.message_container);
        java.util.List<View> fields = new java.util.ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(R.id.email) != null) {
                fields.add(container.getChildAt(i));
            }
        }
        return fields.toArray(new View[0]);
    }
}
