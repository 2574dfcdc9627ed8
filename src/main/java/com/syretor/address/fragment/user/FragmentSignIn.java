/*
 * Signs the user in by mobile number and password, and offers a forgot-password request. The
 * submit button runs the field validations, then signInWebService sends the request through
 * WebModule, and the shared success handler branches on the url. A sign-in response is parsed into
 * a UserItem and written to AppPreferences by setUserActive. The screen then switches to
 * FragmentHome after Common.emptyStack. A forgot-password response sets a suspend flag and starts
 * SuspendTimerForgetPassword.
 */
package com.syretor.address.fragment.user;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogForgetPassword;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.model.UserItem;
import com.syretor.address.service.SuspendTimerForgetPassword;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.WebModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSignIn extends FragmentBase {

    UI ui;
    /**
     * Filled from the sign-in response and read by setUserActive. It stays null until a sign-in
     * response is parsed.
     */
    private UserItem user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_sign_in);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // Validations are set before the click handlers, so checkValidation on submit has rules to
        // apply.
        super.init();
        setValidations();
        setOnClicks();
    }

    private void signInWebService() {
        showDialogLoading();
        // The device id comes from preferences and is empty if absent. Both fields are read at
        // click time, after validation has passed.
        WebModule.signIn(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), ui.edtMobileNumber.getText().toString(), ui.edtPassword.getText().toString(), onResultListener);
    }

    private void forgetPasswordWebService(String mobileNumber) {
        showDialogLoading();
        // The mobile number comes from the dialog, not from the sign-in field.
        WebModule.forgetPassword(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), mobileNumber, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        // The loading dialog is closed first, so it also closes when parsing fails below.
        dissmisDialogLoading();
        try {
            if (url.equals(Url.SIGN_IN)) {
                // Only the first element of Data is read. A missing key or a wrong type throws
                // JSONException and lands in the catch.
                JSONObject userJson = result.getJSONArray("Data").getJSONObject(0);
                JSONArray shopArrays = userJson.getJSONArray("shops");
                user = new UserItem();
                user.setId(userJson.getInt("id"));
                user.setCityId(userJson.getInt("city_id"));
                user.setVerificationCode(userJson.getString("verification_code"));
                user.setIsVerified(userJson.getBoolean("is_verified"));
                user.setName(userJson.getString("name"));
                user.setPhoto(userJson.getString("photo"));
                user.setMobile(userJson.getString("mobile"));
                user.setEmail(userJson.getString("email"));
                user.setPassword(userJson.getString("password"));
                user.setState(userJson.getString("state"));
                user.setHasMarket(false);
                Log.d("LOG", "MOBILE1: " + shopArrays.length());
                // hasMarket starts false and becomes true if any shop's state equals ACTIVE's
                // value. For example, states [inactive, active] give true, and an empty shops
                // array gives false.
                for (int i = 0; i < shopArrays.length(); i++) {
                    if (shopArrays.getJSONObject(i).getString("state").equals(Enums.StateMode.ACTIVE.getValue())) {
                        user.setHasMarket(true);
                    }
                }
                // Preferences are written only after every field has parsed, so a JSONException
                // leaves the stored login data untouched.
                setUserActive();
                Common.emptyStack();
                ActivityMain.openFragment(new FragmentHome(), false);
            } else if (url.equals(Url.FORGET_PASSWORD)) {
                // The flag is stored before the service starts.
                AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, true);
                G.context.startService(new Intent(G.context, SuspendTimerForgetPassword.class));
            }
        } catch (JSONException e) {
            // Any parse failure is reported with the generic failure message.
            e.printStackTrace();
            showSnack(ErrorMessages.failure.getValue());
        }
    }

    /**
     * The city title is looked up in the local database by the user's city id and stored alongside
     * it, so the profile screen can show it from preferences. The database is opened and closed
     * around this one query.
     */
    private void setUserActive() {
        Log.d("LOG", "MOBILE: " + user.getMobile());
        Log.d("LOG", "MOBILE: " + user.hasMarket());
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        String cityName = dataBaseHelper.getCityTitle(user.getCityId());
        dataBaseHelper.close();
        AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, true);
        AppPreferences.set(Enums.PreferencesKey.USER_ID, user.getId());
        AppPreferences.set(Enums.PreferencesKey.VERIFICATION_CODE, user.getVerificationCode());
        AppPreferences.set(Enums.PreferencesKey.USER_IS_VERIFIED, user.isVerified());
        AppPreferences.set(Enums.PreferencesKey.NAME, user.getName());
        AppPreferences.set(Enums.PreferencesKey.MOBILE, user.getMobile());
        AppPreferences.set(Enums.PreferencesKey.USER_CITY_ID, user.getCityId());
        AppPreferences.set(Enums.PreferencesKey.USER_CITY_TITLE, cityName);
        AppPreferences.set(Enums.PreferencesKey.EMAIL, user.getEmail());
        AppPreferences.set(Enums.PreferencesKey.PHOTO, user.getPhoto());
        AppPreferences.set(Enums.PreferencesKey.PASSWORD, user.getPassword());
        AppPreferences.set(Enums.PreferencesKey.USER_STATE, user.getState());
        AppPreferences.set(Enums.PreferencesKey.HAS_MARKET, user.hasMarket());
    }

    private void setOnClicks() {
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so the password field is checked only when the mobile
                // number passes.
                if (ui.edtMobileNumber.checkValidation() && ui.edtPassword.checkValidation()) {
                    signInWebService();
                }
            }
        });
        ui.btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogForgetPassword dialogForgetPassword = new DialogForgetPassword();
                // The dialog only collects a mobile number. The request is sent from this
                // fragment, so its response reaches onSuccessfullyServiceResponse with
                // Url.FORGET_PASSWORD.
                dialogForgetPassword.setOnResultListener(new DialogForgetPassword.OnResultListener() {
                    @Override
                    public void onResult(String mobileNumber) {
                        forgetPasswordWebService(mobileNumber);
                    }
                });
                dialogForgetPassword.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogForgetPassword");
            }
        });
        ui.rippleSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.openFragment(new FragmentSignUp(), true);
            }
        });
    }

    private void setValidations() {
        // The mobile number must be non-empty and a valid mobile number. The trailing 0 is the
        // length argument, which only the MIN_LENGTH rule here sets to a nonzero value.
        ui.edtMobileNumber.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_mobile_number), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.IS_MOBILE, G.resources.getString(R.string.error_mobile_number), 0)
        });
        // The password must be non-empty and at least 6 characters long.
        ui.edtPassword.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_password), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.MIN_LENGTH, G.resources.getString(R.string.error_min_password_size), 6)
        });

    }

    public class UI extends UIHelper {

        public MaterialRippleLayout rippleSignUp;
        public CustomViewInputText edtMobileNumber, edtPassword;
        public CustomRaisedButtonMatchParent btnSubmit;
        public CustomFlatButton btnForgetPassword;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard whenever the fragment stops, including after navigating to home
        // or sign-up.
        super.onStop();
        Common.hideSoftKeyboard();
    }
}
