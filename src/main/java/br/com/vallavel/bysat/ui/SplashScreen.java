/*
 * Decides at launch where the app goes: with a stored signed-in user it fetches the customer list
 * and opens HomeActivity, otherwise it opens LoginActivity. The stored user from "bysat_prefs" is
 * sent to getUserClients through a lazily built listener. An "Authorization Required" failure
 * triggers authenticate with this activity as listener, whose onSuccess saves the user and starts
 * the fetch again. Any other failure reaches onFailure, which opens LoginActivity and finishes.
 * Network errors show a retry dialog, and dismissing it after a failed customer fetch closes the
 * app screen.
 */
package br.com.vallavel.bysat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.AuthenticationListener;
import br.com.vallavel.bysat.service.listener.GetCustomersListener;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.util.AnalyticsUtils;
import br.com.vallavel.bysat.util.SharedPreferencesUtil;
import br.com.vallavel.bysat.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends BaseActivity implements AuthenticationListener {

    /**
     * Built on the first startHomeActivity call and never cleared here, so it keeps the User
     * captured then; the network-retry path reuses it.
     */
    private GetCustomersListener callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The else branch passes null to onFailure, which works because this activity's onFailure
        // never reads its argument.
        if (isSignedIn()) {
            startHomeActivity(getUserFromFile());
        } else {
            // to open LoginActivity
            onFailure(null);
        }
    }

    @Override
    public void onParseJsonError() {
        showJsonErrorDialog();
    }

    private void startHomeActivity(final User user) {
        if (callback == null) {
            callback = new GetCustomersListener() {
                @Override
                public void onParseJsonError() {
                    showJsonErrorDialog();
                }

                @Override
                public void onSuccess(List<Customer> result) {
                    Intent i = new Intent(SplashScreen.this,
                            HomeActivity.class);
                    i.putExtra("user", user);
                    // CLEAR_TOP makes an existing HomeActivity in the task come forward with the
                    // activities above it cleared, instead of a second copy being stacked.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putParcelableArrayListExtra("client_list", (ArrayList<? extends Parcelable>) result);
                    saveCustomerListToDisk(result);
                    finish();
                    startActivity(i);
                    finish();
                }

                @Override
                public void onFailure(Throwable e) {
                    String errorMessage = e.getLocalizedMessage();
                    if (errorMessage != null) {
                        // Only the exact "Authorization Required" message leads to
                        // re-authentication here; other messages, including ones starting with
                        // "Token Inv", send the user to the login screen.
                        if (errorMessage.equals("Authorization Required")) {
                            BySatRestClient.getInstance().authenticate(user, SplashScreen.this);
                            return;
                        }
                    }
                    // any other failure: the login screen takes over
                    SplashScreen.this.onFailure(e);
                }

                @Override
                public void onNetworkError(final Object... parameters) {
                    MaterialDialog.Builder dialog = Utils.getNetworkErrorDialog(SplashScreen.this);
                    // Adds a dismiss button; choosing it closes the dialog and finishes the splash
                    // without opening any other screen.
                    dialog.negativeText(R.string.dialoag_dismiss);
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            User user = (User) parameters[0];
                            // The retry passes the same callback field, so no new listener is
                            // built.
                            BySatRestClient.getInstance().getUserClients(user, callback);
                        }
                    });
                    dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                }
            };
        }
        BySatRestClient.getInstance().getUserClients(user, callback);
    }

    private void saveCustomerListToDisk(List<Customer> result) {
        Gson gson = new Gson();
        SharedPreferencesUtil.write(this, "bysat_prefs",
                "client_list", gson.toJson(result));
    }

    private boolean isSignedIn() {
        return SharedPreferencesUtil.read(this, "bysat_prefs", "signed_in", false);
    }

    private User getUserFromFile() {
        User user = new User();
        user.setUserEncrypted(SharedPreferencesUtil.read(this, "bysat_prefs", "user", null));
        user.setPassEncrypted(SharedPreferencesUtil.read(this, "bysat_prefs", "pass", null));
        user.setToken(SharedPreferencesUtil.read(this, "bysat_prefs", "token", null));
        return user;
    }

    @Override
    public void onSuccess(User result) {
        // The new token is saved before the customers are requested again.
        saveUser(result);
        startHomeActivity(result);
    }

    @Override
    public void onFailure(Throwable e) {
        // Every failure, including the null passed from onCreate, ends at the login screen, and
        // finishing keeps the splash out of the back stack.
        startActivity(new Intent(SplashScreen.this, LoginActivity.class));
        finish();
    }

    @Override
    public void onNetworkError(final Object... parameters) {
        // parameters[0] is cast to the User given to authenticate and is retried with it;
        // dismissing here only closes the dialog and leaves the splash open.
        MaterialDialog.Builder dialog = Utils.getNetworkErrorDialog(SplashScreen.this);
        dialog.negativeText(R.string.dialoag_dismiss);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                User user = (User) parameters[0];
                BySatRestClient.getInstance().authenticate(user, SplashScreen.this);
            }
        });
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        dialog.build().show();
    }

    private void saveUser(User user) {
        SharedPreferencesUtil.write(this, "bysat_prefs", "user", user.getUser());
        SharedPreferencesUtil.write(this, "bysat_prefs", "pass", user.getPass());
        SharedPreferencesUtil.write(this, "bysat_prefs", "token", user.getToken());
        SharedPreferencesUtil.write(this, "bysat_prefs", "signed_in", true);
    }

    @Override
    public void registerAnalytics() {
        // Records a page view named "Splash".
        AnalyticsUtils.sendPageViewGA("Splash");
    }

}
