/*
 * Shows a yes/no confirmation on the dialog_message layout, with title, message and button texts
 * taken from string resources. The view is inflated in onCreateView, then initialize wires the two
 * buttons through the inner UI holder. Submit dismisses the dialog and then calls the listener
 * given to setOnResultListener; cancel only dismisses. The listener is read only at click time, so
 * it may be set at any point before the click, and with none set submit just closes.
 */
package com.syretor.address.dialog;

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

/**
 * Asks the shop owner to confirm buying "special" status before the payment starts. Yes closes
 * the dialog and reports onResult; no only closes it. Uses the layout of DialogMessage.
 */
public class DialogSetSpecial extends DialogFragment {

    public interface OnResultListener {
        void onResult();
    }

    private View view;
    private UI ui;
    /**
     * A plain field: a dialog the framework re-creates starts with no listener.
     */
    private OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title, since the layout carries its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container supplies layout params only; false leaves attaching the view to the
        // dialog.
        view = inflater.inflate(R.layout.dialog_message, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.txtTitle.setText(G.resources.getString(R.string.dialog_set_special_title));
        ui.txtMessage.setText(G.resources.getString(R.string.dialog_set_special_message));
        ui.btnSubmit.setText(G.resources.getString(R.string.dialog_set_special_submit));
        ui.btnCancel.setText(G.resources.getString(R.string.dialog_set_special_cancel));

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means whatever the listener starts comes up with this dialog
                // already closing.
                dismiss();
                if (onResultListener != null)
                    onResultListener.onResult();
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
