/*
 * Shows recruitment ads from a web service as a list that loads more pages as the user scrolls
 * down. init points the base class's progress, content and message fields at this layout, sets the
 * toolbar, asks for the first page through getUserAds (whose preCallService resets paging and
 * empties the list), then attaches the adapter and a scroll listener that asks for the next page
 * once the last row is on screen. onSuccessfullyServiceResponse appends the parsed ads, moves
 * pageIndex to the last ad's id, marks the end when a page brings fewer than ten ads, and
 * refreshes the adapter; the failure and error callbacks only clear the loading flag. The adapter
 * reads the same ads list, so appended items appear on refresh.
 */
package com.syretor.address.fragment.advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecruitmentAds extends FragmentBase {
    /**
     * Sent as the page argument; 0 for the first request, then the id of the last ad received.
     */
    int pageIndex = 0;
    private UI ui;
    /**
     * Filled on each downward scroll from the layout manager to decide whether the last row is
     * showing.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True while a next-page request is in flight, so scrolling does not send it twice.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back short; stops further paging and hides the row spinner.
     */
    private boolean endOfData = false;
    /**
     * Shared with AdapterAds: preCallService clears it and each successful response appends to it.
     */
    private ArrayList<NotificationItem> ads = new ArrayList<>();
    public AdapterAds adapterAds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_recruitment_ads);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // Points the base class's progress, content and message fields at this layout's views.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_recruitment_ads), Enums.ToolbarMode.BACK);

        // The first request is sent before the adapter is attached; its items go into the ads list
        // the adapter is then built around.
        getUserAds();

        ui.recyclerAds.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(linearLayoutManager);
        adapterAds = new AdapterAds(ads);
        ui.recyclerAds.setAdapter(adapterAds);
        ui.recyclerAds.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward ones are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading && !endOfData) {
                        // With 3 rows visible and the first at position 7 of 10 items, 3 + 7 >= 10
                        // so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the request so the scroll events that follow do not send
                            // it again. It is cleared when the response comes back, so a failed
                            // page is asked for again on the next scroll.
                            loading = true;
                            getUserAdsPaging();
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike getUserAds it skips preCallService, so pageIndex and the ads already loaded are kept
     * and the response is appended.
     */
    private void getUserAdsPaging() {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        int cityId = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);

        WebModule.getUserAds(pageIndex, deviceId, mobile, cityId, onResultListener);
    }

    /**
     * Starts over from the first page: preCallService resets the paging state before the request
     * is sent.
     */
    private void getUserAds() {
        preCallService();

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        int cityId = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);

        WebModule.getUserAds(pageIndex, deviceId, mobile, cityId, onResultListener);
    }

    @Override
    protected void preCallService() {
        super.preCallService();

        // Resets paging so the request below asks for the first page and an earlier end-of-data
        // flag no longer blocks scrolling.
        pageIndex = 0;
        loading = false;
        endOfData = false;
        ads.clear();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // Cleared first so paging can resume whatever happens while parsing.
        loading = false;
        try {
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject adObject = data.getJSONObject(i);

                NotificationItem adItem = new NotificationItem();
                // Missing or null fields fall back to defaults: 0 for id, -1 for shop id, empty
                // strings for text.
                adItem.setId((adObject.isNull("id")) ? 0 : adObject.getInt("id"));
                adItem.setTitle((adObject.isNull("title")) ? "" : adObject.getString("title"));
                adItem.setShopId((adObject.isNull("shop_id")) ? -1 : adObject.getInt("shop_id"));
                adItem.setDescription((adObject.isNull("description")) ? "" : adObject.getString("description"));
                adItem.setCreatedAt((adObject.isNull("created_at")) ? "" : adObject.getString("created_at"));

                // The shop object is required; if it is missing a JSONException stops the loop and
                // the catch below skips the view updates, while ads parsed before it stay in the
                // list.
                JSONObject shopObject = adObject.getJSONObject("shop");
                adItem.setShopLogo((shopObject.isNull("logo")) ? "" : shopObject.getString("logo"));
                adItem.setShopTitle((shopObject.isNull("title")) ? "" : shopObject.getString("title"));

                ads.add(adItem);
                // After the loop pageIndex holds the last ad's id, e.g. a page with ids 50 down to
                // 41 leaves 41 for the next request.
                pageIndex = adItem.getId();
            }

            // Counts every page loaded, so the empty layout shows only when no ads have arrived at
            // all.
            if (ads.size() == 0) {
                Common.Log("Loading", "A1");
                ui.layoutContent.setVisibility(View.GONE);
                ui.layoutProgressbar.setVisibility(View.GONE);
                ui.layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                Common.Log("Loading", "A2" + ads.size());
                ui.layoutContent.setVisibility(View.VISIBLE);
                ui.layoutEmpty.setVisibility(View.GONE);
            }

            // A page of fewer than ten ads is taken as the last, e.g. 7 ads ends paging; a full
            // page of exactly ten leads to one more request, which may return none.
            if (data.length() < 10) {
                endOfData = true;
                Common.Log("Loading", "A3");
            }

            adapterAds.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);
        // Clearing the flag lets the next downward scroll ask for the same page again.
        loading = false;
    }

    @Override
    protected void onServiceError(String message, String url) {
        super.onServiceError(message, url);
        // Same as on failure: the page can be requested again on the next scroll.
        loading = false;
    }

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {

        /**
         * The empty list set here is replaced by the constructor's argument, so the adapter reads
         * the fragment's ads list.
         */
        ArrayList<NotificationItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<NotificationItem> ads) {
            this.ads = ads;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_recruitment_ad, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // The last row shows a spinner while more pages may come, e.g. with 10 ads row 9 shows
            // it until endOfData is set.
            if (!endOfData && position == ads.size() - 1) {
                holder.progressPaging.setVisibility(View.VISIBLE);
            } else {
                holder.progressPaging.setVisibility(View.GONE);
            }

            holder.txtAdTitle.setText(ads.get(position).getTitle());
            // Lifts any three-line cap left from a recycled row so the posted check measures the
            // full text.
            holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
            holder.txtAdDetail.setText(ads.get(position).getDescription());
            holder.txtShopTitle.setText(ads.get(position).getShopTitle());
            setImagePicasso(holder.imgShop, null, ads.get(position).getShopLogo());

            String milliSeconds = ads.get(position).getCreatedAt();
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));

            // Posted so the line count is read after layout; longer text is folded to three lines
            // and the arrow is shown.
            holder.txtAdDetail.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.txtAdDetail.getLineCount() <= 3) {
                        holder.imgMore.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgMore.setVisibility(View.VISIBLE);
                        holder.txtAdDetail.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            // Opens the profile of the ad's shop using the position captured when the row was
            // bound.
            holder.rippleShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentViewMarketProfile fragmentViewMarketProfile =
                            new FragmentViewMarketProfile();
                    fragmentViewMarketProfile.setMarketId(ads.get(position).getShopId());
                    ActivityMain.openFragment(fragmentViewMarketProfile, true);
                }
            });

            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three max lines marks the folded state; each tap switches between folded and
                    // full text and swaps the arrow.
                    if (holder.txtAdDetail.getMaxLines() == 3) {
                        holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    } else {
                        holder.txtAdDetail.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, including the paging spinner and
         * the clickable shop area.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtShopTitle;
            public CustomTextView txtDate;
            public DynamicHeightImageView imgShop;
            public ImageView imgMore;
            public ProgressBar progressPaging;
            public MaterialRippleLayout rippleShop;

            public ViewHolder(View v) {
                super(v);

                progressPaging = (ProgressBar) v.findViewById(R.id.progressPaging);
                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtAdDetail = (CustomTextView) v.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);
                imgShop = (DynamicHeightImageView) v.findViewById(R.id.imgShop);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                rippleShop = (MaterialRippleLayout) v.findViewById(R.id.rippleShop);
            }

        }
    }

    /**
     * Holds this fragment's views, including the progress, content and message views handed to the
     * base class in init.
     */
    public class UI extends UIHelper {

        public Toolbar toolbar;
        public LinearLayout layoutEmpty;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutContent;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public RecyclerView recyclerAds;

        public UI(Context context, View view) {
            super(context, view);
        }

    }
}
