/*
 * Shows a title-less dialog with two buttons: one sends the user to the system location-source
 * settings screen, the other just closes the dialog. onAttach stores the hosting activity, and
 * onCreateView inflates the layout and then wires both buttons through the Ui holder. Each click
 * first reports its choice to the optional OnButtonSubmitted listener, then acts and dismisses.
 * The listener has to be set before a click to receive the result, and onAttach must have run
 * before submit, because submit launches the settings screen through the stored activity.
 */
package com.syretor.address.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.utility.main.UIHelper;

public class DialogLocationManager extends DialogFragment {

    /**
     * Set only in onAttach; the submit click starts the settings screen through this reference.
     */
    private Activity activity;
    private Ui ui;
    private View view;
    /**
     * When null, both buttons still act and dismiss, but no result is reported.
     */
    OnButtonSubmitted onButtonSubmitted;

    public DialogLocationManager() {
    }

    public void setOnButtonSubmitted(OnButtonSubmitted onButtonSubmitted) {
        this.onButtonSubmitted = onButtonSubmitted;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog title bar, and the look comes from R.style.dialogStyle.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_location_manager, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        // Ui is given the view that was just inflated, so initialize has to run after the inflate
        // call in onCreateView.
        ui = new Ui(G.context, view);
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets true before the settings activity starts and before this
                // dialog is dismissed.
                if (onButtonSubmitted != null)
                    onButtonSubmitted.onResult(true);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                dismiss();
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports false and only dismisses, so the settings screen is not opened.
                if (onButtonSubmitted != null)
                    onButtonSubmitted.onResult(false);
                dismiss();
            }
        });

    }

    public interface OnButtonSubmitted {
        /**
         * Receives true from the submit button and false from the cancel button.
         */
        void onResult(Boolean b);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Holds the dialog's button references, built from the inflated view through UIHelper.
     */
    public class Ui extends UIHelper {

        public CustomFlatButton btnCancel, btnSubmit;

        public Ui(Context context, View view) {
            super(context, view);

        }
    }

}
