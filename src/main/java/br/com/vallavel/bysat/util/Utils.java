/*
 * Static helpers shared by the screens: MaterialDialog builders that callers finish with their
 * callbacks and then show, plus keyboard hiding, connectivity and e-mail checks, and title casing.
 * Every dialog builder here except getProgressBar starts from getStyledDialog, so those dialogs
 * share its white background, centred content and colours. isNetworkConnected needs
 * BySatApp.onCreate to have run, because it reaches the system through BySatApp.getInstance().
 */
package br.com.vallavel.bysat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.vallavel.bysat.BySatApp;
import br.com.vallavel.bysat.R;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

public class Utils {

    /**
     * Dialog styled like the app's others: white, centred, with a title and a message.
     */
    public static MaterialDialog.Builder getStyledDialog(Context context, String title, String content) {
        // Returns the builder without building it, so callers can add button texts and callbacks
        // before build().
        return new MaterialDialog.Builder(context)
                .title(title)
                .titleColorRes(R.color.dialog_content)
                .content(content)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .positiveColorRes(R.color.dialog_accept)
                .negativeColorRes(R.color.dialog_accept);
    }

    /**
     * Offers to try again (positive) or give up (negative); the callers set both callbacks.
     */
    public static MaterialDialog.Builder getNetworkErrorDialog(Context context) {
        return getStyledDialog(context, context.getString(R.string.error_network_title),
                context.getString(R.string.error_network))
                .positiveText(R.string.try_again)
                .negativeText(R.string.cancelar);
    }

    public static MaterialDialog.Builder getProgressBar(Context context) {
        // Builds an indeterminate spinner (progress true, max 0) that has only a title.
        // StandInServer.loading recognises it by the op_loading title, so changing the title
        // breaks that check.
        return new MaterialDialog.Builder(context)
                .title(R.string.op_loading)
                .titleColorRes(R.color.dialog_content)
                .backgroundColor(Color.WHITE)
                .contentColorRes(R.color.dialog_content)
                .progress(true, 0);
    }

    public static MaterialDialog.Builder getAlertaErrorDialog(Context context, String message) {
        // A single dismiss button under the caller's message.
        return getStyledDialog(context, context.getString(R.string.dialog_error_title), message)
                .positiveText(R.string.dialoag_dismiss);
    }

    /**
     * Offers the location settings (positive); the callers set both callbacks.
     */
    public static MaterialDialog.Builder getGPSDisabledErrorDialog(Context context) {
        return getStyledDialog(context, context.getString(R.string.dialog_error_title),
                context.getString(R.string.error_gps_disabled))
                .positiveText(R.string.open_settings)
                .negativeText(R.string.cancelar);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden when nothing has focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected() {
        // Reaches ConnectivityManager through the application object, so callers need no Context.
        // Before BySatApp.onCreate, getInstance returns null and this line throws
        // NullPointerException.
        ConnectivityManager cm = (ConnectivityManager) BySatApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null info means no active network. A network that is present but still connecting counts
        // as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * "CAMINHÃO PIPA" becomes "Caminhão Pipa". Null stays null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean startOfWord = true;
        // Lowercases the whole text in the device locale, then upper-cases the first character and
        // each character that follows whitespace. For example, "JOÃO  DA-SILVA" becomes "João
        // Da-silva", because a hyphen does not start a word.
        for (char c : text.toLowerCase(Locale.getDefault()).toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : c);
            // Each whitespace character, including tabs and every space in a run, makes the next
            // character start a word.
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
