/*
 * Shows the current user's update notifications, read from the local database, as a list whose
 * rows use one of three layouts, and marks those updates as seen. init first loads the rows
 * through getDataFromDatabase and sets the back-style toolbar. It then flags the updates as seen
 * for the stored user ID and refreshes the navigation drawer. AdapterAds picks each row's layout
 * from the item's notification type and binds text, dates, images and click handlers that open the
 * related shop profile. getDataFromDatabase reads views held by ui, so it relies on setUi having
 * created ui before init runs.
 */
package com.syretor.address.fragment.notification;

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

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentUpdates2 extends FragmentBase {
    /**
     * View references for the fragment layout, created in setUi from the fragment's context and
     * root view.
     */
    private UI ui;
    /**
     * Replaced wholesale by the list from DBH.getUpdates in getDataFromDatabase; the adapter is
     * handed this same list reference.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();

    /**
     * The fields are not assigned in this class; the constructor only forwards the context and
     * root view to UIHelper.
     */
    public class
            UI extends UIHelper {

        /**
         * Shown instead of the list when the database returns no updates.
         */
        public LinearLayout layoutEmpty;
        public RecyclerView recyclerAds;

        public Toolbar toolbar;


        public UI(Context context, View view) {
            super(context, view);
        }
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the layout id with FragmentBase during onCreate, before init runs.
        setResourceId(R.layout.fragment_recycler_ads);

    }

    @Override
    public void init() {
        super.init();
        // Rows are read before setUpdatesSeen runs below, so this screen lists the updates as they
        // were before being flagged as seen.
        getDataFromDatabase();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_updates), Enums.ToolbarMode.BACK);

        //remove notification alert from menu
        DataBaseHelper DBH = new DataBaseHelper(G.context);
        DBH.open();

        // Uses the stored user ID, or -1 when no user ID has been saved in preferences.
        DBH.setUpdatesSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));

        DBH.close();
        // Refreshes the drawer entry for this user type after the database change, so the menu's
        // notification alert can be cleared.
        FragmentNavigationDrawer.notifyNavigationItem(getUserType());
    }

    /**
     * Opens the database, reads the updates for the current user type and closes it before
     * touching views. An adapter is only attached when at least one row exists.
     */
    private void getDataFromDatabase() {
        DataBaseHelper DBH = new DataBaseHelper(G.context);
        DBH.open();
        notifications = DBH.getUpdates(getUserType());
        DBH.close();

        // For example, 0 rows shows layoutEmpty and hides the RecyclerView, which then has no
        // adapter; 5 rows attaches a new AdapterAds and shows the list instead.
        if (notifications.size() == 0) {
            ui.layoutEmpty.setVisibility(View.VISIBLE);
            ui.recyclerAds.setVisibility(View.GONE);
        } else {
            // Tells RecyclerView that adapter content changes never resize the list view itself,
            // so it can skip a relayout of the view on item changes.
            ui.recyclerAds.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(context);
            ui.recyclerAds.setLayoutManager(llm);

            AdapterAds adapter = new AdapterAds(notifications);
            ui.recyclerAds.setAdapter(adapter);

            ui.layoutEmpty.setVisibility(View.GONE);
            ui.recyclerAds.setVisibility(View.VISIBLE);
        }
    }

    public class AdapterAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The empty list is overwritten by the constructor, so the adapter reads the same list
         * object the fragment loaded.
         */
        ArrayList<NotificationItem> notifications = new ArrayList<>();

        public AdapterAds(ArrayList<NotificationItem> _notifications) {
            notifications = _notifications;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            // viewType is the row position, because getItemViewType returns it, so this looks up
            // the item being shown. For example, position 4 holding GALLERY_UPDATE gets the
            // gallery layout. Every type other than NEWS_UPDATE and GALLERY_UPDATE falls through
            // to the price list layout. Because each position is its own view type, RecyclerView
            // only reuses a holder for the position it was created for.
            if (notifications.get(viewType).getType() == Enums.NotificationMode.NEWS_UPDATE) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_update_ad, parent, false);
                viewHolder = new AdViewHolder(view);
            } else if (notifications.get(viewType).getType() == Enums.NotificationMode.GALLERY_UPDATE) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_update_gallery, parent, false);
                viewHolder = new GalleryViewHolder(view);
            } else {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_update_price_list, parent, false);
                viewHolder = new PriceListViewHolder(view);

            }
            return viewHolder;
        }

        /**
         * Dispatches on the holder class chosen in onCreateViewHolder. The click listeners capture
         * position and are set again on every bind, replacing those from any earlier bind.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof AdViewHolder) {
                final AdViewHolder adViewHolder = (AdViewHolder) holder;

                ((AdViewHolder) holder).rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentViewMarketProfile profile = new FragmentViewMarketProfile();
                        profile.setMarketId(notifications.get(position).getShopId());
                        ActivityMain.openFragment(profile, true);
                    }
                });

                adViewHolder.txtAdTitle.setText(notifications.get(position).getTitle());
                adViewHolder.txtAdDetail.setText(notifications.get(position).getDescription());
                String milliSeconds = notifications.get(position).getCreatedAt();
                // Turns the stored createdAt string into the date text shown on the row; the same
                // conversion is used for all three layouts.
                adViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                adViewHolder.txtShopTitle.setText(notifications.get(position).getShopTitle());
                // The shop logo is loaded without a progress bar, hence the null.
                setImagePicasso(adViewHolder.imgShop, null, notifications.get(position).getShopLogo());

                // Logs the photo value on every bind of a news row.
                Log.d("LOG", "PHOTO UPDATE: " + notifications.get(position).getPhoto());
                // With a photo, the image loads with its progress bar and the detail text starts
                // hidden, and the arrow toggles the text's visibility. Without one, the image and
                // progress bar are hidden and the arrow toggles the text between 3 lines and
                // unlimited lines.
                if (hasValue(notifications.get(position).getPhoto())) {

                    setImagePicasso(adViewHolder.imgAd, adViewHolder.imageProgress, notifications.get(position).getPhoto());

                    adViewHolder.txtAdDetail.setVisibility(View.GONE);

                    adViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current visibility is the toggle state; the arrow icon is
                            // switched to match, showing down when collapsed and up when expanded.
                            if (adViewHolder.txtAdDetail.getVisibility() == View.VISIBLE) {
                                adViewHolder.txtAdDetail.setVisibility(View.GONE);
                                adViewHolder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                            } else {

                                adViewHolder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                                adViewHolder.txtAdDetail.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                } else {
                    adViewHolder.imageProgress.setVisibility(View.GONE);
                    adViewHolder.imgAd.setVisibility(View.GONE);
                    // 3 lines is the collapsed height, and the listener below compares against the
                    // same number to tell collapsed from expanded.
                    adViewHolder.txtAdDetail.setMaxLines(3);

                    adViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adViewHolder.txtAdDetail.getMaxLines() == 3) {
                                adViewHolder.txtAdDetail.setMaxLines(Integer.MAX_VALUE);

                                adViewHolder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));

                            } else {
                                adViewHolder.txtAdDetail.setMaxLines(3);

                                adViewHolder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                            }

                        }
                    });
                }

            } else if (holder instanceof PriceListViewHolder) {

                // Price list rows have no photo or expandable text; they show the item's
                // description, its date, the shop title and the shop logo.
                final PriceListViewHolder priceListViewHolder = (PriceListViewHolder) holder;

                priceListViewHolder.rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentViewMarketProfile profile = new FragmentViewMarketProfile();
                        profile.setMarketId(notifications.get(position).getShopId());
                        ActivityMain.openFragment(profile, true);
                    }
                });
                // Opens the same shop profile as the header but with tab 7 preselected, whereas
                // gallery rows use tab 6.
                priceListViewHolder.txtViewShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentViewMarketProfile profile = new FragmentViewMarketProfile();
                        profile.setMarketId(notifications.get(position).getShopId());
                        profile.setSelectedTab(7);
                        ActivityMain.openFragment(profile, true);
                    }
                });

                // Price list rows put the description, not the title, into txtAdTitle.
                priceListViewHolder.txtAdTitle.setText(notifications.get(position).getDescription());
                String milliSeconds = notifications.get(position).getCreatedAt();
                priceListViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                priceListViewHolder.txtShopTitle.setText(notifications.get(position).getShopTitle());
                setImagePicasso(priceListViewHolder.imgShop, null, notifications.get(position).getShopLogo());

            } else if (holder instanceof GalleryViewHolder) {

                // Gallery rows bind the same fields as price list rows and differ only in their
                // layout and in the tab opened from txtViewShop.
                final GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;

                galleryViewHolder.rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentViewMarketProfile profile = new FragmentViewMarketProfile();
                        profile.setMarketId(notifications.get(position).getShopId());
                        ActivityMain.openFragment(profile, true);
                    }
                });
                galleryViewHolder.txtViewShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentViewMarketProfile profile = new FragmentViewMarketProfile();
                        profile.setMarketId(notifications.get(position).getShopId());
                        profile.setSelectedTab(6);
                        ActivityMain.openFragment(profile, true);
                    }
                });

                // Gallery rows also show the description in txtAdTitle.
                galleryViewHolder.txtAdTitle.setText(notifications.get(position).getDescription());
                String milliSeconds = notifications.get(position).getCreatedAt();
                galleryViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                galleryViewHolder.txtShopTitle.setText(notifications.get(position).getShopTitle());
                setImagePicasso(galleryViewHolder.imgShop, null, notifications.get(position).getShopLogo());

            }
        }

        @Override
        public int getItemCount() {
            // Counts rows from the list passed to the constructor; with zero rows the fragment
            // never creates this adapter.
            return notifications.size();
        }

        // the position is used as view type so onCreateViewHolder can pick the layout from the item
        @Override
        public int getItemViewType(int position) {

            return position;
        }

        /**
         * Holds the views of layout_item_update_ad, looked up once per holder so binding does not
         * search the view tree again.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public CustomTextView txtShopTitle;
            public ImageView imgAd;
            public ImageView imgShop;
            public ImageView imgMore;
            public ProgressBar imageProgress;
            public MaterialRippleLayout rippleShop;

            public AdViewHolder(View v) {
                super(v);

                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtAdDetail = (CustomTextView) v.findViewById(R.id.txtAdDetail);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);
                imgAd = (ImageView) v.findViewById(R.id.imgAd);
                imgShop = (ImageView) v.findViewById(R.id.imgShop);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
                rippleShop = (MaterialRippleLayout) v.findViewById(R.id.rippleShop);
            }
        }

        /**
         * Holds the views of layout_item_update_price_list. The casts assume the layout declares
         * imgShop as a DynamicHeightImageView and rippleShop as a MaterialRippleLayout.
         */
        public class PriceListViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtViewShop;

            public CustomTextView txtAdTitle;
            public CustomTextView txtShopTitle;
            public CustomTextView txtDate;

            public DynamicHeightImageView imgShop;
            public MaterialRippleLayout rippleShop;

            public PriceListViewHolder(View v) {
                super(v);

                txtViewShop = (CustomTextView) v.findViewById(R.id.txtViewShop);

                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);

                imgShop = (DynamicHeightImageView) v.findViewById(R.id.imgShop);
                rippleShop = (MaterialRippleLayout) v.findViewById(R.id.rippleShop);
            }
        }

        /**
         * Holds the views of layout_item_update_gallery, using the same ids and view classes as
         * the price list holder.
         */
        public class GalleryViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtViewShop;

            public CustomTextView txtAdTitle;
            public CustomTextView txtShopTitle;
            public CustomTextView txtDate;

            public DynamicHeightImageView imgShop;
            public MaterialRippleLayout rippleShop;

            public GalleryViewHolder(View v) {
                super(v);

                txtViewShop = (CustomTextView) v.findViewById(R.id.txtViewShop);

                txtAdTitle = (CustomTextView) v.findViewById(R.id.txtAdTitle);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);

                imgShop = (DynamicHeightImageView) v.findViewById(R.id.imgShop);
                rippleShop = (MaterialRippleLayout) v.findViewById(R.id.rippleShop);
            }
        }

    }

}
