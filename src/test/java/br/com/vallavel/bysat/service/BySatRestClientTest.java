/*
 * Exercises BySatRestClient against the StandInServer rule and, in some tests, against an HTTP
 * server from serve that answers with a given body and collects the requests it receives. Every
 * call gets a listener built by record, a dynamic proxy that appends each callback's arguments
 * plus the callback name to a list. last then waits for the first entry and asserts which callback
 * it was. Together the tests pin how replies map onto callbacks: info texts become onError, an
 * empty list or onFailure depending on the call. A rejected token or an unreachable host can
 * become onNetworkError, and a missing user or token fails before any request is made.
 */
package br.com.vallavel.bysat.service;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.PASS_MANY;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.USER_MANY;
import static br.com.vallavel.bysat.StandInServer.login;
import static br.com.vallavel.bysat.StandInServer.serve;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.service.listener.GetAlertsListener;
import br.com.vallavel.bysat.service.listener.GetCustomersListener;
import br.com.vallavel.bysat.service.listener.GetNumberAlertsListener;
import br.com.vallavel.bysat.service.listener.GetOrgansListener;
import br.com.vallavel.bysat.service.listener.GetVehicleTypesListener;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.User;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BySatRestClientTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final BySatRestClient client = BySatRestClient.getInstance();

    /** Customer 103 has organs but no vehicles, lists or alerts; 999 is no customer of the user. */
    @Test
    public void infoRepliesAreErrorsEmptyListsOrFailuresByTheirText() {
        User user = login(USER_MANY, PASS_MANY);
        Customer empty = customer("103");

        List<Object[]> vehicles = new ArrayList<>();
        client.getVehicles(user, empty, null, record(GetVehiclesListener.class, vehicles));
        // The info text reaches onError exactly as sent, HTML entities included, with no decoding.
        assertEquals("N&atilde;o foram encontrados registros.", last(vehicles, "onError")[0]);

        List<Object[]> types = new ArrayList<>();
        client.getVehicleTypes(user, empty, record(GetVehicleTypesListener.class, types));
        // For vehicle types, the same kind of reply becomes onSuccess with an empty list.
        assertEquals(Collections.emptyList(), last(types, "onSuccess")[0]);

        List<Object[]> alerts = new ArrayList<>();
        client.getAlerts(user, empty, 0, null, null, null, null, null, null, null, record(GetAlertsListener.class, alerts));
        // For alerts, it becomes onFailure with a Throwable whose message is the server's text.
        assertEquals("Nenhum alerta para o filtro selecionado.", ((Throwable) last(alerts, "onFailure")[0]).getMessage());

        List<Object[]> organs = new ArrayList<>();
        client.getOrgans(user, customer("999"), record(GetOrgansListener.class, organs));
        // An unknown customer makes getOrgans fail with the server's text, entities kept.
        assertEquals("Cliente inv&aacute;lido.", ((Throwable) last(organs, "onFailure")[0]).getMessage());
    }

    @Test
    public void anExpiredTokenFailsTheCustomersCallButIsANetworkErrorElsewhere() {
        User user = login(USER, PASS);
        // A token that is not accepted; the two calls below show that same token handled in two
        // different ways.
        user.setToken("expirado");
        List<Object[]> customers = new ArrayList<>();
        client.getUserClients(user, record(GetCustomersListener.class, customers));
        // getUserClients reports the rejection as onFailure carrying the HTTP status text.
        assertEquals("Authorization Required", ((Throwable) last(customers, "onFailure")[0]).getMessage());

        List<Object[]> organs = new ArrayList<>();
        client.getOrgans(user, customer("101"), record(GetOrgansListener.class, organs));
        // getOrgans reports the same rejection as onNetworkError, passing the user itself.
        assertSame(user, last(organs, "onNetworkError")[0]);
    }

    @Test
    public void anUnreachableServerIsANetworkError() {
        User user = login(USER, PASS);
        // Port 1 on loopback has nothing answering. The test relies on the client reading
        // bysat.url when it makes the call.
        System.setProperty("bysat.url", "http://127.0.0.1:1/bylog/index_ajax.php?page=");
        List<Object[]> customers = new ArrayList<>();
        client.getUserClients(user, record(GetCustomersListener.class, customers));
        assertSame(user, last(customers, "onNetworkError")[0]);
    }

    @Test
    public void theLoginSendsThePasswordInTheBodyNotInTheUrl() throws IOException {
        List<String> requests = new ArrayList<>();
        // Replies with a token of t1 and adds each request's text to requests.
        HttpServer http = serve("{\"TOKEN\": \"t1\"}", requests);
        try {
            assertEquals("t1", login(USER, PASS).getToken());
        } finally {
            http.stop(0);
        }
        // The first recorded request must not contain the password anywhere. The assertion message
        // prints the request if the check fails.
        assertFalse(requests.get(0), requests.get(0).contains(PASS));
        // The second entry must carry it as the form field password=PASS, which is where the body
        // goes.
        assertTrue(requests.get(1), requests.get(1).contains("password=" + PASS));
    }

    @Test
    public void aCountWithNoRecordsIsZeroAndOneWithoutItsKeyAFailure() throws IOException {
        User user = login(USER, PASS);
        // The count call now gets a reply holding only an info message.
        HttpServer http = serve("{\"info\": \"Nenhum alerta para o filtro selecionado.\"}", new ArrayList<>());
        List<Object[]> calls = new ArrayList<>();
        try {
            client.getNumberAlerts(0, user, null, null, null, null, null, null, record(GetNumberAlertsListener.class, calls));
            // That reply is read as zero alerts through onSuccess, not as an error.
            assertEquals(0, last(calls, "onSuccess")[0]);
        } finally {
            http.stop(0);
        }
        // An empty JSON array has no count key at all.
        http = serve("[]", new ArrayList<>());
        calls.clear();
        try {
            client.getNumberAlerts(0, user, null, null, null, null, null, null, record(GetNumberAlertsListener.class, calls));
            // last asserts that the first callback is onFailure; its argument is not inspected.
            last(calls, "onFailure");
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aVehicleWithoutADriverStillLoads() throws IOException {
        User user = login(USER, PASS);
        // One type with two vehicles, of which only one has nome_tripulante.
        HttpServer http = serve("[{\"tipo\": {\"1\": {\"nome_tipo_bem\": \"Moto\", \"icon\": \"moto\", \"veiculo\": {"
                + "\"5\": {\"nome_bem\": \"CG\"}, \"6\": {\"nome_bem\": \"XRE\", \"nome_tripulante\": \"Ana\"}}}}}]", new ArrayList<>());
        List<Object[]> calls = new ArrayList<>();
        try {
            client.getVehicles(user, null, null, record(GetVehiclesListener.class, calls));
            Map<?, ?> vehicles = (Map<?, ?>) last(calls, "onSuccess")[0];
            // The CONDUTOR entry holds null for the vehicle without a driver beside the other's
            // name, instead of the whole call failing.
            assertEquals("[Ana, null]", vehicles.get("CONDUTOR").toString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void noUserOrNoTokenFailsWithoutARequest() {
        List<Object[]> calls = new ArrayList<>();
        // A null user fails with UserNotSetException.
        client.getOrgans(null, null, record(GetOrgansListener.class, calls));
        assertTrue(calls.get(0)[0] instanceof BySatRestClient.UserNotSetException);
        // A user object with no token fails with UserTokenNotSet.
        client.getOrgans(new User(), null, record(GetOrgansListener.class, calls));
        assertTrue(calls.get(1)[0] instanceof BySatRestClient.UserTokenNotSet);
        // Both entries are read right after each call without waiting, so the failures arrive
        // synchronously and each call delivers exactly one callback.
        assertEquals(2, calls.size());
    }

    private static Customer customer(String code) {
        // Only cod_cliente is set; every other field keeps its default.
        return new Gson().fromJson("{\"cod_cliente\": \"" + code + "\"}", Customer.class);
    }

    /** A listener that notes each callback as {name's arguments..., name}. */
    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, List<Object[]> calls) {
        // The proxy implements just the given interface and returns null from every method, so it
        // fits listener methods that return void or an object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls named before and after are dropped, so the first entry is always the call's
            // outcome.
            if (!method.getName().equals("before") && !method.getName().equals("after")) {
                List<Object> call = new ArrayList<>();
                if (args != null) {
                    for (Object arg : args) {
                        // An array argument, such as a varargs array, is spread into the entry, so
                        // its elements sit at index 0, 1 and so on.
                        if (arg instanceof Object[]) {
                            Collections.addAll(call, (Object[]) arg);
                        } else {
                            call.add(arg);
                        }
                    }
                }
                // The name goes last. For example, onError("msg") is stored as {"msg", "onError"}.
                call.add(method.getName());
                calls.add(call.toArray());
            }
            return null;
        });
    }

    /** Waits for the first callback, which must be the expected one. */
    private static Object[] last(List<Object[]> calls, String expected) {
        // Index 0 is used, so any later callbacks are ignored. The expected name is compared with
        // the entry's final element, where record puts it.
        waitUntil(() -> !calls.isEmpty());
        Object[] call = calls.get(0);
        assertEquals(expected, call[call.length - 1]);
        return call;
    }
}
