/*
 * Shows the user's shop offers in a sticky-header list, grouped into followed and not-followed
 * shops. init attaches an adapter over the current list and starts a web request. On success, the
 * user's stored offers are deleted, each received offer is converted by fillOffer and inserted,
 * and the list is read back from the database and bound to a new adapter. On a service error, the
 * list is rebuilt from whatever the database already holds and isOffline is set, which changes how
 * each row computes its countdown. A logged-in user can follow or unfollow a shop from a row; the
 * button flips at once, and the database changes only after the server answers successfully.
 */
package com.syretor.address.fragment.advertise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.syretor.address.custom_view.CustomFollow;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.model.NotificationOfferItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment keeps one list, offerItems, and rebuilds the adapter around it after every load,
 * because each adapter holds the list reference it was created with.
 */
public class FragmentOffers extends FragmentBase {

    /**
     * Created in setUi, and read by init and both service callbacks, so setUi must have run before
     * any of them touch ui.toolbar or ui.recyclerAds.
     */
    private UI ui;
    AdapterStickyAds adapterStickyAds;
    /**
     * Set to true only in onServiceError and never reset in this class; getView reads it on every
     * row bind to choose between the server interval and a locally computed one.
     */
    boolean isOffline = false;
    /**
     * Reassigned, not cleared, on each load, so an adapter built earlier keeps the old list. The
     * follow callback writes through offerItems.get(position), which reaches the row shown only
     * while the adapter and this field refer to the same list.
     */
    ArrayList<NotificationItem> offerItems = new ArrayList<>();

