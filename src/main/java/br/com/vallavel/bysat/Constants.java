/*
 * Holds the shared names used across the app: the preference file names, the preference keys under
 * which sign-in data, customer data and alert state are saved, and the keys for values passed
 * between screens in Intent extras.
 */
package br.com.vallavel.bysat;

public class Constants {
    public static final String SHARED_PREF_FILE = "bysat_prefs";

    public static final String KEY_USER_SIGNED_IN = "signed_in";

    public static final String KEY_USER_USERNAME = "user";
    public static final String KEY_USER_PASSWORD = "pass";
    public static final String KEY_USER_TOKEN = "token";

    public static final String KEY_USER_CUSTOMER = "client";

    /**
     * Has the same value as KEY_USER_USERNAME; in the shown code this one is used only as an
     * Intent extra key and the other only inside SHARED_PREF_FILE, so they do not collide.
     */
    public static final String KEY_USER_PARCELABLE = "user";
    public static final String KEY_USER_CUSTOMER_PARCELABLE = "customer";
    public static final String KEY_CLIENT_LIST = "client_list";

    public static final String ALERTS_FILTER_KEY = "alerts_filter_key";

    public static final String KEY_SELECT_FILTER_VEHICLES = "cod_bem";
    public static final String KEY_SELECT_FILTER_ORGANS = "organs";

    public static final String KEY_FILTER_NO_ORGAN_CODE = "0";

    public static final String KEY_ALERTS_EXTRA = "alerts__extra";
    public static final String KEY_ALERTS_SELECTED_EXTRA = "selected_alerts__extras";
    public static final String KEY_DETAIL_ACTIVITY_VEHICLE_EXTRA = "vehicle";

    public static final String KEY_LOCATION_EXTRA = "streetview_location";

    /**
     * Same name as the literal file that CheckForAlertUpdates opens for its toggles, cached lists,
     * unread count and lastDate.
     */
    public static final String SETTINGS_PREF_FILE = "settings";

    public static final int KEY_PERMISSION_REQUEST = 1;

    public static final String LAST_ALERT = "lastAlert";
    public static final String LAST_DATE = "lastDate";
}
