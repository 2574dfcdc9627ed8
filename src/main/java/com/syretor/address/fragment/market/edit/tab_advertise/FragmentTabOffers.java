/*
 * Shows a market's offers in a tab. init fetches them from the web service unless not-buy mode is
 * set, the success callback turns the JSON Data array into NotificationOfferItem objects, and
 * setOffers rebuilds the screen from that list. The first item with a positive time interval fills
 * the countdown card at the top, and every other item becomes a collapsible history row. The add
 * button opens FragmentAddEditOffers, whose submit callback refetches the list and passes the
 * event on to this fragment's own listener. setMarketId and setNotBuy must be called before init
 * runs, because init and the fetch read them.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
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
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.NotificationOfferItem;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabOffers extends FragmentBase {

    /**
     * Holds the layout's views: the floating add button, the current-offer card (customCounter),
     * the history container and its section, and the progress, content and message views that
     * setUi hands to the base class.
     */
    public class UI extends UIHelper {
        public FloatingActionButton fabAdd;
        public LinearLayout customCounter;
        public LinearLayout layoutOfferContainer;
        public StickyScrollView sticky_scroll;
        public LinearLayout layoutHistory;

        public LinearLayout layoutProgressbar;
        public LinearLayout layoutContent;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * The list setOffers draws from. Each successful response replaces it with a new list rather
     * than appending, so old entries never linger.
     */
    ArrayList<NotificationOfferItem> offerItems;

    private UI ui;

    /**
     * Outer listener, called only after a child add fragment reports a submit and the refetch has
     * been started. It may stay null.
     */
    OnAdSubmitted onAdSubmitted;

    public interface OnAdSubmitted {
        void onSubmit();
    }

    /**
     * Sent both to the offers request and to the add fragment. If setMarketId is not called first,
     * the int default 0 is used.
     */
    private int marketId;
    private ArrayList<ProductCategory> categories;
    /**
     * Read only once, in init, so setNotBuy after init has no effect on the current screen.
     */
    boolean notBuy;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public FragmentTabOffers() {
        offerItems = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the base class which layout to inflate for this fragment.
        setResourceId(R.layout.fragment_tab_offers);
    }



    @Override
    public void setUi() {
        // Points the inherited progress, content, message and spinner fields at this layout's
        // views, so inherited code that reads those fields finds them here.
        ui = new UI(context, view);

        this.layoutProgress = ui.layoutProgressbar;
        this.layoutContent = ui.layoutContent;
        this.txtServiceMessage = ui.txtMessage;
        this.serviceProgress = ui.progress;
    }

    @Override
    public void init() {
        super.init();

        // Listeners are wired in both modes. In not-buy mode the add button is hidden rather than
        // left without a listener.
        setOnClicks();

        if(notBuy){
            setNotBuyMode();
        }
        else {
            getOffers();
        }
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();

        // Hides the add button on top of whatever the base not-buy mode does.
        ui.fabAdd.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    public void setOnAdSubmitted(OnAdSubmitted onAdSubmitted) {
        this.onAdSubmitted = onAdSubmitted;
    }

    private void getOffers() {
        // Starts the base class's pre-call display before the request. The reply arrives through
        // onResultListener and ends in onSuccessfullyServiceResponse.
        preCallService();

        // A missing device id is sent as the preference default instead of stopping the request.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");

        WebModule.getOffers(deviceId, marketId, onResultListener);
    }

    private void setOffers() {
        // Clears the old history rows first, because each call inflates a full set again from
        // offerItems.
        ui.layoutOfferContainer.removeAllViews();

        //set current offer
        NotificationOfferItem currentItem = null;
        // Picks the first item in server order with a positive time interval. For example,
        // intervals [0, 120, 300] make the second item current, and the first and third go to
        // history.
        for (NotificationOfferItem offerItem :
                offerItems) {
            if(offerItem.getTimeInterval()>0){
                currentItem = offerItem;
                break;
            }
        }

        // With no current item the whole countdown card is hidden, and every item is drawn as a
        // history row below.
        if(currentItem == null)
            ui.customCounter.setVisibility(View.GONE);
        else{
            ui.customCounter.setVisibility(View.VISIBLE);

            TextView txtAdTitle = (TextView) ui.customCounter.findViewById(R.id.txtAdTitle);

            txtAdTitle.setText(currentItem.getTitle());

            ((TextView)ui.customCounter.findViewById(R.id.txtAdDetail)).setText(currentItem.getDescription());
            ImageView imgMenu = (ImageView) ui.customCounter.findViewById(R.id.imgMenu);
            CustomCounter customCounter = ((CustomCounter)ui.customCounter.findViewById(R.id.counter));

            // The counter takes the interval as a string, so the long is turned into text here,
            // unconverted.
            customCounter.setTimer(currentItem.getTimeInterval() + "");

            ImageView imgPicture = (ImageView) ui.customCounter.findViewById(R.id.imgAd);
            ProgressBar imgAdProgress = (ProgressBar) ui.customCounter.findViewById(R.id.imgAdProgress);
            CustomTextView txtUpToLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtUpToLabel);
            CustomTextView txtDiscountLabel = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscountLabel);
            CustomTextView txtDiscount = (CustomTextView) ui.customCounter.findViewById(R.id.txtDiscount);
            final TextView txtMore = (TextView) ui.customCounter.findViewById(R.id.txtMore);
            final TextView txtAdDetail = (TextView) ui.customCounter.findViewById(R.id.txtAdDetail);
            final LinearLayout layoutMoreContent = (LinearLayout) ui.customCounter.findViewById(R.id.layoutMoreContent);
            final ImageView imgMore = (ImageView) ui.customCounter.findViewById(R.id.imgMore);

            txtAdDetail.setText(currentItem.getDescription());
            // The line count is only known after the text view has been laid out, so the check is
            // posted to run after layout. If the text fits in 3 lines, the more/less toggle is
            // made INVISIBLE, which keeps its space. Otherwise the text is clipped to 3 lines.
            txtAdDetail.post(new Runnable() {
                @Override
                public void run() {
                    if(txtAdDetail.getLineCount() <=3)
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
                    // A max-lines value of exactly 3 is taken to mean collapsed. Expanding lifts
                    // the limit to Integer.MAX_VALUE and flips the arrow and label, and collapsing
                    // restores all three.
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

            setImagePicasso(imgPicture, imgAdProgress, currentItem.getPhoto());
            // Discount views depend on the type: ALL shows the discount and its label without "up
            // to", CATEGORY shows all three, and any other type hides all three. A discount of 0
            // hides all three for either type, e.g. a CATEGORY offer with discount 0 shows no
            // discount at all.
            if(currentItem.getType() == Enums.OfferMode.ALL){
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscountLabel.setVisibility(View.VISIBLE);
                txtUpToLabel.setVisibility(View.GONE);
                if(currentItem.getDiscount()!=0)
                    txtDiscount.setText(currentItem.getDiscount() + "%");
                else{
                    txtDiscount.setVisibility(View.GONE);
                    txtDiscountLabel.setVisibility(View.GONE);
                    txtUpToLabel.setVisibility(View.GONE);
                }
            }
            else if(currentItem.getType() == Enums.OfferMode.CATEGORY){
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscountLabel.setVisibility(View.VISIBLE);
                txtUpToLabel.setVisibility(View.VISIBLE);
                if(currentItem.getDiscount()!=0)
                    txtDiscount.setText(currentItem.getDiscount() + "%");
                else{
                    txtDiscount.setVisibility(View.GONE);
                    txtDiscountLabel.setVisibility(View.GONE);
                    txtUpToLabel.setVisibility(View.GONE);
                }
            }
            else{
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }
            //full screen picture
            final NotificationOfferItem finalCurrentItem = currentItem;
            // The anonymous listener needs a final reference, so the current item is captured in
            // finalCurrentItem before the listener is built.
            imgPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullScreenPicture(imgPicture, finalCurrentItem.getPhoto());
                }
            });
        }


        //set history
        if (currentItem != null && offerItems.size()<=1) {
            // The history section is hidden only when the current item is the sole entry. With
            // zero items currentItem is null, so the section stays visible but gets no rows. With
            // a current item plus one older one, it shows one row.
            ui.layoutHistory.setVisibility(View.GONE);
        }
        else {
            ui.layoutHistory.setVisibility(View.VISIBLE);
        }

        for(int i=0;i<offerItems.size();i++){
            // The current item is skipped by reference, not by field values, so an equal-looking
            // duplicate from the server still gets its own history row.
            if(offerItems.get(i)!=currentItem) {
                // Inflated without attaching, so the parent's layout params apply, and the row is
                // added explicitly at the end of this pass.
                View offer = G.inflater.inflate(R.layout.layout_item_market_offer, ui.layoutOfferContainer, false);
                ((TextView) offer.findViewById(R.id.txtDate)).setText(CalendarConvertor.getShamsiDate(false, offerItems.get(i).getStartDate()));
                ((TextView) offer.findViewById(R.id.txtDate2)).setText(CalendarConvertor.getShamsiDate(false, offerItems.get(i).getEndDate()));
                ((TextView) offer.findViewById(R.id.txtAdTitle)).setText(offerItems.get(i).getTitle());
                ((TextView) offer.findViewById(R.id.txtAdDetail)).setText(offerItems.get(i).getDescription());

                ImageView imgMenu = (ImageView) offer.findViewById(R.id.imgMenu);

                CustomTextView txtUpToLabel = (CustomTextView) offer.findViewById(R.id.txtUpToLabel);
                CustomTextView txtDiscountLabel = (CustomTextView) offer.findViewById(R.id.txtDiscountLabel);
                CustomTextView txtDiscount = (CustomTextView) offer.findViewById(R.id.txtDiscount);
                final LinearLayout layoutDiscount = (LinearLayout) offer.findViewById(R.id.layoutDiscount);

                final ImageView imgPicture = (ImageView) offer.findViewById(R.id.imgAd);
                final ProgressBar imgAdProgress = (ProgressBar) offer.findViewById(R.id.imgAdProgress);

                setImagePicasso(imgPicture, imgAdProgress, offerItems.get(i).getPhoto());

                final LinearLayout layoutContent = (LinearLayout) offer.findViewById(R.id.layoutContent);
                final ImageView imgShowDescription = (ImageView) offer.findViewById(R.id.imgShowDescription);

                // Each row's arrow toggles its own content block between VISIBLE and GONE and
                // swaps the arrow to match. The state lives only in the view, so a refresh resets
                // it.
                imgShowDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(layoutContent.getVisibility() == View.VISIBLE){
                            layoutContent.setVisibility(View.GONE);
                            imgShowDescription.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));

                        }
                        else{
                            layoutContent.setVisibility(View.VISIBLE);
                            imgShowDescription.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                        }
                    }
                });

                // Same type rules as the countdown card, except that a zero discount or an unknown
                // type hides the whole layoutDiscount container instead of the three views one by
                // one. Every row is freshly inflated, so the hidden container never carries over
                // to another offer.
                if(offerItems.get(i).getType() == Enums.OfferMode.ALL){
                    txtDiscount.setVisibility(View.VISIBLE);
                    txtDiscountLabel.setVisibility(View.VISIBLE);
                    txtUpToLabel.setVisibility(View.GONE);
                    if(offerItems.get(i).getDiscount()!=0)
                        txtDiscount.setText(offerItems.get(i).getDiscount() + "%");
                    else
                        layoutDiscount.setVisibility(View.GONE);
                }
                else if(offerItems.get(i).getType() == Enums.OfferMode.CATEGORY){
                    txtDiscount.setVisibility(View.VISIBLE);
                    txtDiscountLabel.setVisibility(View.VISIBLE);
                    txtUpToLabel.setVisibility(View.VISIBLE);
                    if(offerItems.get(i).getDiscount()!=0)
                        txtDiscount.setText(offerItems.get(i).getDiscount() + "%");
                    else
                        layoutDiscount.setVisibility(View.GONE);
                }
                else{
                    layoutDiscount.setVisibility(View.GONE);
                }


                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.openPopUpMenu(imgMenu)
                                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if(item.getItemId() == Enums.AdMenu.EDIT.getValue()) {
                                        }
                                        else if(item.getItemId() == Enums.AdMenu.REMOVE.getValue()){
                                        }
                                        return false;
                                    }
                                });
                    }
                });
                // The loop index changes on each pass, so the listener needs this copy. The photo
                // is read from offerItems when the row is built.
                final int finalI = i;
                final String finalPhoto = offerItems.get(finalI).getPhoto();
                imgPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFullScreenPicture(imgPicture, finalPhoto);
                    }
                });
                ui.layoutOfferContainer.addView(offer);
            }
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // A successful reply always shows the add button.
        ui.fabAdd.setVisibility(View.VISIBLE);
        try {
            // The list is replaced before parsing. If parsing throws partway, offerItems holds
            // only the items read so far, while the screen keeps the rows from the previous
            // setOffers call.
            offerItems = new ArrayList<>();

            // A reply with no Data array throws JSONException and lands in the catch, so setOffers
            // is not called.
            JSONArray data = result.getJSONArray("Data");

            // An empty Data array clears the offer card and history rows through setOffers.
            if(data.length() == 0){
                setOffers();
            }
            else {
                for(int i=0;i<data.length();i++){
                    NotificationOfferItem offerItem = new NotificationOfferItem();

                    JSONObject object = data.getJSONObject(i);

                    // id is the one field read without a null check. A missing or null id throws
                    // and ends parsing at this item.
                    offerItem.setId(object.getInt("id"));
                    offerItem.setDescription(object.isNull("description")?"":object.getString("description"));
                    // Null fields fall back to defaults: empty strings for text and dates, 0 for
                    // discount and time interval, -1 for shop, ACTIVE for state, NONE for type. A
                    // null time interval therefore keeps an item out of the countdown card.
                    offerItem.setDiscount(object.isNull("discount")?0:object.getInt("discount"));
                    offerItem.setEndDate(object.isNull("end_date")?"":object.getString("end_date"));
                    offerItem.setPhoto(object.isNull("photo")?"":object.getString("photo"));
                    offerItem.setShopId(object.isNull("shop_id")?-1:object.getInt("shop_id"));
                    offerItem.setStartDate(object.isNull("start_date")?"":object.getString("start_date"));
                    offerItem.setState(object.isNull("state")? Enums.StateMode.ACTIVE.getValue():object.getString("state"));
                    offerItem.setTimeInterval(object.isNull("time_interval")?0:object.getLong("time_interval"));
                    offerItem.setTitle(object.isNull("title")?"":object.getString("title"));
                    // The type string is mapped to an OfferMode by Common.getOfferMode, and only
                    // ALL and CATEGORY get discount display in setOffers.
                    offerItem.setType(object.isNull("type")? Enums.OfferMode.NONE: Common.getOfferMode(object.getString("type")));

                    offerItems.add(offerItem);

                    Log.d("LOG", "OFF TITLE: " + offerItem.getTitle() + " TIME: " + offerItem.getTimeInterval());
                }

                setOffers();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setOnClicks() {
        // Each tap builds a new add fragment for the current marketId, so a later setMarketId call
        // affects the next tap.
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAddEditOffers fragmentAddEditOffers = new FragmentAddEditOffers();
                fragmentAddEditOffers.setMarketId(marketId);
                fragmentAddEditOffers.setOnAdSubmitted(new FragmentAddEditOffers.OnAdSubmitted() {
                    @Override
                    public void onSubmit() {
                        // The refetch runs before the outer listener is called, so this tab
                        // reloads even when no outer listener is set.
                        getOffers();

                        if(onAdSubmitted != null)
                            onAdSubmitted.onSubmit();
                    }
                });
                ActivityMain.openFragment(fragmentAddEditOffers, true);
            }
        });
    }

}
