/*
 * Lists the guild ads stored in the local database for the current user type, or shows an
 * empty-state layout when there are none. init first marks guild items as seen for the stored user
 * id, then refreshes the navigation drawer item for the user type, and only then loads the list.
 * getDataFromDatabase stores the loaded list in notifications and passes that same list to
 * AdapterAds, so the field and the adapter share one list. Each row shows title, shop, date and
 * logo, and an arrow button either toggles the description's visibility (rows with a photo) or
 * expands and collapses it between two lines and unlimited (rows without).
 */
package com.syretor.address.fragment.advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.syretor.address.custom_view.CustomFollow;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentGuildAds extends FragmentBase {
    private UI ui;
    /**
     * Stays null when the database returns no ads, because the adapter is only created in the
     * non-empty branch.
     */
    public AdapterAds adapterAds;
    /**
     * Replaced on each load; onBindViewHolder reads rows from here as well as from the adapter's
     * own ads reference, which points to this same list after loading.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_ads);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_guild_ads), Enums.ToolbarMode.BACK);

        // The helper is opened around a single call and closed right after; the user id falls back
        // to -1 when no USER_ID preference is stored.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        dataBaseHelper.setGuildsSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        dataBaseHelper.close();

        // Runs after the seen flag is written and before the list is loaded.
        FragmentNavigationDrawer.notifyNavigationItem(getUserType());


        getDataFromDatabase();
    }


    /**
     * get notification from database
     */
    private void getDataFromDatabase() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        notifications = dataBaseHelper.getGuildAds(getUserType());
        dataBaseHelper.close();

        // Both branches set both visibilities, so after every load exactly one of the empty layout
        // and the list is visible.
        if (notifications.size() == 0) {
            ui.layoutEmpty.setVisibility(View.VISIBLE);
            ui.recyclerAds.setVisibility(View.GONE);
        } else {
            // Tells RecyclerView that adapter content changes will not change its own size.
            ui.recyclerAds.setHasFixedSize(true);

            //use a linear layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            ui.recyclerAds.setLayoutManager(linearLayoutManager);

            adapterAds = new AdapterAds(notifications);
            ui.recyclerAds.setAdapter(adapterAds);

            ui.layoutEmpty.setVisibility(View.GONE);
            ui.recyclerAds.setVisibility(View.VISIBLE);
        }
    }


    public class UI extends UIHelper {
        public Toolbar toolbar;
        public RecyclerView recyclerAds;
        public LinearLayout layoutEmpty;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        /**
         * The empty list created here is replaced by the constructor argument.
         */
        ArrayList<NotificationItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<NotificationItem> ads) {
            this.ads = ads;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_guild_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.txtAdTitle.setText(notifications.get(position).getTitle());
            holder.txtShopTitle.setText(notifications.get(position).getShopTitle());
            holder.txtAdDetail.setText(notifications.get(position).getDescription());
            // The creation time string is passed to CalendarConvertor as milliseconds for
            // conversion to a display date.
            String milliSeconds = notifications.get(position).getCreatedAt();
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
            // Shop logos load without a progress bar; the ad photo further down passes the row's
            // imageProgress.
            setImagePicasso(holder.imgShop, null, notifications.get(position).getShopLogo());
            // Reset to the down arrow on every bind because a recycled holder may still show the
            // up arrow from an expanded row.
            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            // Photo rows start with the description hidden; the arrow is hidden when the
            // description text is empty, and otherwise tapping it shows or hides the whole text.
            if (hasValue(notifications.get(position).getPhoto())) {
                holder.imgAd.setVisibility(View.VISIBLE);
                Log.d("LOG", "PHOTO1: " + ads.get(position).getPhoto());
                setImagePicasso(holder.imgAd, holder.imageProgress, ads.get(position).getPhoto());
                holder.txtAdDetail.setVisibility(View.GONE);
                // Clears a two-line limit that a recycled holder may carry over from a text-only
                // row.
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                if (holder.txtAdDetail.getText().toString().isEmpty()) {
                    holder.imgMore.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgMore.setVisibility(View.VISIBLE);
                }

                // Assigned on every bind so the listener left by the previously bound row is
                // replaced.
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // Text-only rows hide the photo and its progress bar and start with the full
                // description visible.
                holder.imageProgress.setVisibility(View.GONE);
                holder.imgAd.setVisibility(View.GONE);
                holder.txtAdDetail.setVisibility(View.VISIBLE);
                holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                holder.txtAdDetail.setText(ads.get(position).getDescription());
                // Posted so the check runs after layout, since getLineCount returns 0 before the
                // text is laid out. Example: five lines clamp to two and show the arrow, while two
                // lines leave the arrow invisible.
                holder.txtAdDetail.post(new Runnable() {
                    @Override
                    public void run() {
                        //When TextView is drawn on screen
                        //check exist more lines
                        if (holder.txtAdDetail.getLineCount() <= 2) {
                            holder.imgMore.setVisibility(View.INVISIBLE);
                        } else {
                            holder.imgMore.setVisibility(View.VISIBLE);
                            holder.txtAdDetail.setMaxLines(2);
                        }
                    }
                });
                holder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A max-lines value of 2 marks the collapsed state: tapping expands to
                        // unlimited with an up arrow, and tapping again collapses to two lines
                        // with a down arrow.
                        if (holder.txtAdDetail.getMaxLines() == 2) {
                            holder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                        } else {
                            holder.txtAdDetail.setMaxLines(2);
                            holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        /**
         * Looks up every row view once when a row is inflated; onBindViewHolder reuses these
         * references on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtAdTitle;
            public CustomTextView txtShopTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public ImageView imgAd;
            public DynamicHeightImageView imgShop;
            public ImageView imgMore;
            public ProgressBar imageProgress;
            public CustomFollow customFollow;

            public ViewHolder(View v) {
                super(v);
                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);
                txtAdDetail = (CustomTextView) v.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                imgAd = (ImageView) v.findViewById(R.id.imgAd);
                imgShop = (DynamicHeightImageView) v.findViewById(R.id.imgShop);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
                customFollow = (CustomFollow) v.findViewById(R.id.customFollow);
            }
        }
    }
}
