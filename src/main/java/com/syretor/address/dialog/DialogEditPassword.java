/*
 * Takes the old password, a new password and its repeat in a title-less dialog, and passes old and
 * new to a listener once all three fields validate. Old and new must be non-empty and at least 6
 * characters long. The repeat must be non-empty and equal the new password, and that equality
 * target is set at submit time. setLoading disables submit while the caller works, and only Cancel
 * closes the dialog.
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

public class DialogEditPassword extends DialogFragment {
    private Activity activity;
    private UI ui;
    private View view;
    public OnResultListener onResultListener;

    /**
     * Disabling submit makes further submits do nothing, since submit checks isEnable before
     * calling the listener.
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

    /**
     * Copies newPassword into the repeat field as well, so restored data already satisfies the
     * equality rule. The view must exist first.
     */
    public void setData(String oldPassword, String newPassword) {
        ui.edtOldPassword.setText(oldPassword);
        ui.edtNewPassword.setText(newPassword);
        ui.edtRepeatPassword.setText(newPassword);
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
        view = inflater.inflate(R.layout.dialog_edit_password, container, false);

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

        // Only the repeat field submits from the keyboard, on any actionId.
        ui.edtRepeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                submit();

                return true;
            }
        });
    }

    private void submit() {
        // && stops at the first failing field. If the old password fails, the new password's
        // checkValidation is not called on this attempt.
        if (ui.edtOldPassword.checkValidation() && ui.edtNewPassword.checkValidation()) {
            // The equality target is refreshed from the new password right before the repeat
            // check, so the repeat is always compared with the current new password. Example: new
            // abc123 with repeat abc124 fails the EQUAL_VALUE rule, so the listener is not called.
            ui.edtRepeatPassword.setEqualText(ui.edtNewPassword.getText().toString());

            if (ui.edtRepeatPassword.checkValidation()) {
                if (onResultListener != null && ui.btnSubmit.isEnable()) {
                    // Only old and new are sent; the repeat value is not, since it has just been
                    // checked equal to the new one.
                    onResultListener.onResult(ui.edtOldPassword.getText().toString(), ui.edtNewPassword.getText().toString());
                }
            }
        }
    }

    private void setValidations() {
        // The third argument 6 is the minimum length. A 5-character entry is not empty, yet it
        // still fails MIN_LENGTH.
        ui.edtOldPassword.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_password), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.MIN_LENGTH, G.resources.getString(R.string.error_min_password_size), 6)
        });
        ui.edtNewPassword.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_new_password), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.MIN_LENGTH, G.resources.getString(R.string.error_min_password_size), 6)
        });
        // EQUAL_VALUE compares against the text last given to setEqualText, which only submit
        // sets.
        ui.edtRepeatPassword.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_new_password), 0),
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.EQUAL_VALUE, G.resources.getString(R.string.error_repeat_password), 0)
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {
        public CustomViewInputText edtOldPassword;
        public CustomViewInputText edtNewPassword;
        public CustomViewInputText edtRepeatPassword;
        public CustomFlatButton btnSubmit;
        public CustomFlatButton btnCancel;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    public interface OnResultListener {
        void onResult(String oldPassword, String newPassword);
    }
}
