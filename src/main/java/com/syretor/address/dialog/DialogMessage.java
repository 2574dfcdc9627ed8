/*
 * Shows a confirmation dialog built from up to four texts: a title, a message, and labels for a
 * submit and a cancel button, where a null text hides its view. setMessage stores the texts.
 * onCreateView first binds the buttons in initialize and then applies the texts in
 * setupDialogMessage, which needs ui to exist. After dismissing, submit reports true and cancel
 * reports false to the listener; closing the dialog any other way calls no listener.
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
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.utility.main.UIHelper;

public class DialogMessage extends DialogFragment {

    private View view;
    private Activity activity;
    private UI ui;
    private String title, message, submitTitle, cancelTitle;


    public interface OnResultListener {
        void onResult(boolean action);
    }
    /**
     * Read at click time, so it may be set any time before the user taps; if it is null, both
     * buttons only close the dialog.
     */
    public OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Must be called before the dialog is shown, since the texts are applied once when the view is
     * created. For example, DialogManageCategory passes a null message, so only the title and both
     * buttons appear.
     */
    public void setMessage(String title, String message, String submitTitle, String cancelTitle){
        this.title = title;
        this.message = message;
        this.submitTitle = submitTitle;
        this.cancelTitle = cancelTitle;
    }

    /**
     * Only null hides a view; an empty string leaves it visible and blank. With both labels null
     * the dialog shows no buttons, and the listener is never called.
     */
    private void setupDialogMessage() {
        if (title != null) {
            ui.txtTitle.setText(title);
            ui.txtTitle.setVisibility(View.VISIBLE);
        } else
            ui.txtTitle.setVisibility(View.GONE);

        if (message != null) {
            ui.txtMessage.setText(message);
            ui.txtMessage.setVisibility(View.VISIBLE);
        } else
            ui.txtMessage.setVisibility(View.GONE);

        if (submitTitle != null) {
            ui.btnSubmit.setText(submitTitle);
            ui.btnSubmit.setVisibility(View.VISIBLE);
        } else
            ui.btnSubmit.setVisibility(View.GONE);

        if (cancelTitle != null) {
            ui.btnCancel.setText(cancelTitle);
            ui.btnCancel.setVisibility(View.VISIBLE);
        } else
            ui.btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_message, container, false);
        initialize();
        setupDialogMessage();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal is requested before the listener runs, so a listener that opens
                // another dialog does so after this one has started closing.
                dismiss();
                if (onResultListener != null)
                    onResultListener.onResult(true);
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                if (onResultListener != null)
                    onResultListener.onResult(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /*------------------------------------- Inner Classes --------------------------------------*/

    public class UI extends UIHelper {

        public CustomTextView txtTitle, txtMessage;
        public CustomFlatButton btnSubmit, btnCancel;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }

}
