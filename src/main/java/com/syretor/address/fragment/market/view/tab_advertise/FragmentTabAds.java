/*
 * Loads a market's ads from the web service and lists them in a RecyclerView. init points the base
 * class's progress, content and message fields at this layout's views and hides the add button. It
 * then either enters not-buy mode or calls getAds, which sends the stored device id and marketId
 * through WebModule with the base class's listener. onSuccessfullyServiceResponse turns the "Data"
 * array into AdItem objects, and setData attaches a new AdapterAds over that list. Each row has
 * one of two layouts: with a photo, the description is hidden behind an arrow toggle; without a
 * photo, long descriptions collapse to three lines with an arrow that expands them.
 */
package com.syretor.address.fragment.market.view.tab_advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class FragmentTabAds extends FragmentBase {
    private UI ui;
    private boolean notBuy;
    /**
     * Stays 0 if setMarketId is not called before init, and that 0 is what the request sends.
     */
    private int marketId;
    /**
     * Replaced by a new list on each successful response; the adapter keeps a reference to
     * whichever list it was built with.
     */
    private ArrayList<AdItem> ads = new ArrayList<>();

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
        isMarketProfile = true;
        // These base-class fields must be set before any request, so that the base class can show
        // progress and messages in this layout.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        ui.fabAdd.setVisibility(View.GONE);
        setOnClicks();
        if (notBuy) setNotBuyMode();
        else getAds();
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabAdd.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private void getAds() {
        // Falls back to an empty device id when the preference has never been stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getAds(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            // getJSONArray throws when "Data" is missing or is not an array; the catch below then
            // only prints the trace, so no list is shown.
            JSONArray data = result.getJSONArray("Data");
            ads = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject adObject = data.getJSONObject(i);
                AdItem adItem = new AdItem();
                // JSONObject.isNull is true both for a missing key and for JSON null, so either
                // case becomes 0 or "".
                adItem.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                adItem.setTitle(adObject.isNull("title") ? "" : adObject.getString("title"));
                adItem.setDescription(adObject.isNull("description") ? "" : adObject.getString("description"));
                adItem.setCreatedAt(adObject.isNull("created_at") ? "" : adObject.getString("created_at"));
                adItem.setPhoto(adObject.isNull("photo") ? "" : adObject.getString("photo"));
                // A photo value of "emptyPhoto" is turned into "", so hasValue treats it as no
                // photo and the row uses the text-only layout.
                if (adItem.getPhoto().equals("emptyPhoto"))
                    adItem.setPhoto("");
                ads.add(adItem);
                Log.d("LOG", "PHOTO: " + adObject.optString("photo"));
            }
            // Runs only after the whole array has parsed; a bad element stops parsing before the
            // adapter is built, even though ads has already been reset.
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        ui.recyclerAds.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(layoutManager);
        // A new adapter is made on every response, so the RecyclerView always shows the latest
        // parsed list.
        AdapterAds adapter = new AdapterAds(ads);
        ui.recyclerAds.setAdapter(adapter);
    }

    private void setOnClicks() {
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        /**
         * The empty list here is replaced at once by the constructor's argument.
         */
        ArrayList<AdItem> ads = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public ImageView imgAd, imgMenu, imgMore;
            public ProgressBar imageProgress;

            /**
             * Looks up each child view once when the holder is made, so that binding does not
             * repeat findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                txtAdTitle = (CustomTextView) itemView.findViewById(R.id.txtAdTitle);
                txtAdDetail = (CustomTextView) itemView.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) itemView.findViewById(R.id.txtDate);
                imgAd = (ImageView) itemView.findViewById(R.id.imgAd);
                imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
                imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
                imageProgress = (ProgressBar) itemView.findViewById(R.id.imageProgress);
            }
        }

        public AdapterAds(ArrayList<AdItem> ads) {
            this.ads = ads;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflates with the parent so the row gets the right layout params, but does not
            // attach it, because the RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_market_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Holders are reused for other rows, so binding resets every visibility, line cap,
            // arrow icon and listener that either branch changes.
            holder.txtAdTitle.setText(ads.get(position).getTitle());
            holder.txtAdDetail.setText(ads.get(position).getDescription());
            String milliSeconds = ads.get(position).getCreatedAt();
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
            holder.imgMenu.setVisibility(View.GONE);
            // Starts each row with the down arrow, since a reused holder may still show the up
            // arrow from an expanded row.
            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            if (hasValue(ads.get(position).getPhoto())) {
                holder.imgAd.setVisibility(View.VISIBLE);
                FragmentTabAds.this.setImagePicasso(holder.imgAd, holder.imageProgress, ads.get(position).getPhoto());

                // Photo rows hide the description at first and lift the line cap, because here the
                // arrow toggles visibility rather than the number of lines.
                holder.txtAdDetail.setVisibility(View.GONE);
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);

                // The arrow is shown only when there is description text to reveal; INVISIBLE
                // keeps its space so the row layout does not shift.
                if (holder.txtAdDetail.getText().toString().isEmpty()) {
                    holder.imgMore.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgMore.setVisibility(View.VISIBLE);
                }
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap flips the description between GONE and VISIBLE and swaps the
                        // arrow (down when hidden, up when shown).
                        if (holder.txtAdDetail.getVisibility() == View.VISIBLE) {
                            holder.txtAdDetail.setVisibility(View.GONE);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        } else {
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                            holder.txtAdDetail.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Rows without a photo hide both the image and its loading spinner.
                holder.imageProgress.setVisibility(View.GONE);
                holder.imgAd.setVisibility(View.GONE);

                holder.txtAdDetail.setVisibility(View.VISIBLE);
                // The cap is lifted before layout so that getLineCount in the posted Runnable
                // counts the full text, not a cap left over from a reused holder.
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                holder.txtAdDetail.setText(ads.get(position).getDescription());

                // Collapse long descriptions to three lines once the text has been laid out
                holder.txtAdDetail.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a 5-line description shows the arrow and is cut to 3 lines,
                        // while a 2-line one hides the arrow and stays whole.
                        if (holder.txtAdDetail.getLineCount() <= 3) {
                            holder.imgMore.setVisibility(View.INVISIBLE);
                        } else {
                            holder.imgMore.setVisibility(View.VISIBLE);
                            holder.txtAdDetail.setMaxLines(3);
                        }
                    }
                });
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A max of exactly 3 lines means collapsed: a tap expands to unlimited
                        // lines with the up arrow, and the next tap collapses back with the down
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

            // Tapping the image opens it full screen; in text-only rows the image is GONE, so it
            // cannot be tapped.
            holder.imgAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTabAds.this.showFullScreenPicture(holder.imgAd, ads.get(position).getPhoto());
                }
            });
        }

        /**
         * True only for a non-null, non-empty string; the parser has already turned null and
         * "emptyPhoto" into "".
         */
        private boolean hasValue(String value) {
            if (value != null && !value.equals("")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }
    }

    public class UI extends UIHelper {
        public FloatingActionButton fabAdd;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public RecyclerView recyclerAds;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }
}
