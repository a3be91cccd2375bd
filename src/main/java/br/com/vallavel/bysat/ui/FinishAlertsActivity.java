/*
 * Lets the user finish (close) a list of alerts for a user and customer that arrive as intent
 * extras, with an option to notify e-mail recipients with a message. The submit click either sends
 * the request straight away or first validates the message and every dynamically added e-mail
 * field. Validated addresses are merged into an e-mail history kept as a JSON set in the
 * "settings" preferences, and that history feeds the autocomplete dropdown of each field. A shared
 * listener drives the progress dialog, error and retry dialogs, and on success returns to the home
 * screen.
 */
package br.com.vallavel.bysat.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.BySatRestClient;
import br.com.vallavel.bysat.service.listener.FinishAlertsListener;
import br.com.vallavel.bysat.service.model.Alert;
import br.com.vallavel.bysat.service.model.Customer;
import br.com.vallavel.bysat.service.model.FinishAlertResponseItem;
import br.com.vallavel.bysat.service.model.User;
import br.com.vallavel.bysat.ui.event.OnReceiveClose;
import br.com.vallavel.bysat.util.Utils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class FinishAlertsActivity extends BaseActivity {

    private Button submit;
    private LinearLayout messageContainer;
    private LinearLayout firstEmailField;

    /**
     * Every e-mail row currently on screen, first field included; getEmails reads only these rows,
     * so a removed row must also be dropped from this list.
     */
    private final List<LinearLayout> emailFields = new ArrayList<>();
    private MaterialEditText message;
    private View view;

    private MaterialDialog progress;

    User user;
    Customer customer;
    /**
     * Replaced in onCreate by the list unwrapped from the "alerts__extra" extra and sent unchanged
     * on every finish request.
     */
    List<Alert> alertsToFinish = new ArrayList<>();
    /**
     * Result of the last getEmails pass: the accepted addresses, or null when any field failed
     * validation.
     */
    private List<String> emails;
    /**
     * Set when the message field is marked invalid, so the text watcher resets the background only
     * on the first edit after an error.
     */
    private boolean messageError;
    private CheckBox notifyFinish;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // App Indexing API client.
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root view is inflated and stored before setContentView so itemsInitialize can look
        // up widgets through getView; ButterKnife binds the @OnClick handlers only after the
        // content is set.
        super.onCreate(savedInstanceState);

        setView(getLayoutInflater().inflate(R.layout.activity_finish_alert, null));
        setContentView(getView());
        ButterKnife.bind(this);

        itemsInitialize();
        setupToolbar();
        setupProgressDialog();
        setupMessageField();

        // The launching intent must carry the "user" and "customer" parcelables and the alert list
        // wrapped with Parceler under "alerts__extra".
        user = getIntent().getExtras().getParcelable("user");
        customer = getIntent().getExtras().getParcelable("customer");
        alertsToFinish = Parcels.unwrap(getIntent().getParcelableExtra("alerts__extra"));

        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        editor = prefs.edit();

        // INVISIBLE rather than GONE keeps the row aligned with added rows while making the first
        // field impossible to remove.
        firstEmailField.findViewById(R.id.remove_email).setVisibility(View.INVISIBLE);
        firstEmailField.findViewById(R.id.email).setBackgroundResource(R.drawable.bg_edittext);

        // Loads the saved history; when the key is absent the "[]" default yields an empty set,
        // giving an empty dropdown.
        Set<String> lastList = getSavedEmails();
        if (lastList != null) {
            //	Colocando os emails na lista
            ((AutoCompleteTextView) firstEmailField.findViewById(R.id.email))
                    .setAdapter(new ArrayAdapter<>
                            (this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(lastList)));

        }
        // Inserindo esse campo na lista de emails
        emailFields.add(firstEmailField);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Needs setView to have run, because every lookup goes through the stored root view.
     */
    public void itemsInitialize() {
        notifyFinish = (CheckBox) getView().findViewById(R.id.notify_finish_alert);
        messageContainer = (LinearLayout) getView().findViewById(R.id.message_container);
        firstEmailField = (LinearLayout) getView().findViewById(R.id.firstEmailField);
        message = (MaterialEditText) getView().findViewById(R.id.finish_alert_message);
        submit = (Button) getView().findViewById(R.id.btn_save);
        //Set Events
        submit.setOnClickListener(finishAlerts());
    }

    private void setupMessageField() {
        message.setBackgroundResource(R.drawable.bg_edittext);
        message.addTextChangedListener(getMessageTextWatcher());
    }

    private boolean verifyEmails() {
        for (LinearLayout layout : emailFields) {

        }
        return true;
    }

    /**
     * Runs getEmails first, so e-mail errors are shown and the emails field updated even when the
     * message is empty; the returned flag reflects only the message, and callers check emails for
     * null separately.
     */
    private boolean validFields() {
        emails = getEmails();
        boolean valid = true;

        if (TextUtils.isEmpty(message.getText().toString().trim()) || message.getText() == null) {
            messageError = true;
            message.setError(getString(R.string.message_empty));
            message.setBackgroundResource(R.drawable.bg_edittext_error);
            valid = false;
        }

        return valid;
    }

    public View.OnClickListener finishAlerts() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification requires both a non-blank message and a non-null emails list;
                // otherwise nothing is sent and the field errors stay visible.
                if (notifyFinish.isChecked()) {
                    if (validFields()) {
                        if (emails != null)
                            finishWithNotification();
                    }
                } else {
                    finishWithoutNotification();
                }
            }
        };
    }

    private void finishWithNotification() {
        // This local copy shadows the message field; the request gets the raw text, not the
        // trimmed text that validation checked.
        String message = this.message.getText().toString();
        BySatRestClient
                .getInstance()
                .finishAlerts(user,
                        customer,
                        alertsToFinish,
                        true, emails, message
                        , getFinishAlertsListener());
    }

    private void finishWithoutNotification() {
        // Without notification the flag is false and both the e-mail list and the message are sent
        // as null.
        BySatRestClient
                .getInstance()
                .finishAlerts(
                        user,
                        customer,
                        alertsToFinish,
                        false,
                        null,
                        null,
                        getFinishAlertsListener());
    }

    /**
     * A fresh listener is built for each request, including the retry from the network error
     * dialog.
     */
    private FinishAlertsListener getFinishAlertsListener() {
        return new FinishAlertsListener() {
            @Override
            public void onParseJsonError() {
                showJsonErrorDialog();
            }

            @Override
            public void before() {
                // Disabling submit while the request runs keeps the same alerts from being sent
                // twice by repeated taps.
                submit.setEnabled(false);
                progress.show();
            }

            @Override
            public void after() {
                progress.dismiss();
                submit.setEnabled(true);
            }

            @Override
            public void onSuccess(List<FinishAlertResponseItem> result) {
                String title = getString(R.string.alert_finish_status);
                // The count is passed both as the plural quantity and as the format argument, so 3
                // finished items select the plural form with 3 in the text.
                String description = getResources().getQuantityString(R.plurals.items_finished, result.size(), result.size());
                Utils.getStyledDialog(FinishAlertsActivity.this, title, description)
                        .positiveText(R.string.action_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // The close event is posted sticky so a subscriber registered
                                // later still receives it.
                                EventBus.getDefault().postSticky(new OnReceiveClose());
                                Intent in = new Intent(FinishAlertsActivity.this, HomeActivity.class);
                                // Estes dois comandos removem as activities empilhadas acima da Home
                                // e reaproveitam a instancia existente dela.
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // With CLEAR_TOP plus SINGLE_TOP an existing HomeActivity is
                                // brought forward and gets the user and customer through
                                // onNewIntent, instead of a second instance being created.
                                in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                in.putExtra("user", user);
                                in.putExtra("customer", customer);
                                startActivity(in);
                                finish();
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
            }

            @Override
            public void onFailure(Throwable throwable) {
                progress.dismiss();
                Utils.getStyledDialog(FinishAlertsActivity.this
                        , getString(R.string.dialog_error_title), getString(R.string.error_unexpected))
                        .build()
                        .show();
            }

            @Override
            public void onNetworkError(final Object... parameters) {
                progress.dismiss();
                MaterialDialog.Builder builder = Utils.getNetworkErrorDialog(FinishAlertsActivity.this);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progress.show();
                        // Casts assume the client passes back the original arguments in call
                        // order: user, customer, alerts, notify flag, e-mail list, message; any
                        // other order fails here with a ClassCastException.
                        User user = (User) parameters[0];
                        Customer customer = (Customer) parameters[1];
                        List alertList = (List<Alert>) parameters[2];
                        boolean emailCheck = (boolean) parameters[3];
                        List emails = (List) parameters[4];
                        String message = (String) parameters[5];

                        BySatRestClient.getInstance().finishAlerts
                                (user, customer, alertList, emailCheck, emails
                                        , message, getFinishAlertsListener());
                    }
                });
                // Cancelling only closes the dialog; the form stays filled and the user can submit
                // again.
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        };
    }

    private List<String> getEmails() {
        List<String> emails = new ArrayList<>();
        boolean valid = true;
        // The loop never stops early, so every invalid field gets its own error before the result
        // is decided.
        for (final LinearLayout emailField : emailFields) {
            final MaterialAutoCompleteTextView email = (MaterialAutoCompleteTextView) emailField.findViewById(R.id.email);
            // The watcher restores the normal background as soon as the user edits a field that
            // was marked in error.
            email.addTextChangedListener(getEmailTextWatcher(email));

            // Blankness is tested on the trimmed text, but the untrimmed text is what gets
            // validated and stored.
            if (email.getText() == null || TextUtils.isEmpty(email.getText().toString().trim())) {
                email.setBackgroundResource(R.drawable.bg_edittext_error);
                email.setError(getString(R.string.empty_field));
                valid = false;
            } else if (!Utils.isEmailValid(email.getText().toString())) {
                valid = false;
                email.setError(getString(R.string.invalid_email));
                email.setBackgroundResource(R.drawable.bg_edittext_error);
            } else if (emails.contains(email.getText().toString())) {
                email.setError(getString(R.string.email_duplicated));
                email.setBackgroundResource(R.drawable.bg_edittext_error);
                valid = false;
            } else {
                emails.add(email.getText().toString());
            }
        }

        // One bad field discards the whole list, so nothing is persisted and the caller sends no
        // request.
        if (!valid) emails = null;
        if (emails != null) persistEmails(emails);
        return emails;
    }

    /**
     * The e-mail rows are added inside messageContainer, so hiding it also hides every address
     * field.
     */
    @OnClick(R.id.notify_finish_alert)
    public void onNotifyFinishCheck() {
        Utils.hideKeyboard(this);
        if (notifyFinish.isChecked()) {
            messageContainer.setVisibility(View.VISIBLE);
        } else {
            messageContainer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.add_email)
    public void addEmail() {
        // Inflating with messageContainer as parent but attachToRoot false gives the row correct
        // layout params without attaching it before it is configured.
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout emailField = (LinearLayout) inflater
                .inflate(R.layout.email_item_layout, messageContainer, false);
        final TextView removeEmail = (TextView) emailField.findViewById(R.id.remove_email);
        MaterialAutoCompleteTextView email = (MaterialAutoCompleteTextView) emailField.findViewById(R.id.email);
        email.setBackgroundResource(R.drawable.bg_edittext);
        removeEmail.setVisibility(View.VISIBLE);

        Set<String> lastList = getSavedEmails();
        if (lastList != null) {
            //	Colocando os emails na lista
            email.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line
                    , new ArrayList<>(lastList)));
        }

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 11 pixel gap between rows varies with screen density.
        params.setMargins(0, 11, 0, 0);
        messageContainer.addView(emailField, params);

        removeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the remove button is a direct child of the row layout, so its parent is
                // the row stored in emailFields.
                LinearLayout parent = (LinearLayout) v.getParent();
                // Removing the row from the list as well as the view keeps getEmails from
                // validating a field that is no longer visible.
                emailFields.remove(parent);
                messageContainer.removeView(parent);
                messageContainer.requestLayout();
            }
        });
        emailFields.add(emailField);

    }

    private void persistEmails(List<String> emails) {
        // New addresses are merged into the saved set, so the history only grows and repeated
        // addresses are kept once.
        Set<String> lastEmailList = getSavedEmails();
        if (lastEmailList != null)
            lastEmailList.addAll(emails);

        Gson gson = new Gson();
        String json = gson.toJson(lastEmailList);
        editor.putString("email_list", json);
        // commit writes synchronously, so the history is on disk before the request starts.
        editor.commit();
    }

    private Set<String> getSavedEmails() {
        String data = prefs.getString("email_list", "[]");
        // The anonymous TypeToken subclass keeps the generic Set<String> type, which Gson needs to
        // deserialize the JSON array into strings.
        Type type = new TypeToken<Set<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    /**
     * * ****************
     * Cria o Progress Dialog.
     * * ****************
     */
    private void setupProgressDialog() {
        // The guard keeps a single dialog instance, since before, after and the error callbacks
        // all show or dismiss this same one.
        if (progress == null) {
            progress = new MaterialDialog.Builder(this)
                    .title(R.string.op_loading)
                    .titleColorRes(R.color.dialog_content)
                    .content(R.string.finishing_alerts)
                    .backgroundColorRes(android.R.color.white)
                    .contentColorRes(R.color.dialog_content)
                    .progress(true, 0)
                    .build();
        }
    }

    @Override
    public void registerAnalytics() {

    }

    /**
     * Action reported to the App Indexing API for this screen.
     */
    public Action getIndexApiAction() {
        return Actions.newView("FinishAlerts Page", "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    public void onStart() {
        // The app indexing client connect and the Firebase view action start here are matched by
        // end and disconnect in onStop, in reverse order.
        super.onStart();

        client.connect();
        FirebaseUserActions.getInstance(this).start(getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        FirebaseUserActions.getInstance(this).end(getIndexApiAction());
        client.disconnect();
    }


    public TextWatcher getMessageTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The check makes typing after an error reset the background once, instead of on
                // every keystroke.
                if (messageError) {
                    message.setBackgroundResource(R.drawable.bg_edittext);
                    messageError = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    private TextWatcher getEmailTextWatcher(final MaterialAutoCompleteTextView email) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reset on every change, whether or not the field was in error, since this watcher
                // keeps no error flag.
                email.setBackgroundResource(R.drawable.bg_edittext);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Returns the root inflated in onCreate, or null before setView has run.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
