/*
 * Lists package rows in a title-less dialog, painting the rows with alternating backgrounds.
 * initialize fills items with four blank PackageInfo objects, then setPackages inflates one row
 * layout per item into layoutItemContainer. The close button only dismisses the dialog.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.model.PackageInfo;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class DialogPackageInfo extends DialogFragment {

    /**
     * The two row backgrounds, parsed once when the class loads and used in alternation.
     */
    private static final int lightPackage = Color.parseColor("#ffffff");
    private static final int darkPackage = Color.parseColor("#f5f5f5");


    private View view;
    private Activity activity;
    private UI ui;
    /**
     * Created empty with the instance; initialize appends to it without clearing, so each call
     * adds four more entries.
     */
    private ArrayList<PackageInfo> items = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_package_info, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);


        items.add(new PackageInfo());
        items.add(new PackageInfo());
        items.add(new PackageInfo());
        items.add(new PackageInfo());


        setPackages();

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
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

        public CustomFlatButton btnSubmit;
        public LinearLayout layoutItemContainer;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Rows alternate, starting light: with four items, rows 1 and 3 get lightPackage and rows 2
     * and 4 get darkPackage.
     */
    private void setPackages() {

        boolean isLightPackage = true;

        for (PackageInfo info : items) {

            // Inflating with the container as parent but attachToRoot false gives the row the
            // container's layout params; addView below attaches it.
            View packageView = G.inflater.inflate(R.layout.layout_item_package_info, ui.layoutItemContainer, false);

            LinearLayout layoutRoot = (LinearLayout) packageView.findViewById(R.id.layoutRoot);
            ImageView imgIcon = (ImageView) packageView.findViewById(R.id.imgIcon);
            CustomTextView txtTitle = (CustomTextView) packageView.findViewById(R.id.txtTitle);
            CustomTextView txtDesc = (CustomTextView) packageView.findViewById(R.id.txtDesc);

            if (isLightPackage)
                layoutRoot.setBackgroundColor(lightPackage);
            else
                layoutRoot.setBackgroundColor(darkPackage);

            isLightPackage = !isLightPackage;

            ui.layoutItemContainer.addView(packageView);
        }
    }
}
