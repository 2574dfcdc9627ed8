/*
 * Shows one market's guild ads fetched from the web service in a list, and lets the user add, edit
 * and remove ads and expand their descriptions. init hands the UI views to the inherited progress
 * and message fields, then either enters not-buy mode or starts a fetch. The fetch and the removal
 * share onResultListener, so the response handlers branch on the request url: a fetch parses the
 * "Data" array into ads and rebuilds the adapter, and a removal shows a snackbar and fetches
 * again. setMarketId and setNotBuy must be called before init runs, because init and the requests
 * read those fields.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.AdItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabGuildAds extends FragmentBase
{
    private UI ui;
    /**
     * Replaced by a new list on each successful fetch; an adapter keeps the list it was built
     * with, so setData must build a new adapter.
     */
    private ArrayList<AdItem> ads = new ArrayList<>();
    /**
     * Sent with the fetch and remove requests and passed to the add/edit fragment; it stays 0 if
     * setMarketId is never called.
     */
    private int marketId;
    /**
     * Read once in init: when true, the add button is hidden and no fetch is made, so the list
     * stays empty.
     */
    boolean notBuy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_ads_without_toolbar);
    }

    public void setMarketId(int marketId)
    {
        this.marketId = marketId;
    }

    public void setNotBuy(boolean notBuy)
    {
        this.notBuy = notBuy;
    }

    @Override
    public void setUi()
    {
        ui = new UI(context, view);
    }

    @Override
    public void init()
    {
        super.init();

        // Hands these views to the inherited fields used by the base class's service calls and
        // responses.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        setOnClicks();
        if(notBuy)
            setNotBuyMode();
        else
            getGuildAds();

    }

    @Override
    public void setNotBuyMode()
    {
        super.setNotBuyMode();
        ui.fabAdd.setVisibility(View.GONE);
    }

    private void getGuildAds()
    {
        // Restores the message view, because a failed removal sets this field to null; without
        // this line, later fetch failures would have no message view.
        txtServiceMessage = ui.txtMessage;
        preCallService();
        // An empty device id is sent if none is stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getGuildAds(deviceId, marketId, onResultListener);
    }

    private void removeGuildAd(int adId)
    {
        // A removal shows a loading dialog rather than the inline progress that a fetch uses.
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.removeGuildAd(deviceId, marketId, mobile, adId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url)
    {
        super.onSuccessfullyServiceResponse(result, url);
        // Made visible on every successful response, whatever the url.
        ui.fabAdd.setVisibility(View.VISIBLE);
        if (url.equals(Url.GET_GUILD_ADS))
        {
            try
            {
                // Null fields default to 0 for the id and to "" for the text fields.
                JSONArray data = result.getJSONArray("Data");
                ads = new ArrayList<>();
                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject adObject = data.getJSONObject(i);
                    AdItem ad = new AdItem();
                    ad.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                    ad.setTitle(adObject.isNull("title") ? "" : adObject.getString("title"));
                    ad.setDescription(adObject.isNull("description") ? "" : adObject.getString("description"));
                    ad.setCreatedAt(adObject.isNull("created_at") ? "" : adObject.getString("created_at"));
                    ad.setPhoto(adObject.isNull("photo")?"":adObject.getString("photo"));
                    // The literal "emptyPhoto" is turned into "" so that hasValue treats it as no
                    // photo.
                    if (ad.getPhoto().equals("emptyPhoto"))
                        ad.setPhoto("");
                    ads.add(ad);
                    Log.d("LOG", "PHOTO: " + adObject.optString("photo"));
                }
                // Runs only after the whole array parses; a JSONException part way through leaves
                // the old adapter on screen while ads holds the partial list.
                setData();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (url.equals(Url.REMOVE_GUILD_AD))
        {
            // After a successful removal, the list is fetched again so the removed ad disappears.
            showSnack(G.resources.getString(R.string.success_remove_guild_ad));
            getGuildAds();
        }
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url)
    {
        // A failed removal clears the message view before the base handler runs, so that handler
        // has no message view to write to; getGuildAds restores it before the next fetch.
        if (url.equals(Url.REMOVE_GUILD_AD))
            txtServiceMessage = null;

        super.onFailureServiceResponse(result, url);
    }

    @Override
    protected void onServiceError(String message, String url)
    {
        if (url.equals(Url.REMOVE_GUILD_AD))
            txtServiceMessage = null;

        super.onServiceError(message, url);
    }

    private void setData()
    {
        // Each fetch builds a new layout manager and adapter instead of notifying the existing
        // adapter.
        ui.recyclerAds.setHasFixedSize(true);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(linearLayoutManager);

        RecyclerView.Adapter myAdapter = new AdapterAds(ads);
        ui.recyclerAds.setAdapter(myAdapter);
    }

    /**
     * For ADD the caller passes null texts and an id of -1; for EDIT it passes the values of the
     * chosen item.
     */
    private void openAddOrEditFragment(final Enums.UpdateAdMode mode, String title,String desc, String photo, int id)
    {
        FragmentAddEditGuildAds fragment = new FragmentAddEditGuildAds();
        fragment.setMarketId(marketId);
        fragment.setMode(mode);
        fragment.setAdId(id);
        fragment.setData(title,desc,photo);
        // After a submit, the list is fetched again so the added or edited ad appears.
        fragment.setOnAdSubmitted(new FragmentAddEditGuildAds.OnAdSubmitted() {
            @Override
            public void onSubmit()
            {
                getGuildAds();
            }
        });
        ActivityMain.openFragment(fragment, true);
    }

    private void setOnClicks()
    {
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openAddOrEditFragment(Enums.UpdateAdMode.ADD,null,null,null,-1);
            }
        });
    }

    /**
     * Holds the views the fragment uses; init reads its fields.
     */
    public class UI extends UIHelper
    {
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public RecyclerView recyclerAds;
        public FloatingActionButton fabAdd;

        public UI(Context context, View view)
        {
            super(context, view);
        }
    }

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder>
    {
        /**
         * The constructor replaces this initial list with the one passed in, so the adapter reads
         * the same list object it was given.
         */
        ArrayList<AdItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<AdItem> ads)
        {
            this.ads = ads;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public ImageView imgAd;
            public ImageView imgMenu;
            public ImageView imgMore;
            public ProgressBar imageProgress;

            public ViewHolder(View v)
            {
                super(v);
                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtAdDetail = (CustomTextView) v.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                imgAd = (ImageView) v.findViewById(R.id.imgAd);
                imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_market_guild_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            // Holders are recycled, so every bind sets the text, visibility, arrow and listeners
            // again rather than keeping earlier state.
            holder.txtAdTitle.setText(ads.get(position).getTitle());
            holder.txtAdDetail.setText(ads.get(position).getDescription());
            String milliSeconds = ads.get(position).getCreatedAt();
            // The created_at string is passed unchanged to the date converter.
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
            // The arrow is reset to "down" on each bind so a recycled holder does not keep the
            // "up" state.
            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            // When there is a photo, the description starts hidden and the arrow shows or hides
            // it; when there is none, the description shows and the arrow switches between 3 lines
            // and all lines.
            if(hasValue(ads.get(position).getPhoto())){
                holder.imgAd.setVisibility(View.VISIBLE);
                Log.d("LOG", "PHOTO1: " + ads.get(position).getPhoto());
                setImagePicasso(holder.imgAd,holder.imageProgress,ads.get(position).getPhoto());

                holder.txtAdDetail.setVisibility(View.GONE);
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                // Reads the description set above; if it is empty there is nothing to expand, so
                // the arrow is hidden but still takes up its space.
                if(holder.txtAdDetail.getText().toString().isEmpty()){
                    holder.imgMore.setVisibility(View.INVISIBLE);
                }
                else{
                    holder.imgMore.setVisibility(View.VISIBLE);
                }
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles on visibility: a visible description is hidden with a "down"
                        // arrow, and a hidden one is shown with an "up" arrow.
                        if (holder.txtAdDetail.getVisibility()==View.VISIBLE ){
                            holder.txtAdDetail.setVisibility(View.GONE);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        }else{
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                            holder.txtAdDetail.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else{
                holder.imageProgress.setVisibility(View.GONE);
                holder.imgAd.setVisibility(View.GONE);
                holder.txtAdDetail.setVisibility(View.VISIBLE);
                // Lines are unlimited first so that the posted check counts the full text before
                // it cuts the text to 3 lines.
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                holder.txtAdDetail.setText(ads.get(position).getDescription());
                // The line count is only known after layout, so the check is posted to run after
                // the text is measured; for example, 5 lines shows the arrow and cuts the text to
                // 3, while 2 lines hides the arrow.
                holder.txtAdDetail.post(new Runnable() {
                    @Override
                    public void run() {
                        if(holder.txtAdDetail.getLineCount()<=3){
                            holder.imgMore.setVisibility(View.INVISIBLE);
                        }
                        else{
                            holder.imgMore.setVisibility(View.VISIBLE);
                            holder.txtAdDetail.setMaxLines(3);
                        }
                    }
                });
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses maxLines as the state: exactly 3 means collapsed, so a click
                        // expands to unlimited lines with an "up" arrow, and any other value
                        // collapses back to 3.
                        if (holder.txtAdDetail.getMaxLines()==3 ){
                            holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                        }else{
                            holder.txtAdDetail.setMaxLines(3);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        }
                    }
                });
            }

            // The edit and remove actions use the position captured at bind time to look up the
            // item in ads.
            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Common.openPopUpMenu(holder.imgMenu).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are matched against the numeric values of Enums.AdMenu.
                            if (item.getItemId() == Enums.AdMenu.EDIT.getValue())
                                openAddOrEditFragment(Enums.UpdateAdMode.EDIT,ads.get(position).getTitle(),ads.get(position).getDescription(), ads.get(position).getPhoto(), ads.get(position).getId());
                            else if (item.getItemId() == Enums.AdMenu.REMOVE.getValue())
                                removeGuildAd(ads.get(position).getId());

                            // Returns false for every item, including edit and remove.
                            return false;
                        }
                    });
                }
            });
            holder.imgAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's photo string full screen, starting from this image view.
                    showFullScreenPicture(holder.imgAd,ads.get(position).getPhoto());
                }
            });

        }

        private boolean hasValue(String input)
        {
            // Treats both null and "" as no photo.
            return input != null && !input.equals("");
        }
        @Override
        public int getItemCount()
        {
            // The row count follows the list given to this adapter, not a later reassignment of
            // the fragment's field.
            return ads.size();
        }
    }
}
