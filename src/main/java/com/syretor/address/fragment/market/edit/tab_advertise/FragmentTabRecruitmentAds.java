/*
 * Shows a market's recruitment ads in a list and lets the user add, edit or remove them through
 * the server. init wires the add button, then either switches to not-buy mode, which hides that
 * button, or fetches the ads. Replies from both requests arrive in onSuccessfullyServiceResponse,
 * which tells them apart by URL. A fetch reply rebuilds the ad list from the "Data" array and
 * hands it to a fresh adapter. A removal, or a submit on the add/edit screen, triggers a new
 * fetch, so the list is reloaded from the server instead of being patched locally. setMarketId and
 * setNotBuy need to be called before init, since init and the fetch read both fields.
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

public class FragmentTabRecruitmentAds extends FragmentBase
{

    // UI
    private UI ui;

    // Fields
    private int marketId;
    /**
     * When true, init sends no request and setNotBuyMode hides the add button; it defaults to
     * false.
     */
    private boolean notBuy;

    // Array
    private ArrayList<AdItem> ads = new ArrayList<>();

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

    @Override
    public void setUi()
    {
        ui = new UI(context, view);
    }

    @Override
    public void init()
    {
        super.init();
        // Hands this layout's progress, content and message views to the base-class fields before
        // the first fetch below starts.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        setOnClicks();

        if (notBuy)
        {
            setNotBuyMode();
        }
        else
        {
            getRecruitmentAds(); // get all recruitment ads
        }
    }

    @Override
    public void setNotBuyMode()
    {
        super.setNotBuyMode();
        ui.fabAdd.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy)
    {
        this.notBuy = notBuy;
    }

    /**
     * Get All Ads From Server
     */
    private void getRecruitmentAds()
    {
        // Reset on every fetch because the failure and error handlers null this field for removal
        // requests; without this line a failed fetch after a failed removal would have no message
        // view.
        txtServiceMessage = ui.txtMessage; // Set text view message in UI
        preCallService();
        // Falls back to an empty string when no device id is stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getRecruitmentAds(deviceId, marketId, onResultListener);
    }


    /**
     * Remove Ad From Server
     *
     * @param adId is ID Of Ad That User Choosed
     */
    private void removeRecruitmentAd(int adId)
    {
        // Shows a loading dialog rather than calling preCallService; the reply comes back through
        // the same onResultListener and is told apart by its URL.
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.removeRecruitmentAd(deviceId, marketId, mobile, adId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url)
    {
        super.onSuccessfullyServiceResponse(result, url);
        // Runs for every successful reply, whichever of the two requests it answers.
        ui.fabAdd.setVisibility(View.VISIBLE);


        if (url.equals(Url.GET_RECRUITMENT_ADS))
        {
            try
            {
                JSONArray data = result.getJSONArray("Data");
                // A new list replaces the old one, so ads deleted on the server drop out; setData
                // builds the adapter on this new reference.
                ads = new ArrayList<>();

                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject adObject = data.getJSONObject(i);
                    AdItem adItem = new AdItem();

                    // isNull is true both for a missing key and for a JSON null, so for example
                    // {"id":null,"title":"A"} yields id 0, title "A", and empty description and
                    // created_at.
                    adItem.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                    adItem.setTitle(adObject.isNull("title") ? "" : adObject.getString("title"));
                    adItem.setDescription(adObject.isNull("description") ? "" : adObject.getString("description"));
                    adItem.setCreatedAt(adObject.isNull("created_at") ? "" : adObject.getString("created_at"));
                    ads.add(adItem);
                }

                setData();
            }
            catch (JSONException e)
            {
                // If "Data" is missing or an item fails to parse, setData is skipped and the
                // adapter already on screen keeps its old list.
                e.printStackTrace();
            }
        }
        else if (url.equals(Url.REMOVE_RECRUITMENT_AD))
        {
            showSnack(G.resources.getString(R.string.success_remove_recruitment_ad));
            // Reloads the list so the removed ad disappears; this fetch also restores
            // txtServiceMessage.
            getRecruitmentAds(); // get all updated ads
        }
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url)
    {
        // Clearing the message view for a failed removal means the base handler gets no message
        // view for this request; the next fetch sets it back.
        if (url.equals(Url.REMOVE_RECRUITMENT_AD))
            txtServiceMessage = null;
        super.onFailureServiceResponse(result, url);
    }

    @Override
    protected void onServiceError(String message, String url)
    {
        // Same as for failures: a removal error is handled without the message view.
        if (url.equals(Url.REMOVE_RECRUITMENT_AD))
            txtServiceMessage = null;
        super.onServiceError(message, url);
    }

    /**
     * Set Data in Recycler Ads
     */
    private void setData()
    {
        // A new layout manager and adapter are created on every fetch instead of updating an
        // existing adapter.
        ui.recyclerAds.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(linearLayoutManager);

        AdapterAds adapterAds = new AdapterAds(ads);
        ui.recyclerAds.setAdapter(adapterAds);
    }

    /**
     * Set OnClick Listeners
     */
    private void setOnClicks()
    {
        ui.fabAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ADD mode has no existing ad, so title and description are null and the id is -1.
                openAddOrEditFragment(Enums.UpdateAdMode.ADD, null, null, -1);
            }
        });
    }


    /**
     * Open Add Or Edit Recruitment Fragment
     *
     * @param updateAdMode  is Add or Edit
     * @param title         is title of ad
     * @param description   is description of ad
     * @param id            is ID of ad
     */
    private void openAddOrEditFragment(Enums.UpdateAdMode updateAdMode, String title, String description, int id)
    {
        FragmentAddEditRecruitmentAds fragmentAddEditRecruitmentAds = new FragmentAddEditRecruitmentAds();
        fragmentAddEditRecruitmentAds.setMarketId(marketId);
        fragmentAddEditRecruitmentAds.setMode(updateAdMode);
        fragmentAddEditRecruitmentAds.setAdId(id);
        fragmentAddEditRecruitmentAds.setData(title, description);
        // After the add/edit screen submits, the list is fetched again so the new or changed ad
        // appears.
        fragmentAddEditRecruitmentAds.setOnAdSubmitted(new FragmentAddEditRecruitmentAds.OnAdSubmitted()
        {
            @Override
            public void onSubmit()
            {
                getRecruitmentAds();
            }
        });

        ActivityMain.openFragment(fragmentAddEditRecruitmentAds, true);
    }

    /**
     * Setting UI
     */
    public class UI extends UIHelper
    {

        public RecyclerView recyclerAds;
        public FloatingActionButton fabAdd;

        public UI(Context context, View view)
        {
            super(context, view);
        }

        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public CustomTextView txtMessage;
        public ProgressBar progress;

    }

    /**
     * Creating Ads Adapter For RecyclerView
     */
    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder>
    {
        /**
         * Shadows the fragment's ads field; the bind and menu code below read this reference,
         * which is the list the adapter was built with.
         */
        ArrayList<AdItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<AdItem> ads)
        {
            this.ads = ads;
        }

        @Override
        public AdapterAds.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_market_recruitment_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {

            holder.txtAdTitle.setText(ads.get(position).getTitle());
            // Resets the cap before the new text is set, so the line count measured later is for
            // the full text; a recycled holder could otherwise still be capped at 3 lines.
            holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
            holder.txtAdDetail.setText(ads.get(position).getDescription());
            String milliSeconds = ads.get(position).getCreatedAt();
            // The raw created_at string is passed to CalendarConvertor as it came from the server.
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));

            Common.Log("Line Count : " + holder.txtAdDetail.getLineCount());

            // getLineCount is only meaningful after the text view has been laid out, so the check
            // is posted to run afterwards; for example, a description wrapping to 5 lines is cut
            // to 3 with a down arrow, and one of 2 lines hides the arrow.
            holder.txtAdDetail.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // INVISIBLE hides the arrow but keeps its space in the row.
                    if (holder.txtAdDetail.getLineCount() <= 3)
                        holder.imgMore.setVisibility(View.INVISIBLE);

                    else
                    {
                        holder.imgMore.setVisibility(View.VISIBLE);
                        // Set First 3 Line of Description
                        holder.txtAdDetail.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            // Set Click Listener To imgMore
            holder.imgMore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The current cap decides the toggle: 3 means collapsed, so the text expands
                    // to unlimited lines with an up arrow; any other value collapses it back to 3
                    // with a down arrow.
                    if (holder.txtAdDetail.getMaxLines() == 3)
                    {
                        holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                        // Change imgMore Drawable to show up
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    }

                    else
                    {
                        // Set First 3 Line of Description
                        holder.txtAdDetail.setMaxLines(3);
                        // Change imgMore Drawable to show down
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            // Set Click Listener To imgMenu
            holder.imgMenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The item ids of this menu are compared below with the values of
                    // Enums.AdMenu.
                    final PopupMenu popupMenu = Common.openPopUpMenu(holder.imgMenu);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // Click EDIT Ad
                            if (item.getItemId() == Enums.AdMenu.EDIT.getValue())
                                openAddOrEditFragment(Enums.UpdateAdMode.EDIT, ads.get(position).getTitle(), ads.get(position).getDescription(), ads.get(position).getId());

                                // Click REMOVE Ad
                            else if (item.getItemId() == Enums.AdMenu.REMOVE.getValue())
                                removeRecruitmentAd(ads.get(position).getId());

                            // Returns false whichever item was chosen, so the click is reported as
                            // not consumed.
                            return false;
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount()
        {
            // Counts the list given at construction, not the fragment's current field.
            return ads.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public ImageView imgMenu;
            public ImageView imgMore;
            public ProgressBar imageProgress;

            public ViewHolder(View v)
            {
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
}
