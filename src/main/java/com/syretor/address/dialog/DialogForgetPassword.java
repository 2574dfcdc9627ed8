/*
 * Asks for a mobile number for password recovery, reports it to a listener, and closes. Whether
 * the send button starts enabled depends on the IS_SUSPENDING_FORGET_PASSWORD preference. Other
 * code can rewrite the button's text or enabled state through the static setters while the dialog
 * is shown, for example with a time string through setTimer. The shared static UI is cleared when
 * this dialog's view is destroyed, but only if it still belongs to this instance.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.utility.main.UIHelper;

public class DialogForgetPassword extends DialogFragment {
    private Activity activity;
    /**
     * The ui field is static so the static setters can reach the most recently created dialog's
     * button. Before any dialog is created, and after that dialog's view is destroyed, it is null,
     * so the setters throw. That is why they declare Exception and callers must catch it.
     */
    private static UI ui;
    private View view;
    public OnResultListener onResultListener;


    /**
     * Same as setText, apart from the debug log line.
     */
    public static void setTimer(String time) throws Exception {
        Log.d("LOG", "TIMER: " + time);

        ui.btnSubmit.setText(time);
    }

    public static void setText(String text) throws Exception {
        ui.btnSubmit.setText(text);
    }

    /**
     * Re-enabling the button is what makes submit work again, since submit tests isEnable first.
     */
    public static void setEnabled(boolean isEnabled) throws Exception {
        ui.btnSubmit.setEnable(isEnabled);
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_forget_password, container, false);

        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        setValidations();

        Log.d("LOG", "TIMER: " + AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false));
        // When suspended, the button starts blank and disabled and stays that way until a static
        // setter changes it. Otherwise it shows the send label and accepts taps.
        if (!AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false)) {
            ui.btnSubmit.setText(G.resources.getString(R.string.btn_send));

            ui.btnSubmit.setEnable(true);
        } else {
            ui.btnSubmit.setText("");
            ui.btnSubmit.setEnable(false);
        }

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ui.edtMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                submit();

                return true;
            }
        });
    }

    private void submit() {
        // isEnable is tested first, so while the button is disabled the number is not even
        // validated.
        if (ui.btnSubmit.isEnable() && ui.edtMobileNumber.checkValidation()) {
            if (onResultListener != null) {
                onResultListener.onResult(ui.edtMobileNumber.getText().toString());
            }
            // Closes after a valid submit even when no listener is set.
            dismiss();
        }
    }

    private void setValidations() {
        // The empty check comes first in the list, then the mobile format check.
        ui.edtMobileNumber.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_mobile_number), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.IS_MOBILE, G.resources.getString(R.string.error_mobile_number), 0)
        });
    }

    @Override
    public void onDestroyView() {
        // If a second dialog was created before this view is destroyed, the static field already
        // holds the newer dialog's UI. The owner check leaves that UI in place and clears only
        // this dialog's own.
        if (ui != null && ui.owner() == this) {
            ui = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public interface OnResultListener {
        /**
         * Receives the number exactly as typed.
         */
        void onResult(String numberPhone);
    }

    public class UI extends UIHelper {
        public CustomRaisedButtonMatchParent btnSubmit;
        public CustomViewInputText edtMobileNumber;

        public UI(Context context, View view) {
            super(context, view);
        }

        /**
         * Returns the enclosing dialog, so onDestroyView can tell whose UI the static field holds.
         */
        private DialogForgetPassword owner() {
            return DialogForgetPassword.this;
        }
    }
}