    /**
     * Header ids for the sticky list: rows whose id is 0 sit under the followed header, and rows
     * whose id is 1 sit under the not-followed header.
     */
    private static final int HEADER_MODE_FOLLOWED = 0;
    private static final int HEADER_MODE_NOT_FOLLOWED = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the layout id with the base class; setUi later looks its views up inside that
        // layout.
        setResourceId(R.layout.fragment_sticky_ads);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
        // Copies the views into inherited fields of the same names. The message text and progress
        // bar are looked up inside the progress layout, not the whole fragment view.
        layoutContent = ui.layoutContent;
        layoutProgress = ui.layoutProgress;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    private void getUserOffers() {
        // Device id falls back to an empty string, and city and user ids fall back to -1 when they
        // are absent from preferences; the outcome arrives in the inherited onResultListener,
        // whose results the two overrides below handle.
        preCallService();
        WebModule.getUserOffers(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1),
                AppPreferences.get(Enums.PreferencesKey.USER_ID, -1),
                0,
                onResultListener
        );
    }

    @Override
    protected void preCallService() {
        super.preCallService();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // Deletes this user's stored offers before parsing, so the table holds only what this
        // response brings. If parsing throws part way, the offers inserted before the failure are
        // all that remain.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        dataBaseHelper.removeOffers(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));

        try {
            // Expects Data to be an array whose first element holds both the Followed and
            // UnFollowed arrays. A missing key or empty array throws JSONException, which skips
            // the rebind and the empty-state check.
            JSONArray data = result.getJSONArray("Data");
            JSONArray followed = data.getJSONObject(0).getJSONArray("Followed");
            JSONArray unFollowed = data.getJSONObject(0).getJSONArray("UnFollowed");

            // Followed offers are inserted before unfollowed ones. The header of each row comes
            // from that object's own is_followed value in fillOffer, not from which array it was
            // in.
            for (int i = 0; i < followed.length(); i++) {
                JSONObject object = followed.getJSONObject(i);
                dataBaseHelper.insertNotification(fillOffer(object));
            }
            for (int i = 0; i < unFollowed.length(); i++) {
                JSONObject object = unFollowed.getJSONObject(i);
                dataBaseHelper.insertNotification(fillOffer(object));
            }

            // The list shown is re-read from the database filtered by user type, not taken from
            // the parsed arrays, so its order comes from getNotificationOffers.
            offerItems = dataBaseHelper.getNotificationOffers(getUserType());
            // Offers are marked seen only after they are read, and then the navigation drawer is
            // asked to refresh its item for this user type.
            dataBaseHelper.setOffersSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
            FragmentNavigationDrawer.notifyNavigationItem(getUserType());

            Common.Log("OfferSize : " + offerItems.size());
            // A new adapter is needed because offerItems was just replaced by a different list
            // object.
            adapterStickyAds = new AdapterStickyAds(G.context, offerItems);
            ui.recyclerAds.setAdapter(adapterStickyAds);
            adapterStickyAds.notifyDataSetChanged();

            if (offerItems.size() == 0)
                showEmptyMode();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try/catch so the database is closed on a JSONException too.
        dataBaseHelper.close();
    }

    @Override
    protected void onServiceError(String message, String url) {
        // Switches from the progress layout to the content directly, then shows cached offers and
        // a no-internet message.
        ui.layoutContent.setVisibility(View.VISIBLE);
        ui.layoutProgress.setVisibility(View.GONE);
        getDataFromDatabase();
        showSnack(ErrorMessages.noInternetAccess.getValue());
        // Set after the adapter is bound. Rows read the flag when they are drawn, so cached rows
        // take their countdown from the stored end date.
        isOffline = true;
    }

    private void getDataFromDatabase() {
        // Same binding as the tail of the online path, but here offers are marked seen before they
        // are read.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        dataBaseHelper.setOffersSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        offerItems = dataBaseHelper.getNotificationOffers(getUserType());
        Common.Log("OfferSize (DataBase) : " + offerItems.size());
        adapterStickyAds = new AdapterStickyAds(G.context, offerItems);
        ui.recyclerAds.setAdapter(adapterStickyAds);
        adapterStickyAds.notifyDataSetChanged();
        dataBaseHelper.close();
        FragmentNavigationDrawer.notifyNavigationItem(getUserType());

        if (offerItems.size() == 0)
            showEmptyMode();
    }

    /**
     * Turns one offer object into a NotificationItem ready to insert. org.json's isNull is true
     * for both absent keys and JSON null, so missing fields become -1 for ids, "" for text, and 0
     * for discount, interval and is_followed; a present value of the wrong type still throws. For
     * example, {"is_followed":1,"discount":20} gives shop id -1, discount 20 and header id 0.
     */
    private NotificationItem fillOffer(JSONObject object) throws JSONException {

        NotificationOfferItem offerItem = new NotificationOfferItem();
        offerItem.setShopId(object.isNull("shop_id") ? -1 : object.getInt("shop_id"));
        offerItem.setShopTitle(object.isNull("shop_title") ? "" : object.getString("shop_title"));
        offerItem.setShopLogo(object.isNull("shop_logo") ? "" : object.getString("shop_logo"));
        offerItem.setOffId(object.isNull("off_id") ? -1 : object.getInt("off_id"));
        offerItem.setOffTitle(object.isNull("off_title") ? "" : object.getString("off_title"));
        offerItem.setDescription(object.isNull("description") ? "" : object.getString("description"));
        offerItem.setPhoto(object.isNull("photo") ? "" : object.getString("photo"));
        offerItem.setStartDate(object.isNull("start_date") ? "" : object.getString("start_date"));
        offerItem.setEndDate(object.isNull("end_date") ? "" : object.getString("end_date"));
        offerItem.setType(object.isNull("type") ? "" : object.getString("type"));
        offerItem.setDiscount(object.isNull("discount") ? 0 : object.getInt("discount"));
        offerItem.setCreatedAt(object.isNull("created_at") ? "" : object.getString("created_at"));
        offerItem.setTimeInterval(object.isNull("time_interval") ? 0 : object.getLong("time_interval"));
        offerItem.setIsFollowed(object.isNull("is_followed") ? 0 : object.getInt("is_followed"));
        // Only exactly 1 counts as followed; 0, 2 or a missing value all give header id 1.
        offerItem.setHeaderId(offerItem.getIsFollowed() == 1 ? HEADER_MODE_FOLLOWED : HEADER_MODE_NOT_FOLLOWED);

        NotificationItem notification = new NotificationItem();
        // The shop id fills both sender and shop id, and description and photo each fill two
        // fields. Every item is typed OFF_UPDATE and stored with seen set to 1.
        notification.setUserId(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        notification.setSenderId(offerItem.getShopId());
        notification.setShopTitle(offerItem.getShopTitle());
        notification.setShopId(offerItem.getShopId());
        notification.setIsFollowed(offerItem.getIsFollowed() == 1);
        notification.setShopLogo(offerItem.getShopLogo());
        notification.setTitle(offerItem.getTitle());
        notification.setDescription(offerItem.getDescription());
        notification.setPhoto(offerItem.getPhoto());
        notification.setType(Enums.NotificationMode.OFF_UPDATE);
        notification.setCreatedAt(offerItem.getCreatedAt());
        notification.setOffStartDate(offerItem.getStartDate());
        notification.setOffEndDate(offerItem.getEndDate());
        notification.setOffDiscount(offerItem.getDiscount());
        notification.setOffType(offerItem.getType().getValue());
        notification.setOffPhoto(offerItem.getPhoto());
        notification.setOffTitle(offerItem.getOffTitle());
        notification.setOffDescription(offerItem.getDescription());
        // The interval is stored as text: a value of 3600 becomes "3600", which getView later
        // hands to the counter unchanged.
        notification.setOffTimeInterval("" + offerItem.getTimeInterval());
        notification.setSeen(1);

        Common.Log("OFF-TEST" , "Fill Data : Off Title : " + notification.getOffTitle() + " Off Time Interval : " + notification.getOffTimeInterval() + " Time Interval : " + offerItem.getTimeInterval());
        return notification;
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_offers), Enums.ToolbarMode.BACK);

        // Binds an adapter over the current list before the request starts, so the list view has
        // an adapter while the call is in flight.
        adapterStickyAds = new AdapterStickyAds(G.context, offerItems);
        ui.recyclerAds.setAdapter(adapterStickyAds);
        getUserOffers();
    }

    /**
     * Holds the views the fragment reads; the constructor only passes the context and view to
     * UIHelper.
     */
    public class UI extends UIHelper {
        public LinearLayout layoutContent, layoutProgress;
        public StickyListHeadersListView recyclerAds;
        public Toolbar toolbar;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * List adapter for the sticky list. StickyListHeaders draws a new header whenever getHeaderId
     * changes between neighbouring rows, so each group shows under one header only if the list
     * keeps rows of each follow state together.
     */
    public class AdapterStickyAds extends BaseAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private ArrayList<NotificationItem> ads;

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
            // The position is the id, so ids do not stay stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new row inflates the layout once and caches its views in a ViewHolder tag; a
            // recycled row reuses them, so every view below must be set on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_item_offer, parent, false);

                holder.imgShopLogo = (ImageView) convertView.findViewById(R.id.imgShopLogo);
                holder.imgOffImage = (ImageView) convertView.findViewById(R.id.imgOffImage);
                holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
                holder.txtShopTitle = (CustomTextView) convertView.findViewById(R.id.txtShopTitle);
                holder.txtOffTitle = (CustomTextView) convertView.findViewById(R.id.txtOffTitle);
                holder.txtUpToLabel = (CustomTextView) convertView.findViewById(R.id.txtUpToLabel);
                holder.txtDiscount = (CustomTextView) convertView.findViewById(R.id.txtDiscount);
                holder.txtDiscountLabel = (CustomTextView) convertView.findViewById(R.id.txtDiscountLabel);
                holder.txtOffDescription = (CustomTextView) convertView.findViewById(R.id.txtOffDescription);
                holder.txtDate = (CustomTextView) convertView.findViewById(R.id.txtDate);
                holder.txtDate2 = (CustomTextView) convertView.findViewById(R.id.txtDate2);
                holder.customCounter = (CustomCounter) convertView.findViewById(R.id.customCounter);
                holder.customFollow = (CustomFollow) convertView.findViewById(R.id.customFollow);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Initial Views
            final NotificationItem offerItem = ads.get(position);
            Common.Log("OFFER" , "index : " + position + " isFollowed : " + offerItem.isFollowed());
            FragmentOffers.this.setSimpleImagePicassoWithDefault(holder.imgShopLogo, offerItem.getShopLogo(), G.DEFAULT_PIC_MARKET_LOGO);

            // The follow button is shown only for a logged-in user; its state is set either way.
            if (AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false))
                holder.customFollow.setVisibility(View.VISIBLE);
            else
                holder.customFollow.setVisibility(View.GONE);


            if (offerItem.isFollowed())
                holder.customFollow.setIsFollow(true);
            else
                holder.customFollow.setIsFollow(false);

            holder.txtShopTitle.setText(offerItem.getShopTitle());
            holder.txtOffTitle.setText(offerItem.getOffTitle());
            // Resets the line limit before setting the text so a recycled, collapsed row does not
            // cut off the new description before the post below measures it.
            holder.txtOffDescription.setMaxLines(Integer.MAX_VALUE);
            holder.txtOffDescription.setText(offerItem.getOffDescription());

            if (!isOffline) {

                Common.Log("OFF-TEST" , "Set Notification Online : Off Title : " + offerItem.getOffTitle() + " Off Time Interval : " + offerItem.getOffTimeInterval());
                holder.customCounter.setTimer("" + offerItem.getOffTimeInterval());
            } else {
                // In offline mode, the stored end date must parse as a long. An empty end date
                // from fillOffer gives an interval of 0.
                String offEndDate = offerItem.getOffEndDate();
                // Example: an end date of 1,000,000 and a current time of 400,000 give 600,000; an
                // end date already passed gives a negative result, and the counter receives "0".
                Long timeInterval = (offEndDate == null || offEndDate.isEmpty()) ? 0L : Long.parseLong(offEndDate) - Long.parseLong(CalendarConvertor.getCurrentMilliseconds());
                Common.Log("OFF-TEST" , "Set Notification Offline : Off Title : " + offerItem.getOffTitle() + " Off Time Interval : " + offerItem.getOffTimeInterval());
                holder.customCounter.setTimer(timeInterval > 0 ? "" + timeInterval : "0");
            }
            // Runs after layout, when getLineCount reflects the wrapped text. Three lines or fewer
            // hide the arrow with INVISIBLE, which keeps its space; more lines collapse the text
            // to three and show the down arrow.
            holder.txtOffDescription.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.txtOffDescription.getLineCount() <= 3) {
                        holder.imgMore.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgMore.setVisibility(View.VISIBLE);
                        holder.txtOffDescription.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });
            // Toggles between the collapsed state, where the limit is exactly 3, and the full
            // text, swapping the arrow to match.
            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.txtOffDescription.getMaxLines() == 3) {
                        holder.txtOffDescription.setMaxLines(Integer.MAX_VALUE);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    } else {
                        holder.txtOffDescription.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            FragmentOffers.this.setSimpleImagePicassoWithDefault(holder.imgOffImage, offerItem.getPhoto(), G.DEFAULT_PIC_NOTIFICATION);
            // ALL shows the discount and its label without the up-to label; CATEGORY shows all
            // three, so 15 appears as "15%" with the up-to label. A zero discount hides all three
            // in either mode, and any other type hides them too.
            if (offerItem.getOffType().equals(Enums.OfferMode.ALL.getValue())) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscountLabel.setVisibility(View.VISIBLE);
                holder.txtUpToLabel.setVisibility(View.GONE);

                if (offerItem.getOffDiscount() != 0)
                    holder.txtDiscount.setText(offerItem.getOffDiscount() + "%");
                else {
                    holder.txtDiscount.setVisibility(View.GONE);
                    holder.txtDiscountLabel.setVisibility(View.GONE);
                    holder.txtUpToLabel.setVisibility(View.GONE);
                }
            } else if (offerItem.getOffType().equals(Enums.OfferMode.CATEGORY.getValue())) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscountLabel.setVisibility(View.VISIBLE);
                holder.txtUpToLabel.setVisibility(View.VISIBLE);

                if (offerItem.getOffDiscount() != 0)
                    holder.txtDiscount.setText(offerItem.getOffDiscount() + "%");
                else {
                    holder.txtDiscount.setVisibility(View.GONE);
                    holder.txtDiscountLabel.setVisibility(View.GONE);
                    holder.txtUpToLabel.setVisibility(View.GONE);
                }
            } else {
                holder.txtDiscount.setVisibility(View.GONE);
                holder.txtDiscountLabel.setVisibility(View.GONE);
                holder.txtUpToLabel.setVisibility(View.GONE);
            }

            // Both dates go through getShamsiDate with the flag false; the offline countdown above
            // also parses the end date as a long.
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, offerItem.getOffStartDate()));
            holder.txtDate2.setText(CalendarConvertor.getShamsiDate(false, offerItem.getOffEndDate()));

            // Chooses UNFOLLOW or FOLLOW from the row's current state and flips the button before
            // the request, so the user sees the change at once.
            holder.customFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Enums.FollowType type;
                    if (offerItem.isFollowed())
                        type = Enums.FollowType.UNFOLLOW;
                    else
                        type = Enums.FollowType.FOLLOW;

                    holder.customFollow.setIsFollow(!offerItem.isFollowed());

                    WebModule.setFollow(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "")
                            , AppPreferences.get(Enums.PreferencesKey.MOBILE, "")
                            , offerItem.getShopId()
                            , type
                            , new OnResultListener() {
                                @Override
                                public void onSuccessfullyResponse(JSONObject result, String url) {
                                    DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                                    dataBaseHelper.open();
                                    // On success, the new state is written under the item's
                                    // database id. The in-memory flag is then inverted; it still
                                    // holds the old value here, because only the button was
                                    // changed before the request.
                                    dataBaseHelper.setFollow(offerItem.getId(), type == Enums.FollowType.FOLLOW ? 1 : 0);
                                    dataBaseHelper.close();

                                    offerItems.get(position).setIsFollowed(!offerItem.isFollowed());
                                }

                                @Override
                                public void onFailureResponse(JSONObject result, String url) {
                                    // The item's flag is unchanged on failure, so setting the
                                    // button from it puts the button back to the state it had
                                    // before the click.
                                    holder.customFollow.setIsFollow(offerItem.isFollowed());
                                }

                                @Override
                                public void onError(String message, String url) {
                                    holder.customFollow.setIsFollow(offerItem.isFollowed());
                                }
                            }
                    );
                }
            });

            return convertView;
        }

        /**
         * Headers are recycled like rows, so the title, tint and background are set on every call.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderViewHolder holder;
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

            // Chooses the header from the same follow flag that getHeaderId uses, so the header
            // text matches the group its rows fall in.
            if (ads.get(position).isFollowed()) {
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#bcaaa4"));
                // The image's current drawable is wrapped before tinting so the tint can be
                // applied through DrawableCompat.
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bcaaa4"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);
                holder.layoutHeader.setBackgroundColor(Color.parseColor("#5d4037"));
            } else {
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_not_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#ef5350"));
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#ef5350"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);
                holder.layoutHeader.setBackgroundColor(Color.parseColor("#ffcdd2"));
            }

            return convertView;
        }

        class HeaderViewHolder {
            ImageView imgHeader;
            LinearLayout layoutHeader;
            CustomTextView txtHeaderTitle;
        }

        @Override
        public long getHeaderId(int position) {
            // Reads the live follow flag rather than the header id stored by fillOffer, so a
            // follow change made in a row decides its group the next time the list asks.
            return ads.get(position).isFollowed() ? HEADER_MODE_FOLLOWED : HEADER_MODE_NOT_FOLLOWED;
        }

        /**
         * Caches one row's views so a recycled row skips the findViewById calls.
         */
        class ViewHolder {
            CustomTextView txtShopTitle ,
                    txtOffTitle ,
                    txtUpToLabel ,
                    txtDiscountLabel ,
                    txtDiscount ,
                    txtOffDescription ,
                    txtDate ,
                    txtDate2 ;

            ImageView imgMore;
            ImageView imgShopLogo ,
                    imgOffImage ;

            CustomCounter customCounter;
            CustomFollow customFollow;
        }
    }

    /**
     * RecyclerView adapter over an int array: the array's length alone sets the item count, and
     * every item inflates the same layout.
     */
    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {

        int[] data;

        public AdapterAds(int[] data) {
            this.data = data;
        }

        @Override
        public AdapterAds.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_guild_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(AdapterAds.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return data.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }
}
