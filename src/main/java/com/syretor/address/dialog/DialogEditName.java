/*
 * Lets the user edit a name in a title-less dialog and hands the text to a listener once it passes
 * its single non-empty rule. The caller prefills the field with setName after the view exists.
 * During its own work the caller toggles setLoading, which disables the submit button so that
 * repeated submits are dropped. Only Cancel dismisses the dialog, so closing after success is up
 * to the caller.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.utility.main.UIHelper;

public class DialogEditName extends DialogFragment {
    private Activity activity;
    private UI ui;
    private View view;
    public OnResultListener onResultListener;

    /**
     * submit calls the listener only while the button is enabled, so setLoading(true) is what
     * stops a second request. The progress bar becomes INVISIBLE rather than GONE, so the layout
     * keeps its size.
     */
    public void setLoading(boolean enable) {
        if (enable) {
            ui.progress.setVisibility(View.VISIBLE);
            ui.btnSubmit.setEnable(false);
        } else {
            ui.progress.setVisibility(View.INVISIBLE);
            ui.btnSubmit.setEnable(true);
        }
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Needs ui, which exists only after onCreateView, so calling it earlier fails.
     */
    public void setName(String name) {
        ui.edtName.setText(name);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, hence onCreate.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_edit_name, container, false);

        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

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
                dismiss();
            }
        });

        ui.edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any keyboard action, of any actionId, triggers submit and is consumed.
                submit();

                return true;
            }
        });
    }

    private void submit() {
        // The only rule is NOT_EMPTY. Text that passes it reaches the listener unchanged, as long
        // as a listener is set and the button is enabled.
        if (ui.edtName.checkValidation()) {
            if (onResultListener != null && ui.btnSubmit.isEnable()) {
                onResultListener.onResult(ui.edtName.getText().toString());
            }
        }
    }

    private void setValidations() {
        // The third argument is 0 because this rule takes no number, unlike MIN_LENGTH, which
        // takes 6 in the password dialog.
        ui.edtName.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_name_last_name), 0)
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {
        public CustomViewInputText edtName;
        public CustomFlatButton btnSubmit;
        public CustomFlatButton btnCancel;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    public interface OnResultListener {
        /**
         * Receives the raw text of the name field.
         */
        void onResult(String newName);
    }
}
