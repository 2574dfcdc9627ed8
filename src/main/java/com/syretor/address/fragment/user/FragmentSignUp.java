/*
 * Runs the sign-up screen: it collects and validates the user's details, sends them to the sign-up
 * web service, then finishes activation with an SMS code that is either typed into a dialog or
 * caught by an SMS receiver. init wires validators, click handling, the city spinner and the SMS
 * permission, and restores an unfinished sign-up from preferences. Every web call reports back
 * through onResultListener, and the response handlers branch on the request URL. The user field
 * ties the steps together: the sign-up, verification and resend calls all read it. A successful
 * verification turns the pending sign-up into a logged-in user and opens the home screen.
 */
package com.syretor.address.fragment.user;

import com.syretor.address.webservice.Url;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.dialog.DialogSignUpActivation;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.model.City;
import com.syretor.address.model.Province;
import com.syretor.address.model.UserItem;
import com.syretor.address.receiver.IncomingSms;
import com.syretor.address.service.SuspendTimerResendActivation;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up is a two-stage exchange: SIGN_UP stores a pending user and starts a resend timer, and a
 * later VERIFICATION success clears the pending state and logs the user in.
 */
public class FragmentSignUp extends FragmentBase {
    /**
     * A new instance is made by each showDialogSingUp call; the SMS callback and the response
     * handlers read this field to dismiss the dialog or toggle its loading state.
     */
    public DialogSignUpActivation dialogSignUpActivation;
    /**
     * Keeps the intent of the resend timer service that is running, so the next success can stop
     * it before starting a new one and only one timer runs at a time.
     */
    Intent resendCodeIntent;
    UI ui;
    private ArrayList<Province> provinces = new ArrayList<>();
    private ArrayList<City> citiesFiltered = new ArrayList<>();
    private ArrayList<String> strProvinces = new ArrayList<>();
    /**
     * Filled from the local database; entry i is shown at spinner position i + 1 because position
     * 0 is treated as the hint row.
     */
    private ArrayList<City> cities = new ArrayList<>();
    /**
     * The city titles given to the spinner adapter, in the same order as cities.
     */
    private ArrayList<String> strCities = new ArrayList<>();
    private ArrayAdapter<String> cityAdapter;
    /**
     * Null until the sign-up button builds it or setPendingUi restores it; the sign-up,
     * verification and resend calls all read its device id and mobile.
     */
    private UserItem user;
    /**
     * Replaced in setSpinnerCity by the stored CITY_ID preference, which defaults to 0.
     */
    private int cityIdPrev = -1;
    private boolean isFirst = true;
    /**
     * Registered on the activity only after the SMS permission is confirmed, and unregistered in
     * onDestroy.
     */
    IncomingSms receiver = new IncomingSms();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_sign_up);
    }


    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // The steps below all use ui fields, so setUi must already have built ui; checkPermissions
        // may register the SMS receiver at once when the permission is already granted.
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_sign_up), Enums.ToolbarMode.BACK);
        setValidations();
        setOnClicks();
        getDataFromDatabase();

        checkPermissions();


        // A sign-up that was sent but never verified is restored here, and the activation dialog
        // is reopened so the code can be entered without submitting the form again.
        if (AppPreferences.get(Enums.PreferencesKey.IS_PENDING_SIGN_UP, false)) {
            setPendingUi();
            showDialogSingUp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 25 matches the one passed in checkPermissions, and other codes fall through
        // with nothing done; only the first result (RECEIVE_SMS) decides whether the receiver is
        // registered.
        switch (requestCode) {
            case 25: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    registerSMSReceiver();
                } else {
                    Common.Log("denied");
                }
                return;
            }
        }
    }

    private void checkPermissions() {

        // Only RECEIVE_SMS is checked here; when it is missing, both SMS permissions are requested
        // and the answer arrives in onRequestPermissionsResult, otherwise the receiver is
        // registered straight away.
        if (ContextCompat.checkSelfPermission(G.context,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_SMS
            }, 25);

        } else {

            registerSMSReceiver();

        }
    }

    // Listens for the activation SMS and verifies its code automatically
    private void registerSMSReceiver() {
        Log.d("LOG", "REGISTER!");
        ((ActivityMain) activity).registerReceiver(receiver,
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        // A received code goes straight to verification for the current user and then closes the
        // activation dialog, since the user no longer needs to type it; with no user built or
        // restored yet, the code is ignored.
        receiver.setOnSMSReceived(new IncomingSms.OnSMSReceived() {
            @Override
            public void onReceived(String verificationCode) {
                Log.d("LOG", "RECEIVE!");
                if (user == null) {
                    return;
                }

                verificationWebService(verificationCode);
                if (dialogSignUpActivation != null) {
                    dialogSignUpActivation.dismiss();
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is registered only when permission was granted, and unregistering a
        // receiver that was never registered throws, so the exception is swallowed.
        try {
            ((ActivityMain) activity).unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds user from the PENDING_* keys written by setUserPending(true), with empty strings
     * and city 0 as defaults. Only the text fields are refilled; the city id stays in user and the
     * spinner is left as it is.
     */
    private void setPendingUi() {
        user = new UserItem();
        user.setName(AppPreferences.get(Enums.PreferencesKey.PENDING_NAME, ""));
        user.setMobile(AppPreferences.get(Enums.PreferencesKey.PENDING_MOBILE, ""));
        user.setPassword(AppPreferences.get(Enums.PreferencesKey.PENDING_PASSWORD, ""));
        user.setEmail(AppPreferences.get(Enums.PreferencesKey.PENDING_EMAIL, ""));
        user.setDeviceId(AppPreferences.get(Enums.PreferencesKey.PENDING_DEVICE_ID, ""));
        user.setCityId(AppPreferences.get(Enums.PreferencesKey.PENDING_CITY_ID, 0));

        ui.edtName.setText(user.getName());
        ui.edtMobileNumber.setText(user.getMobile());
        ui.edtPassword.setText(user.getPassword());
        ui.edtEmail.setText(user.getEmail());
    }

    private void signUpWebService() {
        // The loading dialog opened here is dismissed in onSuccessfullyServiceResponse under the
        // SIGN_UP branch.
        showDialogLoading();

        WebModule.signUp(user.getDeviceId(),
                user.getName(),
                user.getMobile(),
                user.getCityId(),
                user.getEmail(),
                user.getPassword(),
                onResultListener);
    }

    /**
     * Public so the SMS callback and the activation dialog can both trigger it; no loading dialog
     * is shown here because the caller sets the activation dialog's own loading state.
     */
    public void verificationWebService(String verificationCode) {

        WebModule.verification(user.getDeviceId(),
                user.getMobile(),
                verificationCode,
                onResultListener);
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);

        // A failed verification only stops the dialog's spinner so the user can try another code.
        // A failed resend reopens the activation dialog, because the resend prompt took its place.
        // SIGN_UP failures get only the base handling.
        if (url.equals(Url.VERIFICATION)) {
            if (dialogSignUpActivation != null)
                dialogSignUpActivation.setLoading(false);

        } else if (url.equals(Url.SEND_VERIFICATION_CODE)) {
            showDialogSingUp();
        }
    }

    @Override
    protected void onServiceError(String message, String url) {
        super.onServiceError(message, url);

        // Transport errors are split the same way as failure responses, so both paths leave the
        // user on a usable activation dialog.
        if (url.equals(Url.VERIFICATION)) {
            if (dialogSignUpActivation != null)
                dialogSignUpActivation.setLoading(false);

        } else if (url.equals(Url.SEND_VERIFICATION_CODE)) {
            showDialogSingUp();
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {

        try {
            // Verification success dismisses the dialogs and clears the pending state first. It
            // then overwrites user with the server's record, writes that record to the login
            // preferences, empties the back stack and opens home.
            if (url.equals(Url.VERIFICATION)) {
                dissmisDialogLoading();
                dialogSignUpActivation.dismiss();
                dialogSignUpActivation.setLoading(false);
                setUserPending(false);

                // The user record is the first element of the "Data" array; a missing key throws
                // JSONException, caught below, after the pending state has already been cleared.
                JSONObject userJson = result.getJSONArray("Data").getJSONObject(0);

                user.setId(userJson.getInt("id"));
                user.setCityId(userJson.getInt("city_id"));
                user.setVerificationCode(userJson.getString("verification_code"));
                user.setIsVerified(userJson.getBoolean("is_verified"));
                user.setName(userJson.getString("name"));
                user.setMobile(userJson.getString("mobile"));
                user.setEmail(userJson.getString("email"));
                user.setPassword(userJson.getString("password"));
                user.setState(userJson.getString("state"));
                setUserActive();


                FragmentHome fragmentHome = new FragmentHome();
                FragmentHome.updateUserType();
                Common.emptyStack();
                ActivityMain.openFragment(fragmentHome, false);

            } else if (url.equals(Url.SIGN_UP)) {
                // The pending state is saved before anything else, so if the app closes now, init
                // restores the form and reopens the activation dialog on the next visit.
                setUserPending(true);
                dissmisDialogLoading();
                AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, true);

                // On the first pass in this fragment instance, resendCodeIntent has not been
                // created yet, so stopping the previous timer is wrapped to absorb that case.
                try {
                    G.context.stopService(resendCodeIntent);
                } catch (Exception ignored) {

                }

                resendCodeIntent = new Intent(G.context, SuspendTimerResendActivation.class);
                G.context.startService(resendCodeIntent);

                showDialogSingUp();

            } else if (url.equals(Url.SEND_VERIFICATION_CODE)) {
                // A resend success restarts the timer and reopens the activation dialog like
                // SIGN_UP does, but leaves the pending preferences alone because they were saved
                // at sign-up.
                dissmisDialogLoading();

                AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, true);

                try {
                    G.context.stopService(resendCodeIntent);
                } catch (Exception ignored) {

                }

                resendCodeIntent = new Intent(G.context, SuspendTimerResendActivation.class);
                G.context.startService(resendCodeIntent);

                showDialogSingUp();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void setOnClicks() {
        ui.btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("LOG", "PASS: " + ui.edtPassword.checkValidation());

                // Checks run in order: name, then mobile, then email only when something was typed
                // (so email is optional), then city, then a password of at least 6 characters; the
                // first failure stops the chain.
                if (ui.edtName.checkValidation() &&
                        ui.edtMobileNumber.checkValidation()) {

                    if (ui.edtEmail.getText().toString().length() > 0) {
                        if (ui.edtEmail.checkValidation()) {

                            int index2 = ui.spinnerCity.getSelectedItemPosition();

                            // Position 0 is the hint row, so a zero here means no city was chosen
                            // and the error label is shown instead of submitting.
                            if (index2 != 0) {
                                if (ui.edtPassword.checkValidation()) {
                                    user = new UserItem();
                                    user.setDeviceId(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""));
                                    user.setName(ui.edtName.getText().toString());
                                    user.setMobile(ui.edtMobileNumber.getText().toString());
                                    // The spinner position minus one maps past the hint row; for
                                    // example, position 3 picks cities.get(2) and sends that
                                    // city's id.
                                    user.setCityId(cities.get(ui.spinnerCity.getSelectedItemPosition() - 1).getId());
                                    user.setEmail(ui.edtEmail.getText().toString());
                                    user.setPassword(ui.edtPassword.getText().toString());


                                    signUpWebService();
                                }


                            } else {
                                ui.txtCityError.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        // Same path as above for an empty email; the empty text is still sent as
                        // the email value.
                        int index2 = ui.spinnerCity.getSelectedItemPosition();

                        if (index2 != 0) {
                            if (ui.edtPassword.checkValidation()) {
                                user = new UserItem();
                                user.setDeviceId(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""));
                                user.setName(ui.edtName.getText().toString());
                                user.setMobile(ui.edtMobileNumber.getText().toString());
                                user.setCityId(cities.get(ui.spinnerCity.getSelectedItemPosition() - 1).getId());
                                user.setEmail(ui.edtEmail.getText().toString());
                                user.setPassword(ui.edtPassword.getText().toString());

                                signUpWebService();
                            }

                        } else {
                            ui.txtCityError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every call replaces the dialog field with a fresh dialog. A submitted code sets the dialog
     * loading and verifies it. Otherwise a confirmation appears: confirming requests a new code,
     * whose response reopens this dialog, and cancelling reopens it directly.
     */
    private void showDialogSingUp() {
        dialogSignUpActivation = new DialogSignUpActivation();
        dialogSignUpActivation.setOnResultListener(new DialogSignUpActivation.OnResultListener() {
            @Override
            public void onResult(boolean isActivation, String code) {
                if (isActivation) {
                    dialogSignUpActivation.setLoading(true);

                    verificationWebService(code);
                } else {

                    DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.setMessage(G.resources.getString(R.string.dialog_resend_title),
                            G.resources.getString(R.string.dialog_resend_message),
                            G.resources.getString(R.string.dialog_resend_submit),
                            G.resources.getString(R.string.dialog_resend_cancel));

                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                Log.d("LOG", "NEW ACTIVATION CODE SENT!");
                                sendVerificationCode();
                            } else {
                                showDialogSingUp();
                            }
                        }
                    });
                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                }
            }
        });
        dialogSignUpActivation.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSignUpActivation");
    }

    /**
     * Only device id and mobile are sent, so user must already be set; the response is handled
     * under SEND_VERIFICATION_CODE.
     */
    private void sendVerificationCode() {
        showDialogLoading();
        WebModule.sendVerificationCode(user.getDeviceId(),
                user.getMobile(),
                onResultListener);
    }

    /**
     * true stores every field setPendingUi reads back, so an unverified sign-up survives the
     * fragment being recreated; false resets the flag and blanks the stored values.
     */
    private void setUserPending(boolean isPending) {


        if (isPending) {
            AppPreferences.set(Enums.PreferencesKey.IS_PENDING_SIGN_UP, true);
            AppPreferences.set(Enums.PreferencesKey.PENDING_DEVICE_ID, user.getDeviceId());
            AppPreferences.set(Enums.PreferencesKey.PENDING_NAME, user.getName());
            AppPreferences.set(Enums.PreferencesKey.PENDING_MOBILE, user.getMobile());
            AppPreferences.set(Enums.PreferencesKey.PENDING_CITY_ID, user.getCityId());
            AppPreferences.set(Enums.PreferencesKey.PENDING_EMAIL, user.getEmail());
            AppPreferences.set(Enums.PreferencesKey.PENDING_PASSWORD, user.getPassword());

        } else {
            AppPreferences.set(Enums.PreferencesKey.IS_PENDING_SIGN_UP, false);
            AppPreferences.set(Enums.PreferencesKey.PENDING_DEVICE_ID, "");
            AppPreferences.set(Enums.PreferencesKey.PENDING_NAME, "");
            AppPreferences.set(Enums.PreferencesKey.PENDING_MOBILE, "");
            AppPreferences.set(Enums.PreferencesKey.PENDING_CITY_ID, "");
            AppPreferences.set(Enums.PreferencesKey.PENDING_EMAIL, "");
            AppPreferences.set(Enums.PreferencesKey.PENDING_PASSWORD, "");
        }
    }

    /**
     * The city title comes from the local database by the server's city id. Photo and market flag
     * are reset to starting values, and the rest of the login state comes from user as
     * verification just filled it.
     */
    private void setUserActive() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        String cityTitle = dataBaseHelper.getCityTitle(user.getCityId());
        dataBaseHelper.close();


        AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, true);
        AppPreferences.set(Enums.PreferencesKey.USER_ID, user.getId());
        AppPreferences.set(Enums.PreferencesKey.VERIFICATION_CODE, user.getVerificationCode());
        AppPreferences.set(Enums.PreferencesKey.USER_IS_VERIFIED, user.isVerified());
        AppPreferences.set(Enums.PreferencesKey.NAME, user.getName());
        AppPreferences.set(Enums.PreferencesKey.MOBILE, user.getMobile());
        AppPreferences.set(Enums.PreferencesKey.USER_CITY_ID, user.getCityId());
        AppPreferences.set(Enums.PreferencesKey.USER_CITY_TITLE, cityTitle);
        AppPreferences.set(Enums.PreferencesKey.EMAIL, user.getEmail());
        AppPreferences.set(Enums.PreferencesKey.PASSWORD, user.getPassword());
        AppPreferences.set(Enums.PreferencesKey.USER_STATE, user.getState());
        AppPreferences.set(Enums.PreferencesKey.PHOTO, "");
        AppPreferences.set(Enums.PreferencesKey.HAS_MARKET, false);
    }

    /**
     * The third Validity argument is used only by MIN_LENGTH, here 6 for the password; mobile has
     * two rules, checked by checkValidation in setOnClicks.
     */
    private void setValidations() {
        ui.edtEmail.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.IS_EMAIL, G.resources.getString(R.string.error_email), 0),
        });

        ui.edtName.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_name_last_name), 0)
        });

        ui.edtMobileNumber.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_mobile_number), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.IS_MOBILE, G.resources.getString(R.string.error_mobile_number), 0),
        });

        ui.edtPassword.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.MIN_LENGTH, G.resources.getString(R.string.error_min_password_size), 6),

        });
    }

    /**
     * Reads the cities from the local database before building the spinner, so the spinner order
     * follows the order getCities returns.
     */
    private void getDataFromDatabase() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        cities = dataBaseHelper.getCities();
        dataBaseHelper.close();


        setSpinnerCity();
    }

    /**
     * The adapter holds only real city titles, while the rest of the code treats position 0 as the
     * hint row and offsets by one, both here and in setOnClicks.
     */
    private void setSpinnerCity() {
        for (City city : cities) {
            strCities.add(city.getTitle());
        }

        cityAdapter = new ArrayAdapter<>(G.currentActivity, R.layout.layout_spinner_item, strCities);
        cityAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        ui.spinnerCity.setAdapter(cityAdapter);
        ui.spinnerCity.setPaddingSafe(0, 4, 0, 4);

        // Reads the general CITY_ID preference, not the pending one, so a pending sign-up's city
        // is not preselected by this step.
        cityIdPrev = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);

        ui.spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the city error as soon as a real city is chosen and shows it again if the
                // selection returns to the hint row.
                int index2 = ui.spinnerCity.getSelectedItemPosition();
                if (index2 != 0) {
                    ui.txtCityError.setVisibility(View.INVISIBLE);
                } else {
                    ui.txtCityError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselect the previously chosen city; position 0 is the spinner's hint
        for (int k = 0; k < cities.size(); k++) {
            Log.d("LOG", "citiesFiltered: " + cities.get(k).getId());
            Log.d("LOG", "cityIdPrev: " + cityIdPrev);

            // Each match posts a selection 200 ms later at index + 1; for example, a stored id 12
            // found at cities index 4 selects position 5. With the default 0, nothing is selected
            // unless a city has id 0.
            if (cities.get(k).getId() == cityIdPrev) {
                final int finalK = k;
                G.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ui.spinnerCity.setSelection(finalK + 1);
                    }
                }, 200);
            }
        }
    }

    /**
     * Holds the view references the fragment reads; they are passed to UIHelper with the
     * fragment's context and root view when setUi runs.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public CustomViewInputText edtName;
        public CustomViewInputText edtMobileNumber;
        public MaterialSpinner spinnerProvince;
        public MaterialSpinner spinnerCity;
        public CustomViewInputText edtEmail;
        public CustomViewInputText edtPassword;
        public CustomRaisedButtonMatchParent btnSignUp;
        public CustomTextView txtCityError;

        public UI(Context context, View container) {
            super(context, container);
        }
    }
}
