/*
 * Shows the current user's shop updates in a list with sticky headers that split followed shops
 * from shops the user does not follow. init sets the toolbar, attaches an adapter over the
 * still-empty list and sends the web request. On success, the response's Followed and UnFollowed
 * arrays replace the user's stored updates in the local database; the rows are then read back,
 * marked seen and bound to a new adapter. On a service error the same database read is shown, with
 * a snackbar. AdapterStickyAds inflates one of three row layouts per notification type, and init
 * reads ui, so setUi must run before it.
 */
package com.syretor.address.fragment.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentUpdates extends FragmentBase {

    /**
     * Header ids returned by getHeaderId; only their difference matters, because the list starts a
     * new sticky section wherever the id changes between neighbouring rows.
     */
    private static final int HEADER_MODE_FOLLOWED = 0;
    private static final int HEADER_MODE_NOT_FOLLOWED = 1;
    private UI ui;

    /**
     * Set to true only in onServiceError, after the cached rows have been shown instead of fresh
     * ones.
     */
    boolean isOffline = false;
    AdapterStickyAds adapterStickyAds;
    /**
     * The list the adapter reads. Each load assigns a new list here rather than filling this one,
     * which is why every load also builds a new adapter.
     */
    ArrayList<NotificationItem> updateItems = new ArrayList<>();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the layout for this fragment; setUi later reaches the views inside it through the
        // UI holder.
        setResourceId(R.layout.fragment_sticky_ads);
    }

    public void setUi() {
        // Points the FragmentBase view fields at the views held by UI, so the base class's
        // progress and message handling work on the same layout this fragment shows.
        this.ui = new UI(this.context, this.view);
        this.layoutContent = this.ui.layoutContent;
        this.layoutProgress = this.ui.layoutProgress;
        this.txtServiceMessage = (TextView) this.ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        this.serviceProgress = (ProgressBar) this.ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    private void getUserOffers() {
        preCallService();
        // Falls back to an empty device id and to -1 for city and user when the preferences hold
        // no value. The last argument is passed as a literal 0, and the reply arrives through
        // onResultListener.
        WebModule.getUserUpdates(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1), AppPreferences.get(Enums.PreferencesKey.USER_ID, -1), 0, onResultListener);
    }

    /**
     * Only delegates; the override leaves the base behaviour unchanged.
     */
    protected void preCallService() {
        super.preCallService();
    }

    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // The cache is rebuilt rather than merged: the user's old rows are deleted, every followed
        // item and then every unfollowed item is inserted, and the list is read back from the
        // database, so the displayed order comes from getUpdates and not from the response.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // This runs before any JSON is read, so a response without a valid Data array still clears
        // the user's stored updates, while the catch below leaves the list on screen as it was.
        dataBaseHelper.removeUpdates(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        try {
            JSONArray data = result.getJSONArray("Data");
            // Only the first element of Data is read, and it must carry both arrays. An empty Data
            // array or a missing key throws JSONException and skips everything up to the catch.
            JSONArray followed = data.getJSONObject(0).getJSONArray("Followed");
            JSONArray unFollowed = data.getJSONObject(0).getJSONArray("UnFollowed");

            for (int i = 0; i < followed.length(); i++) {
                JSONObject object = followed.getJSONObject(i);
                dataBaseHelper.insertNotification(fillOffer(object));
            }
            for (int i = 0; i < unFollowed.length(); i++) {
                JSONObject object = unFollowed.getJSONObject(i);
                dataBaseHelper.insertNotification(fillOffer(object));
            }
            // Reading back by getUserType returns what was just inserted, which makes the database
            // the single source for both the online and the offline path.
            updateItems = dataBaseHelper.getUpdates(getUserType());
            //set update items as seen item
            dataBaseHelper.setUpdatesSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));

            Common.Log("OfferSize : " + updateItems.size());
            // A new adapter is needed because updateItems now refers to a new list, while the
            // adapter built in init still holds the old one.
            adapterStickyAds = new AdapterStickyAds(G.context, updateItems);
            ui.recyclerAds.setAdapter(adapterStickyAds);
            adapterStickyAds.notifyDataSetChanged();

            FragmentNavigationDrawer.notifyNavigationItem(getUserType());
            // With zero rows the empty-mode view is shown; a non-empty list is simply left bound.
            if (updateItems.size() == 0) {
                showEmptyMode();
            }
        } catch (JSONException e) {
            // Parse errors are only printed. Since the catch does not return, the helper below is
            // still closed.
            e.printStackTrace();
        }
        dataBaseHelper.close();
    }

    protected void onServiceError(String message, String url) {
        // Switches the content in and the progress out directly, so the cached list is visible
        // even though the request failed.
        ui.layoutContent.setVisibility(View.VISIBLE);
        ui.layoutProgress.setVisibility(View.GONE);
        getDataFromDatabase();
        showSnack(ErrorMessages.noInternetAccess.getValue());
        isOffline = true;
    }

    /**
     * Follows the success path from the read-back onward: read the user's rows, mark them seen,
     * bind a new adapter, notify the drawer and show empty mode when nothing is stored.
     */
    private void getDataFromDatabase() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        updateItems = dataBaseHelper.getUpdates(getUserType());
        //set update items as seen item
        dataBaseHelper.setUpdatesSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));

        Common.Log("OfferSize (DataBase) : " + updateItems.size());
        adapterStickyAds = new AdapterStickyAds(G.context, updateItems);
        ui.recyclerAds.setAdapter(adapterStickyAds);
        adapterStickyAds.notifyDataSetChanged();
        dataBaseHelper.close();
        FragmentNavigationDrawer.notifyNavigationItem(getUserType());
        if (updateItems.size() == 0) {
            showEmptyMode();
        }
    }

    /**
     * Builds one database row from one response object, with -1, an empty string or 0 as the
     * fallback for each key. userId comes from preferences rather than the JSON, senderId reuses
     * shop_id, and is_followed counts as followed only when it equals 1, so 0, 2 or a missing key
     * all give false.
     */
    private NotificationItem fillOffer(JSONObject object) throws JSONException {
        NotificationItem notification = new NotificationItem();
        notification.setNotificationId(WebModule.getValue(object, "id", -1));
        notification.setUserId(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        notification.setShopId(WebModule.getValue(object, "shop_id", -1));
        notification.setSenderId(WebModule.getValue(object, "shop_id", -1));
        notification.setShopTitle(WebModule.getValue(object, "shop_title", ""));
        notification.setIsFollowed(WebModule.getValue(object, "is_followed", 0) == 1);
        notification.setShopLogo(WebModule.getValue(object, "shop_logo", ""));
        notification.setTitle(WebModule.getValue(object, "title", ""));
        notification.setDescription(WebModule.getValue(object, "description", ""));
        notification.setPhoto(WebModule.getValue(object, "photo", ""));
        // Matches type against NEWS_UPDATE, then PRICE_LIST_UPDATE; any other string, including
        // the empty fallback for a missing key, becomes GALLERY_UPDATE. For example, "type" absent
        // gives "", which matches neither value, so the row is a gallery update.
        notification.setType((WebModule.getValue(object, "type", "").equals(Enums.NotificationMode.NEWS_UPDATE.getValue())) ? Enums.NotificationMode.NEWS_UPDATE : (WebModule.getValue(object, "type", "").equals(Enums.NotificationMode.PRICE_LIST_UPDATE.getValue())) ? Enums.NotificationMode.PRICE_LIST_UPDATE : Enums.NotificationMode.GALLERY_UPDATE);
        notification.setCreatedAt(WebModule.getValue(object, "created_at", ""));
        notification.setOffStartDate(WebModule.getValue(object, "off_start_date", ""));
        notification.setOffEndDate(WebModule.getValue(object, "off_end_date", ""));
        notification.setOffDiscount(WebModule.getValue(object, "off_discount", 0));
        notification.setOffType(WebModule.getValue(object, "off_type", ""));
        notification.setOffPhoto(WebModule.getValue(object, "off_photo", ""));
        notification.setOffTitle(WebModule.getValue(object, "off_title", ""));
        notification.setOffDescription(WebModule.getValue(object, "off_description", ""));
        notification.setOffTimeInterval(WebModule.getValue(object, "time_interval", ""));
        // Stored as already seen, since this screen is the one displaying them.
        notification.setSeen(1);
        return notification;
    }

    public void init() {
        super.init();

        //set toolbar
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_updates), Enums.ToolbarMode.BACK);

        // Gives the list view an adapter over the current, initially empty, list before the
        // request goes out; the response path replaces it.
        adapterStickyAds = new AdapterStickyAds(G.context, updateItems);
        ui.recyclerAds.setAdapter(adapterStickyAds);

        //get user offers
        getUserOffers();
    }

    /**
     * Holds the fragment's views. setUi reads layoutContent and layoutProgress straight after
     * constructing it, and the other classes read toolbar and recyclerAds.
     */
    public class UI extends UIHelper {
        public LinearLayout layoutContent;
        public StickyListHeadersListView recyclerAds;
        public LinearLayout layoutProgress;
        public Toolbar toolbar;

        public UI(Context context, View parentView) {
            super(context, parentView);
        }
    }

    /**
     * Binds NotificationItem rows and supplies the sticky headers that StickyListHeadersListView
     * asks for through getHeaderView and getHeaderId.
     */
    public class AdapterStickyAds extends BaseAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;

        private ArrayList<NotificationItem> ads;

        /**
         * Keeps the caller's list by reference, not a copy, so positions here are positions in
         * updateItems at the time the adapter was built.
         */
        public AdapterStickyAds(Context context, ArrayList<NotificationItem> ads) {
            inflater = LayoutInflater.from(context);
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A one-element array lets the anonymous listeners and the Runnable below reach the
            // holder; a plain local could not be captured, because it is assigned inside branches.
            final AdViewHolder[] adViewHolder = {null};
            PriceListViewHolder priceListViewHolder = null;
            GalleryViewHolder galleryViewHolder = null;
            View adView = null;
            // rows are never recycled, a new view is inflated for every item
            View view = null;

            final NotificationItem notificationItem = ads.get(position);
            if (view == null) {
                // Each type inflates its own layout, fills the matching holder and stores it in
                // the view's tag, so the holder class always matches the item type.
                if (notificationItem.getType() == Enums.NotificationMode.NEWS_UPDATE) {
                    adViewHolder[0] = new AdViewHolder();
                    adView = inflater.inflate(R.layout.layout_item_update_ad, parent, false);
                    adViewHolder[0].txtAdTitle = (CustomTextView) adView.findViewById(R.id.txtAdTitle);
                    adViewHolder[0].txtAdDetail = (CustomTextView) adView.findViewById(R.id.txtAdDetail);
                    adViewHolder[0].txtDate = (CustomTextView) adView.findViewById(R.id.txtDate);
                    adViewHolder[0].txtShopTitle = (CustomTextView) adView.findViewById(R.id.txtShopTitle);
                    adViewHolder[0].imgAd = (ImageView) adView.findViewById(R.id.imgAd);
                    adViewHolder[0].imgShop = (ImageView) adView.findViewById(R.id.imgShop);
                    adViewHolder[0].imgMore = (ImageView) adView.findViewById(R.id.imgMore);
                    adViewHolder[0].imageProgress = (ProgressBar) adView.findViewById(R.id.imageProgress);
                    adViewHolder[0].rippleShop = (MaterialRippleLayout) adView.findViewById(R.id.rippleShop);
                    adView.setTag(adViewHolder[0]);
                } else if (notificationItem.getType() == Enums.NotificationMode.PRICE_LIST_UPDATE) {
                    priceListViewHolder = new PriceListViewHolder();
                    adView = inflater.inflate(R.layout.layout_item_update_price_list, parent, false);
                    priceListViewHolder.txtViewShop = (CustomTextView) adView.findViewById(R.id.txtViewShop);
                    priceListViewHolder.txtAdTitle = (CustomTextView) adView.findViewById(R.id.txtAdTitle);
                    priceListViewHolder.txtShopTitle = (CustomTextView) adView.findViewById(R.id.txtShopTitle);
                    priceListViewHolder.txtDate = (CustomTextView) adView.findViewById(R.id.txtDate);
                    priceListViewHolder.imgShop = (DynamicHeightImageView) adView.findViewById(R.id.imgShop);
                    priceListViewHolder.rippleShop = (MaterialRippleLayout) adView.findViewById(R.id.rippleShop);
                    adView.setTag(priceListViewHolder);
                } else if (notificationItem.getType() == Enums.NotificationMode.GALLERY_UPDATE) {
                    galleryViewHolder = new GalleryViewHolder();
                    adView = inflater.inflate(R.layout.layout_item_update_gallery, parent, false);
                    galleryViewHolder.txtViewShop = (CustomTextView) adView.findViewById(R.id.txtViewShop);
                    galleryViewHolder.txtAdTitle = (CustomTextView) adView.findViewById(R.id.txtAdTitle);
                    galleryViewHolder.txtShopTitle = (CustomTextView) adView.findViewById(R.id.txtShopTitle);
                    galleryViewHolder.txtDate = (CustomTextView) adView.findViewById(R.id.txtDate);
                    galleryViewHolder.imgShop = (DynamicHeightImageView) adView.findViewById(R.id.imgShop);
                    galleryViewHolder.rippleShop = (MaterialRippleLayout) adView.findViewById(R.id.rippleShop);
                    adView.setTag(galleryViewHolder);
                }
            } else {
                if (notificationItem.getType() == Enums.NotificationMode.NEWS_UPDATE) {
                    adViewHolder[0] = (AdViewHolder) view.getTag();
                    adView = view;
                } else if (notificationItem.getType() == Enums.NotificationMode.PRICE_LIST_UPDATE) {
                    adView = view;
                    priceListViewHolder = (PriceListViewHolder) view.getTag();
                } else if (notificationItem.getType() == Enums.NotificationMode.GALLERY_UPDATE) {
                    adView = view;
                    galleryViewHolder = (GalleryViewHolder) view.getTag();
                }
            }


            if (notificationItem.getType() == Enums.NotificationMode.NEWS_UPDATE) {
                // Tapping the shop area opens that shop's market profile, pushed through
                // ActivityMain.openFragment with true.
                adViewHolder[0].rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewShopProfile = new FragmentViewMarketProfile();
                        fragmentViewShopProfile.setMarketId(notificationItem.getShopId());
                        ActivityMain.openFragment(fragmentViewShopProfile, true);
                    }
                });
                adViewHolder[0].txtAdTitle.setText(notificationItem.getTitle());
                adViewHolder[0].txtAdDetail.setText(notificationItem.getDescription());
                String milliSeconds = notificationItem.getCreatedAt();
                // createdAt is stored as a string and handed unchanged to
                // CalendarConvertor.getShamsiDate for display.
                adViewHolder[0].txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                adViewHolder[0].txtShopTitle.setText(notificationItem.getShopTitle());
                setImagePicasso(adViewHolder[0].imgShop, null, notificationItem.getShopLogo());

                Log.d("LOG", "PHOTO UPDATE: " + notificationItem.getPhoto());

                // The two modes treat the description differently. With a photo, the detail is
                // hidden entirely and imgMore shows or hides it. Without one, the detail is shown
                // but clamped to three lines, and imgMore expands or collapses it.
                if (hasValue(ads.get(position).getPhoto())) {
                    adViewHolder[0].imgAd.setVisibility(View.VISIBLE);
                    setImagePicasso(adViewHolder[0].imgAd, adViewHolder[0].imageProgress, ads.get(position).getPhoto());

                    adViewHolder[0].txtAdDetail.setVisibility(View.GONE);
                    // Lifts any line limit so that, once revealed, the whole description shows
                    // under the photo.
                    adViewHolder[0].txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                    // The detail text was set above from getDescription; when it is empty there is
                    // nothing to reveal, so the arrow is made invisible while still holding its
                    // space.
                    if (adViewHolder[0].txtAdDetail.getText().toString().isEmpty()) {
                        adViewHolder[0].imgMore.setVisibility(View.INVISIBLE);
                    } else {
                        adViewHolder[0].imgMore.setVisibility(View.VISIBLE);
                    }
                    adViewHolder[0].imgMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles between GONE and VISIBLE, with the down arrow while the
                            // detail is hidden and the up arrow while it is shown. The first icon
                            // comes from the layout.
                            if (adViewHolder[0].txtAdDetail.getVisibility() == View.VISIBLE) {
                                adViewHolder[0].txtAdDetail.setVisibility(View.GONE);
                                adViewHolder[0].imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                            } else {
                                adViewHolder[0].imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                                adViewHolder[0].txtAdDetail.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    adViewHolder[0].imageProgress.setVisibility(View.GONE);
                    adViewHolder[0].imgAd.setVisibility(View.GONE);
                    adViewHolder[0].txtAdDetail.setVisibility(View.VISIBLE);
                    adViewHolder[0].txtAdDetail.setText(ads.get(position).getDescription());
                    // Posted so it runs after layout, when getLineCount reflects the wrapped text;
                    // checked earlier, the count may not be known yet. For example, 5 lines shows
                    // the arrow and clamps to 3, while 2 lines hides the arrow and leaves the text
                    // unclamped.
                    adViewHolder[0].txtAdDetail.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adViewHolder[0].txtAdDetail.getLineCount() <= 3) {
                                adViewHolder[0].imgMore.setVisibility(View.INVISIBLE);
                            } else {
                                adViewHolder[0].imgMore.setVisibility(View.VISIBLE);
                                adViewHolder[0].txtAdDetail.setMaxLines(3);
                            }
                        }
                    });
                    adViewHolder[0].imgMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The current limit is the state: exactly 3 means collapsed, so a tap
                            // removes the limit and flips the arrow up. Any other value means
                            // expanded, so a tap restores 3 with the down arrow.
                            if (adViewHolder[0].txtAdDetail.getMaxLines() == 3) {
                                adViewHolder[0].txtAdDetail.setMaxLines(Integer.MAX_VALUE);
                                adViewHolder[0].imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                            } else {
                                adViewHolder[0].txtAdDetail.setMaxLines(3);
                                adViewHolder[0].imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                            }
                        }
                    });
                }
            } else if (notificationItem.getType() == Enums.NotificationMode.PRICE_LIST_UPDATE) {
                // Price-list rows offer two ways in: the shop ripple opens the profile with no tab
                // chosen, and txtViewShop opens it on a tab.
                priceListViewHolder.rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewShopProfile = new FragmentViewMarketProfile();
                        fragmentViewShopProfile.setMarketId(notificationItem.getShopId());
                        ActivityMain.openFragment(fragmentViewShopProfile, true);

                    }
                });
                priceListViewHolder.txtViewShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                        fragmentViewMarketProfile.setMarketId(notificationItem.getShopId());
                        // Opens the market profile on its price-list tab for price-list updates;
                        // the shop ripple above opens the profile without choosing a tab.
                        fragmentViewMarketProfile.setSelectedTab(FragmentViewMarketProfile.PRICE_LIST);
                        ActivityMain.openFragment(fragmentViewMarketProfile, true);

                    }
                });
                // For price-list rows the description is what fills the title view; the title
                // field is not shown.
                priceListViewHolder.txtAdTitle.setText(notificationItem.getDescription());
                String milliSeconds = notificationItem.getCreatedAt();
                priceListViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                priceListViewHolder.txtShopTitle.setText(notificationItem.getShopTitle());
                // The shop logo loads with null for the progress argument, so no spinner is tied
                // to it.
                setImagePicasso(priceListViewHolder.imgShop, null, notificationItem.getShopLogo());
            } else if (notificationItem.getType() == Enums.NotificationMode.GALLERY_UPDATE) {
                // Gallery rows mirror the price-list binding: the ripple opens the plain profile,
                // and the description fills the title view.
                galleryViewHolder.rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewShopProfile = new FragmentViewMarketProfile();
                        fragmentViewShopProfile.setMarketId(notificationItem.getShopId());
                        ActivityMain.openFragment(fragmentViewShopProfile, true);
                    }
                });
                galleryViewHolder.txtViewShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                        fragmentViewMarketProfile.setMarketId(notificationItem.getShopId());
                        // Gallery updates open the market profile on its gallery tab.
                        fragmentViewMarketProfile.setSelectedTab(FragmentViewMarketProfile.GALLERY);
                        ActivityMain.openFragment(fragmentViewMarketProfile, true);
                    }
                });
                // As with price-list rows, the description rather than the title is shown in
                // txtAdTitle.
                galleryViewHolder.txtAdTitle.setText(notificationItem.getDescription());
                String milliSeconds = notificationItem.getCreatedAt();
                galleryViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                galleryViewHolder.txtShopTitle.setText(notificationItem.getShopTitle());
                setImagePicasso(galleryViewHolder.imgShop, null, notificationItem.getShopLogo());
            } else if (notificationItem.getType() == Enums.NotificationMode.WALL_UPDATE) {
                galleryViewHolder.rippleShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentViewMarketProfile fragmentViewShopProfile = new FragmentViewMarketProfile();
                        fragmentViewShopProfile.setMarketId(notificationItem.getShopId());
                        ActivityMain.openFragment(fragmentViewShopProfile, true);
                    }
                });
                galleryViewHolder.txtAdTitle.setText(notificationItem.getDescription());
                String milliSeconds = notificationItem.getCreatedAt();
                galleryViewHolder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
                galleryViewHolder.txtShopTitle.setText(notificationItem.getShopTitle());
                setImagePicasso(galleryViewHolder.imgShop, null, notificationItem.getShopLogo());
            }
            return adView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.layout_header_ad_item, parent, false);
                holder.imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
                holder.layoutHeader = (LinearLayout) convertView.findViewById(R.id.layoutHeader);
                holder.txtHeaderTitle = (CustomTextView) convertView.findViewById(R.id.txtHeaderTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Every header field is set in both branches, so a header reused from the other group
            // is fully repainted: title text, text colour, icon tint and background.
            if (ads.get(position).isFollowed()) {
                //set header text for followed shops
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#bcaaa4"));
                // DrawableCompat.wrap returns a drawable that accepts setTint across API levels;
                // setting it back on the ImageView makes the tinted wrapper the one drawn.
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bcaaa4"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);
                holder.layoutHeader.setBackgroundColor(Color.parseColor("#5d4037"));
            } else {
                //set header text for unfollowed shops
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_not_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#ef5350"));
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#ef5350"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);
                holder.layoutHeader.setBackgroundColor(Color.parseColor("#ffcdd2"));
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Adjacent rows with the same id share one sticky header, so each group forms a single
            // section only while its items are contiguous in the list.
            return ads.get(position).isFollowed() ? HEADER_MODE_FOLLOWED : HEADER_MODE_NOT_FOLLOWED;
        }

        /**
         * Views of one sticky header, cached in the header's tag by getHeaderView.
         */
        class HeaderViewHolder {
            ImageView imgHeader;
            CustomTextView txtHeaderTitle;
            LinearLayout layoutHeader;
        }

        class ViewHolder {

        }

        /**
         * Same fields as PriceListViewHolder but a separate class, because getView casts a tag to
         * the holder that matches the item's type.
         */
        class GalleryViewHolder {
            public CustomTextView txtViewShop;
            public CustomTextView txtAdTitle;
            public CustomTextView txtShopTitle;
            public CustomTextView txtDate;
            public DynamicHeightImageView imgShop;
            public MaterialRippleLayout rippleShop;
        }

        class PriceListViewHolder {
            public CustomTextView txtViewShop;
            public CustomTextView txtAdTitle;
            public CustomTextView txtShopTitle;
            public CustomTextView txtDate;
            public DynamicHeightImageView imgShop;
            public MaterialRippleLayout rippleShop;
        }

        /**
         * Holder for NEWS_UPDATE rows. imgMore toggles txtAdDetail, and imageProgress accompanies
         * the loading of imgAd.
         */
        class AdViewHolder {
            public CustomTextView txtAdTitle;
            public CustomTextView txtAdDetail;
            public CustomTextView txtDate;
            public CustomTextView txtShopTitle;

            public ImageView imgAd;
            public ImageView imgMore;
            public ImageView imgShop;

            public ProgressBar imageProgress;

            public MaterialRippleLayout rippleShop;
        }


    }

}
