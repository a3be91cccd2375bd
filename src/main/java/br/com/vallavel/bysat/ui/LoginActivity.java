/*
 * Shows the login form and, once the credentials are accepted, fetches the user's customer list
 * before opening HomeActivity with both. A submit click validates the fields, disables the button,
 * shows the progress dialog and calls authenticate with this activity as the listener. onSuccess
 * stores the credentials and token in the "bysat_prefs" preferences, then calls startHomeActivity,
 * which requests getUserClients through a lazily built GetCustomersListener. If the preferences
 * already mark a user as signed in, onCreate skips the form and goes straight to the customer
 * fetch with the stored user. Failures dismiss the progress dialog and re-enable the button, and
 * network errors offer a retry of the same request.
 */
package br.com.vallavel.bysat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity
        implements AuthenticationListener {

    /**
     * REST singleton fetched in onCreate and used by the submit click; the other request paths
     * call getInstance directly.
     */
    BySatRestClient client;

    /**
     * Customer-list listener created on first use by startHomeActivity and reused for later calls
     * and retries; it captures the User passed when it was first built.
     */
    private GetCustomersListener callback;

    private EditText login;
    private EditText password;
    private Button submitButton;
    /**
     * Single indeterminate dialog from setUpProgressDialog, shown before a request starts and
     * dismissed by the callbacks that end it.
     */
    private MaterialDialog progress;
    private View view;
    private TextView textNotClient;

    @Override
    public void onParseJsonError() {
        showJsonErrorDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is kept through setView so the findViewById lookups below can go through
        // getView().
        setView(getLayoutInflater().inflate(R.layout.activity_login, null));
        setContentView(getView());
        // The dialog has to exist before the signed-in branch below calls progress.show().
        setUpProgressDialog();
        client = BySatRestClient.getInstance();
        login = (EditText) getView().findViewById(R.id.login);
        password = (EditText) getView().findViewById(R.id.password);
        submitButton = (Button) getView().findViewById(R.id.submit);
        textNotClient = (TextView) getView().findViewById(R.id.not_a_client);
        // Both fields strip spaces as they are typed, so the credentials sent never contain a
        // space character.
        login.addTextChangedListener(preventSpacesTextWatcher(login));
        password.addTextChangedListener(preventSpacesTextWatcher(password));
        submitButton.setOnClickListener(clickLogin());
        textNotClient.setOnClickListener(onNotAClientClick());
        // signed_in is only written by saveUser after a successful authenticate; the button is
        // disabled so the form can't start a second request while the stored user's customers
        // load.
        if (isSignedIn()) {
            setButtonClickable(false);
            progress.show();
            startHomeActivity(getUserFromFile());
        }
    }
   @Override
    public void onSuccess(User result) {
        // The user and its token are persisted before the customer fetch, so the next launch takes
        // the signed-in path.
        progress.dismiss();
        saveUser(result);
        // the cached callback holds the user it was made for, who may not be this one
        callback = null;
        startHomeActivity(result);
    }

    @Override
    public void onFailure(Throwable e) {
        progress.dismiss();
        // LoginFailed means the credentials were rejected and gets a fixed retry message; other
        // errors show their own message, or a generic one when that message is null.
        if (e instanceof BySatRestClient.LoginFailed) {
            Toast.makeText(this, R.string.login_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, e.getMessage() != null ? e.getMessage() : getString(R.string.error_unexpected), Toast.LENGTH_LONG).show();
        }
        // This undoes the disabling done by the submit click, so the user can submit again.
        setButtonClickable(true);
    }

    @Override
    public void onNetworkError(final Object... parameters) {
        progress.dismiss();
        // parameters[0] is cast to the User given to authenticate; the positive button shows the
        // progress again and repeats authentication with it, and the negative one only re-enables
        // the form.
        MaterialDialog.Builder dialog = Utils.getNetworkErrorDialog(this);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                progress.show();
                User user = (User) parameters[0];
                BySatRestClient.getInstance().authenticate(user, LoginActivity.this);
            }
        });
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                setButtonClickable(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On success HomeActivity receives the user under "user" and the list under "client_list", and
     * the list is also cached as JSON; this runs for both the stored user from onCreate and a
     * fresh login from onSuccess.
     */
    private void startHomeActivity(final User user) {
        // Because the listener is built only when null, it keeps the user from its first creation;
        // onSuccess clears the field first so a fresh login gets a listener holding the new user.
        if (callback == null) {
            callback = new GetCustomersListener() {
                @Override
                public void onParseJsonError() {
                    progress.dismiss();
                    setButtonClickable(true);
                    showJsonErrorDialog();
                }

                @Override
                public void onSuccess(List<Customer> result) {
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    i.putExtra("user", user);
                    // The cast needs the result to be an ArrayList whose Customer elements
                    // implement Parcelable, otherwise it throws ClassCastException.
                    i.putParcelableArrayListExtra("client_list", (ArrayList<? extends Parcelable>) result);
                    saveCustomerListToDisk(result);
                    progress.dismiss();
                    startActivity(i);
                    // Finishing removes the login screen from the back stack, so Back from
                    // HomeActivity does not return here.
                    finish();
                }

                @Override
                public void onFailure(Throwable e) {
                    String errorMessage = e.getLocalizedMessage();
                    if (errorMessage != null) {
                        // A message starting with "Token Inv" or equal to "Authorization Required"
                        // triggers re-authentication with the same user; for example, with an
                        // expired stored token the chain is authenticate, then onSuccess saving
                        // the new token, then a new listener and another getUserClients.
                        if (errorMessage.startsWith("Token Inv") || errorMessage.equals("Authorization Required")) {
                            BySatRestClient.getInstance().authenticate(user, LoginActivity.this);
                            return;
                        }
                    }
                    // Any other failure, or one with no message, goes to the activity's handler
                    // for the toast and button reset.
                    LoginActivity.this.onFailure(e);
                }

                @Override
                public void onNetworkError(final Object... parameters) {
                    progress.dismiss();
                    MaterialDialog.Builder dialog = Utils.getNetworkErrorDialog(LoginActivity.this);
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            progress.show();
                            User user = (User) parameters[0];
                            // The retry passes the same callback field, so no new listener is
                            // built.
                            BySatRestClient.getInstance().getUserClients(user, callback);
                        }
                    });
                    dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            setButtonClickable(true);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            };
        }
        BySatRestClient.getInstance().getUserClients(user, callback);
    }

    private View.OnClickListener clickLogin() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!validateUserInput()) return;
                // block multiple clicks
                LoginActivity.this.setButtonClickable(false);
                // The dialog is made non-cancelable so it can't be dismissed while the request
                // runs with the button disabled.
                LoginActivity.this.progress.setCancelable(false);
                LoginActivity.this.progress.show();
                User user = new User();
                user.setUser(LoginActivity.this.login.getText().toString());
                user.setPass(LoginActivity.this.password.getText().toString());
                // The result comes back through this activity's onSuccess, onFailure or
                // onNetworkError.
                LoginActivity.this.client.authenticate(user, LoginActivity.this);
            }
        };
    }

    private void setButtonClickable(boolean clickable) {
        // Enabled and clickable are switched together.
        submitButton.setEnabled(clickable);
        submitButton.setClickable(clickable);
    }

    private boolean validateUserInput() {
        boolean isValid = true;
        // Both checks always run, so two empty fields both get an error marker at once.
        if (validateFieldEmpty(login)) {
            isValid = false;
            login.setError(getString(R.string.empty_field));
        }
        if (validateFieldEmpty(password)) {
            isValid = false;
            password.setError(getString(R.string.empty_field));
        }
        return isValid;
    }

    private boolean validateFieldEmpty(EditText editText) {
        // Trimming makes whitespace-only input count as empty; for example "   " becomes "" and is
        // rejected.
        String text = editText.getText().toString().trim();
        return text.equalsIgnoreCase("");
    }

    private boolean isSignedIn() {
        // Returns false when the key has never been written.
        return SharedPreferencesUtil.read(this, "bysat_prefs", "signed_in", false);
    }

    /**
     * These keys are the ones getUserFromFile and isSignedIn read back, and SplashScreen uses the
     * same keys.
     */
    private void saveUser(User user) {
        SharedPreferencesUtil.write(this, "bysat_prefs", "user", user.getUser());
        SharedPreferencesUtil.write(this, "bysat_prefs", "pass", user.getPass());
        SharedPreferencesUtil.write(this, "bysat_prefs", "token", user.getToken());
        SharedPreferencesUtil.write(this, "bysat_prefs", "signed_in", true);
    }

    /**
     * User and pass go through the Encrypted setters while the token is set as stored; any key
     * that is absent gives null.
     */
    private User getUserFromFile() {
        User user = new User();
        user.setUserEncrypted(SharedPreferencesUtil.read(this, "bysat_prefs", "user", null));
        user.setPassEncrypted(SharedPreferencesUtil.read(this, "bysat_prefs", "pass", null));
        user.setToken(SharedPreferencesUtil.read(this, "bysat_prefs", "token", null));
        return user;
    }

    private void setUpProgressDialog() {
        // The dialog is built only once per activity instance.
        if (progress == null) {
            progress = new MaterialDialog.Builder(this)
                    .title(R.string.op_connecting)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.op_login)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .progress(true, 0)
                    .build();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private View.OnClickListener onNotAClientClick() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                onNotAClientClickOld();
            }
        };
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call, so no call
     * permission is needed.
     */
    public void onNotAClientClickOld() {
        new MaterialDialog.Builder(this)
                .buttonsGravity(GravityEnum.CENTER)
                .content(getString(R.string.not_a_client_text))
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .positiveText(R.string.call_now)
                .positiveColorRes(R.color.dialog_accept)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Uri.parse takes the resource as it is, so it has to hold a full URI,
                        // such as a tel: one, for the dialer to accept it.
                        Uri uri = Uri.parse(getString(R.string.bysat_phone));
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                })
                .negativeText(R.string.call_later)
                .negativeColorRes(R.color.dialog_accept)
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private TextWatcher preventSpacesTextWatcher(final EditText ed) {

        return new TextWatcher() {


            public void afterTextChanged(Editable s) {
                // Only the plain space character is removed; tabs and other whitespace are kept.
                String withoutSpaces = s.toString().replaceAll(" ", "");
                // setText fires afterTextChanged again, and this check ends that loop because the
                // second pass finds no spaces; typing "ab c" becomes "abc" with the cursor at 3.
                if (!s.toString().equals(withoutSpaces)) {
                    ed.setText(withoutSpaces);
                    // setText resets the cursor, so it is moved back to the end.
                    ed.setSelection(withoutSpaces.length());
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    private void saveCustomerListToDisk(List<Customer> result) {
        Gson gson = new Gson();
        // The list is written under "client_list", the same key that SplashScreen writes.
        SharedPreferencesUtil.write(this, "bysat_prefs",
                "client_list", gson.toJson(result));
    }

    private void setData() {
        login.setText("sampleuser");
        password.setText("sampleuser");
    }

    @Override
    public void registerAnalytics() {
        // Records a page view named "Login".
        AnalyticsUtils.sendPageViewGA("Login");
    }

    /**
     * Returns the root inflated in onCreate, or null before onCreate has run.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
