/*
 * Tests the app's start, sign-in, customer choice and sign-out under Robolectric, against the
 * StandInServer rule. Each test seeds or clears the "bysat_prefs" preferences, launches
 * SplashScreen, LoginActivity or Home through signIn, and polls with waitUntil for the
 * asynchronous server replies. It then takes the activity the app started next with startNext.
 * Assertions read the same preferences file the app writes, so prefs() must name that file.
 */
package br.com.vallavel.bysat.ui;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.PASS_MANY;
import static br.com.vallavel.bysat.StandInServer.PASS_NONE;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.USER_MANY;
import static br.com.vallavel.bysat.StandInServer.USER_NONE;
import static br.com.vallavel.bysat.StandInServer.latestDialog;
import static br.com.vallavel.bysat.StandInServer.press;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.startNext;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.service.model.Customer;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the Android framework in-process, so started activities are recorded as intents
 * rather than launched.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void startWithoutLoginOpensLogin() {
        // With no saved login the splash goes straight to login, and the submit button shows the
        // login layout was inflated.
        Robolectric.buildActivity(SplashScreen.class).setup();
        LoginActivity login = startNext(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.submit));
    }

    @Test
    public void startSignedInWithAnExpiredTokenLogsInAgainAndOpensHome() {
        // The saved token "expirado" is refused by the server, so the splash must sign in again
        // with the saved user and password.
        saveLogin(USER, PASS, "expirado");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The first wait sees the token replaced and the second waits for the splash to start its
        // next activity, since both happen off the main thread.
        waitUntil(() -> !"expirado".equals(prefs().getString("token", null)));
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = startNext(HomeActivity.class);
        // Home must carry customer "101" and the refreshed token that was saved, not the old one.
        assertEquals("101", home.currentCustomer.getCode());
        assertEquals(prefs().getString("token", null), home.currentUser.getToken());
    }

    @Test
    public void startWhoseSavedPasswordNoLongerWorksOpensLoginThenHome() {
        // The saved password "antiga" is refused, so the re-login fails and the app falls back to
        // the login screen.
        saveLogin(USER, "antiga", "expirado");
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        assertTrue(login.findViewById(R.id.login).isShown());
        // the dead token's 401 logs in again with the saved user, which is refused
        waitUntil(() -> login.getString(R.string.login_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // Submit must be enabled again after the failed attempt, or the sign-in by hand below
        // could not be clicked.
        assertTrue(login.findViewById(R.id.submit).isEnabled());

        // signing in by hand opens Home with the new token
        ((EditText) login.findViewById(R.id.login)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText(PASS);
        login.findViewById(R.id.submit).performClick();
        // Login finishing means the sign-in succeeded and Home was started.
        waitUntil(login::isFinishing);
        assertEquals(prefs().getString("token", null), startNext(HomeActivity.class).currentUser.getToken());
    }

    @Test
    public void startWhoseCustomerListFailsEndsOnLoginReadyToTryAgain() {
        // a user with no customers: the customer page answers "no records"
        saveLogin(USER_NONE, PASS_NONE, "expirado");
        // Sign-in for USER_NONE succeeds but the empty customer page fails the start, which must
        // close the progress dialog and show a toast.
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        waitUntil(() -> login.findViewById(R.id.submit).isEnabled());
        assertFalse(latestDialog().isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notAClientOffersToCall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.not_a_client).performClick();
        press(DialogAction.POSITIVE);
        // The positive action must start a dial intent whose data is the bysat_phone string.
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(login.getString(R.string.bysat_phone), dial.getDataString());
    }

    @Test
    public void logoutClearsTheSessionAndKeepsTheAlertSettings() {
        HomeActivity home = signIn(USER, PASS);
        // Alert settings live in the separate "settings" file, which logout must leave untouched.
        SharedPreferences settings = home.getSharedPreferences("settings", 0);
        settings.edit().putBoolean("checkingEnabled", true).putBoolean("generateNotifications", true)
                .putInt("pullInterval", 30).commit();
        // In this dialog POSITIVE keeps the session (Home stays open) and NEGATIVE is the one that
        // logs out.
        home.findViewById(R.id.textViewSair).performClick();
        press(DialogAction.POSITIVE);
        assertFalse(home.isFinishing());
        home.findViewById(R.id.textViewSair).performClick();
        press(DialogAction.NEGATIVE);
        assertTrue(home.isFinishing());
        assertFalse(prefs().getBoolean("signed_in", false));
        assertNull(prefs().getString("token", null));
        assertTrue(settings.getBoolean("checkingEnabled", false));
        assertTrue(settings.getBoolean("generateNotifications", false));
        assertEquals(30, settings.getInt("pullInterval", 5));
        // An alarm still scheduled shows background checking survives logout.
        assertNotNull(shadowOf(home.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        startNext(LoginActivity.class);
    }

    @Test
    public void onlySeveralCustomersCanChangeTheProfileFromTheDrawer() {
        // With one customer the change-profile entry stays hidden.
        assertEquals(View.GONE, signIn(USER, PASS).findViewById(R.id.textViewAlterar).getVisibility());
        // Clearing bysat_prefs drops the first session, so the second sign-in starts from scratch.
        prefs().edit().clear().commit();
        HomeActivity home = signIn(USER_MANY, PASS_MANY);
        // Index 1 is customer "102", as the stored client JSON shows below.
        latestDialog().setSelectedIndex(1);
        press(DialogAction.POSITIVE);
        View change = home.findViewById(R.id.textViewAlterar);
        assertEquals(View.VISIBLE, change.getVisibility());

        change.performClick();
        latestDialog().setSelectedIndex(0);
        // NEGATIVE cancels, so the stored client stays "102".
        press(DialogAction.NEGATIVE);
        assertTrue(prefs().getString("client", "").contains("\"102\""));
        change.performClick();
        // Reopening preselects the current customer at index 1.
        assertEquals(1, latestDialog().getSelectedIndex());
        latestDialog().setSelectedIndex(0);
        press(DialogAction.POSITIVE);
        // POSITIVE on index 0 must update all three places that hold the customer: the
        // preferences, the activity and the fragment's "customer" argument.
        assertTrue(prefs().getString("client", "").contains("\"101\""));
        assertEquals("101", home.currentCustomer.getCode());
        Customer shown = home.getSupportFragmentManager().findFragmentById(R.id.content_fragment)
                .getArguments().getParcelable("customer");
        assertEquals("101", shown.getCode());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.login);
        EditText pass = login.findViewById(R.id.password);
        // Both empty fields get the same error from a single click.
        login.findViewById(R.id.submit).performClick();
        assertEquals(login.getString(R.string.empty_field), user.getError().toString());
        assertEquals(login.getString(R.string.empty_field), pass.getError().toString());

        user.setText(USER);
        pass.setText("errada");
        login.findViewById(R.id.submit).performClick();
        // A wrong password shows the try-again toast and keeps the activity open.
        waitUntil(() -> login.getString(R.string.login_try_again).equals(ShadowToast.getTextOfLatestToast()));

        pass.setText(PASS);
        login.findViewById(R.id.submit).performClick();
        waitUntil(login::isFinishing);
        SharedPreferences prefs = prefs();
        assertEquals(USER, prefs.getString("user", null));
        assertTrue(prefs.getBoolean("signed_in", false));
        assertTrue(prefs.getString("client_list", "").contains("101"));
        startNext(HomeActivity.class);
    }

    /**
     * Private mode (0), the same file the app reads and writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bysat_prefs", 0);
    }

    /**
     * commit writes synchronously, so the splash sees this session as soon as it starts.
     */
    private static void saveLogin(String user, String pass, String token) {
        prefs().edit().putString("user", user).putString("pass", pass).putString("token", token)
                .putBoolean("signed_in", true).commit();
    }
}
