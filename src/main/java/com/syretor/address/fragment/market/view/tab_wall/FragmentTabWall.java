/*
 * Shows a market's contact details, attachment, current offer and a small map. init sets the
 * root's minimum height to screen height minus action bar height and registers the click handlers;
 * then, only if a market was set, it fills the rows and schedules the map. Each contact row is
 * shown only when its value is non-empty, and a tap hands the shown text to Common's call, email
 * or URL intents. The offer card fills title, timer, photo, a description that collapses to three
 * lines and discount labels chosen by offer type. The map fragment is added 500 ms later by a
 * Runnable on G.handler, which onDestroyView removes if it has not run yet.
 */
package com.syretor.address.fragment.market.view.tab_wall;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomCounter;
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMap;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.DownloadManager;
import com.syretor.address.utility.main.UIHelper;

public class FragmentTabWall extends FragmentBase {
    /**
     * Must be set before init; if it is null, init fills no data and adds no map.
     */
    private MarketItem market;
    private UI ui;
    /**
     * Kept in a field so onDestroyView can remove the delayed map insertion from G.handler.
     */
    Runnable runnable;

    public void setMarket(MarketItem market) {
        this.market = market;
    }

    @Override
    public void onDestroyView() {
        // Null when no market was set, because only addMapLayout creates it.
        if (runnable != null)
            G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    public class UI extends UIHelper {
        public LinearLayout layoutViewPhone1;
        public LinearLayout layoutViewPhone2;
        public LinearLayout layoutViewPhone3;
        public LinearLayout layoutViewMobile1;
        public LinearLayout layoutViewMobile2;
        public LinearLayout layoutViewFax;
        public LinearLayout layoutViewEmail;
        public LinearLayout layoutViewWebsite;
        public LinearLayout layoutViewAddress;
        public LinearLayout layoutAttachment;
        public LinearLayout layoutViewTelegram, layoutViewInstagram;
        public MaterialRippleLayout rippleAttachment;
        public NestedScrollView nestedScrollView;
        public CustomRaisedButton btnNavigation;
        public LinearLayout customCounter;
        public LinearLayout layoutRoot;
        public CustomTextView txtPhone1;
        public CustomTextView txtPhone2;
        public CustomTextView txtPhone3;
        public CustomTextView txtMobile1;
        public CustomTextView txtMobile2;
        public CustomTextView txtFax;
        public CustomTextView txtEmail;
        public CustomTextView txtWebsite;
        public ProgressBar progressBarMap;
        public CustomTextView txtAddress;


        public UI(Context context, View view) {
            super(context, view);
        }
    }

    private void setData() {
        // setValue fills the text and shows the row; hasValue below only toggles visibility,
        // because the attachment, Telegram and Instagram handlers read their values straight from
        // market.
        setValue(ui.txtPhone1, ui.layoutViewPhone1, market.getPhone1());
        setValue(ui.txtPhone2, ui.layoutViewPhone2, market.getPhone2());
        setValue(ui.txtPhone3, ui.layoutViewPhone3, market.getPhone3());
        setValue(ui.txtMobile1, ui.layoutViewMobile1, market.getMobile1());
        setValue(ui.txtMobile2, ui.layoutViewMobile2, market.getMobile2());
        setValue(ui.txtFax, ui.layoutViewFax, market.getFax());
        setValue(ui.txtEmail, ui.layoutViewEmail, market.getEmail());
        setValue(ui.txtWebsite, ui.layoutViewWebsite, market.getWebsite());
        setValue(ui.txtAddress, ui.layoutViewAddress, market.getAddress());
        hasValue(ui.layoutAttachment, market.getFile());
        hasValue(ui.layoutViewTelegram, market.getTelegram());
        hasValue(ui.layoutViewInstagram, market.getInstagram());
        // Without a current offer the whole offer card is hidden.
        if (market.getCurrentOffer() != null) {
            setCurrentOffer();
        } else {
            ui.customCounter.setVisibility(View.GONE);
        }
    }

    private void downloadFile() {
        DownloadManager downloadManager = new DownloadManager();
        // The saved name comes from Common.getFileName on the file value, and the same value is
        // handed to the download manager as its source.
        String fileName = Common.getFileName(market.getFile());
        downloadManager.startDownload(fileName, market.getFile(), view);
        Log.d("LOG", "DOWNLOAD: " + fileName + " " + market.getFile());
    }

    private void setCurrentOffer() {
        ((TextView) ui.customCounter.findViewById(R.id.txtAdTitle)).setText(market.getCurrentOffer().getTitle());
        ((ImageView) ui.customCounter.findViewById(R.id.imgMenu)).setVisibility(View.GONE);
        ((CustomCounter) ui.customCounter.findViewById(R.id.counter)).setTimer(market.getCurrentOffer().getTimeInterval() + "");
        ImageView imgPicture = (ImageView) ui.customCounter.findViewById(R.id.imgAd);
        ProgressBar imgAdProgress = (ProgressBar) ui.customCounter.findViewById(R.id.imgAdProgress);
        CustomTextView txtUpToLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtUpToLabel);
        final CustomTextView txtDiscountLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscountLabel);
        CustomTextView txtDiscount = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscount);
        final CustomTextView txtAdDetail = (CustomTextView) ui.customCounter.findViewById(R.id.txtAdDetail);
        final LinearLayout layoutMoreContent = (LinearLayout) ui.customCounter.findViewById(R.id.layoutMoreContent);
        final ImageView imgMore = (ImageView) ui.customCounter.findViewById(R.id.imgMore);
        final CustomTextView txtMore = (CustomTextView) ui.customCounter.findViewById(R.id.txtMore);


        txtAdDetail.setText(market.getCurrentOffer().getDescription());
        // Posted so the line count is read after the text has been laid out; before layout,
        // TextView.getLineCount returns 0.
        txtAdDetail.post(new Runnable() {
            @Override
            public void run() {
                // Text of three lines or fewer needs no toggle, so it is hidden, and INVISIBLE
                // keeps its space; longer text is capped at three lines and the toggle is shown.
                if (txtAdDetail.getLineCount() <= 3) {
                    layoutMoreContent.setVisibility(View.INVISIBLE);
                } else {
                    layoutMoreContent.setVisibility(View.VISIBLE);
                    txtAdDetail.setMaxLines(3);
                }
            }
        });
        layoutMoreContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A max of exactly 3 lines marks the collapsed state; expanding lifts the cap to
                // Integer.MAX_VALUE and swaps the arrow and label.
                if (txtAdDetail.getMaxLines() == 3) {
                    txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                    imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    txtMore.setText(getString(R.string.show_less));
                } else {
                    txtAdDetail.setMaxLines(3);
                    imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    txtMore.setText(getString(R.string.show_more));
                }
            }
        });
        setImagePicasso(imgPicture, imgAdProgress, market.getCurrentOffer().getPhoto());
        // ALL shows the discount and its label but not the "up to" label; CATEGORY shows all
        // three; a discount of 0 hides all three in both cases, and any other type hides them too.
        if (market.getCurrentOffer().getType() == Enums.OfferMode.ALL) {
            txtDiscount.setVisibility(View.VISIBLE);
            txtDiscountLabel.setVisibility(View.VISIBLE);
            txtUpToLabel.setVisibility(View.GONE);
            if (market.getCurrentOffer().getDiscount() != 0) {
                // A discount of 15 is shown as "15%".
                txtDiscount.setText(market.getCurrentOffer().getDiscount() + "%");

            } else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }
        } else if (market.getCurrentOffer().getType() == Enums.OfferMode.CATEGORY) {
            txtDiscount.setVisibility(View.VISIBLE);
            txtDiscountLabel.setVisibility(View.VISIBLE);
            txtUpToLabel.setVisibility(View.VISIBLE);
            if (market.getCurrentOffer().getDiscount() != 0) {
                txtDiscount.setText(market.getCurrentOffer().getDiscount() + "%");
            } else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }
        } else {
            txtDiscount.setVisibility(View.GONE);
            txtDiscountLabel.setVisibility(View.GONE);
            txtUpToLabel.setVisibility(View.GONE);
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_view_market_wall);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setOnClicks();

        // Minimum height = screen height - action bar height; for example, 1920 px minus a 168 px
        // action bar gives 1752 px.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme does not define actionBarSize, actionBarHeight stays 0 and the full screen
        // height is used.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());


        ui.layoutRoot.setMinimumHeight(screenHeight - actionBarHeight);
        // The click handlers are still registered when market is null, but the attachment,
        // navigation, Telegram and Instagram taps read market directly.
        if (market != null) {
            setData();
            addMapLayout();
        }
    }

    private void setOnClicks() {
        // Attachment, navigation, Telegram and Instagram read market when tapped; the contact rows
        // read their shown text, and a row that setValue hid as GONE cannot be tapped.
        ui.rippleAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile();
            }
        });
        ui.btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.Log("BUTTON NAVIGATION");
                FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                try {
                    // If either coordinate fails to parse, the navigation fragment is not opened.
                    fragmentMapNavigation.setLatitude(Double.parseDouble(market.getLatitude()));
                    fragmentMapNavigation.setLongitude(Double.parseDouble(market.getLongitude()));
                } catch (NumberFormatException e) {
                    return;
                }
                ActivityMain.openFragment(fragmentMapNavigation, true);
            }
        });

        ui.layoutViewPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(ui.txtPhone1.getText().toString());
            }
        });

        ui.layoutViewPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(ui.txtPhone2.getText().toString());
            }
        });

        ui.layoutViewPhone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(ui.txtPhone3.getText().toString());
            }
        });

        ui.layoutViewMobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(ui.txtMobile1.getText().toString());
            }
        });

        ui.layoutViewMobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(ui.txtMobile2.getText().toString());
            }
        });

        ui.layoutViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.emailIntent(ui.txtEmail.getText().toString());
            }
        });

        ui.layoutViewWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.urlIntent(ui.txtWebsite.getText().toString());
            }
        });

        // Telegram and Instagram pass the raw market value to Common.urlIntent, because these rows
        // have no text view.
        ui.layoutViewTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.urlIntent(market.getTelegram());
            }
        });

        ui.layoutViewInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.urlIntent(market.getInstagram());
            }
        });
    }

    /**
     * A null or empty value hides the row and leaves its text as it was.
     */
    private void setValue(CustomTextView tv, LinearLayout linearLayout, String value) {
        if (value != null && !value.equals("")) {
            tv.setText(value);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Same visibility rule as setValue for views that show no text.
     */
    private void hasValue(View view, String value) {
        if (value != null && !value.equals("")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void addMapLayout() {
        Common.Log("add map layout");


        final FragmentMap fragmentMap = new FragmentMap();
        // The embedded map shows the user's location, ignores map clicks and has animation turned
        // off.
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);
        fragmentMap.setAnimation(false);
        // Adding the map and hiding its progress bar both happen together, inside the delayed
        // runnable.
        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.layoutWallMapContainer, fragmentMap);
                ui.progressBarMap.setVisibility(View.GONE);
            }
        };
        // Waits 500 ms before adding the map into layoutWallMapContainer.
        G.handler.postDelayed(runnable, 500);
        // Registered right after posting, well inside the 500 ms delay, so it is in place before
        // the fragment is added; the marker is set only when both coordinates parse as doubles.
        fragmentMap.setOnAttachedToActivity(new FragmentMap.OnAttachedToActivity() {
            @Override
            public void onAttach() {
                try {
                    fragmentMap.setMyLocationMarker(Double.parseDouble(market.getLatitude()), Double.parseDouble(market.getLongitude()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }
}
