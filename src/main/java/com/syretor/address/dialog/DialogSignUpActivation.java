/*
 * Asks for an activation code in a title-less dialog and hands it, or a resend request, to an
 * OnResultListener. Activate and the keyboard send action both submit the typed code when it is
 * non-empty and the activate button is enabled; resend dismisses the dialog and reports false with
 * a null code. The resend button starts from the IS_SUSPENDING_RESEND_ACTIVATION preference, and
 * static setters let outside code change its text and state through the shared ui. setLoading
 * shows progress and locks both buttons while a code is checked.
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
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.utility.main.UIHelper;

public class DialogSignUpActivation extends DialogFragment {

    /**
     * This is static so the static setters reach the most recently built dialog. Until a dialog
     * builds its view, and again once that view is destroyed, ui is null and those setters throw
     * NullPointerException, which their throws Exception declaration passes to the caller.
     */
    private static UI ui;
    private Activity activity;
    private View view;
    public OnResultListener onResultListener;

    /**
     * Replaces the resend button's label with the given time text; see ui for when this throws.
     */
    public static void setTimer(String time) throws Exception {
        Log.d("LOG", "TIMER: " + time);

        ui.btnResend.setText(time);
    }

    public static void setText(String text) throws Exception {
        ui.btnResend.setText(text);
    }

    public static void setEnable(boolean enable) throws Exception {
        ui.btnResend.setEnable(enable);
    }

    /**
     * Ending a load re-enables resend only if it is not suspended in preferences, so
     * setLoading(false) never overrides an active suspension.
     */
    public void setLoading(boolean loading)
    {
        // A dialog closed while its code was being checked has no views left to update.
        if (ui == null)
            return;
        if(loading){
            ui.progress.setVisibility(View.VISIBLE);
            ui.btnActivate.setEnable(false);
            ui.btnResend.setEnable(false);
        }else {
            ui.progress.setVisibility(View.INVISIBLE);
            ui.btnActivate.setEnable(true);
            ui.btnResend.setEnable(!AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false));
        }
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
        view = inflater.inflate(R.layout.dialog_sign_up_activation, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        // Assigning the static ui here makes this dialog the one the static setters reach.
        ui = new UI(G.context, view);
        // Progress starts hidden; setLoading(true) is what shows it.
        ui.progress.setVisibility(View.INVISIBLE);

        ui.btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The enabled check ties submission to setLoading: while it has activate disabled,
                // taps send nothing.
                if (ui.edtActivationCode.getText().toString().length() != 0
                        && ui.btnActivate.isEnable())
                {
                    if (onResultListener != null) {
                        // true marks a submitted code; the dialog is not dismissed, so setLoading
                        // can show progress on it.
                        onResultListener.onResult(true, ui.edtActivationCode.getText().toString());
                    }
                }
            }
        });

        Log.d("LOG", "ENABLED 3: " + AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false));

        // A suspended resend shows an empty, disabled button until setTimer, setText or setEnable
        // change it; otherwise it gets the normal resend label and is enabled.
        if(!AppPreferences.get(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false)){
            ui.btnResend.setText(G.resources.getString(R.string.btn_resend));
            ui.btnResend.setEnable(true);
            Log.d("LOG", "ENABLED 2: " + ui.btnResend.isEnable());
        }else {
            ui.btnResend.setText("");
            ui.btnResend.setEnable(false);
            Log.d("LOG", "ENABLED 1: " + ui.btnResend.isEnable());
        }

        ui.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a disabled button are ignored; an enabled tap closes the dialog first,
                // then reports (false, null).
                if (ui.btnResend.isEnable()) {
                    dismiss();
                    if (onResultListener != null) {
                        onResultListener.onResult(false, null);
                    }
                }
            }
        });

        ui.edtActivationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the IME send action is consumed, even when nothing is submitted; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (ui.edtActivationCode.getText().toString().length() != 0
                            && ui.btnActivate.isEnable()) {
                        // The keyboard is hidden only on this path; the activate button path
                        // leaves it as it is.
                        Common.hideSoftKeyboard();
                        if (onResultListener != null) {
                            onResultListener.onResult(true, ui.edtActivationCode.getText().toString());
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // ui is cleared only if it still belongs to this dialog, checked by comparing root views,
        // so destroying an older dialog does not null the ui of a newer one that replaced it.
        if (ui != null && view != null && ui.progress.getRootView() == view.getRootView()) {
            ui = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {

        public CustomRaisedButtonMatchParent btnActivate;
        public CustomRaisedButtonMatchParent btnResend;
        public CustomEditText edtActivationCode;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * activeNow is true with the typed code for a submit, and false with a null code for a resend.
     */
    public interface OnResultListener {
        void onResult(boolean activeNow, String code);
    }

}
