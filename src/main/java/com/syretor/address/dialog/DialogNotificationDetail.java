/*
 * Displays a notification's title, description, date and photo, taken from the fragment arguments
 * under the keys title, desc, date and photo. initialize wires the single close button and then
 * calls getDataFromPrev to fill the views. A dialog created without arguments therefore shows the
 * layout's own default content.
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
import android.widget.ImageView;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

public class DialogNotificationDetail extends DialogFragment {

    private View view;
    private Activity activity;
    private UI ui;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_notification_detail, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);


        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getDataFromPrev();

    }

    /**
     * Each key is handled on its own. An absent key leaves the view as inflated, while a key whose
     * value Common.hasValue rejects clears that view's text to empty.
     */
    private void getDataFromPrev() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                if (Common.hasValue(bundle.getString("title"))) {
                    ui.txtTitle.setText(bundle.getString("title"));
                } else {
                    ui.txtTitle.setText("");
                }
            }

            if (bundle.containsKey("desc")) {
                if (Common.hasValue(bundle.getString("desc"))) {
                    ui.txtDesc.setText(bundle.getString("desc"));
                } else {
                    ui.txtDesc.setText("");
                }
            }

            if (bundle.containsKey("date")) {
                if (Common.hasValue(bundle.getString("date"))) {
                    // The date arrives as a string and goes unparsed to CalendarConvertor for
                    // Shamsi formatting.
                    String milliSeconds = bundle.getString("date");
                    ui.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                } else {
                    ui.txtDate.setText("");
                }
            }

            if (bundle.containsKey("photo")) {
                // The photo is loaded through Common's Picasso helper, with
                // G.DEFAULT_PIC_NOTIFICATION as the default and 1000 and 800 as size arguments.
                // Unlike the text keys, there is no hasValue check, so any value stored under the
                // key is passed on.
                Common.setSimpleImagePicassoWithDefault(ui.imgPhoto, bundle.getString("photo"), G.DEFAULT_PIC_NOTIFICATION, 1000, 800);
            }


        }
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }


    public class UI extends UIHelper {

        public CustomFlatButton btnSubmit;

        public CustomTextView txtTitle, txtDate, txtDesc;
        public ImageView imgPhoto;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
