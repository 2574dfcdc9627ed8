/*
 * Shows the signed-in user's email, name and city from AppPreferences and lets the user edit
 * email, name, password or city. Each edit dialog's result calls updateProfileWebService, which
 * records the kind of edit in updateUserMode and sends the matching WebModule request with
 * onResultListener. The success handler uses updateUserMode to store the pending value held in
 * finalEmail, finalName or finalPassword, closes that dialog and refreshes the labels. The failure
 * and error handlers only clear the loading state of the dialogs. City changes go through
 * DialogSelectCity instead and refresh only the city label.
 */
package com.syretor.address.fragment.user;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogEditEmail;
import com.syretor.address.dialog.DialogEditName;
import com.syretor.address.dialog.DialogEditPassword;
import com.syretor.address.dialog.DialogSelectCity;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import org.json.JSONObject;

public class FragmentProfileSetting extends FragmentBase {

    UI ui;
    /**
     * Each dialog field holds the last dialog of its kind that was opened. Opening a new one
     * replaces it, and the response handlers act on whichever instance is held when the response
     * arrives.
     */
    DialogEditEmail dialogEditEmail;
    DialogEditName dialogEditName;
    DialogEditPassword dialogEditPassword;
    /**
     * These pending values are written to preferences only in the success handler, so a failed
     * request leaves the stored profile unchanged.
     */
    private String finalEmail;
    private String finalName;
    private String finalPassword;
    /**
     * Set by updateProfileWebService before the request is sent. The success handler reads it to
     * pick which preference and dialog to update, so it always reflects the most recent request.
     */
    private Enums.UpdateUserMode updateUserMode;
    /**
     * Read from preferences when the fragment is constructed, with 0 when no city id is stored. It
     * is read again each time the city dialog opens.
     */
    private int cityIdPrev = AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID,0);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_profile_setting);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // init reads ui, so it relies on setUi having built it. setProfileData runs last to fill
        // the labels.
        super.init();
        setToolbar(ui.toolbar,getString(R.string.toolbar_title_fragment_profile_setting), Enums.ToolbarMode.BACK);
        setOnClicks();
        setProfileData();
    }

    /**
     * An empty string is shown for any preference not yet stored.
     */
    private void setProfileData() {
        ui.txtEmail.setText(AppPreferences.get(Enums.PreferencesKey.EMAIL,""));
        ui.txtName.setText(AppPreferences.get(Enums.PreferencesKey.NAME,""));
        ui.txtCity.setText(AppPreferences.get(Enums.PreferencesKey.USER_CITY_TITLE,""));
    }

    /**
     * Only the arguments for the given mode are used: email for EMAIL_CHANGED, name for
     * NAME_CHANGED, and both passwords for PASSWORD_CHANGED. Callers pass null for the rest.
     * Device id and mobile number come from preferences and are empty if absent.
     */
    private void updateProfileWebService(Enums.UpdateUserMode updateUserMode, String email, String oldPassword, String newPassword, String name) {
        Log.d("LOG", "AAA");
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobileNumber = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        this.updateUserMode = updateUserMode;
        if (updateUserMode == Enums.UpdateUserMode.EMAIL_CHANGED) {
            WebModule.updateProfileEmail(deviceId, mobileNumber, email, onResultListener);
        }
        if (updateUserMode == Enums.UpdateUserMode.NAME_CHANGED) {
            WebModule.updateProfileName(deviceId, mobileNumber, name, onResultListener);
        }
        if (updateUserMode == Enums.UpdateUserMode.PASSWORD_CHANGED) {
            WebModule.updateProfilePassword(deviceId, mobileNumber, oldPassword, newPassword, onResultListener);
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        // The snack appears only when the url is Url.UPDATE_PROFILE, while the mode branches below
        // run for any successful response.
        if (url.equals(Url.UPDATE_PROFILE)) {
            showSnack(G.resources.getString(R.string.success_update_profile));
        }
        // For example, after a name edit updateUserMode is NAME_CHANGED. finalName is saved under
        // NAME and dialogEditName is closed, and the other two branches are skipped.
        if (updateUserMode == Enums.UpdateUserMode.EMAIL_CHANGED) {
            AppPreferences.set(Enums.PreferencesKey.EMAIL, finalEmail);
            dialogEditEmail.setLoading(false);
            dialogEditEmail.dismiss();
        }
        if (updateUserMode == Enums.UpdateUserMode.NAME_CHANGED) {
            AppPreferences.set(Enums.PreferencesKey.NAME, finalName);
            dialogEditName.setLoading(false);
            dialogEditName.dismiss();
        }
        if (updateUserMode == Enums.UpdateUserMode.PASSWORD_CHANGED) {
            AppPreferences.set(Enums.PreferencesKey.PASSWORD, finalPassword);
            dialogEditPassword.setLoading(false);
            dialogEditPassword.dismiss();
        }
        // The labels are re-read from preferences rather than from the final fields, so they show
        // exactly what is now stored.
        ui.txtName.setText(AppPreferences.get(Enums.PreferencesKey.NAME, ""));
        ui.txtEmail.setText(AppPreferences.get(Enums.PreferencesKey.EMAIL, ""));
        ui.txtCity.setText(AppPreferences.get(Enums.PreferencesKey.USER_CITY_TITLE, ""));
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);
        // The null checks cover dialogs never opened in this fragment instance. Every dialog
        // opened so far has its loading cleared and is not dismissed, so the user can submit
        // again.
        if (dialogEditEmail != null) {
            dialogEditEmail.setLoading(false);
        }
        if (dialogEditName != null) {
            dialogEditName.setLoading(false);
        }
        if (dialogEditPassword != null) {
            dialogEditPassword.setLoading(false);
            Log.d("LOG", "PASSWORD");
        }
    }

    @Override
    protected void onServiceError(String message, String url) {
        super.onServiceError(message, url);
        // Same reset as the failure handler, applied on the service-error path reported by
        // FragmentBase.
        if (dialogEditEmail != null) {
            dialogEditEmail.setLoading(false);
        }
        if (dialogEditName != null) {
            dialogEditName.setLoading(false);
        }
        if (dialogEditPassword != null) {
            dialogEditPassword.setLoading(false);
        }
    }

    private void setOnClicks() {
        // Each row opens its dialog with null arguments, so nothing is prefilled.
        ui.rippleEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogEmail(null);
            }
        });
        ui.rippleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogName(null);
            }
        });

        ui.ripplePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPassword(null, null);
            }
        });

        ui.rippleCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogCity();
            }
        });
    }

    /**
     * A non-null email prefills the dialog. The click handler always passes null.
     */
    private void openDialogEmail(String email) {
        dialogEditEmail = new DialogEditEmail();
        if (email != null) {
            dialogEditEmail.setEmail(email);
        }
        dialogEditEmail.setOnResultListener(new DialogEditEmail.OnResultListener() {
            @Override
            public void onResult(String email) {
                // Unchanged input skips the request and just closes the dialog. The comparison is
                // case-sensitive equals, so stored "abc" with typed "abc" gives no request, while
                // typed "Abc" sends one.
                if (isDataChanged(email, AppPreferences.get(Enums.PreferencesKey.EMAIL, ""))) {
                    updateProfileWebService(Enums.UpdateUserMode.EMAIL_CHANGED, email, null, null, null);
                    dialogEditEmail.setLoading(true);
                    // Kept until the success handler saves it under EMAIL.
                    finalEmail = email;
                } else {
                    dialogEditEmail.setLoading(false);
                    dialogEditEmail.dismiss();
                }
            }
        });
        dialogEditEmail.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogEditEmail");
    }

    private void openDialogName(String name) {
        dialogEditName = new DialogEditName();
        if (name != null) {
            dialogEditName.setName(name);
        }
        dialogEditName.setOnResultListener(new DialogEditName.OnResultListener() {
            @Override
            public void onResult(String name) {
                // Same change check as for email, compared against the stored NAME.
                if (isDataChanged(name, AppPreferences.get(Enums.PreferencesKey.NAME, ""))) {
                    updateProfileWebService(Enums.UpdateUserMode.NAME_CHANGED, null, null, null, name);
                    dialogEditName.setLoading(true);
                    finalName = name;
                } else {
                    dialogEditName.setLoading(false);
                    dialogEditName.dismiss();
                }
            }
        });
        dialogEditName.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogEditName");
    }

    private void openDialogPassword(String oldPassword, String newPassword) {
        dialogEditPassword = new DialogEditPassword();
        // The dialog is prefilled only when both passwords are given.
        if (oldPassword != null && newPassword != null) {
            dialogEditPassword.setData(oldPassword, newPassword);
        }
        dialogEditPassword.setOnResultListener(new DialogEditPassword.OnResultListener() {
            @Override
            public void onResult(String oldPassword, String newPassword) {
                Log.d("LOG", "AAA");
                // There is no change check here, so every submitted pair sends a request.
                // finalPassword is saved under PASSWORD only on success.
                updateProfileWebService(Enums.UpdateUserMode.PASSWORD_CHANGED, null, oldPassword, newPassword, null);
                dialogEditPassword.setLoading(true);
                finalPassword = newPassword;
            }
        });
        dialogEditPassword.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogEditPassword");
    }

    private void openDialogCity() {
        // Read again so the dialog receives the current city id under "city_id", not the value
        // from fragment construction.
        cityIdPrev = AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID,0);
        DialogSelectCity dialog = new DialogSelectCity();
        dialog.setChangeProfileCity(true);
        Bundle bundle = new Bundle();
        bundle.putInt("city_id", cityIdPrev);
        dialog.setArguments(bundle);
        dialog.setTitle(G.resources.getString(R.string.dialog_city_title));
        dialog.setOnButtonSubmitted(new DialogSelectCity.OnButtonSubmitted() {
            @Override
            public void onResult(int id) {
                // The submitted id is not used. The label is refreshed from whatever city title is
                // stored in preferences at submit time.
                ui.txtCity.setText(AppPreferences.get(Enums.PreferencesKey.USER_CITY_TITLE,""));
            }
        });
        // Opened through ActivityMain.openFragment rather than show, unlike the edit dialogs.
        ActivityMain.openFragment(dialog, true);
    }

    /**
     * Throws if dataNew is null. Any difference, including case or spacing, counts as a change.
     */
    private boolean isDataChanged(String dataNew, String dataPrev) {
        return !dataNew.equals(dataPrev);
    }

    /**
     * View holder built in setUi. The fragment reads its fields only after that.
     */
    public class UI extends UIHelper {
        public MaterialRippleLayout rippleEmail, rippleName, ripplePassword, rippleCity;
        public Toolbar toolbar;
        public CustomTextView txtEmail, txtName, txtPassword, txtCity;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
