/*
 * Shows a market's "about" tab: a heading built from a title and a description text. The title
 * defaults to a string resource read in the constructor, and setTitle, setAbout and setNotBuy let
 * the caller replace the title, description and mode. setUi creates the UI helper and points the
 * base class's progress, content and message fields at this layout's views. init hides the edit
 * button and then either enters not-buy mode or fills the texts, so the setters must run before
 * init for their values to show.
 */
package com.syretor.address.fragment.market.view.tab_about;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;

public class FragmentTabAboutUs extends FragmentBase {
    private UI ui;
    /**
     * about starts as "" so that setData's isEmpty check works when setAbout is never called;
     * passing null to setAbout would make that check throw.
     */
    private String about = "", title;
    private boolean notBuy;

    public FragmentTabAboutUs() {
        // The constructor reads G.resources, so that must already be set when the fragment is
        // created.
        this.title = G.resources.getString(R.string.this_market);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_about_us);
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);

        // Gives the base class this layout's progress and content views, so its service-status
        // handling has views to show and hide.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = (TextView) ui.layoutProgressbar.findViewById(R.id.txtMessage);
        serviceProgress = (ProgressBar) ui.layoutProgressbar.findViewById(R.id.progress);

        // This tab sends no request, so the progress layout is hidden from the start.
        ui.layoutProgressbar.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        super.init();
        isMarketProfile = true;
        ui.fabEdit.setVisibility(View.GONE);
        setOnClicks();
        // In not-buy mode setData is skipped, so the title and description keep whatever the
        // layout defines.
        if (notBuy) setNotBuyMode();
        else setData();
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        // Hides the edit button again after the base class's not-buy handling has run.
        ui.fabEdit.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private void setData() {
        // The heading is the "about" string, a space, then the title; for example, a title of
        // "Shop" becomes "<about> Shop".
        ui.txtTitle.setText(G.resources.getString(R.string.about) + " " + title);
        // An empty description shows a placeholder message string instead of a blank area.
        if (about.isEmpty()) ui.txtDesc.setText(G.resources.getString(R.string.success_no_market_data));
        else ui.txtDesc.setText(about);
    }

    private void setOnClicks() {
        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public class UI extends UIHelper {
        public CustomTextView txtTitle, txtDesc;
        public LinearLayout layoutRoot, layoutProgressbar;
        public FloatingActionButton fabEdit;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }
}
