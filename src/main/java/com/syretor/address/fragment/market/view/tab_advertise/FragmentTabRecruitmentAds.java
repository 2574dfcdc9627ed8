/*
 * Lists a market's recruitment ads: unless notBuy is set, init requests them through
 * getRecruitmentAds with the device id and marketId; otherwise setNotBuyMode runs instead. Each
 * reply is parsed into a new ads list of AdItem and handed to setData, which attaches a fresh
 * AdapterAds to the recycler view. The adapter binds each row's title, description and date and
 * lets long descriptions collapse to three lines. setMarketId and setNotBuy must be called before
 * init, which reads them once.
 */
package com.syretor.address.fragment.market.view.tab_advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.AdItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabRecruitmentAds extends FragmentBase {
    private UI ui;
    private ArrayList<AdItem> ads = new ArrayList<>();
    private int marketId;
    private boolean notBuy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_ads_without_toolbar);
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        isMarketProfile=true;
        // The inherited progress, content, message and progress-bar fields are pointed at this
        // layout's views only after super.init has run.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        // The add button is hidden here and again in setNotBuyMode, and its click listener does
        // nothing.
        ui.fabAdd.setVisibility(View.GONE);
        setOnClicks();
        if (notBuy)
            setNotBuyMode();
        else
            getRecruitmentAds();
    }

    /**
     * Hides the add button on top of whatever the base not-buy mode does.
     */
    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabAdd.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private void getRecruitmentAds() {
        // An empty string is the default when no device id is stored; results come back through
        // the inherited onResultListener.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getRecruitmentAds(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            // A missing Data array throws before ads is replaced, so the previous list stays and
            // the exception is only printed.
            JSONArray data = result.getJSONArray("Data");
            ads = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject adObject = data.getJSONObject(i);
                AdItem adItem = new AdItem();
                // Every field has a default for null values: id 0, and empty strings for title,
                // description and creation time.
                adItem.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                adItem.setTitle(adObject.isNull("title") ? "" : adObject.getString("title"));
                adItem.setDescription(adObject.isNull("description") ? "" : adObject.getString("description"));
                adItem.setCreatedAt(adObject.isNull("created_at") ? "" : adObject.getString("created_at"));
                ads.add(adItem);
            }
            // Runs even for an empty array, giving an adapter with no rows.
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager and adapter on every reply instead of updating the old ones.
     * setHasFixedSize tells the recycler that its own size does not depend on the adapter
     * contents.
     */
    private void setData() {
        ui.recyclerAds.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(linearLayoutManager);
        AdapterAds adapterAds = new AdapterAds(ads);
        ui.recyclerAds.setAdapter(adapterAds);
    }

    private void setOnClicks() {
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Keeps the list given to its constructor, so later replies reach the screen only through the
     * new adapter that setData builds.
     */
    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        ArrayList<AdItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<AdItem> ads) {
            this.ads = ads;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_market_recruitment_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.txtAdTitle.setText(ads.get(position).getTitle());
            // Holders are recycled, so a three-line limit left by an earlier binding is cleared
            // first and the new text is measured at its full length.
            holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
            holder.txtAdDetail.setText(ads.get(position).getDescription());
            // The creation time string is passed unchanged to CalendarConvertor for display.
            String milliSeconds = ads.get(position).getCreatedAt();
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false,milliSeconds));

            holder.imgMenu.setVisibility(View.GONE);
            // Posted so that the check runs after layout, when the line count is known. Three
            // lines or fewer leave the arrow invisible but still taking its space.
            holder.txtAdDetail.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.txtAdDetail.getLineCount() <= 3){
                        holder.imgMore.setVisibility(View.INVISIBLE);
                    }
                    else{
                        holder.imgMore.setVisibility(View.VISIBLE);
                        holder.txtAdDetail.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });
            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A limit of exactly three lines means collapsed, so a click expands to
                    // unlimited lines with an up arrow; otherwise it collapses back with a down
                    // arrow.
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
         * Looks the row views up once per inflated row so that each binding does not search the
         * hierarchy again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public ImageView imgMenu;
            public ImageView imgMore;
            public ProgressBar imageProgress;

            public ViewHolder(View v) {
                super(v);
                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtAdDetail = (CustomTextView) v.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
            }
        }
    }

    /**
     * View holder built in setUi; init reads its progress, root and message views, and setData
     * uses its recycler.
     */
    public class UI extends UIHelper {
        public ProgressBar progress;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public CustomTextView txtMessage;
        public RecyclerView recyclerAds;
        public FloatingActionButton fabAdd;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
