/*
 * Collects a new email address in a title-less dialog and passes it to a listener after
 * validation. The caller sets the listener and, once the view exists, may prefill the field with
 * setEmail. While its own save runs, the caller calls setLoading(true), which disables submit so
 * that further taps and editor actions are ignored. The dialog closes itself only on Cancel, so
 * closing after a save is left to the caller.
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

public class DialogEditEmail extends DialogFragment {
    private Activity activity;
    private UI ui;
    private View view;
    public OnResultListener onResultListener;

    /**
     * Disabling the button is what blocks duplicate submits, because submit checks isEnable before
     * calling the listener. INVISIBLE rather than GONE keeps the progress bar's space, so the
     * layout does not shift.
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
     * ui is created in onCreateView, so call this only after the view exists.
     */
    public void setEmail(String email) {
        ui.edtEmail.setText(email);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is built, which is why it runs in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_edit_email, container, false);

        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        // Rules are attached before any listener is set, so even the first submit checks them.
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

        ui.edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Every editor action submits, whatever its actionId. Returning true consumes it.
                submit();

                return true;
            }
        });
    }

    private void submit() {
        // The field is validated before the enabled check, so validation runs even while loading.
        // The listener is skipped if it is unset or the button is disabled.
        if (ui.edtEmail.checkValidation()) {
            if (onResultListener != null && ui.btnSubmit.isEnable()) {
                onResultListener.onResult(ui.edtEmail.getText().toString());
            }
        }
    }

    private void setValidations() {
        // The empty check is listed before the format check. Both pass 0 as the number, while
        // MIN_LENGTH in the password dialog passes 6.
        ui.edtEmail.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_email), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.IS_EMAIL, G.resources.getString(R.string.error_email), 0)
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {
        public CustomViewInputText edtEmail;
        public CustomFlatButton btnSubmit;
        public CustomFlatButton btnCancel;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Receives the text exactly as typed, with no trimming.
     */
    public interface OnResultListener {
        void onResult(String newEmail);
    }
}
