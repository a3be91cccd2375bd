/*
 * Runs one check for new alerts per intent it receives. It reads its toggles and cached filter
 * lists from the "settings" preferences, and the stored user and customer from SHARED_PREF_FILE.
 * It then asks BySatRestClient for the number of alerts since the last check. When notifications
 * are on and that number is above zero, it adds the number to an unread counter, saves the current
 * time as lastDate and posts a notification that opens AlertsDetailActivity. The request is posted
 * to the main thread, and the worker thread waits on a latch until one of the final callbacks has
 * run.
 */
package br.com.vallavel.bysat.background;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import br.com.vallavel.bysat.Constants;
import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.GetNumberAlertsListener;
import br.com.vallavel.bysat.service.model.AlertType;
import br.com.vallavel.bysat.service.model.CompanyType;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.service.model.Vehicle;
import br.com.vallavel.bysat.service.model.VehicleModel;
import br.com.vallavel.bysat.service.model.VehicleType;
import br.com.vallavel.bysat.ui.AlertsDetailActivity;
import br.com.vallavel.bysat.ui.AutomaticUpdatesSettingsActivity;
import br.com.vallavel.bysat.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CheckForAlertUpdates extends IntentService {

    /**
     * Passed to IntentService as the name of its worker thread.
     */
    private static final String name = "AlertCheckingService";

    /**
     * Used both to create the channel and to build the notification, so both must keep the same
     * value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "CheckForAlertUpdates";

    /**
     * UNREAD_COUNT is a key in the "settings" preferences that adds up new alerts across checks;
     * CLEAR_UNREAD_ALERTS is an extra set to true on the notification's intent.
     */
    public static final String UNREAD_COUNT = "unreadAlerts";
    public static final String CLEAR_UNREAD_ALERTS = "clearAlerts";

    /**
     * With FLAG_UPDATE_CURRENT, every notification reuses the PendingIntent under this code and
     * replaces its extras with the newest ones.
     */
    public static final int REQUEST_CODE = 239048;

    public CheckForAlertUpdates() {
        super(name);
    }

    /**
     * Both fields are reloaded at the start of each intent and read later by the main-thread
     * callbacks. An IntentService handles one intent at a time and this one waits for the latch,
     * so one check's values are not overwritten while it is still running.
     */
    boolean generateNotifications = false;
    boolean generateSound = false;

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // Both default to false, so until the settings screen saves them, no notification is
        // posted and no sound is set.
        generateNotifications = prefs.getBoolean("generateNotifications", false);
        generateSound = prefs.getBoolean("toggleSound", false);

        // The request and its callbacks run on the main thread. onHandleIntent waits until the
        // answer has been handled, so the service lives as long as the check.
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();

                // The empty-string default marks a key that is missing; the matching list then
                // stays null and is passed to getNumberAlerts as null.
                String vehiclelistjson = prefs.getString(getString(R.string.specific_vehicle_tag), "");
                String vehicletypejson = prefs.getString(getString(R.string.vehicle_type_tag), "");
                String clientmodeljson = prefs.getString(getString(R.string.client_model_tag), "");
                String companiesjson = prefs.getString(getString(R.string.company_tag), "");
                String alertsjson = prefs.getString(getString(R.string.alerts_tag), "");

                List<Vehicle> vehicleList = null;
                List<VehicleType> vehicleTypeList = null;
                List<VehicleModel> vehicleModelList = null;
                List<CompanyType> companyTypeList = null;
                List<AlertType> alertTypeList = null;

                if (!vehiclelistjson.isEmpty()) {
                    vehicleList = gson.fromJson(vehiclelistjson, new TypeToken<List<Vehicle>>(){}.getType());
                }

                if (!vehicletypejson.isEmpty()) {
                    vehicleTypeList = gson.fromJson(vehicletypejson, new TypeToken<List<VehicleType>>(){}.getType());
                }

                if (!clientmodeljson.isEmpty()) {
                    vehicleModelList = gson.fromJson(clientmodeljson, new TypeToken<List<VehicleModel>>(){}.getType());
                }

                if (!companiesjson.isEmpty()) {
                    companyTypeList = gson.fromJson(companiesjson, new TypeToken<List<CompanyType>>(){}.getType());
                }

                if (!alertsjson.isEmpty()) {
                    alertTypeList = gson.fromJson(alertsjson, new TypeToken<List<AlertType>>(){}.getType());
                }

                // The interval is multiplied as milliseconds per minute inside a long, so it does
                // not overflow. For example, an interval of 15 gives 15*60*1000 = 900000, and with
                // no lastDate saved the check covers the last 15 minutes.
                long pullInterval = prefs.getInt("pullInterval", AutomaticUpdatesSettingsActivity.DEFAULT_INTERVAL);
                long newMillis = new Date().getTime() - (pullInterval * 60 * 1000);
                // lastDate moves forward only in onSuccess when a notification is posted. With
                // notifications off or zero new alerts, later checks keep the same start time.
                long lastCheckedMillis = prefs.getLong("lastDate", newMillis);


                BySatRestClient.getInstance().getNumberAlerts(lastCheckedMillis,
                        getUserFromFile(),
                        getCustomerFromFile(),
                        vehicleList,
                        vehicleTypeList,
                        vehicleModelList,
                        companyTypeList,
                        alertTypeList,
                        new GetNumberAlertsListener() {

                    // The latch is released only by onParseJsonError, onSuccess, onFailure and
                    // onNetworkError. Any new final path must also call countDown, or
                    // onHandleIntent blocks for good.
                    @Override
                    public void onParseJsonError() {
                        Log.e("BySat", "Json Parser Error");
                        done.countDown();
                    }

                    @Override
                    public void before() {
                        Log.d("Bysat", "Checking new alerts.");
                    }

                    @Override
                    public void after() {
                        Log.d("Bysat", "Finished checking alerts.");
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        // Example: with 3 unread saved and result 2, the count becomes 5. apply
                        // writes asynchronously, so the next check reads the value from the
                        // in-memory preferences.
                        if(generateNotifications && result > 0) {
                            int count = prefs.getInt(UNREAD_COUNT, 0);
                            count += result;
                            editor.putInt(UNREAD_COUNT, count);
                            editor.putLong("lastDate", new Date().getTime());
                            editor.apply();
                            // Runs on the main thread and reads generateSound, which was loaded
                            // from this same intent's settings.
                            emmitNotification(result);
                        }
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                        done.countDown();
                    }

                    @Override
                    public void onNetworkError(Object... objects) {
                        done.countDown();
                    }
                });
            }
        });
        try {
            // Blocks the worker thread until the latch opens. On an interruption the error is only
            // logged, and the wake lock is still released below.
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // This releases the wake lock from BootBroadcastReceiver once the check is done. Intents
        // from PeriodicTaskReceiver carry no wake lock, so this call does nothing for them.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds the text from the plural resource, using the count both to choose the plural form and
     * as its format argument, so 1 and 3 give different strings. The new count is shown here, not
     * the saved unread total.
     */
    private void emmitNotification(int newAlertsCount) {
        Resources res = getResources();
        String message = res.getQuantityString(R.plurals.new_alerts, newAlertsCount, newAlertsCount);

        // SINGLE_TOP lets a copy of AlertsDetailActivity already on top receive the intent instead
        // of a new one starting. User, customer and client list are read again from the
        // preferences for the extras.
        Intent intent = new Intent(this, AlertsDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CLEAR_UNREAD_ALERTS, true);
        intent.putExtra(Constants.KEY_USER_PARCELABLE, getUserFromFile());
        intent.putExtra(Constants.KEY_USER_CUSTOMER_PARCELABLE, getCustomerFromFile());
        intent.putExtra(Constants.KEY_CLIENT_LIST, getCustomerList());

        PendingIntent pendingIntent = PendingIntent.getActivities(
                this,
                REQUEST_CODE,
                new Intent[]{intent},
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The id of the channel.
        String id = NOTIFICATION_CHANNEL_ID;
        // The user-visible name of the channel.
        CharSequence name = id + "_name";

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Creating a channel whose id already exists is allowed, so repeating this call for every
        // notification keeps one channel.
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);


        // Create a notification and set the notification channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher_white)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.vermillion))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText(message);


        if(generateSound)
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Posted under the fixed id 1, so each new notification replaces the one before it.
        Notification notification = notificationBuilder.build();

        // Send the notification to the notification manager.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Each missing key leaves that field null; the stored strings are passed to the setters
     * exactly as read.
     */
    private User getUserFromFile() {
        User user = new User();
        user.setUserEncrypted(
                SharedPreferencesUtil.read(this,
                        Constants.SHARED_PREF_FILE, Constants.KEY_USER_USERNAME, null));
        user.setPassEncrypted(
                SharedPreferencesUtil.read(this,
                        Constants.SHARED_PREF_FILE, Constants.KEY_USER_PASSWORD, null));
        user.setToken(
                SharedPreferencesUtil.read(this,
                        Constants.SHARED_PREF_FILE, Constants.KEY_USER_TOKEN, null));
        return user;
    }

    private Customer getCustomerFromFile() {
        String customerJson = SharedPreferencesUtil.read(this,
                Constants.SHARED_PREF_FILE, Constants.KEY_USER_CUSTOMER, null);
        Gson gson = new Gson();
        // Gson returns null when given a null string, so the customer is null if the key was never
        // saved.
        return gson.fromJson(customerJson, Customer.class);
    }

    private ArrayList<Customer> getCustomerList() {
        // The "[]" default means a missing key gives an empty list rather than null.
        String customerListJson = SharedPreferencesUtil.read(this, Constants.SHARED_PREF_FILE,
                Constants.KEY_CLIENT_LIST, "[]");
        Type customerListType = new TypeToken<ArrayList<Customer>>(){}.getType();
        return new Gson().fromJson(customerListJson, customerListType);
    }

}
