package br.com.vallavel.bysat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.AuthenticationListener;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.ui.HomeActivity;
import br.com.vallavel.bysat.ui.LoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in server of stubs/server on a free loopback port for each test and points the
 * app at it through bysat.url and google.api. Also runs the main looper, where the app's network
 * answers arrive, until they have come.
 */
public class StandInServer extends ExternalResource {

    public static final String USER = "joao.silva";
    public static final String PASS = "bysat123";
    /** Has three customers. */
    public static final String USER_MANY = "maria.souza";
    public static final String PASS_MANY = "frota2026";
    /** Has no customers. */
    public static final String USER_NONE = "pedro.alves";
    public static final String PASS_NONE = "semfrota9";

    private final String[] options;
    private Process process;
    public String url;

    public StandInServer(String... options) {
        this.options = options;
    }

    @Override
    protected void before() throws Exception {
        // Each test starts as a new process of the app would, with no event bus left over.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server/bysat_server.py", "0"));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = line.substring(line.indexOf("http"));
        System.setProperty("bysat.url", url + "/bylog/index_ajax.php?page=");
        System.setProperty("google.api", url + "/maps/api/directions/json");
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /**
     * Answers every request with the body on a free loopback port that bysat.url then points at;
     * notes each request's URL and then its body.
     */
    public static HttpServer serve(String body, List<String> requests) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            requests.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        System.setProperty("bysat.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/bylog/index_ajax.php?page=");
        return http;
    }

    /** Runs the main looper, letting time pass, until the condition holds, for up to ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's client; the user comes back with its token. */
    public static User login(String name, String pass) {
        User user = new User();
        user.setUser(name);
        user.setPass(pass);
        final AtomicReference<Object> result = new AtomicReference<>();
        BySatRestClient.getInstance().authenticate(user, new AuthenticationListener() {
            public void onSuccess(User response) { result.set(response); }
            public void onFailure(Throwable ex) { result.set(ex); }
            public void onParseJsonError() { result.set("json"); }
            public void onNetworkError(Object... arg) { result.set("network"); }
        });
        waitUntil(() -> result.get() != null);
        return (User) result.get();
    }

    /** Creates and shows the activity that the app started last, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the login screen and shows the home screen that it opens. */
    public static HomeActivity signIn(String name, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.submit).performClick();
        waitUntil(login::isFinishing);
        Application app = RuntimeEnvironment.getApplication();
        // Home asks once to be left out of battery optimizations; here it already is.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return startNext(HomeActivity.class);
    }

    /** Whether a loading dialog is showing. */
    public static boolean loading() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.op_loading);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                return true;
            }
        }
        return false;
    }

    public static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(DialogAction button) {
        latestDialog().getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
