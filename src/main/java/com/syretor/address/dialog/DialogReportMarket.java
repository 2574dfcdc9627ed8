/*
 * Lets the user file a criticism or a suggestion with a message, and reports both to a
 * caller-supplied OnResultListener. initialize makes the message multi-line, applies G.typeface to
 * the two radio buttons, preselects criticism and adds a NOT_EMPTY rule. submit validates the
 * message, dismisses the dialog and then passes the text together with getType's value. Cancel
 * dismisses without reporting.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.utility.main.UIHelper;

public class DialogReportMarket extends DialogFragment {

    public interface OnResultListener {
        void onResult(String message, String type);
    }


    private View view;
    private Activity activity;
    private UI ui;
    public OnResultListener onResultListener;

    /**
     * Any state other than criticism being checked yields SUGGESTION, so with neither button
     * checked the type is suggestion. It reads ui, so it only works after onCreateView has run.
     */
    public String getType() {
        if (ui.radioCriticism.isChecked()) {
            return Enums.ReportType.CRITICISM.getValue();
        } else {
            return Enums.ReportType.SUGGESTION.getValue();
        }
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_report_market, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.edtMessage.setMultiLine(true);
        ui.radioCriticism.setTypeface(G.typeface);
        ui.radioSuggestion.setTypeface(G.typeface);
        // Because criticism is preselected, a submit that never touches the radios reports
        // CRITICISM.
        ui.radioCriticism.setChecked(true);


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
    }

    /**
     * An empty message keeps the dialog open. A valid one closes the dialog first, and the
     * listener then receives the text and type read from the views ui still holds.
     */
    private void submit() {
        if (ui.edtMessage.checkValidation()) {
            dismiss();

            if (onResultListener != null) {
                onResultListener.onResult(ui.edtMessage.getText().toString(), getType());
            }

        }
    }


    private void setValidations() {

        // A single NOT_EMPTY rule: the message is the only required input, since the type always
        // has a value.
        ui.edtMessage.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_message), 0)
        });
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }

    public class UI extends UIHelper {

        public CustomFlatButton btnSubmit, btnCancel;

        public CustomTextView txtTitle;
        public CustomViewInputText edtMessage;
        public RadioButton radioCriticism, radioSuggestion;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
