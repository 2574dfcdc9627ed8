/*
 * Collects one free-text message in a title-less dialog and hands it to a caller-supplied
 * OnResultListener. initialize turns on multi-line input, attaches a NOT_EMPTY rule and wires the
 * buttons. submit validates the text, dismisses the dialog and then reports the text, while cancel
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

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.utility.main.UIHelper;

public class DialogMessageToMarket extends DialogFragment {

    public interface OnResultListener {
        void onResult(String message);
    }


    private View view;
    private Activity activity;
    private UI ui;
    /**
     * Optional: when it is null, a valid submit still closes the dialog, but the text is passed to
     * no one.
     */
    public OnResultListener onResultListener;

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
        view = inflater.inflate(R.layout.dialog_message_to_market, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.edtMessage.setMultiLine(true);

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

    private void submit() {
        // Invalid input leaves the dialog open.
        if (ui.edtMessage.checkValidation()) {
            // dismiss comes first, and the text is read afterwards from ui, which still holds the
            // inflated views.
            dismiss();

            if (onResultListener != null) {
                onResultListener.onResult(ui.edtMessage.getText().toString());
            }

        }
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }


    private void setValidations() {

        ui.edtMessage.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_message), 0)
        });
    }


    public class UI extends UIHelper {

        public CustomFlatButton btnSubmit, btnCancel;

        public CustomViewInputText edtMessage;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
