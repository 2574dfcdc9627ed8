/*
 * Form screen that sends a titled message to the admin and is closed by popping ActivityMain's
 * back stack. setUi binds the views and makes the message field multi-line, and init attaches
 * validation rules and wires the buttons. On submit, both fields are validated; then
 * sendMessageToAdmin shows progress, disables submit and posts the stored device id and mobile
 * through WebModule with the inherited onResultListener. Each response callback hides the progress
 * and re-enables the button, but only a successful response closes the screen.
 */
package com.syretor.address.dialog;

import com.syretor.address.webservice.Url;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import org.json.JSONObject;

public class DialogMessageToAdmin extends FragmentBase {


    public DialogMessageToAdmin() {
    }

    private UI ui;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the layout id to FragmentBase; the context and view fields read in setUi are
        // inherited from it.
        setResourceId(R.layout.dialog_message_to_admin);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);

        ui.edtMessage.setMultiLine(true);

    }

    /**
     * Showing progress and disabling submit keep a second send from starting while a request is
     * open, and each response callback below undoes both. Missing preferences fall back to empty
     * strings, which are still sent.
     */
    private void sendMessageToAdmin(String title, String message) {
        ui.progress.setVisibility(View.VISIBLE);
        ui.btnSubmit.setEnable(false);
        String uniqueCode = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.sendMessageToAdmin(uniqueCode, mobile, title, message, onResultListener);

    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String method) {
        super.onSuccessfullyServiceResponse(result, method);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);
        // The snackbar appears only when the reported method is Url.APP_REVIEW, while the back
        // stack is popped on any successful response.
        if (method.equals(Url.APP_REVIEW)) {
            showSnack(G.resources.getString(R.string.success_send_admin_message));
        }
        ActivityMain.fragmentManager.popBackStackImmediate();

    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String method) {
        super.onFailureServiceResponse(result, method);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);

    }

    @Override
    protected void onServiceError(String errormethod, String method) {
        // Service errors are handled like failures: the spinner is hidden and the form stays open
        // for another try.
        super.onServiceError(errormethod, method);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);

    }

    @Override
    public void init() {
        // Rules are attached before the click listener, so a submit always meets configured
        // validations.
        setValidations();
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.fragmentManager.popBackStackImmediate();
            }
        });
    }

    private void submit() {
        // Both fields use a NOT_EMPTY rule. Because && short-circuits, when the title fails the
        // message field is not checked at all.
        if (ui.edtTitle.checkValidation() && ui.edtMessage.checkValidation()) {
            sendMessageToAdmin(ui.edtTitle.getText().toString(), ui.edtMessage.getText().toString());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity is a field inherited from FragmentBase.
        this.activity = activity;
    }


    private void setValidations() {

        ui.edtTitle.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_title), 0)
        });
        ui.edtMessage.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_message), 0)
        });
    }


    public class UI extends UIHelper {

        public CustomFlatButton btnSubmit, btnCancel;
        public CustomViewInputText edtTitle, edtMessage;

        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
