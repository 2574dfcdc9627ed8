/*
 * Fills a market's contact wall from a MarketItem: each phone, mobile, fax, email, website and
 * address row gets its text and is hidden when the value is empty, and the Telegram and Instagram
 * rows are hidden the same way. The wall also shows the current offer card, embeds a map after a
 * short delay, and starts buying special status through a dialog and a web request. The market may
 * arrive before or after the views are built: init renders if the market is already set, and
 * setMarket renders if the UI already exists. Row clicks read either the shown text or the market
 * at click time. A successful REGISTER_MARKET reply sends its resNum on to the payment gateway.
 */
package com.syretor.address.fragment.market.edit.tab_wall;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomCounter;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.dialog.DialogSetSpecial;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMap;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabWall extends FragmentBase{


    /**
     * Null until setMarket runs; setData and addMapLayout read it without checks, so both are only
     * reached after one is set.
     */
    private MarketItem market;
    /**
     * Stays null until setUi builds it; setMarket treats null as "views not built yet" and leaves
     * rendering to init.
     */
    public UI ui;

    /**
     * Each call made while the views exist runs setData and addMapLayout again, so a second call
     * renders the new market and schedules another map add.
     */
    public void setMarket(MarketItem market) {
        this.market = market;
        // a wall restored on return, before the page's answer came, shows the answered market
        if (ui != null) {
            setData();
            addMapLayout();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id is set in onCreate, before any view is created from it.
        setResourceId(R.layout.fragment_tab_edit_market_wall);

    }

    @Override
    public void setUi() {
        // Every later view access in this fragment goes through this holder, so init and setMarket
        // both depend on it being built.
        ui = new UI(context, view);
    }



    @Override
    public void init() {
        super.init();
        // Listeners are attached before any data is shown, and they read their values only when
        // clicked.
        setOnClicks();

        // Minimum root height is the screen height minus the action bar height, e.g. a 1920 px
        // screen with a 168 px bar gives 1752 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme does not resolve actionBarSize, the height stays 0 and the full screen
        // height is used.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
            // Converts the theme's dimension data to pixels using the current display density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        ui.layoutRoot.setMinimumHeight(screenHeight - actionBarHeight);


        // Renders only if setMarket already ran; otherwise setMarket renders later, once the
        // market arrives.
        if (market != null){
            setData();
            addMapLayout();
        }


    }


    private void setOnClicks(){
        ui.btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.Log("BUTTON NAVIGATION");

                FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                // Coordinates are stored as strings; if either one fails to parse, the click
                // returns without opening navigation.
                try {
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
            public void onClick(View v) {
                // Dials the number shown on screen, which setData filled in; a row with an empty
                // value is hidden and so can't be clicked.
                Common.callIntent(ui.txtPhone1.getText().toString());
            }
        });


        ui.layoutViewPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.callIntent(ui.txtPhone2.getText().toString());
            }
        });


        ui.layoutViewPhone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.callIntent(ui.txtPhone3.getText().toString());
            }
        });


        ui.layoutViewMobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.callIntent(ui.txtMobile1.getText().toString());
            }
        });


        ui.layoutViewMobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.callIntent(ui.txtMobile2.getText().toString());
            }
        });


        ui.layoutViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.emailIntent(ui.txtEmail.getText().toString());
            }
        });


        ui.layoutViewWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.urlIntent(ui.txtWebsite.getText().toString());
            }
        });


        ui.layoutViewTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Telegram and Instagram rows have no text view, so the link is read straight from
                // the market when clicked.
                Common.urlIntent(market.getTelegram());
            }
        });


        ui.layoutViewInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.urlIntent(market.getInstagram());
            }
        });


        // The special and credit layouts each contain a btnSubmit, and both get one shared
        // listener, so either button starts the same purchase flow.
        CustomFlatButton btnSubmit = (CustomFlatButton) ui.layoutSpecial.findViewById(R.id.btnSubmit);
        View.OnClickListener onBuySpecial = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpecialShop();
            }
        };
        btnSubmit.setOnClickListener(onBuySpecial);
        ui.layoutCredit.findViewById(R.id.btnSubmit).setOnClickListener(onBuySpecial);



    }


    private void setData(){

        setValue(ui.txtPhone1, ui.layoutViewPhone1, market.getPhone1());
        setValue(ui.txtPhone2, ui.layoutViewPhone2, market.getPhone2());
        setValue(ui.txtPhone3, ui.layoutViewPhone3, market.getPhone3());
        setValue(ui.txtMobile1, ui.layoutViewMobile1, market.getMobile1());
        setValue(ui.txtMobile2, ui.layoutViewMobile2, market.getMobile2());
        setValue(ui.txtFax, ui.layoutViewFax, market.getFax());

        setValue(ui.txtEmail, ui.layoutViewEmail, market.getEmail());
        setValue(ui.txtWebsite, ui.layoutViewWebsite, market.getWebsite());
        setValue(ui.txtAddress, ui.layoutViewAddress, market.getAddress());


        // These rows only need to be shown or hidden, because their click reads the link from the
        // market.
        hasValue(ui.layoutViewTelegram, market.getTelegram());
        hasValue(ui.layoutViewInstagram, market.getInstagram());


        // The offer card is filled only when an offer exists; with no offer it is hidden.
        if (market.getCurrentOffer() != null){
            setCurrentOffer();
        }else {
            ui.customCounter.setVisibility(View.GONE);
        }


        // Status YES hides both purchase layouts, NO shows only the special one, and EXPIRED shows
        // only the credit one. Any other value leaves both as the layout or an earlier call set
        // them.
        if (market.getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())){
            ui.layoutSpecial.setVisibility(View.GONE);
            ui.layoutCredit.setVisibility(View.GONE);
        }else if (market.getSpecialStatus().equals(Enums.SpecialStatus.NO.getValue())){
            ui.layoutSpecial.setVisibility(View.VISIBLE);
            ui.layoutCredit.setVisibility(View.GONE);
        }else if (market.getSpecialStatus().equals(Enums.SpecialStatus.EXPIRED.getValue())){
            ui.layoutSpecial.setVisibility(View.GONE);
            ui.layoutCredit.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Fills the offer card's title, description, countdown, photo and discount labels, and hides
     * its menu icon.
     */
    private void setCurrentOffer() {
        ((TextView) ui.customCounter.findViewById(R.id.txtAdTitle)).setText(market.getCurrentOffer().getTitle());
        ((TextView) ui.customCounter.findViewById(R.id.txtAdDetail)).setText(market.getCurrentOffer().getDescription());
        ((ImageView) ui.customCounter.findViewById(R.id.imgMenu)).setVisibility(View.GONE);
        ((CustomCounter) ui.customCounter.findViewById(R.id.counter)).setTimer(market.getCurrentOffer().getTimeInterval() + "");
        Log.d("LOG", "COUNTER: " + market.getCurrentOffer().getTimeInterval());

        ImageView imgPicture = (ImageView) ui.customCounter.findViewById(R.id.imgAd);
        final ProgressBar imgAdProgress = (ProgressBar) ui.customCounter.findViewById(R.id.imgAdProgress);


        CustomTextView txtUpToLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtUpToLabel);
        CustomTextView txtDiscountLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscountLabel);
        CustomTextView txtDiscount = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscount);

        final TextView txtMore = (TextView) ui.customCounter.findViewById(R.id.txtMore);
        final TextView txtAdDetail = (TextView) ui.customCounter.findViewById(R.id.txtAdDetail);
        final LinearLayout layoutMoreContent = (LinearLayout) ui.customCounter.findViewById(R.id.layoutMoreContent);
        final ImageView imgMore = (ImageView) ui.customCounter.findViewById(R.id.imgMore);

        txtAdDetail.setText(market.getCurrentOffer().getDescription());
        // Posted so the line count is read after layout, when the text has wrapped; before layout
        // getLineCount reports 0. Text longer than 3 lines is clamped to 3 and the toggle is
        // shown. Shorter text gets an INVISIBLE toggle, which still keeps its space.
        txtAdDetail.post(new Runnable() {
            @Override
            public void run() {
                if (txtAdDetail.getLineCount() <= 3)
                    layoutMoreContent.setVisibility(View.INVISIBLE);
                else {
                    layoutMoreContent.setVisibility(View.VISIBLE);
                    txtAdDetail.setMaxLines(3);
                }
            }
        });
        layoutMoreContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxLines equal to 3 marks the collapsed state, so each click switches between 3
                // lines and unlimited, with the arrow and label swapped to match.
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


        // Loads the offer photo into imgAd, passing the progress bar along with it.
        setImagePicasso(imgPicture, imgAdProgress, market.getCurrentOffer().getPhoto());

        // ALL shows the discount without the "up to" label, and CATEGORY shows the label too, e.g.
        // discount 20 gives "20%". A zero discount, or any other offer type, hides all three
        // views.
        if (market.getCurrentOffer().getType() == Enums.OfferMode.ALL){
            txtDiscount.setVisibility(View.VISIBLE);
            txtDiscountLabel.setVisibility(View.VISIBLE);
            txtUpToLabel.setVisibility(View.GONE);

            if (market.getCurrentOffer().getDiscount() != 0){
                txtDiscount.setText(market.getCurrentOffer().getDiscount() + "%");
            }else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }

        }else if (market.getCurrentOffer().getType() == Enums.OfferMode.CATEGORY){
            txtDiscount.setVisibility(View.VISIBLE);
            txtDiscountLabel.setVisibility(View.VISIBLE);
            txtUpToLabel.setVisibility(View.VISIBLE);

            if (market.getCurrentOffer().getDiscount() != 0){
                txtDiscount.setText(market.getCurrentOffer().getDiscount() + "%");
            }else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }
        }else {
            txtDiscount.setVisibility(View.GONE);
            txtDiscountLabel.setVisibility(View.GONE);
            txtUpToLabel.setVisibility(View.GONE);
        }



    }

    /**
     * Null or "" hides the row; when hidden, the old text is not cleared.
     */
    private void setValue(CustomTextView textView, LinearLayout layout, String value){
        if (value != null && !value.equals("")){
            textView.setText(value);
            layout.setVisibility(View.VISIBLE);
        }else {
            layout.setVisibility(View.GONE);
        }
    }


    private void hasValue(View view, String value){
        if (value != null && !value.equals("")){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Embeds a non-clickable, non-animated map that shows the user's location. The map is added to
     * the container after 500 ms, and the map progress bar is hidden at that moment.
     */
    private void addMapLayout(){

        Common.Log("add map layout");

        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);
        fragmentMap.setAnimation(false);


        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.layoutEditViewWallMapContainer, fragmentMap);
                ui.progressBarMap.setVisibility(View.GONE);
            }
        };
        G.handler.postDelayed(runnable, 500);


        // The marker is placed only once the map fragment attaches; if the coordinates don't
        // parse, the map stays without a marker.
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

    /**
     * Holds the latest scheduled map-add task so that onDestroyView can cancel it.
     */
    Runnable runnable;

    @Override
    public void onDestroyView() {
        // Cancelling the pending post stops a map fragment from being added, and ui from being
        // touched, if the view is destroyed within the 500 ms delay.
        if (runnable != null)
            G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * Holds this wall's views, including the offer card (customCounter), the map progress bar and
     * the two purchase layouts.
     */
    public class UI extends UIHelper {
        public CustomTextView txtPhone1, txtPhone2, txtPhone3, txtMobile1, txtMobile2, txtFax, txtEmail, txtWebsite, txtAddress;
        public LinearLayout layoutViewPhone1, layoutViewPhone2, layoutViewPhone3, layoutViewMobile1, layoutViewMobile2,
                layoutViewFax, layoutViewEmail, layoutViewWebsite, layoutViewAddress, layoutRoot,
                customCounter;
        public ProgressBar progressBarMap;
        public CustomRaisedButton btnNavigation;
        public LinearLayout layoutViewTelegram, layoutViewInstagram, layoutAttachment;
        public LinearLayout layoutSpecial,layoutCredit;

        public UI(Context context, View view) {
            super(context, view);
        }
    }


    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // Only the REGISTER_MARKET reply is handled: resNum is read from the first element of Data
        // and passed to the payment gateway. If the JSON is missing a field, the stack trace is
        // printed and the gateway is not opened.
        if (url.equals(Url.REGISTER_MARKET)) {
            try {
                JSONArray dataArray = result.getJSONArray("Data");
                JSONObject dataObj = dataArray.getJSONObject(0);
                int resNum = dataObj.getInt("resNum");
                Common.showPaymentGetway(resNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The dialog's result starts the request: a loading dialog is shown, then registerMarket is
     * sent the device id, mobile and password from preferences (each "" when absent). It also gets
     * payment type SPECIAL and this market's id, with empty strings for the remaining arguments.
     */
    private void setSpecialShop() {
        DialogSetSpecial dialogSetSpecial = new DialogSetSpecial();
        dialogSetSpecial.setOnResultListener(new DialogSetSpecial.OnResultListener() {
            @Override
            public void onResult() {
                showDialogLoading();
                WebModule.registerMarket(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                        AppPreferences.get(Enums.PreferencesKey.MOBILE, ""),
                        AppPreferences.get(Enums.PreferencesKey.PASSWORD, ""),
                        "", Enums.PaymentType.SPECIAL.getValue(), "",
                        market.getId(), "", onResultListener);
            }
        });
        // The activity is cast to ActivityMain to reach its support fragment manager.
        dialogSetSpecial.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSetSpecial");
    }

    /**
     * The owner sets this through setOnUpdateSubmitted; it takes a callback with no arguments.
     */
    OnUpdateSubmitted onUpdateSubmitted;

    public void setOnUpdateSubmitted(OnUpdateSubmitted onUpdateSubmitted) {
        this.onUpdateSubmitted = onUpdateSubmitted;
    }

    public interface OnUpdateSubmitted{
        public void onSubmit();
    }





}
