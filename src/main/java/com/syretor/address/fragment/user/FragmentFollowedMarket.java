/*
 * Shows the markets the user follows as a vertical list of flip cards, reloading them from the web
 * service each time the screen resumes. onResume calls getMarkets, which empties the shared
 * markets list through preCallService and requests the followed markets for the stored device id
 * and mobile number. onSuccessfullyServiceResponse turns the returned Data array into MarketItem
 * objects in that same list and notifies the adapter. AdapterMarket binds each item to a two-sided
 * card: the front shows title, logo, offer sticker and either a special label or the distance from
 * the device's current location, and the back holds call, share and navigation actions. Tapping a
 * card opens an edit, view or deactivated-market screen, chosen from the item's owner id and the
 * logged-in user.
 */
package com.syretor.address.fragment.user;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFollowedMarket extends FragmentBase {

    private UI ui;

    //Markets
    AdapterMarket adapterMarkets;
    GetLocation getLocation;

    double latitude = 0;
    double longitude = 0;

    int pageIndex = 0;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private boolean loading = false;
    private boolean endOfData = false;

    /**
     * The one list behind the screen: the adapter holds this same instance, so clearing or filling
     * it and then notifying the adapter is all it takes to redraw the cards.
     */
    ArrayList<MarketItem> markets = new ArrayList<>();

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is set in onCreate, which runs before the fragment's view is created.
        setResourceId(R.layout.fragment_followed_market);
    }

    @Override
    public void setUi() {
        // Hands the progress and content layouts, and the message and spinner inside the progress
        // layout, to the base class fields it uses while a service call runs.
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;

        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_followed_markets), Enums.ToolbarMode.BACK);
        // The adapter reads its latitude and longitude when binding cards, so it must exist before
        // any card is bound.
        getLocation = new GetLocation(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        ui.recyclerMarkets.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        ui.recyclerMarkets.setLayoutManager(linearLayoutManager);
        // The adapter wraps the markets list itself, not a copy, which is empty at this point.
        adapterMarkets = new AdapterMarket(markets);
        ui.recyclerMarkets.setAdapter(adapterMarkets);

    }

    public class UI extends UIHelper {

        public Toolbar toolbar;

        public LinearLayout layoutProgress, layoutContent;

        public RecyclerView recyclerMarkets;


        public UI(Context context, View view) {
            super(context, view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a screen opened from a card fetches the
        // followed list again from scratch.
        getMarkets();
    }

    @Override
    protected void preCallService() {
        super.preCallService();
        // Emptied before each request so the response is not appended after the markets of an
        // earlier load, which would list them twice.
        markets.clear();
        adapterMarkets.notifyDataSetChanged();
    }

    private void getMarkets(){
        preCallService();
        // Device id and mobile number come from preferences, with an empty string when either was
        // never stored.
        WebModule.getFollow(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.MOBILE, ""), onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        try {
            // If any field read below throws, parsing stops at that item: the markets already
            // added stay in the list and the adapter is still notified after the catch.
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                MarketItem market = new MarketItem();
                market.setId(object.getInt("id"));
                // A null user_id becomes -1, which the card click later treats as a deactivated
                // market because it is not above zero.
                market.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
                market.setFastCall(object.isNull("fast_call") ? "" : object.getString("fast_call"));
                market.setTitle(object.getString("title"));
                market.setLatitude(object.getString("latitude"));
                market.setLongitude(object.getString("longitude"));
                // id, title, latitude, longitude and distance have no null default, so a missing
                // or null value in any of them ends parsing at that item.
                market.setDistance(object.getInt("distance"));
                market.setHasOff(object.isNull("has_off") ? 0 : object.getInt("has_off"));
                market.setSpecialStatus(object.isNull("special_status") ? "" : object.getString("special_status"));
                market.setLogo(object.isNull("logo") ? "" : object.getString("logo"));
                markets.add(market);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapterMarkets.notifyDataSetChanged();
    }

    /**
     * One instance serves the whole list; its two animator sets are shared by every card and are
     * retargeted to the tapped card's frames on each flip.
     */
    public class AdapterMarket extends RecyclerView.Adapter<AdapterMarket.ViewHolder> {

        ArrayList<MarketItem> data;
        private AnimatorSet setRightOut;
        private AnimatorSet setLeftIn;
        /**
         * One flag per position, true when that card shows its back; it is sized from the list and
         * rebuilt in onBindViewHolder when the list size changes.
         */
        private boolean[] isBackVisible;
        /**
         * Titles longer than this many characters get the smaller two-line text size; for example
         * a 30-character title is set in the regular font at the two-line size.
         */
        private static final int TITLE_LINE_MAX_CHAR = 26;

        // Provide a suitable constructor (depends on the kind of dataset)
        public AdapterMarket(ArrayList<MarketItem> data) {
            this.data = data;

            setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
            setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);
            // The list is still empty when init builds the adapter, so this starts at length 0 and
            // is replaced on the first bind after data arrives.
            isBackVisible = new boolean[data.size()];
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_shop_double, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element

            if (isBackVisible.length != data.size()) {
                // A new array is all false, so a size change, for example from 0 to 5 markets,
                // shows every card on its front again.
                isBackVisible = new boolean[data.size()];
            }

            // Holders are reused, so each bound card is set to the face its flag records.
            showCardFace(holder.frontFrame, holder.backFrame, isBackVisible[position]);

            //two line and one line title

            if (data.get(position).getTitle().length() > TITLE_LINE_MAX_CHAR) {
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_two_line));
            } else {
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_one_line));
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);
            }
            holder.txtShopTitle.setText(data.get(position).getTitle());


            //logo
            if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals("")) {
                // Picasso fills the reused ImageView asynchronously and shows the default market
                // logo until the image arrives.
                Picasso.with(G.context)
                        .load(data.get(position).getLogo())
                        .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                        .into(holder.imgLogo);
            } else {
                // The pending request is cancelled first so a late image meant for the item this
                // holder showed before cannot overwrite the default logo.
                Picasso.with(G.context).cancelRequest(holder.imgLogo);
                holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            //special
            if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())) {
                holder.txtSpecial.setVisibility(View.VISIBLE);
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.txtSpecial.setVisibility(View.GONE);
                holder.layoutDistance.setVisibility(View.VISIBLE);

                // A latitude or longitude of exactly 0 is taken to mean the location is not yet
                // known, and the distance row is left invisible so it still holds its space.
                if (getLocation.getLatitude() != 0 && getLocation.getLongitude() != 0) {
                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    float[] results = new float[1];
                    try {
                        Location.distanceBetween(getLocation.getLatitude(), getLocation.getLongitude(), Double.parseDouble(data.get(position).getLatitude()), Double.parseDouble(data.get(position).getLongitude()), results);
                    } catch (NumberFormatException e) {
                        // An unparsable coordinate leaves an empty result array, which the check
                        // below turns into a hidden distance row.
                        results = new float[0];
                    }

                    if (results != null && results.length >= 1) {
                        float distance = results[0];
                        String strDistance = "";
                        // Under 1 km the whole meters are shown with the meter unit word,
                        // otherwise whole kilometers truncated: 850.7 m gives 850 meters, and 2600
                        // m gives 2600 / 1000 = 2.6, shown as 2 kilometers.
                        if ((distance / 1000) < 1) strDistance += (int) distance + " " + "متری" + " ";
                        else strDistance += (int) (distance / 1000) + " " + "کیلومتری" + " ";

                        holder.layoutDistance.setVisibility(View.VISIBLE);
                        holder.txtDistance.setText(strDistance);
                    } else holder.layoutDistance.setVisibility(View.INVISIBLE);
                } else {
                    // no known location
                    holder.layoutDistance.setVisibility(View.INVISIBLE);
                }

            }

            //offer image
            if (data.get(position).getHasOff() > 0) {
                // The sticker is set again on every bind because the else branch clears it on
                // reused holders.
                holder.imgOff.setVisibility(View.VISIBLE);
                holder.imgOff.setImageDrawable(getDrawableFromResources(R.drawable.offer_sticker));
            } else {
                holder.imgOff.setImageDrawable(null);
                holder.imgOff.setVisibility(View.GONE);
            }

            // A market without a fast-call number gets a disabled call button on the back of its
            // card.
            if (data.get(position).getFastCall().isEmpty())
                holder.rippleFastCall.setEnabled(false);
            else
                holder.rippleFastCall.setEnabled(true);

            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first branch needs a positive owner id, a logged-in user and a stored
                    // user id equal to that owner; a positive owner id alone opens the public
                    // profile, and any id of zero or below, including -1 for a null user_id, opens
                    // the deactivated-market screen.
                    if (data.get(position).getUserId() > 0 &&
                            AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) &&
                            AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId()) {
                        //****Owner**//
                        Common.Log("OWNERSHIP MARKET ID : " + data.get(position).getUserId());
                        FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                        fragmentEditMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentEditMarketProfile, true);
                    } else if (data.get(position).getUserId() > 0) {
                        //*active
                        Common.Log("ACTIVE MARKET ID : " + data.get(position).getUserId());
                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                        fragmentViewMarketProfile.setMarketId(data.get(position).getId());
                        // The profile screen is given this fragment as its caller.
                        fragmentViewMarketProfile.setCallingFragment(FragmentFollowedMarket.this);
                        ActivityMain.openFragment(fragmentViewMarketProfile, true);
                    } else {
                        //****deActive*//
                        Common.Log("DEACTIVE MARKET ID : " + data.get(position).getUserId());
                        FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                        fragmentDeActiveMarket.setShopId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentDeActiveMarket, true);
                    }
                }
            });

            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing if this position already shows its back.
                    if (!isBackVisible[position]) {
                        setRightOut.setTarget(holder.frontFrame);
                        setLeftIn.setTarget(holder.backFrame);
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible[position] = true;
                        // The front frame's clickable flag doubles as the flip marker read by the
                        // delayed task: imgBack sets it back to true, so a card flipped back
                        // within 510 ms keeps its front visible.
                        holder.frontFrame.setClickable(false);
                        // The front frame is hidden 510 ms after the flip starts, if the back still
                        // shows, rather than at once, so it stays on screen while the out-animation
                        // plays.
                        G.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!holder.frontFrame.isClickable())
                                    holder.frontFrame.setVisibility(View.GONE);
                            }
                        }, 510);
                        holder.backFrame.setClickable(true);
                    }
                }
            });

            holder.imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two animator sets with the targets swapped, so the back turns out and
                    // the front turns in.
                    setRightOut.setTarget(holder.backFrame);
                    setLeftIn.setTarget(holder.frontFrame);
                    setRightOut.start();
                    setLeftIn.start();
                    isBackVisible[position] = false;
                    holder.frontFrame.setClickable(true);
                    // The front is made visible at once, undoing the GONE that the delayed task of
                    // the forward flip may have set.
                    holder.frontFrame.setVisibility(View.VISIBLE);
                    holder.backFrame.setClickable(false);
                }
            });

            holder.rippleFastCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials or opens a call for the stored fast-call string; the button is
                    // disabled at bind time when that string is empty.
                    Common.callIntent(data.get(position).getFastCall());
                }
            });
            holder.rippleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares by market id only.
                    Common.shareMarketIntent(data.get(position).getId());
                }
            });

            holder.rippleNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation screen gets the market's own coordinates, parsed from the
                    // strings the service returned.
                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                    try {
                        // If either coordinate does not parse, the navigation screen is not opened.
                        fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
                        ActivityMain.openFragment(fragmentMapNavigation, true);
                    } catch (NumberFormatException e) {
                    }
                }
            });

        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reads the live size of the shared markets list, so it follows each clear and reload
            // once the adapter is notified.
            return data.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgLogo;
            CustomTextView txtShopTitle;
            CardView cardFront, cardBack;
            ImageView imgDetail, imgBack;
            MaterialRippleLayout rippleNavigation, rippleFastCall, rippleShare, rippleRoot;
            FrameLayout frontFrame, backFrame;
            CustomTextView txtDistance;
            ProgressBar progressBar;
            LinearLayout layoutDistance;
            CustomTextView txtSpecial;
            ImageView imgOff;


            /**
             * All child views are looked up once here, so binding only reads fields when a holder
             * is reused for another market.
             */
            public ViewHolder(View v) {
                super(v);
                imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);

                cardFront = (CardView) v.findViewById(R.id.cardFront);
                cardBack = (CardView) v.findViewById(R.id.cardBack);

                imgDetail = (ImageView) v.findViewById(R.id.imgDetail);
                imgBack = (ImageView) v.findViewById(R.id.imgBack);
                rippleNavigation = (MaterialRippleLayout) v.findViewById(R.id.rippleNavigation);
                rippleFastCall = (MaterialRippleLayout) v.findViewById(R.id.rippleFastCall);
                rippleShare = (MaterialRippleLayout) v.findViewById(R.id.rippleShare);
                rippleRoot = (MaterialRippleLayout) v.findViewById(R.id.rippleRoot);
                frontFrame = (FrameLayout) v.findViewById(R.id.frontFrame);
                backFrame = (FrameLayout) v.findViewById(R.id.backFrame);

                txtDistance = (CustomTextView) v.findViewById(R.id.txtDistance);

                txtSpecial = (CustomTextView) v.findViewById(R.id.txtSpecial);
                layoutDistance = (LinearLayout) v.findViewById(R.id.layoutDistance);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                imgOff = (ImageView) v.findViewById(R.id.imgOff);
            }
        }
    }

}
