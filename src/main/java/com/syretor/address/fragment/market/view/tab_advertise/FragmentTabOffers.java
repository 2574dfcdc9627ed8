/*
 * Shows a market's offers: unless notBuy is set, init asks WebModule.getOffers for the offers of
 * marketId, and the JSON reply parsed in onSuccessfullyServiceResponse becomes the offerItems list
 * that setOffers renders. The first offer with a positive time interval is shown on its own in the
 * customCounter block, with a countdown, photo, discount labels and a collapsible description.
 * Every other offer is inflated into layoutOfferContainer as a history row. setMarketId and
 * setNotBuy must be called before init, since init reads them once to choose between the request
 * and setNotBuyMode. The UI helper built in setUi holds the views the other methods reach.
 */
package com.syretor.address.fragment.market.view.tab_advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomCounter;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.NotificationOfferItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabOffers extends FragmentBase {

    private UI ui;
    /**
     * Offers from the latest reply, in server order. The list is replaced on each reply and is
     * read by setOffers and, at click time, by the history photo listeners.
     */
    ArrayList<NotificationOfferItem> offerItems = new ArrayList<>();
    /**
     * Market whose offers are requested; it is read only in init, so setMarketId has to run before
     * it.
     */
    private int marketId;
    /**
     * When true, init switches to setNotBuyMode and no request is sent, so the offer views are
     * never filled.
     */
    boolean notBuy;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_offers);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    @Override
    public void setUi() {
        // Builds the view holder and hands its progress layout, content layout, message text and
        // progress bar to the inherited FragmentBase fields.
        ui=new UI(context,view);
        layoutProgress=ui.layoutProgressbar;
        layoutContent=ui.layoutContent;
        txtServiceMessage=ui.txtMessage;
        serviceProgress=ui.progress;
    }

    @Override
    public void init() {
        super.init();
        isMarketProfile=true;
        // The add button stays hidden on this tab, and the listener set by setOnClicks does
        // nothing when clicked.
        ui.fabAdd.setVisibility(View.GONE);
        setOnClicks();
        if (notBuy)
            setNotBuyMode();
        else {
            // An empty string is the default when no device id is stored; the result comes back
            // through the inherited onResultListener.
            WebModule.getOffers(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), marketId, onResultListener);
        }
    }

    private void setOffers() {
        // Clears rows from an earlier reply so that a repeated call does not stack duplicate
        // history rows.
        ui.layoutOfferContainer.removeAllViews();
        // GET CURRENT OFFER
        NotificationOfferItem currentItem = null;
        // Only the first offer with a positive time interval counts as current; later offers with
        // a positive interval are listed in the history. For intervals 0, 120 and 60, the second
        // offer is current and the first and third become history rows.
        for (NotificationOfferItem offerItem : offerItems) {
            if (offerItem.getTimeInterval() > 0) { // CURRENT AD
                currentItem = offerItem;
                break;
            }
        }

        // With no current offer the countdown block is hidden and every offer goes to the history
        // below.
        if (currentItem == null)
            ui.customCounter.setVisibility(View.GONE);
        else {
            // The timer gets the interval as a string, so 120 becomes "120", and the menu icon is
            // hidden on this read-only view.
            ui.customCounter.setVisibility(View.VISIBLE);
            ((TextView)ui.customCounter.findViewById(R.id.txtAdTitle)).setText(currentItem.getTitle());
            ((ImageView)ui.customCounter.findViewById(R.id.imgMenu)).setVisibility(View.GONE);
            ((CustomCounter)ui.customCounter.findViewById(R.id.counter)).setTimer(currentItem.getTimeInterval() + "");

            final ImageView imgPicture = ((ImageView)ui.customCounter.findViewById(R.id.imgAd));
            ProgressBar imgAdProgress = ((ProgressBar)ui.customCounter.findViewById(R.id.imgAdProgress));
            final CustomTextView txtUpToLabel = ((CustomTextView)ui.customCounter.findViewById(R.id.txtUpToLabel));
            final CustomTextView txtDiscountLabel = ((CustomTextView)ui.customCounter.findViewById(R.id.txtDiscountLabel));
            final CustomTextView txtDiscount = ((CustomTextView)ui.customCounter.findViewById(R.id.txtDiscount));
            final TextView txtMore = ((TextView)ui.customCounter.findViewById(R.id.txtMore));
            final TextView txtAdDetail = ((TextView)ui.customCounter.findViewById(R.id.txtAdDetail));
            final LinearLayout layoutMoreContent = ((LinearLayout)ui.customCounter.findViewById(R.id.layoutMoreContent));
            final ImageView imgMore = ((ImageView)ui.customCounter.findViewById(R.id.imgMore));
            txtAdDetail.setText(currentItem.getDescription());
            // The line count is known only after the text has been laid out, so the check is
            // posted to run after layout. Text of three lines or fewer needs no toggle, and
            // INVISIBLE keeps the toggle's space; longer text is cut to three lines and the toggle
            // is shown.
            txtAdDetail.post(new Runnable() {
                @Override
                public void run() {
                    if (txtAdDetail.getLineCount() <= 3){
                        layoutMoreContent.setVisibility(View.INVISIBLE);
                    }
                    else{
                        layoutMoreContent.setVisibility(View.VISIBLE);
                        txtAdDetail.setMaxLines(3);
                    }
                }
            });
            layoutMoreContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A limit of exactly three lines marks the collapsed state, so a click expands
                    // to unlimited lines and flips the arrow and label, or else collapses back.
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
            // The discount labels depend on the offer type: ALL shows the percentage and its
            // label, CATEGORY also shows the up-to label, and any other type hides all three. A
            // zero discount hides them for ALL and CATEGORY too, leaving only the image, while a
            // discount of 15 shows "15%".
            if (currentItem.getType() == Enums.OfferMode.ALL) {
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscountLabel.setVisibility(View.VISIBLE);
                txtUpToLabel.setVisibility(View.GONE);
                if (currentItem.getDiscount() != 0)
                    txtDiscount.setText(currentItem.getDiscount() + "%");
                else { // ONLY IMAGE
                    txtDiscount.setVisibility(View.GONE);
                    txtDiscountLabel.setVisibility(View.GONE);
                    txtUpToLabel.setVisibility(View.GONE);
                }
            } else if (currentItem.getType() == Enums.OfferMode.CATEGORY) {
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscountLabel.setVisibility(View.VISIBLE);
                txtUpToLabel.setVisibility(View.VISIBLE);
                if (currentItem.getDiscount() != 0)
                    txtDiscount.setText(currentItem.getDiscount() + "%");
                else { // ONLY IMAGE
                    txtDiscount.setVisibility(View.GONE);
                    txtDiscountLabel.setVisibility(View.GONE);
                    txtUpToLabel.setVisibility(View.GONE);
                }
            } else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountLabel.setVisibility(View.GONE);
                txtUpToLabel.setVisibility(View.GONE);
            }

            // The anonymous listener can only capture an effectively final local, and currentItem
            // is reassigned in the loop above, hence the copy.
            final NotificationOfferItem finalCurrentItem = currentItem;
            imgPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullScreenPicture(imgPicture, finalCurrentItem.getPhoto());
                }
            });
        }


        // History is shown when there is no current offer or when other offers exist besides it; a
        // single current offer hides it. setOffers runs only for a non-empty list, so with no
        // current offer at least one row appears.
        if (currentItem == null || offerItems.size() > 1) {
            ui.layoutHistory.setVisibility(View.VISIBLE);
            for (int i = 0; i < offerItems.size(); i++) {
                // Compared by reference, so only the very object picked as current is skipped,
                // even when another item has equal content.
                if (offerItems.get(i) != currentItem) {
                    // Inflated with the container as parent for its layout params but not
                    // attached, so each row is added explicitly at the end of the loop body.
                    View offerView = G.inflater.inflate(R.layout.layout_item_market_offer, ui.layoutOfferContainer, false);
                    ((TextView) offerView.findViewById(R.id.txtDate)).setText(CalendarConvertor.getShamsiDate(false,offerItems.get(i).getStartDate()));
                    ((TextView) offerView.findViewById(R.id.txtDate2)).setText(CalendarConvertor.getShamsiDate(false,offerItems.get(i).getEndDate()));
                    ((TextView) offerView.findViewById(R.id.txtAdTitle)).setText(offerItems.get(i).getTitle());
                    ((TextView) offerView.findViewById(R.id.txtAdDetail)).setText(offerItems.get(i).getDescription());
                    ((ImageView) offerView.findViewById(R.id.imgMenu)).setVisibility(View.GONE);

                    final CustomTextView txtUpToLabel = ((CustomTextView) offerView.findViewById(R.id.txtUpToLabel));
                    final CustomTextView txtDiscountLabel = ((CustomTextView) offerView.findViewById(R.id.txtDiscountLabel));
                    final CustomTextView txtDiscount = ((CustomTextView) offerView.findViewById(R.id.txtDiscount));
                    // Unlike the current-offer block, history rows hide the whole discount layout
                    // when the discount is zero or the type is neither ALL nor CATEGORY.
                    final LinearLayout layoutDiscount = ((LinearLayout) offerView.findViewById(R.id.layoutDiscount));
                    final ImageView imgPicture = ((ImageView) offerView.findViewById(R.id.imgAd));
                    ProgressBar imgAdProgress = ((ProgressBar) offerView.findViewById(R.id.imgAdProgress));
                    setImagePicasso(imgPicture, imgAdProgress, offerItems.get(i).getPhoto());

                    final LinearLayout layoutContent = ((LinearLayout) offerView.findViewById(R.id.layoutContent));
                    final ImageView imgShowDescription = ((ImageView) offerView.findViewById(R.id.imgShowDescription));
                    // The arrow toggles the row's content between visible and gone, pointing up
                    // while the content is shown.
                    imgShowDescription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layoutContent.getVisibility() == View.VISIBLE) {
                                layoutContent.setVisibility(View.GONE);
                                imgShowDescription.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                            } else {
                                layoutContent.setVisibility(View.VISIBLE);
                                imgShowDescription.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                            }
                        }
                    });

                    if (offerItems.get(i).getType() == Enums.OfferMode.ALL) {
                        txtDiscount.setVisibility(View.VISIBLE);
                        txtDiscountLabel.setVisibility(View.VISIBLE);
                        txtUpToLabel.setVisibility(View.GONE);
                        if (offerItems.get(i).getDiscount() != 0)
                            txtDiscount.setText(offerItems.get(i).getDiscount() + "%");
                        else { // ONLY IMAGE
                            layoutDiscount.setVisibility(View.GONE);
                        }
                    } else if (offerItems.get(i).getType() == Enums.OfferMode.CATEGORY) {
                        txtDiscount.setVisibility(View.VISIBLE);
                        txtDiscountLabel.setVisibility(View.VISIBLE);
                        txtUpToLabel.setVisibility(View.VISIBLE);
                        if (offerItems.get(i).getDiscount() != 0)
                            txtDiscount.setText(offerItems.get(i).getDiscount() + "%");
                        else { // ONLY IMAGE
                            layoutDiscount.setVisibility(View.GONE);
                        }
                    } else { // NONE OFFER MODE
                        layoutDiscount.setVisibility(View.GONE);
                    }

                    // Copied for the listener because the loop index is not effectively final; the
                    // photo is looked up in offerItems at the moment of the click.
                    final int finalI = i;
                    imgPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFullScreenPicture(imgPicture, offerItems.get(finalI).getPhoto());
                        }
                    });

                    ui.layoutOfferContainer.addView(offerView);
                }
            }
        } else
            ui.layoutHistory.setVisibility(View.GONE);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            // A fresh list is started before parsing, so the offers of an earlier reply are
            // dropped even if this parse fails part way.
            offerItems = new ArrayList<>();
            // A missing Data array throws JSONException, which is caught below and only printed.
            JSONArray data = result.getJSONArray("Data");
            // An empty array skips setOffers, so whatever views an earlier call built stay on
            // screen.
            if (data.length() != 0) {
                for (int i = 0; i < data.length(); i++) {
                    NotificationOfferItem offerItem = new NotificationOfferItem();
                    JSONObject object = data.getJSONObject(i);
                    // id is read without a null check, so a null or missing id throws and ends the
                    // parse. Every other field falls back to a default: empty text, discount 0,
                    // shop -1, the ACTIVE state value, time interval 0 and type NONE.
                    offerItem.setId(object.getInt("id"));
                    offerItem.setDescription(object.isNull("description") ? "" : object.getString("description"));
                    offerItem.setDiscount(object.isNull("discount") ? 0 : object.getInt("discount"));
                    offerItem.setEndDate(object.isNull("end_date") ? "" : object.getString("end_date"));
                    offerItem.setPhoto(object.isNull("photo") ? "" : object.getString("photo"));
                    offerItem.setShopId(object.isNull("shop_id") ? -1 : object.getInt("shop_id"));
                    offerItem.setStartDate(object.isNull("start_date") ? "" : object.getString("start_date"));
                    offerItem.setState(object.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : object.getString("state"));
                    // A null interval becomes 0, which keeps that offer from being picked as
                    // current in setOffers.
                    offerItem.setTimeInterval(object.isNull("time_interval") ? 0 : object.getLong("time_interval"));
                    offerItem.setTitle(object.isNull("title") ? "" : object.getString("title"));
                    // A null type becomes NONE, which hides the discount labels; any other string
                    // is mapped by Common.getOfferMode.
                    offerItem.setType(object.isNull("type") ? Enums.OfferMode.NONE : Common.getOfferMode(object.getString("type")));
                    offerItems.add(offerItem);
                }
                setOffers();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setOnClicks(){
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * View holder built in setUi from the context and root view; init and setOffers reach the
     * tab's views through its fields.
     */
    public class UI extends UIHelper{
        public LinearLayout customCounter;
        public LinearLayout layoutHistory;
        public LinearLayout layoutOfferContainer;
        public LinearLayout layoutContent;
        public LinearLayout layoutProgressbar;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public FloatingActionButton fabAdd;
        public StickyScrollView sticky_scroll;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
