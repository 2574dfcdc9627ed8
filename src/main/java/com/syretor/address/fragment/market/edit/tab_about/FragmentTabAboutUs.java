/*
 * Shows a market's "about" text under a heading and opens an editor for it. The caller sets the
 * market id, text, title and not-buy flag before init runs. init either switches to not-buy mode,
 * which hides the edit button, or fills in the heading and text. The edit button passes the id and
 * current text to a new FragmentEditAboutUs and listens for its submit, so the saved text comes
 * back here and is redrawn.
 */
package com.syretor.address.fragment.market.edit.tab_about;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;

public class FragmentTabAboutUs extends FragmentBase {
    private UI ui;
    private int marketId;
    private String about;
    /**
     * Used in the heading when setMarketTitle is never called.
     */
    private String title=G.resources.getString(R.string.this_market);
    private boolean notBuy;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setMarketTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_about_us);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
        // Passes the progress and content layouts to the base class fields. The progress bar
        // starts hidden, and nothing in this class shows it again.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = (TextView) ui.layoutProgressbar.findViewById(R.id.txtMessage);
        serviceProgress = (ProgressBar) ui.layoutProgressbar.findViewById(R.id.progress);

        ui.layoutProgressbar.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        super.init();
        setOnClicks();

        // When notBuy is set, setData is skipped, so the heading and text keep whatever the layout
        // holds.
        if (notBuy) {
            setNotBuyMode();
        } else {
            setData();
        }
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabEdit.setVisibility(View.GONE);
    }

    private void setData() {
        // The heading is the about string, a space, then the market title.
        ui.txtTitle.setText(G.resources.getString(R.string.about) + " " + title);

        // An empty text shows the no-data message instead. about must be non-null by this point,
        // because it is used directly.
        if (about.isEmpty()) {
            ui.txtDesc.setText(G.resources.getString(R.string.success_no_data));
        } else {
            ui.txtDesc.setText(about);
        }

    }


    private void setOnClicks() {
        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new editor is built on every tap, seeded with the text as it stands at that
                // moment.
                FragmentEditAboutUs fragmentEditAboutUs = new FragmentEditAboutUs();
                fragmentEditAboutUs.setMarketId(marketId);
                fragmentEditAboutUs.setAbout(about);
                // Stores the submitted text in the field and redraws the view from it, so opening
                // the editor again starts from the saved value.
                fragmentEditAboutUs.setOnAboutSubmitted(new FragmentEditAboutUs.OnAboutSubmitted() {
                    @Override
                    public void onSubmit(String about) {
                        FragmentTabAboutUs.this.about = about;
                        setData();
                    }
                });
                ActivityMain.openFragment(fragmentEditAboutUs, true);
            }
        });
    }


    public class UI extends UIHelper {

        public LinearLayout layoutRoot;
        public LinearLayout layoutProgressbar;
        public CustomTextView txtTitle;
        public CustomTextView txtDesc;
        public FloatingActionButton fabEdit;


        public UI(Context context, View view) {
            super(context, view);
        }
    }


}
