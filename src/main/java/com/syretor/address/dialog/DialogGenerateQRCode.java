/*
 * Shows a three-button dialog that lets the user pick PDF or PNG as the format for a QR code, or
 * cancel. onCreateView inflates the layout, and initialize wires each button. PDF and PNG dismiss
 * the dialog and then pass the chosen Enums.QRCodeFormat to the listener. Cancel only dismisses,
 * so the caller gets no callback at all when the user backs out.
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
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.utility.main.UIHelper;

public class DialogGenerateQRCode extends DialogFragment {

    private View view;
    private Activity activity;
    private UI ui;

    public interface OnResultListener {
        void onResult(Enums.QRCodeFormat qrCodeFormat);
    }

    /**
     * Read when a button is clicked, not when the view is built, so it can be set any time before
     * the user taps; left null, the format buttons simply close the dialog.
     */
    public OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform title bar so the inflated layout fills the whole
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_generate_qrcode, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.btnPDF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissal is requested before the listener runs, so a listener that opens
                // another dialog does so after this one has started closing.
                dismiss();
                if(onResultListener != null)
                    onResultListener.onResult(Enums.QRCodeFormat.PDF);
            }
        });

        ui.btnPNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(onResultListener != null)
                    onResultListener.onResult(Enums.QRCodeFormat.PNG);
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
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

        /**
         * initialize uses all three without null checks, so each must be set once the UIHelper
         * constructor returns.
         */
        public CustomFlatButton btnPNG, btnPDF, btnCancel;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }

}
