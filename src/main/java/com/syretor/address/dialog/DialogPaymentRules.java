/*
 * Shows the payment rules as HTML in a WebView and requires the user to tick a checkbox before the
 * pay control works. The checkbox listener enables or disables ripplePay. A click on ripplePay
 * checks the box again before calling the caller's OnResultListener and dismissing the dialog.
 * setFactorId stores an id on the instance for callers.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomWebviewContent;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.utility.main.UIHelper;

public class DialogPaymentRules extends DialogFragment{

    public interface OnResultListener {
        void onResult();
    }

    private View view;
    private Activity activity;
    int factorId;
    private UI ui;
    public OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_payment_rules, container, false);
        initialize();
        return view;
    }


    private void initialize() {
        ui = new UI(G.context, view);
        // The rules text comes from string resources, so it follows the app's locale.
        setWebViewContent(ui.webView, getString(R.string.payment_rules));

        // Starts disabled, and only a checked box enables it.
        ui.ripplePay.setEnabled(false);
        ui.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    ui.ripplePay.setEnabled(true);
                else
                    ui.ripplePay.setEnabled(false);
            }
        });

        ui.ripplePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is checked again on click, as a second guard beside the enabled
                // state.
                if (isValid()) {
                    // Here the listener runs before dismiss, whereas the message and report
                    // dialogs dismiss first.
                    if (onResultListener != null) {
                        onResultListener.onResult();
                    }
                    dismiss();
                }
            }
        });
    }

    private boolean isValid()
    {
        return ui.checkBox.isChecked();
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }

    public class UI extends UIHelper {

        public MaterialRippleLayout ripplePay;

        public WebView webView;
        public CheckBox checkBox;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /*************************************
     * Help Methods
     *************************************/

    private void setWebViewContent(WebView webview, String content) {
        // Newlines become <br> so that line breaks survive HTML rendering. The same transformed
        // string is built once for the log and again for loading.
        Common.Log("Content : " + CustomWebviewContent.customizeContent(content).replace("\n", "<br>"));
        if (content != null) {
            // Loaded as UTF-8 text/html with empty base and history URLs; the content is not
            // loaded at all when it is null.
            webview.loadDataWithBaseURL("", CustomWebviewContent.customizeContent(content).replace("\n", "<br>"), "text/html", "UTF-8", "");
            webview.getSettings().setJavaScriptEnabled(true);
        }
    }
}
