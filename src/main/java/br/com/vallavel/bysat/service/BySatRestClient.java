/*
 * Wraps a remote service's HTTP endpoints as asynchronous calls that report their outcome through
 * listener callbacks. authenticate posts the credentials and stores the returned token on the
 * User. Every other public method runs checkUser first, so a successful authenticate must come
 * before it. Each of them then builds RequestParams from the token, an optional customer code and
 * comma-joined filter codes, and sends them through BySatApi. Each response handler parses the
 * body with JsonParser and Gson: a JSON array is the result, and an object carrying the info tag
 * is an error, though in most methods the empty-result marker counts as an empty success. Failures
 * that arrive as IOException go to onNetworkError with the call's own arguments, and the methods
 * from getAlertsConfig on bracket each exchange with the listener's before() and after().
 */
package br.com.vallavel.bysat.service;

import br.com.vallavel.bysat.Constants;
import br.com.vallavel.bysat.service.listener.AuthenticationListener;
import br.com.vallavel.bysat.service.listener.FinishAlertsListener;
import br.com.vallavel.bysat.service.listener.GetAlertsConfigListener;
import br.com.vallavel.bysat.service.listener.GetAlertsListener;
import br.com.vallavel.bysat.service.listener.GetCompanyTypesListener;
import br.com.vallavel.bysat.service.listener.GetCustomersListener;
import br.com.vallavel.bysat.service.listener.GetNumberAlertsListener;
import br.com.vallavel.bysat.service.listener.GetOrgansListener;
import br.com.vallavel.bysat.service.listener.GetVehicleModelsListener;
import br.com.vallavel.bysat.service.listener.GetVehicleTypesListener;
import br.com.vallavel.bysat.service.listener.GetVehiclesListener;
import br.com.vallavel.bysat.service.listener.ResultListener;
import br.com.vallavel.bysat.service.model.Alert;
import br.com.vallavel.bysat.service.model.AlertType;
import br.com.vallavel.bysat.service.model.CompanyType;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.FinishAlertResponseItem;
import br.com.vallavel.bysat.service.model.Organ;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.service.model.VehicleModel;
import br.com.vallavel.bysat.service.model.VehicleType;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.MalformedJsonException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared client reached through getInstance. Its only state is the static instance field;
 * each handler captures the final arguments of the call that created it.
 */
public class BySatRestClient {

    /**
     * Null until the first getInstance call creates the client.
     */
    private static BySatRestClient instance = null;

    /**
     * Builds the client on the first call and stores it in the field, so later calls return that
     * same object.
     */
    public static BySatRestClient getInstance() {
        if(instance == null) {
            instance = new BySatRestClient();
        }
        return instance;
    }

