/*
 * Turns a Google Play services status code into a dialog that tells the user what is wrong and
 * offers a fitting action. setErroCode must be called before the view is created, because
 * onCreateView is where the dialog is chosen and shown. Three codes get a MaterialDialog whose
 * positive button opens the store page, opens the Play services app settings, or just closes. Any
 * other code goes to GoogleApiAvailability, which builds its own dialog. The button's behaviour
 * travels through the callback field, which must hold the right handler before the dialog is
 * built.
 */
package br.com.vallavel.bysat.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.vallavel.bysat.R;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ErrorServicesFragment extends Fragment {

  /**
   * Play services status code. It stays 0 if setErroCode was never called, and 0 falls to the
   * default branch of setupError.
   */
  private int erroCode;
  private MaterialDialog.SingleButtonCallback callback;

  public ErrorServicesFragment() {

    super();
  }

  public void setErroCode(int erroCode) {

    this.erroCode = erroCode;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    // Inflated through the activity's inflater with a null parent, so the root's layout params are
    // not resolved against the container.
    View rootView
        = this.getActivity()
             .getLayoutInflater()
             .inflate(R.layout.fragment_error_google_play_services, null);

    // Injeção dos campos
    ButterKnife.bind(this,rootView);

    // The dismiss-only callback is set first. Codes that do not replace it, such as
    // SERVICE_UPDATING, still get a working button.
    this.callback = this.getDefaultOnClickPositiveDialog();

    this.setupError();

    return rootView;
  }

  private MaterialDialog.SingleButtonCallback getDefaultOnClickPositiveDialog() {

    return new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

        dialog.dismiss();
      }
    };
  }

  private void setupError() {

    switch (erroCode) {

      // The callback is assigned before showErrorDialog because the builder reads the field when
      // it creates the dialog.
      case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        this.callback = getPositiveUpdate();
        this.showErrorDialog(R.string.error_play_services_update);
        break;

      case ConnectionResult.SERVICE_DISABLED:
        this.callback = getPositiveSettings();
        this.showErrorDialog(R.string.error_play_services_disabled);
        break;

      case ConnectionResult.SERVICE_UPDATING:
        this.showErrorDialog(R.string.error_play_service_updating);
        break;

      // The returned dialog may be null, so it is shown only when one was built; the request code
      // passed is 0.
      default:
        Dialog errorDialog
            = GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), erroCode, 0);
        if (errorDialog != null) {
          errorDialog.show();
        }
        break;
    }
  }

  private void showErrorDialog(int msg) {

    // Picks the button label from the message; for example, error_play_services_disabled gives
    // option_enable_services.
    int resText = getPositiveText(msg);

    new MaterialDialog.Builder(this.getActivity())
            .positiveText(resText)
            .onPositive(callback)
            .content(msg)
            .build()
            .show();

  }

  private void openGoogleServiceUpdate() {

    String packageName = "com.google.android.gms";

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=" + packageName));
    startActivity(intent);
  }

  private void openGoogleServiceSettings() {

    String packageName = "com.google.android.gms";

    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    settings.setData(Uri.parse("package:" + packageName));
    startActivity(settings);
  }

  public MaterialDialog.SingleButtonCallback getPositiveSettings () {

    return new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
        openGoogleServiceSettings();
      }
    };
  }

  public MaterialDialog.SingleButtonCallback getPositiveUpdate () {

    return new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

        dialog.dismiss();
        openGoogleServiceUpdate();
      }
    };
  }

  /**
   * Maps a message resource to a button label. Any message other than the disabled and updating
   * ones, including the update message, gets option_update_services.
   */
  int getPositiveText(int msg) {

    if (msg == R.string.error_play_services_disabled) {

      return R.string.option_enable_services;

    } else if (msg == R.string.error_play_service_updating) {

      return R.string.action_ok;

    } else { // É código == 2 (é necessário performar atualização)

      return R.string.option_update_services;

    }
  }
}
