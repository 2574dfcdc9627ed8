/*
 * Displays a title-less dialog with a spinner and one line of text, to show while work runs. The
 * caller sets the text with setMessage before showing. initialize copies that text into the view
 * once and tints the indeterminate spinner with the app's primary colour.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.utility.main.UIHelper;

public class DialogLoading extends DialogFragment {

    private View view;
    private Activity activity;
    private UI ui;
    private String messageText;

    /**
     * Only takes effect if called before the view is created, because initialize copies the text
     * into the label once and never reads it again.
     */
    public void setMessage(String messageText){
        this.messageText = messageText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_loading, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);
        ui.txtMessage.setText(messageText);
        // SRC_ATOP paints the primary colour over only the drawable's opaque pixels, so the
        // spinner keeps its shape but changes colour.
        ui.progressBar.getIndeterminateDrawable().setColorFilter(G.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /*------------------------------------- Inner Classes --------------------------------------*/

    public class UI extends UIHelper {

        public ProgressBar progressBar;
        public CustomTextView txtMessage;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }
}