    /**
     * Method responsible to authenticate user passed in request
     */
    public void authenticate(final User user, final AuthenticationListener listener) {
        // A null user fails at once with UserNotSetException and nothing is sent. authenticate
        // does not use checkUser, because the token that checkUser requires does not exist yet.
        if(user == null) {
            listener.onFailure(new UserNotSetException());
            return;
        }
        // The credentials are read from the User as given; the token is the only thing written
        // back to it.
        RequestParams params = new RequestParams();
        params.put("user", user.getUser());
        params.put("password", user.getPass());
        // Sent in the request body, so the password stays out of the URL.
        BySatApi.post(Service.LOGIN, params, new JsonHttpResponseHandler() {
            // A successful HTTP reply can still carry an error, so the body is checked for the
            // info key first. Errors found here are routed into this handler's own onFailure, so
            // they share one classification with transport failures.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Get token json string
                try {
                    // The info key wins even when TOKEN is also present. Example: a 200 reply with
                    // an info text calls onFailure(200, ...); 200 is not 401 and the Throwable is
                    // not an IOException, so the listener gets onFailure carrying that text.
                    if(response.has(Service.ERROR_INFO_TAG)) {
                        String errorMsg = response.getString(Service.ERROR_INFO_TAG);
                        onFailure(statusCode, headers, new Throwable(errorMsg), response);
                    }else {
                        // parse json
                        String token = response.getString("TOKEN");
                        // set user with token
                        user.setToken(token);
                        // The User passed in, now holding the token, is handed back. Later calls
                        // need this token to get past checkUser.
                        listener.onSuccess(user);
                    }
                } catch (JSONException e) {
                    // A reply without a TOKEN key makes getString throw JSONException, which is
                    // reported as a plain failure carrying the parser's message.
                    onFailure(statusCode, headers, new Throwable(e.getLocalizedMessage()), response);
                }
            }

            // Reached from the library on an HTTP error or transport failure, and from onSuccess
            // above. The status code is tested before the exception type, so a 401 reports
            // LoginFailed whatever the cause.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if(statusCode == 401) {
                    listener.onFailure(new LoginFailed());
                }else if(throwable instanceof IOException) {
                    // The listener receives the same User object that authenticate was called
                    // with.
                    listener.onNetworkError(user);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Fetches the customer list for the token. Unlike the methods below it, any non-array body is
     * a failure here: an info reply holding the empty marker reaches onFailure, not an empty
     * success.
     */
    public void getUserClients(final User user, final GetCustomersListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        RequestParams params = new RequestParams();
        // The token is the only parameter sent for this list.
        params.put("token", user.getToken());
        BySatApi.get(Service.GET_CLIENTS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Created before parsing but handed to the listener only on the array branch.
                ArrayList<Customer> customers = new ArrayList<Customer>();
                try {
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // A body that is a JSON primitive makes getAsJsonObject throw. An object
                    // lacking the info key makes get() return null, so getAsString throws. Both
                    // cases land in the catch below and reach onFailure.
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // Wrapping the text in a plain Throwable keeps it out of the IOException
                        // branch, so the listener's onFailure receives the server's message.
                        onFailure(statusCode, headers, response, new Throwable(info));
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        // The TypeToken carries the element type past erasure, so Gson builds
                        // Customer objects rather than generic maps.
                        customers.addAll((ArrayList<Customer>) gson.fromJson(response, new TypeToken<List<Customer>>(){}.getType()));
                        listener.onSuccess(customers);
                    }
                } catch (Exception e) {
                    // A body that is not well-formed JSON (JsonParser wraps the
                    // MalformedJsonException) goes to onParseJsonError. Every other exception,
                    // including body-level errors wrapped in a plain Throwable, goes through
                    // onFailure. That means it is never reported as a network error.
                    if(e.getCause() instanceof MalformedJsonException) {
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Only this method excludes 401 from the network-error case. A 401 with an
                // IOException cause still goes to onFailure; the other methods check the exception
                // type alone.
                if(throwable instanceof  IOException && statusCode != 401) {
                    listener.onNetworkError(user);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Fetches organs, optionally narrowed to one customer; a null customer leaves cod_cliente out.
     * An info reply equal to EMPTY_ERROR_RESPONSE counts as no organs and yields an empty list.
     */
    public void getOrgans(final User user, final Customer customer, final GetOrgansListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        BySatApi.get(Service.GET_ORGANS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<Organ> organs = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // Example: a body whose info is the empty marker skips this block, leaves
                        // organs empty and falls through to onSuccess with an empty list. Any
                        // other info text returns early through onFailure, so onSuccess is not
                        // also called.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        organs.addAll((ArrayList<Organ>) gson.fromJson(response, new TypeToken<List<Organ>>(){}.getType()));
                    }
                    listener.onSuccess(organs);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if(throwable instanceof  IOException) {
                    // The listener gets back the user and customer of this call.
                    listener.onNetworkError(user, customer);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Returns vehicles grouped by type name, plus an extra CONDUTOR group ordered by driver.
     * organsFilter, when given, becomes a comma-separated cod_orgao value.
     */
    public void getVehicles(final User user, final Customer customer, final List<Organ> organsFilter, final GetVehiclesListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        if(organsFilter != null) {
            // Lists.transform is a lazy view, so getCode runs as Joiner walks the list, and
            // skipNulls drops organs whose code is null. Example: codes 4, null and 7 give "4,7".
            String organsCode = Joiner.on(',').skipNulls().join(Lists.transform(organsFilter, new Function<Organ, String>() {
                @Override
                public String apply(Organ input) {
                    return input.getCode();
                }
            }));
            // When the joined codes equal Constants.KEY_FILTER_NO_ORGAN_CODE, no cod_orgao
            // parameter is sent at all.
            if(!organsCode.equals(Constants.KEY_FILTER_NO_ORGAN_CODE)) {
                params.put("cod_orgao", organsCode);
            }
        }
        BySatApi.get(Service.GET_VEHICLES, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The check is a plain substring test on the raw body. Any response that is not
                // an array and whose text contains "info" takes this branch, and the message goes
                // to onError rather than onFailure.
                if(!response.trim().startsWith("[") && response.contains(Service.ERROR_INFO_TAG)) {
                    try {
                        // parse to json array
                        JsonElement json = new JsonParser().parse(response);
                        // The substring test does not guarantee an object. A body that parses to
                        // something else throws here and reaches onFailure; text that is not JSON
                        // at all reaches onParseJsonError.
                        JsonObject jobj = json.getAsJsonObject();
                        // error occurred
                        listener.onError((jobj.get(Service.ERROR_INFO_TAG).getAsString()));
                    } catch (Exception e) {
                        if(e.getCause() instanceof MalformedJsonException) {
                            listener.onParseJsonError();
                        }else {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                }else {
                    // Maps each type's nome_tipo_bem to its vehicles; the CONDUTOR entry is added
                    // after all types are read.
                    Map<String, List<Vehicle>> allVehicles = new HashMap<>();
                    List<Vehicle> vehicles;
                    try {
                        // parse to json array
                        JsonElement json = new JsonParser().parse(response);
                        // verify if not json array
                        if(!json.isJsonArray()) {
                            // verify error message
                            JsonObject jobj = json.getAsJsonObject();
                            // Reached when the body is not an array and its text lacks the info
                            // tag. In that case getAsJsonObject throws or get() returns null, and
                            // the catch below routes the exception to onFailure.
                            String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                        // get vehicles
                        JsonObject jobjAllVehicles = json.getAsJsonArray().get(0).getAsJsonObject().get("tipo").getAsJsonObject();

                        Gson gson = new GsonBuilder().create();
                        String keyType, icon;
                        // processing json to java objects
                        for (Map.Entry<String, JsonElement> keyPair : jobjAllVehicles.entrySet()) {
                            // Example: a tipo entry with nome_tipo_bem Truck, icon t and a veiculo
                            // object holding two vehicles yields the key Truck mapped to two
                            // Vehicles, both with icon t.
                            JsonObject jobjAllVehiclesByType = keyPair.getValue().getAsJsonObject().get("veiculo").getAsJsonObject();
                            keyType = keyPair.getValue().getAsJsonObject().get("nome_tipo_bem").getAsString();
                            icon = keyPair.getValue().getAsJsonObject().get("icon").getAsString();
                            // put replaces any list already stored under the same name. If two
                            // tipo entries share a nome_tipo_bem, only the later entry's vehicles
                            // stay in the map.
                            allVehicles.put(keyType, new ArrayList<Vehicle>());
                            for(Map.Entry<String, JsonElement> vehicle : jobjAllVehiclesByType.entrySet()) {
                                Vehicle v = gson.fromJson(vehicle.getValue(), Vehicle.class);
                                // The icon comes with the type in the reply, so it is copied onto
                                // every vehicle of that type here.
                                v.setIcon(icon);
                                allVehicles.get(keyType).add(v);
                            }
                        }
                        // prepare a list with all vehicles
                        vehicles = new ArrayList<>();
                        // Built before CONDUTOR is put into the map, so the flat list holds each
                        // vehicle once. Its order follows HashMap iteration and is not fixed.
                        for(Map.Entry<String, List<Vehicle>> keyPair : allVehicles.entrySet()) {
                            vehicles.addAll(allVehicles.get(keyPair.getKey()));
                        }
                        // generate a list of all vehicles keyed by driver
                        List<Vehicle> listByCarrier = new ArrayList<>();
                        // Each vehicle is copied through the Vehicle(v, "condutor") constructor
                        // and then sorted by getDriver(). Vehicles with no driver come last.
                        for(Vehicle v : vehicles) {
                            listByCarrier.add(new Vehicle(v, "condutor"));
                        }
                        // sort
                        listByCarrier.sort(Comparator.comparing(Vehicle::getDriver, Comparator.nullsLast(Comparator.<String>naturalOrder())));
                        // add to all vehicles a condutor key
                        allVehicles.put("CONDUTOR", listByCarrier);
                        // success
                        listener.onSuccess(allVehicles);
                    } catch (Exception e) {
                        if(e.getCause() instanceof MalformedJsonException) {
                            listener.onParseJsonError();
                        }else {
                            onFailure(statusCode, headers, response, e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if(throwable instanceof  IOException) {
                    // Hands back user, customer and organsFilter, the arguments of this call.
                    listener.onNetworkError(user, customer, organsFilter);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Fetches alert types for the token and an optional customer code. An empty-marker info reply
     * yields an empty list rather than a failure.
     */
    public void getAlertsConfig(final User user, final Customer customer, final GetAlertsConfigListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        // Called only after checkUser passes, so a missing user or token reaches onFailure without
        // before() or after() being called.
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        BySatApi.get(Service.GET_ALERTS_TYPE, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<AlertType> alertTypes = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // Same rule as getOrgans: the empty marker falls through to an empty
                        // success. Other info text leaves through onFailure, which also calls
                        // after().
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        alertTypes.addAll((ArrayList<AlertType>) gson.fromJson(response, new TypeToken<List<AlertType>>(){}.getType()));
                    }
                    // after() comes before the result callback here and on the failure paths,
                    // closing the before() made when the request started.
                    listener.after();
                    listener.onSuccess(alertTypes);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        // The parse-error path calls after() itself because it does not go through
                        // onFailure, where the other paths get it.
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // after() runs first for every failure, including those routed here from
                // onSuccess.
                listener.after();
                if(throwable instanceof  IOException) {
                    listener.onNetworkError(user, customer);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Same request and parse pattern as getAlertsConfig, yielding VehicleModel entries. Their
     * getCodModeloBemCliente values are what parseArguments sends as cod_modelo_bem_cliente.
     */
    public void getVehicleModels(final User user, final Customer customer, final GetVehicleModelsListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        BySatApi.get(Service.GET_VEHICLE_MODELS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<VehicleModel> vehicleModels = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // Only info text other than the empty marker is a failure. The early
                        // return keeps onSuccess from running after onFailure has reported.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        vehicleModels.addAll((ArrayList<VehicleModel>) gson.fromJson(response, new TypeToken<List<VehicleModel>>(){}.getType()));
                    }
                    listener.after();
                    listener.onSuccess(vehicleModels);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        // Called here because this path does not pass through onFailure.
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Closes the before() call for failures, whether they come from the library or
                // from onSuccess.
                listener.after();
                if(throwable instanceof  IOException) {
                    listener.onNetworkError(user, customer);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Same pattern again, for VehicleType entries. Their getCodTipoBem values are what
     * parseArguments sends as cod_tipo_veiculo.
     */
    public void getVehicleTypes(final User user, final Customer customer, final GetVehicleTypesListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        BySatApi.get(Service.GET_VEHICLE_TYPES, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<VehicleType> vehicleTypes = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // The empty marker leaves vehicleTypes empty and still ends in onSuccess.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        vehicleTypes.addAll((ArrayList<VehicleType>) gson.fromJson(response, new TypeToken<List<VehicleType>>(){}.getType()));
                    }
                    listener.after();
                    listener.onSuccess(vehicleTypes);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        // This path skips onFailure, so after() must be called here.
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                listener.after();
                if(throwable instanceof  IOException) {
                    listener.onNetworkError(user, customer);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Same pattern for CompanyType entries. Their getCodTerceiro values are what parseArguments
     * sends as cod_terceiro.
     */
    public void getCompanyTypes(final User user, final Customer customer, final GetCompanyTypesListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        BySatApi.get(Service.GET_COMPANY_TYPES, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<CompanyType> companyTypes = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // Only non-empty-marker info text fails; the marker gives an empty
                        // success.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        companyTypes.addAll((ArrayList<CompanyType>) gson.fromJson(response, new TypeToken<List<CompanyType>>(){}.getType()));
                    }
                    listener.after();
                    listener.onSuccess(companyTypes);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                listener.after();
                if(throwable instanceof IOException) {
                    listener.onNetworkError(user, customer);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Queries alerts with the token, an optional customer, paging values and the filter lists,
     * which parseArguments turns into comma-joined codes.
     */
    public void getAlerts(final User user,
                          final Customer customer,
                          final int quantidade,
                          final List<Vehicle> vehicles,
                          final List<VehicleType> vehicleTypes,
                          final List<VehicleModel> vehicleModels,
                          final List<CompanyType> companyTypes,
                          final List<AlertType> alertTypes,
                          final List<Organ> organs,
                          final String lastAlertCode,
                          final GetAlertsListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        // A null lastAlertCode leaves ultimo_cod_panico_ocorrido out of the request.
        if (lastAlertCode != null) {
            params.put("ultimo_cod_panico_ocorrido", lastAlertCode);
        }
        // Only a positive quantidade is sent; 0 or a negative value omits the parameter.
        if (quantidade > 0) {
            params.put("quantidade", quantidade);
        }
        // Unlike getNumberAlerts, organs are passed here, so a non-null organ list adds cod_orgao.
        parseArguments(vehicles, vehicleTypes, vehicleModels, companyTypes, alertTypes, organs, params);
        // Sent with post; authenticate is the only other call here that does so, and the rest use
        // get.
        BySatApi.post(Service.GET_ALERTS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    List<Alert> alerts = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // An empty-marker reply gives an empty alert list through onSuccess.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        alerts.addAll((ArrayList<Alert>) gson.fromJson(response, new TypeToken<List<Alert>>(){}.getType()));
                    }
                    listener.after();
                    listener.onSuccess(alerts);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                listener.after();
                if(throwable instanceof IOException) {
                    // The listener gets back the arguments of this call except quantidade and
                    // organs, which this callback does not take.
                    listener.onNetworkError(user, customer, vehicles, vehicleTypes, vehicleModels, companyTypes, alertTypes, lastAlertCode);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });

    }

    /**
     * Asks for an alert count. It sends date as data_inicio plus the same filters as getAlerts
     * without organs, and reports the count as an int.
     */
    public void getNumberAlerts(final long date,
                                final User user,
                                final Customer customer,
                                final List<Vehicle> vehicles,
                                final List<VehicleType> vehicleTypes,
                                final List<VehicleModel> vehicleModels,
                                final List<CompanyType> companyTypes,
                                final List<AlertType> alertTypes,
                                final GetNumberAlertsListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        // format(Object) takes the boxed long as epoch milliseconds and renders it to minute
        // precision in the JVM's default time zone, dropping seconds and milliseconds. Locale.UK
        // fixes the digits and symbols.
        params.put("data_inicio", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK).format(date));
        // null is passed for organs, so no cod_orgao is sent for this count.
        parseArguments(vehicles, vehicleTypes, vehicleModels, companyTypes, alertTypes, null, params);
        BySatApi.get(Service.GET_QUANT_ALERTS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JsonParser parser = new JsonParser();
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                System.out.println(response);
                try {
                    JsonElement json = parser.parse(response);
                    // The count is read from "quantidade_alertas" in the first array element. An
                    // empty array or a missing key throws and ends in onFailure.
                    if(json.isJsonArray()) {
                        JsonArray array = json.getAsJsonArray();
                        JsonObject jobj = array.get(0).getAsJsonObject();
                        // getAsInt throws if the value is not numeric, which also ends in
                        // onFailure.
                        int value =  jobj.get("quantidade_alertas").getAsInt();
                        listener.after();
                        listener.onSuccess(value);
                    }else {
                        // get error message; a body with no "info" throws and ends in onFailure
                        String error = json.getAsJsonObject().get(Service.ERROR_INFO_TAG).getAsString();
                        // These two info texts mean no alerts, a count of zero. Any other info
                        // text goes to onFailure.
                        if(error != null && !error.equals(Service.EMPTY_ERROR_RESPONSE) && !error.equals(Service.EMPTY_ERROR_RESPONSE_ALERT)) {
                            onFailure(statusCode, headers, response, new Throwable(error));
                        }else {
                            listener.after();
                            listener.onSuccess(0);
                        }
                    }
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        // This path skips onFailure, so after() is called here before the
                        // parse-error callback.
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                listener.after();
                if(throwable instanceof  IOException) {
                    // The date of this call is not among the arguments handed back.
                    listener.onNetworkError(user, customer, vehicles, vehicleTypes, vehicleModels, companyTypes, alertTypes);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Sends the codes of the given alerts to FINISH_ALERTS, optionally asking for a notification
     * with a message and an e-mail list. It reports the list of response items that comes back.
     */
    public void finishAlerts(final User user,
                             final Customer customer,
                             final List<Alert> alerts,
                             final boolean sendNotification,
                             final List<String> emails,
                             final String message,
                             final FinishAlertsListener listener) {
        if(!checkUser(user, listener)) {
            return;
        }
        listener.before();
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        if(customer != null) {
            params.put("cod_cliente", customer.getCode());
        }
        // getCodPanicoOcorrido values are joined with commas and nulls are skipped. A null alerts
        // list omits cod_panico_ocorrido.
        if(alerts != null) {
            params.put("cod_panico_ocorrido", Joiner.on(',').skipNulls().join(Lists.transform(alerts, new Function<Alert, String>() {
                @Override
                public String apply(Alert input) {
                    return input.getCodPanicoOcorrido();
                }
            })));
        }
        // The notification parameters are added only when sendNotification is true; otherwise
        // message and emails are not sent.
        if(sendNotification) {
            params.put("notifica_finalizacao", "1");
            params.put("mensagem", message);
            if(emails != null) {
                // The identity transform only gives Joiner a view to walk so that null entries are
                // skipped. Example: entries a, null and b give "a,b".
                params.put("lista_email", Joiner.on(',').skipNulls().join(Lists.transform(emails, new Function<String, String>() {
                    @Override
                    public String apply(String input) {
                        return input;
                    }
                })));
            }
        }

        BySatApi.get(Service.FINISH_ALERTS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    List<FinishAlertResponseItem> alerts = new ArrayList<>();
                    // parse to json array
                    JsonElement json = new JsonParser().parse(response);
                    // verify if not json array
                    if(!json.isJsonArray()) {
                        // verify error message
                        JsonObject jobj = json.getAsJsonObject();
                        String info = jobj.get(Service.ERROR_INFO_TAG).getAsString();
                        // The empty marker yields an empty list of response items through
                        // onSuccess.
                        if(info != null && !info.equals(Service.EMPTY_ERROR_RESPONSE)) {
                            onFailure(statusCode, headers, response, new Throwable(info));
                            return;
                        }
                    }else {
                        // parse to custom model
                        Gson gson = new GsonBuilder().create();
                        alerts.addAll((ArrayList<FinishAlertResponseItem>) gson.fromJson(response, new TypeToken<List<FinishAlertResponseItem>>(){}.getType()));
                    }
                    listener.after();
                    listener.onSuccess(alerts);
                } catch (Exception e) {
                    if(e.getCause() instanceof MalformedJsonException) {
                        listener.after();
                        listener.onParseJsonError();
                    }else {
                        onFailure(statusCode, headers, response, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                listener.after();
                if(throwable instanceof  IOException) {
                    // Hands back every argument of this call.
                    listener.onNetworkError(user, customer, alerts, sendNotification, emails, message);
                }else {
                    listener.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Adds one comma-joined parameter per non-null list, with each element mapped to its code
     * through a lazy Lists.transform view. A null list leaves its parameter out, while an empty
     * list still sends the parameter with no codes.
     */
    private void parseArguments(List<Vehicle> vehicles, List<VehicleType> vehicleTypes, List<VehicleModel> vehicleModels, List<CompanyType> companyTypes, List<AlertType> alertTypes, List<Organ> organs, RequestParams params) {
        if(vehicles != null) {
            params.put("cod_bem", Joiner.on(',').skipNulls().join(Lists.transform(vehicles, new Function<Vehicle, String>() {
                @Override
                public String apply(Vehicle input) {
                    // Example: vehicles with codBem 12 and 30 give cod_bem=12,30.
                    return input.getCodBem();
                }
            })));
        }
        if(vehicleTypes != null) {
            params.put("cod_tipo_veiculo", Joiner.on(',').skipNulls().join(Lists.transform(vehicleTypes, new Function<VehicleType, String>() {
                @Override
                public String apply(VehicleType input) {
                    // Each vehicle type contributes its getCodTipoBem value.
                    return input.getCodTipoBem();
                }
            })));
        }
        if(vehicleModels != null) {
            params.put("cod_modelo_bem_cliente", Joiner.on(',').skipNulls().join(Lists.transform(vehicleModels, new Function<VehicleModel, String>() {
                @Override
                public String apply(VehicleModel input) {
                    // Each vehicle model contributes its getCodModeloBemCliente value.
                    return input.getCodModeloBemCliente();
                }
            })));
        }
        if(companyTypes != null) {
            params.put("cod_terceiro", Joiner.on(',').skipNulls().join(Lists.transform(companyTypes, new Function<CompanyType, String>() {
                @Override
                public String apply(CompanyType input) {
                    // Each company type contributes its getCodTerceiro value.
                    return input.getCodTerceiro();
                }
            })));
        }
        if(alertTypes != null) {
            params.put("cod_configuracao", Joiner.on(',').skipNulls().join(Lists.transform(alertTypes, new Function<AlertType, String>() {
                @Override
                public String apply(AlertType input) {
                    // String.valueOf turns the configuration code into text before joining.
                    return String.valueOf(input.getCodConfiguracao());
                }
            })));
        }
        if(organs != null) {
            params.put("cod_orgao", Joiner.on(',').skipNulls().join(Lists.transform(organs, new Function<Organ, String>() {
                @Override
                public String apply(Organ input) {
                    // Uses the same cod_orgao key as getVehicles, but every listed organ is sent
                    // here, with no comparison against the no-organ filter constant.
                    return String.valueOf(input.getCode());
                }
            })));
        }
    }


    /**
     * Shared guard for every call that needs a token. It reports the problem through the listener
     * and returns false, and each caller then returns at once, so no request is sent.
     */
    private boolean checkUser(User user, ResultListener listener) {
        if(user == null) {
            // Checked first: for a null user the token is never looked at.
            listener.onFailure(new UserNotSetException());
            return false;
        }
        else if(user.getToken() == null) {
            // A User that exists but was never given a token by authenticate stops here.
            listener.onFailure(new UserTokenNotSet());
            return false;
        }
        return true;
    }


    /**
     * Inner classes, so each instance is tied to a client. Here they are only handed to
     * listener.onFailure, never thrown, and they carry no message.
     */
    public class UserNotSetException extends Throwable {}
    /**
     * Reported by authenticate for a 401 reply.
     */
    public class LoginFailed extends Throwable {}
    public class UserTokenNotSet extends Throwable {}

}
