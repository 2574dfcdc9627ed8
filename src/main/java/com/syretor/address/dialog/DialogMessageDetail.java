/*
 * Shows one notification item read-only in a title-less dialog. setData stores the item, and when
 * the view is inflated, initialize copies into the views the item's title, the first letter of the
 * title, its description, its shop title and its creation date converted to Shamsi. It then tints
 * the sender badge by sender id. The item must be set before the dialog builds its view, because
 * initialize reads it without a null check. Both buttons only dismiss the dialog.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

public class DialogMessageDetail extends DialogFragment {

    private View view;
    private Activity activity;
    private UI ui;
    /**
     * Set through setData and read only in initialize, so it must be non-null before onCreateView
     * runs.
     */
    private NotificationItem notification;

    public void setData(NotificationItem notification) {
        this.notification = notification;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and the custom theme styles the rest of
        // the window.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_message_detail, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        ui.txtTitle.setText(notification.getTitle());
        // The first character of the title serves as the avatar letter. substring(0, 1) throws on
        // an empty string, so the title needs at least one character.
        ui.txtName.setText(notification.getTitle().substring(0, 1));
        ui.txtDetail.setText(notification.getDescription());
        // The localized prefix and the shop title are joined with a single space.
        ui.txtFrom.setText(G.resources.getString(R.string.message_sent_to) + " " + notification.getShopTitle());

        // The creation time arrives as a string and is handed unparsed to CalendarConvertor for
        // Shamsi formatting.
        String milliSeconds = notification.getCreatedAt();
        ui.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
        // The sender id picks the badge colour, so every message from the same sender gets the
        // same colour.
        setImageColor(notification.getSenderId(), ui.imgColor);


        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ui.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }

    public class UI extends UIHelper {


        public CustomFlatButton btnSubmit, btnDelete;
        public ImageView imgColor;
        public CustomTextView txtName, txtTitle, txtDetail, txtFrom, txtDate;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Picks one of nine message colours by the id modulo 9. For example, id 20 gives 20 % 9 = 2,
     * which selects colorMessage3. Java's % keeps the sign of the dividend, so a negative id
     * matches no branch and keeps the colorMessage1 default assigned before the chain.
     */
    private void setImageColor(int i, ImageView imageView) {

        int color = G.resources.getColor(R.color.colorMessage1);

        if (i % 9 == 0) {
            color = G.resources.getColor(R.color.colorMessage1);
        } else if (i % 9 == 1) {
            color = G.resources.getColor(R.color.colorMessage2);
        } else if (i % 9 == 2) {
            color = G.resources.getColor(R.color.colorMessage3);
        } else if (i % 9 == 3) {
            color = G.resources.getColor(R.color.colorMessage4);
        } else if (i % 9 == 4) {
            color = G.resources.getColor(R.color.colorMessage5);
        } else if (i % 9 == 5) {
            color = G.resources.getColor(R.color.colorMessage6);
        } else if (i % 9 == 6) {
            color = G.resources.getColor(R.color.colorMessage7);
        } else if (i % 9 == 7) {
            color = G.resources.getColor(R.color.colorMessage8);
        } else if (i % 9 == 8) {
            color = G.resources.getColor(R.color.colorMessage9);
        }
        // Tints the existing background drawable in place instead of replacing it, so the
        // drawable's other properties stay as the layout set them. A background of any other type,
        // or no background at all, is left unchanged.
        Drawable mDrawable = imageView.getBackground();

        if (mDrawable instanceof ShapeDrawable) {

            ((ShapeDrawable) mDrawable).getPaint().setColor(color);

        } else if (mDrawable instanceof GradientDrawable) {

            ((GradientDrawable) mDrawable).setColor(color);

        } else if (mDrawable instanceof ColorDrawable) {

            ((ColorDrawable) mDrawable).setColor(color);

        }
    }
}
