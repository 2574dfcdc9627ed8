/*
 * Shows one market's profile. On init it hides the content behind a progress layout and requests
 * the shop info by market id. It parses the reply into a MarketItem, then fills the header, the
 * category strip and a tabbed ViewPager whose tabs depend on the market's plan features. The
 * fetch, follow, message and report requests all pass the same listener to WebModule, and the
 * three response callbacks branch on the request url. Header and tab colours follow the
 * AppBarLayout scroll offset through listeners that are rebuilt whenever the selected tab changes.
 * On destroy, a changed follower count makes a calling followed-markets list refresh.
 */
package com.syretor.address.fragment.market.view;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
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
import com.syretor.address.custom_view.CustomNumericFollow;
import com.syretor.address.custom_view.CustomPopupMenu;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessageToMarket;
import com.syretor.address.dialog.DialogReportMarket;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.view.tab_about.FragmentTabAboutUs;
import com.syretor.address.fragment.market.view.tab_advertise.FragmentTabAds;
import com.syretor.address.fragment.market.view.tab_advertise.FragmentTabGuildAds;
import com.syretor.address.fragment.market.view.tab_advertise.FragmentTabOffers;
import com.syretor.address.fragment.market.view.tab_advertise.FragmentTabRecruitmentAds;
import com.syretor.address.fragment.market.view.tab_gallery.FragmentTabGallery;
import com.syretor.address.fragment.market.view.tab_product.FragmentTabProducts;
import com.syretor.address.fragment.market.view.tab_wall.FragmentTabWall;
import com.syretor.address.fragment.market.view.tab_working_hours.FragmentTabWorkingHours;
import com.syretor.address.fragment.user.FragmentFollowedMarket;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.model.NotificationOfferItem;
import com.syretor.address.model.PopupMenuItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorCodes;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers set the market id, and optionally the selected tab, QR flag and calling fragment, before
 * the fragment is initialised, because init sends the shop request with getMarketId() straight
 * away.
 */
public class FragmentViewMarketProfile extends FragmentBase {


    /**
     * Only read in onDestroy, where it is refreshed if it is a FragmentFollowedMarket and the
     * follower count changed.
     */
    Fragment callingFragment;
    UI ui;
    /**
     * When true, a signed-in viewer who does not yet follow the market is followed automatically
     * once the shop info arrives.
     */
    boolean isFromQRCode = false;
    /**
     * Snapshot of the follower count as loaded from the server; onDestroy compares the follow
     * view's count against it to detect a follow or unfollow made here.
     */
    int followCount;
    /**
     * Null until the shop info response is parsed; the click handlers and the follow error paths
     * read it, so they assume the load has succeeded.
     */
    private MarketItem market;
    private static final int MENU_REPORT = 0;
    /**
     * Stays -1 until setMarketId is called; it is sent as the shop id in every request and passed
     * to each tab fragment.
     */
    private int marketId = -1;
    /**
     * Holds one of PRICE_LIST, GALLERY or NEWS, or -1 for no preference, and is turned into a
     * pager position in setupTabsAndViewPager.
     */
    private int selectedTab = -1;
    /**
     * Pager index found for selectedTab; it stays -1 when no tab was requested or the requested
     * fragment was not added, and the pager then opens on the last tab.
     */
    private int selectedTabPosition = -1;
    public static final int PRICE_LIST = 0;
    public static final int GALLERY = 1;
    public static final int NEWS = 2;

    /**
     * The tab fragments are created up front so that setData can hand them the market data before
     * setupViewPager decides which of them become pages.
     */
    public FragmentTabWall fragmentTabWall = new FragmentTabWall();
    public FragmentTabGallery fragmentTabGallery = new FragmentTabGallery();
    public FragmentTabGuildAds fragmentTabGuildAds = new FragmentTabGuildAds();
    public FragmentTabAds fragmentTabAds = new FragmentTabAds();
    public FragmentTabRecruitmentAds fragmentTabRecruitmentAds = new FragmentTabRecruitmentAds();
    public FragmentTabWorkingHours fragmentTabWorkingHours = new FragmentTabWorkingHours();
    public FragmentTabAboutUs fragmentTabAboutUs = new FragmentTabAboutUs();
    public FragmentTabOffers fragmentTabOffers = new FragmentTabOffers();
    public FragmentTabProducts fragmentTabProducts = new FragmentTabProducts();

    /**
     * Rebuilt by setupViewPager on every successful load; getFragmentPosition on it maps a
     * fragment to its pager index.
     */
    public ViewPagerAdapter adapter;
    /**
     * Remembers the offset listeners added by setupTabItems so the next call can detach them from
     * the AppBarLayout before adding fresh ones.
     */
    private final List<AppBarLayout.OnOffsetChangedListener> offsetListeners = new ArrayList<>();

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setIsFromQRCode(boolean isFromQRCode) {
        this.isFromQRCode = isFromQRCode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base fragment inflates this layout; it must be set here, before the view is created.
        setResourceId(R.layout.fragment_view_market_profile);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        updateUserType();
        waiting();
        setOnClicks();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment), Enums.ToolbarMode.BACK);
        getShopInfoWebservice();
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setCallingFragment(Fragment callingFragment) {
        this.callingFragment = callingFragment;
    }

    public int getMarketId() {
        return marketId;
    }

    /**
     * Puts the screen into its loading state: header, pager, fast-call button and both 24/7 badges
     * are hidden, and only the progress layout with a wait message shows.
     */
    private void waiting() {
        ui.fabFastCall.setVisibility(View.GONE);
        ui.img247.setVisibility(View.GONE);
        ui.img247Toolbar.setVisibility(View.GONE);
        ui.appBarLayout.setVisibility(View.GONE);
        ui.viewPager.setVisibility(View.GONE);
        ui.layoutProgress.setVisibility(View.VISIBLE);
        ui.txtMessage.setText(G.resources.getString(R.string.message_please_wait));
    }

    /**
     * Only toggles visibility; the content is filled later by setData.
     */
    private void success() {
        ui.appBarLayout.setVisibility(View.VISIBLE);
        ui.viewPager.setVisibility(View.VISIBLE);
        ui.layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Keeps the progress layout visible but stops the spinner, so the message replaces the loading
     * indicator in place.
     */
    private void failed(String message) {
        ui.txtMessage.setText(message);
        ui.progress.setVisibility(View.GONE);
    }

    /**
     * Builds one tile per distinct parent category of the market's subcategories, looking each
     * parent up in the local database.
     */
    private void updateCategoryContainer(ArrayList<CategoryItem> subCategories) {
        ui.layoutCategoryContainer.removeAllViews();
        ArrayList<Integer> categoryIds = new ArrayList<>();
        // Duplicates are dropped so a market with several subcategories under the same parent
        // shows that parent once, in first-seen order.
        for (CategoryItem subCategory : subCategories) {
            if (!categoryIds.contains(subCategory.parentId))
                categoryIds.add(subCategory.parentId);
        }

        // With no subcategories the database is never opened and the container is left empty.
        if (categoryIds.size() > 0) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            for (int categoryId : categoryIds) {
                View view = G.inflater.inflate(R.layout.layout_wall_category_item, null);
                // Each tile gets a third of the screen width after a 16dp margin; for example, a
                // 1080 px screen where dpToPx(16) gives 48 yields (1080 - 48) / 3 = 344 px.
                view.setLayoutParams(new ViewGroup.LayoutParams((Common.getScreenWidth() - Common.dpToPx(16)) / 3
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView imgCategoryImage = view.findViewById(R.id.imgCategoryImage);
                TextView txtCategoryTitle = view.findViewById(R.id.txtCategoryTitle);
                CategoryItem category = dataBaseHelper.getCategory(categoryId);
                ActivityMain.showCategoryImage(imgCategoryImage, category.image);
                txtCategoryTitle.setText(category.title);
                ui.layoutCategoryContainer.addView(view);
            }
            dataBaseHelper.close();
        }
    }

    /**
     * Used only for the transport-level error of the shop info request; the spinner stops and a
     * connection message stays in the progress area.
     */
    private void error() {
        ui.txtMessage.setText(G.resources.getString(R.string.error_internet_connection));
        ui.progress.setVisibility(View.GONE);
    }

    private void getShopInfoWebservice() {
        // Falls back to -1 for the user id and an empty device id when the preferences hold none.
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getShopInfo(deviceId, getMarketId(), userId, onResultListener);
    }

    /**
     * Sends a follow or unfollow; the follow view has already been updated optimistically by the
     * caller, and the SET_FOLLOW branches of the callbacks either apply the server count or roll
     * it back.
     */
    private void setFollowShop(Enums.FollowType type) {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.setFollow(deviceId, mobile, getMarketId(), type, onResultListener);
    }

    /**
     * Shows a loading dialog before sending; it is expected to be closed by the base-class
     * handlers that the SEND_SHOP_MESSAGE branches call.
     */
    private void sendShopMessage(String message) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.sendShopMessage(deviceId, mobile, getMarketId(), message, onResultListener);
    }

    /**
     * text and type come straight from DialogReportMarket and are sent as the report body and
     * category.
     */
    private void reportShop(String text, String type) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.reportShop(deviceId, mobile, getMarketId(), text, type, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        if (url.equals(Url.GET_SHOP_INFO)) {
            // The content is made visible before parsing, so a JSONException below leaves the
            // header and pager shown but unfilled, because setData is then skipped.
            success();
            try {
                // The reply is expected as Data[0] holding ShopSubcategories, ShopInfo, RecentOff
                // and Features with Normal and Advance arrays; a missing key throws and aborts the
                // rest.
                JSONArray data = result.getJSONArray("Data");

                market = new MarketItem();

                ArrayList<CategoryItem> categories = new ArrayList<>();
                // Only subcategory ids come from the server; titles and parents are read from the
                // local database by id.
                JSONArray categoryArrays = data.getJSONObject(0).getJSONArray("ShopSubcategories");
                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();
                for (int i = 0; i < categoryArrays.length(); i++) {
                    JSONObject category = categoryArrays.getJSONObject(i);
                    int id = category.getInt("id");
                    categories.add(dataBaseHelper.getSubCategory(id));
                }
                dataBaseHelper.close();
                market.setCategories(categories);


                // Only the first ShopInfo entry is used.
                JSONArray marketArrays = data.getJSONObject(0).getJSONArray("ShopInfo");
                JSONObject marketArray = marketArrays.getJSONObject(0);
                setMarket(marketArray);


                JSONArray offerArrays = data.getJSONObject(0).getJSONArray("RecentOff");
                // Only the most recent offer is kept; an empty RecentOff array clears the current
                // offer.
                if (offerArrays.length() != 0) {
                    JSONObject offerObject = offerArrays.getJSONObject(0);
                    setOffer(offerObject);
                } else {
                    market.setCurrentOffer(null);
                }

                // The feature names collected here are what hasFeature later checks when
                // setupViewPager decides which tabs to add.
                JSONArray normalFeatureArrays = data.getJSONObject(0).getJSONObject("Features").getJSONArray("Normal");
                JSONArray advanceFeatureArrays = data.getJSONObject(0).getJSONObject("Features").getJSONArray("Advance");

                for (int i = 0; i < normalFeatureArrays.length(); i++) {
                    market.addNormalFeature(normalFeatureArrays.getString(i));
                }

                for (int i = 0; i < advanceFeatureArrays.length(); i++) {
                    market.addAdvanceFeature(advanceFeatureArrays.getString(i));
                }


                // Runs last because it needs the categories, shop fields, offer and features to be
                // in place.
                setData();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equals(Url.SET_FOLLOW)) {
            super.onSuccessfullyServiceResponse(result, url);
            try {
                JSONArray data = result.getJSONArray("Data");
                JSONObject followObject = data.getJSONObject(0);
                // This local shadows the field, so the snapshot used in onDestroy keeps its loaded
                // value and only the view shows the server's new count.
                int followCount = followObject.getInt("follow_count");
                Log.d("LOG", "FOLLOW COUNT: " + followCount);
                ui.followView.setFollowers(followCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equals(Url.SEND_SHOP_MESSAGE)) {
            super.onSuccessfullyServiceResponse(result, url);
            showSnack(G.resources.getString(R.string.success_send_shop_message));
        } else if (url.equals(Url.SET_REPORT)) {
            super.onSuccessfullyServiceResponse(result, url);
            // The report success reuses the send-message success text.
            showSnack(G.resources.getString(R.string.success_send_shop_message));
        }

    }

    /**
     * Null fields become neutral defaults, such as an empty string, 0, -1 for the shop id, the
     * active state and OfferMode.NONE, so the offer never holds JSON nulls.
     */
    private void setOffer(JSONObject offerArrays) {
        NotificationOfferItem offer = new NotificationOfferItem();
        try {
            offer.setId(offerArrays.getInt("id"));
            offer.setDescription(offerArrays.isNull("description") ? "" : offerArrays.getString("description"));
            offer.setDiscount(offerArrays.isNull("discount") ? 0 : offerArrays.getInt("discount"));
            offer.setEndDate(offerArrays.isNull("end_date") ? "" : offerArrays.getString("end_date"));
            offer.setPhoto(offerArrays.isNull("photo") ? "" : offerArrays.getString("photo"));
            offer.setShopId(offerArrays.isNull("shop_id") ? -1 : offerArrays.getInt("shop_id"));
            offer.setStartDate(offerArrays.isNull("start_date") ? "" : offerArrays.getString("start_date"));
            offer.setState(offerArrays.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : offerArrays.getString("state"));
            offer.setTimeInterval(offerArrays.isNull("time_interval") ? 0 : offerArrays.getLong("time_interval"));
            offer.setTitle(offerArrays.isNull("title") ? "" : offerArrays.getString("title"));
            // The type string is mapped to an OfferMode by Common.getOfferMode.
            offer.setType(offerArrays.isNull("type") ? Enums.OfferMode.NONE : Common.getOfferMode(offerArrays.getString("type")));

            // Set only after every field parsed; on a JSONException the market keeps whatever
            // offer it had, which right after a fresh MarketItem is its initial value.
            market.setCurrentOffer(offer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceError(String message, String url) {
        if (url.equals(Url.GET_SHOP_INFO)) {
            error();
        } else if (url.equals(Url.SET_FOLLOW)) {
            super.onServiceError(message, url);
            // Rolls back the optimistic click by calling updateFollowView again and restoring the
            // count loaded with the shop info.
            ui.followView.updateFollowView();
            ui.followView.setFollowers(market.getFollowerCount());
        } else if (url.equals(Url.SEND_SHOP_MESSAGE)) {
            super.onServiceError(message, url);
        } else if (url.equals(Url.SET_REPORT)) {
            super.onServiceError(message, url);
        }
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        if (url.equals(Url.GET_SHOP_INFO)) {
            try {
                // If the reply has no ErrorCode the exception is only logged and the screen stays
                // on the spinner and wait message.
                if (result.getInt("ErrorCode") == (ErrorCodes.inactiveMarket.getValue()))
                    failed(ErrorMessages.inactiveMarket.getValue());
                else failed(ErrorMessages.failure.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equals(Url.SET_FOLLOW)) {
            super.onFailureServiceResponse(result, url);
            // Same rollback as in onServiceError, restoring the follow view to the loaded state.
            ui.followView.updateFollowView();
            ui.followView.setFollowers(market.getFollowerCount());
        } else if (url.equals(Url.SEND_SHOP_MESSAGE)) {
            super.onFailureServiceResponse(result, url);
        } else if (url.equals(Url.SET_REPORT)) {
            super.onFailureServiceResponse(result, url);
        }
    }

    /**
     * Pushes the parsed market into the header, the tab fragments and the pager, then decides
     * which floating and badge views show.
     */
    private void setData() {

        ui.followView.setFollowers(market.getFollowerCount());
        // A positive is_followed means the viewer already follows, and updateFollowView switches
        // the view to that state.
        if (market.getIsFollowed() > 0) {
            ui.followView.updateFollowView();
        } else if (isFromQRCode && getUserType() != Enums.UserType.GUEST) {
            int followers = ui.followView.getFollowers();
            setFollowShop(Enums.FollowType.FOLLOW);
            ui.followView.updateFollowView();
            ui.followView.setFollowers(followers + 1);
        }

        ui.txtShopTitle.setText(market.getTitle());

        fragmentTabWall.setMarket(market);
        fragmentTabGallery.setMarketId(marketId);
        fragmentTabGuildAds.setMarketId(marketId);
        fragmentTabAds.setMarketId(marketId);
        fragmentTabRecruitmentAds.setMarketId(marketId);
        fragmentTabWorkingHours.setMarketId(marketId);
        fragmentTabOffers.setMarketId(marketId);
        fragmentTabProducts.setMarketId(marketId);
        fragmentTabProducts.setMarketTitle(market.getTitle());
        // setAbout is called twice with the same value; the second call has no further effect on
        // the value passed.
        fragmentTabAboutUs.setAbout(market.getAbout());
        fragmentTabAboutUs.setTitle(market.getTitle());
        fragmentTabAboutUs.setAbout(market.getAbout());
        // A 24/7 market shows its badge on the cover image when there is a cover, and in the
        // toolbar otherwise.
        if (market.getWorkingHourMode() == Enums.WorkingHourMode.FULL_TIME) {
            if (Common.hasValue(market.getCover())) {
                ui.img247Toolbar.setVisibility(View.GONE);
                ui.img247.setVisibility(View.VISIBLE);
            } else {
                ui.img247Toolbar.setVisibility(View.VISIBLE);
                ui.img247.setVisibility(View.GONE);
            }
        } else {
            ui.img247.setVisibility(View.GONE);
            ui.img247Toolbar.setVisibility(View.GONE);
        }

        // setMarket stores an empty string for a null fast_call, so equals("") here cannot meet a
        // null.
        if (market.getFastCall().equals("")) {
            ui.layoutFastCall.setVisibility(View.GONE);
        } else {
            ui.layoutFastCall.setVisibility(View.VISIBLE);
        }

        ui.layoutFastCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(market.getFastCall());
            }
        });

        // Without a cover, the cover frame shrinks to wrap its content and takes the primary
        // colour, and the cover image and its spinner are hidden.
        if (market.getCover().equals("")) {
            ui.img247.setVisibility(View.GONE);
            ui.layoutCover.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT,
                    AppBarLayout.LayoutParams.WRAP_CONTENT));
            ui.layoutCover.setBackgroundColor(G.resources.getColor(R.color.colorPrimary));
            ui.imgCover.setVisibility(View.GONE);
            ui.progressCover.setVisibility(View.GONE);
        } else {
            setImagePicasso(ui.imgCover, ui.progressCover, market.getCover());
        }
        setImagePicasso(ui.imgLogo, ui.progressLogo, market.getLogo());


        updateCategoryContainer(market.getCategories());

        // Must run after the tab fragments receive their data above, because it builds the pager
        // from them.
        setupTabsAndViewPager();

        // The fast-call button is hidden on the last tab, which is always the wall, and whenever
        // the market has no fast-call number.
        if (market.getFastCall().isEmpty() || ui.viewPager.getCurrentItem() == ui.tabLayout.getTabCount() - 1) {
            ui.fabFastCall.setVisibility(View.GONE);
        } else {
            ui.fabFastCall.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Copies ShopInfo into the market, replacing each null with an empty string, -1 or 0, so later
     * equals("") and isEmpty() checks never meet null.
     */
    private void setMarket(JSONObject marketArray) {
        try {
            market.setId(marketArray.isNull("id") ? -1 : marketArray.getInt("id"));
            market.setLogo(marketArray.isNull("logo") ? "" : marketArray.getString("logo"));
            market.setFax(marketArray.isNull("fax") ? "" : marketArray.getString("fax"));
            market.setWebsite(marketArray.isNull("website") ? "" : marketArray.getString("website"));
            market.setMobile1(marketArray.isNull("mobile1") ? "" : marketArray.getString("mobile1"));
            market.setMobile2(marketArray.isNull("mobile2") ? "" : marketArray.getString("mobile2"));
            market.setState(marketArray.isNull("state") ? "" : marketArray.getString("state"));
            market.setPhone1(marketArray.isNull("phone1") ? "" : marketArray.getString("phone1"));
            market.setPhone2(marketArray.isNull("phone2") ? "" : marketArray.getString("phone2"));
            market.setPhone3(marketArray.isNull("phone3") ? "" : marketArray.getString("phone3"));
            market.setUserName(marketArray.isNull("user_name") ? "" : marketArray.getString("user_name"));
            market.setUserId(marketArray.isNull("user_id") ? -1 : marketArray.getInt("user_id"));
            market.setCover(marketArray.isNull("cover") ? "" : marketArray.getString("cover"));
            market.setTitle(marketArray.isNull("title") ? "" : marketArray.getString("title"));
            market.setEmail(marketArray.isNull("email") ? "" : marketArray.getString("email"));
            market.setAddress(marketArray.isNull("address") ? "" : marketArray.getString("address"));
            market.setLatitude(marketArray.isNull("latitude") ? "" : marketArray.getString("latitude"));
            market.setLongitude(marketArray.isNull("longitude") ? "" : marketArray.getString("longitude"));
            market.setFastCall(marketArray.isNull("fast_call") ? "" : marketArray.getString("fast_call"));
            market.setPlanType(marketArray.isNull("plan_type") ? "" : marketArray.getString("plan_type"));
            market.setFile(marketArray.isNull("file") ? "" : marketArray.getString("file"));
            market.setTelegram(marketArray.isNull("telegram") ? "" : marketArray.getString("telegram"));
            market.setInstagram(marketArray.isNull("instagram") ? "" : marketArray.getString("instagram"));
            market.setFollowerCount(marketArray.isNull("follower_count") ? 0 : marketArray.getInt("follower_count"));
            market.setIsFollowed(marketArray.isNull("is_followed") ? 0 : marketArray.getInt("is_followed"));
            market.setAbout(marketArray.isNull("about_shop") ? "" : marketArray.getString("about_shop"));
            // Unknown or null working-hours types fall back to EMPTY or to whatever
            // Common.getWorkingHourMode returns.
            market.setWorkingHourMode(marketArray.isNull("working_hours_type") ? Enums.WorkingHourMode.EMPTY : Common.getWorkingHourMode(marketArray.getString("working_hours_type")));
            // Taken here, at load time, so that onDestroy can tell whether a follow or unfollow
            // was made on this screen.
            followCount = market.getFollowerCount();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-item popup anchored to the menu icon; choosing report opens DialogReportMarket,
     * whose result is passed to reportShop.
     */
    private void openPopUpMenu() {
        ArrayList<PopupMenuItem> menus = new ArrayList<>();
        menus.add(new PopupMenuItem(MENU_REPORT, G.resources.getString(R.string.menu_report)));
        CustomPopupMenu customPopupMenu = new CustomPopupMenu();
        customPopupMenu.setMenus(menus);
        customPopupMenu.setView(ui.imgMenu);
        PopupMenu popupMenu = customPopupMenu.getPopup();
        popupMenu.setGravity(Gravity.LEFT);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_REPORT) {
                    DialogReportMarket dialogReportMarket = new DialogReportMarket();
                    dialogReportMarket.setOnResultListener(new DialogReportMarket.OnResultListener() {
                        @Override
                        public void onResult(String message, String type) {
                            reportShop(message, type);
                        }
                    });
                    dialogReportMarket.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogReportMarket");
                }
                // Returning false reports the click as not consumed to the PopupMenu.
                return false;
            }
        });
    }


    /**
     * Called from init before the shop info arrives; the listeners that read market dereference it
     * when tapped, so they rely on a completed load.
     */
    private void setOnClicks() {
        ui.fabFastCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.callIntent(market.getFastCall());
            }
        });

        ui.imgMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMessageToMarket dialogMessageToMarket = new DialogMessageToMarket();
                dialogMessageToMarket.setOnResultListener(new DialogMessageToMarket.OnResultListener() {
                    @Override
                    public void onResult(String message) {
                        sendShopMessage(message);
                    }
                });
                dialogMessageToMarket.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessageToMarket");
            }
        });

        ui.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.shareMarketIntent(marketId);
            }
        });

        ui.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopUpMenu();
            }
        });

        // Updates the count before the server answers: unfollow lowers it by one and follow raises
        // it, for example from 12 to 11 or 13, and the failure callbacks undo it.
        ui.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int followers = ui.followView.getFollowers();
                // getIsFollow is read before updateFollowView, so the branch reflects the state
                // the user saw when tapping.
                if (ui.followView.getIsFollow()) {
                    setFollowShop(Enums.FollowType.UNFOLLOW);
                    ui.followView.setFollowers(--followers);
                    ui.followView.updateFollowView();
                } else {
                    setFollowShop(Enums.FollowType.FOLLOW);
                    ui.followView.updateFollowView();
                    ui.followView.setFollowers(++followers);
                }
            }
        });

        ui.imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullScreenPicture(ui.imgLogo, market.getLogo());
            }
        });

        ui.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullScreenPicture(ui.imgCover, market.getCover());
            }
        });

    }

    /**
     * Builds the pager and tabs, picks the starting page, paints the tab texts and installs the
     * page and tab listeners that keep the fast-call button and the colours in step.
     */
    private void setupTabsAndViewPager() {

        setupViewPager();

        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle, so
        // getTabCount() equals the adapter's page count from here on.
        ui.tabLayout.setupWithViewPager(ui.viewPager);

        // getFragmentPosition returns -1 when the wanted fragment was not added because its
        // feature does not exist, which leads to the fallback below.
        if (selectedTab != -1 && selectedTab == PRICE_LIST)
            if (fragmentTabProducts != null)
                selectedTabPosition = adapter.getFragmentPosition(fragmentTabProducts);

        if (selectedTab != -1 && selectedTab == GALLERY)
            if (fragmentTabGallery != null)
                selectedTabPosition = adapter.getFragmentPosition(fragmentTabGallery);

        if (selectedTab != -1 && selectedTab == NEWS)
            if (fragmentTabAds != null)
                selectedTabPosition = adapter.getFragmentPosition(fragmentTabAds);

        // Without a valid requested position the pager opens on the last page, which is always the
        // wall.
        if (selectedTabPosition >= 0)
            ui.viewPager.setCurrentItem(selectedTabPosition);
        else
            ui.viewPager.setCurrentItem(ui.tabLayout.getTabCount() - 1);


        // Paints the tabs for the starting page, since selecting an item here does not call the
        // page listener installed below.
        setupTabItems(ui.viewPager.getCurrentItem());


        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Unlike the check in setData, this also copes with a null market or null
                // fast-call number.
                if (page == ui.tabLayout.getTabCount() - 1 || market == null || market.getFastCall() == null || market.getFastCall().isEmpty()) {
                    ui.fabFastCall.setVisibility(View.GONE);
                } else {
                    ui.fabFastCall.setVisibility(View.VISIBLE);
                }
                Log.d("LOG", "page: " + page);
                // Each page change repaints the tabs and replaces the offset listeners to match
                // the new selection.
                setupTabItems(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ui.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab listener repaints and moves the pager, so a tab tap and a swipe both
                // reach setupTabItems.
                Log.d("LOG", "tab: " + tab.getPosition());
                setupTabItems(tab.getPosition());
                ui.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Adds one page per plan feature that exists, in a fixed order, and marks it not-bought when
     * hasFeature says so; the wall is added last in every case.
     */
    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // hasFeature is evaluated twice per feature, first to decide whether to add the page and
        // then to compute the not-bought flag.
        if (hasFeature(market, Enums.PlanFeatures.WORKING_HOURS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabWorkingHours.setNotBuy(hasFeature(market, Enums.PlanFeatures.WORKING_HOURS.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabWorkingHours, G.resources.getString(R.string.tab_edit_market_working_hours));
        }


        if (hasFeature(market, Enums.PlanFeatures.ABOUT_US.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabAboutUs.setNotBuy(hasFeature(market, Enums.PlanFeatures.ABOUT_US.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabAboutUs, G.resources.getString(R.string.tab_edit_market_about_us));
        }


        if (hasFeature(market, Enums.PlanFeatures.NEWS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.NEWS.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabAds, G.resources.getString(R.string.tab_edit_market_ads));
        }


        if (hasFeature(market, Enums.PlanFeatures.CREATE_OFF.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabOffers.setNotBuy(hasFeature(market, Enums.PlanFeatures.CREATE_OFF.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabOffers, G.resources.getString(R.string.tab_edit_market_offers));
        }


        if (hasFeature(market, Enums.PlanFeatures.CREATE_BUSINESS_AD.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabGuildAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.CREATE_BUSINESS_AD.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabGuildAds, G.resources.getString(R.string.tab_edit_market_guild_ads));
        }


        if (hasFeature(market, Enums.PlanFeatures.ADS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabRecruitmentAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.ADS.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabRecruitmentAds, G.resources.getString(R.string.tab_edit_market_recruitment_ads));
        }


        if (hasFeature(market, Enums.PlanFeatures.GALLERY.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabGallery.setNotBuy(hasFeature(market, Enums.PlanFeatures.GALLERY.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabGallery, G.resources.getString(R.string.tab_edit_market_gallery));
        }


        if (hasFeature(market, Enums.PlanFeatures.DEFINE_PRODUCT.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabProducts.setNotBuy(hasFeature(market, Enums.PlanFeatures.DEFINE_PRODUCT.getValue()) == Enums.FeatureView.NOT_BUY);
            adapter.addFragment(fragmentTabProducts, G.resources.getString(R.string.tab_edit_market_products));
        }


        // Always added and always last, which is why the last index is treated as the wall
        // throughout this class.
        adapter.addFragment(fragmentTabWall, G.resources.getString(R.string.tab_edit_market_wall));

        ui.viewPager.setAdapter(adapter);

    }

    /**
     * Rebuilds every tab's custom text view coloured for the given selection and installs one
     * offset listener per tab that recolours it as the header scrolls.
     */
    private void setupTabItems(int selectedPosition) {

        // Old listeners are detached first; without this, every page change would add another set
        // and stale views would keep recolouring.
        for (AppBarLayout.OnOffsetChangedListener listener : offsetListeners) {
            ui.appBarLayout.removeOnOffsetChangedListener(listener);
        }
        offsetListeners.clear();

        for (int i = 0; i < ui.tabLayout.getTabCount(); i++) {
            final CustomTextView customTextView = (CustomTextView) G.inflater.inflate(R.layout.layout_tab_item, null);
            // The width is 16 px per title character, so a 5-character title gets 80 px.
            customTextView.setLayoutParams(new ViewGroup.LayoutParams(ui.tabLayout.getTabAt(i).getText().toString().length() * 16, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == selectedPosition) {
                // The selected tab is compared with the wall title: the wall expands the header
                // and uses the primary colour, while any other tab collapses it and uses white.
                if (ui.tabLayout.getTabAt(i).getText().equals(G.resources.getString(R.string.tab_edit_market_wall))) {
                    ui.appBarLayout.setExpanded(true);
                    customTextView.setTextColor(G.resources.getColor(R.color.colorPrimary));
                    ui.tabLayout.setSelectedTabIndicatorColor(G.resources.getColor(R.color.colorPrimary));
                } else {
                    ui.appBarLayout.setExpanded(false);
                    customTextView.setTextColor(G.resources.getColor(R.color.colorWhite));
                    ui.tabLayout.setSelectedTabIndicatorColor(G.resources.getColor(R.color.colorWhite));
                }

            } else {
                // Unselected tabs are light grey while the wall is selected and a fixed colour
                // otherwise.
                if (selectedPosition == ui.tabLayout.getTabCount() - 1) {
                    customTextView.setTextColor(G.resources.getColor(R.color.textColorGrayLight));
                } else {
                    customTextView.setTextColor(Color.parseColor("#821010"));
                }
            }
            customTextView.setText(ui.tabLayout.getTabAt(i).getText());
            // The custom view is cleared before the new one is set, so the tab holds only the new
            // text view.
            ui.tabLayout.getTabAt(i).setCustomView(null);
            ui.tabLayout.getTabAt(i).setCustomView(customTextView);
            final int finalI = i;
            AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // The scroll range is taken as the app bar height minus the tab strip; the
                    // guard avoids dividing by zero before layout has measured both.
                    int height = ui.appBarLayout.getHeight() - ui.tabLayout.getHeight();
                    if (height != 0) {
                        // The offset is 0 when expanded and negative when scrolled, so alpha falls
                        // from 1; for example, a height of 400 and an offset of -100 give 0.75.
                        float alpha = 1 + ((float) offset) / height;
                        ui.tabLayoutBack.setAlpha(alpha);
                        // The selected tab and the indicator fade with getSelectedColor, and the
                        // other tabs with getOtherColor; both branches of the inner check do the
                        // same.
                        if (finalI == selectedPosition) {
                            if (selectedPosition == ui.tabLayout.getTabCount() - 1) {
                                customTextView.setTextColor(getSelectedColor(alpha));
                                ui.tabLayout.setSelectedTabIndicatorColor(getSelectedColor(alpha));
                            } else {
                                customTextView.setTextColor(getSelectedColor(alpha));
                                ui.tabLayout.setSelectedTabIndicatorColor(getSelectedColor(alpha));
                            }


                        } else {
                            if (selectedPosition == ui.tabLayout.getTabCount() - 1) {
                                customTextView.setTextColor(getOtherColor(alpha));
                                ui.tabLayout.setSelectedTabIndicatorColor(G.resources.getColor(R.color.colorWhite));
                            } else {
                                customTextView.setTextColor(getOtherColor(alpha));
                                ui.tabLayout.setSelectedTabIndicatorColor(G.resources.getColor(R.color.colorWhite));
                            }
                        }
                    }
                }
            };
            offsetListeners.add(offsetListener);
            ui.appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    /**
     * Blends from rgb(214, 0, 0) at alpha 1, fully expanded, to white at alpha 0, fully collapsed;
     * at alpha 0.5 it gives rgb(234, 127, 127).
     */
    private int getSelectedColor(float alpha) {

        // Inverts alpha so that the blend factor grows as the header collapses.
        alpha = 1 - alpha;
        int RStartColor = 214;
        int GStartColor = 0;
        int BStartColor = 0;

        int REndColor = 255;
        int GEndColor = 255;
        int BEndColor = 255;

        int diffR = REndColor - RStartColor;
        int diffG = GEndColor - GStartColor;
        int diffB = BEndColor - BStartColor;

        int currR = (int) (diffR * alpha + RStartColor);
        int currG = (int) (diffG * alpha + GStartColor);
        int currB = (int) (diffB * alpha + BStartColor);
        return Color.rgb(currR, currG, currB);
    }


    /**
     * Blends from rgb(75, 75, 75) at alpha 1 to rgb(82, 10, 10) at alpha 0; the red channel grows
     * and green and blue shrink, so at alpha 0.5 it gives rgb(78, 42, 42).
     */
    private int getOtherColor(float alpha) {
        alpha = 1 - alpha;
        int RStartColor = 75;
        int GStartColor = 75;
        int BStartColor = 75;


        int REndColor = 82;
        int GEndColor = 10;
        int BEndColor = 10;

        int diffR = REndColor - RStartColor;
        // The green and blue differences are start minus end, so the lines below subtract them
        // from the start, whereas the red channel adds its difference.
        int diffG = GStartColor - GEndColor;
        int diffB = BStartColor - BEndColor;

        int currR = (int) (diffR * alpha + RStartColor);
        int currG = (int) (GStartColor - diffG * alpha);
        int currB = (int) (BStartColor - diffB * alpha);
        return Color.rgb(currR, currG, currB);
    }


    /**
     * Keeps pages and titles in two parallel lists whose indexes always match, because addFragment
     * is the only place that adds to them.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public int getFragmentPosition(Fragment fragment) {
            // Returns -1 for a fragment that was never added, which setupTabsAndViewPager treats
            // as no requested tab.
            return mFragmentList.indexOf(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Holds the screen's views; they are filled by the UIHelper constructor, which is expected to
     * match each field to a layout view.
     */
    public class UI extends UIHelper {
        public ImageView imgLogo, imgCover;
        public FrameLayout layoutCover;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public LinearLayout layoutProgress;
        public LinearLayout layoutInfo;
        public ProgressBar progressLogo, progressCover;
        public CustomTextView txtShopTitle;
        public CustomNumericFollow followView;
        public ImageView imgMessage;
        public ImageView imgShare;
        public ImageView imgMenu;
        public LinearLayout tabLayoutBack;
        public TabLayout tabLayout;
        public ViewPager viewPager;
        public FloatingActionButton fabFastCall;
        public AppBarLayout appBarLayout;
        public Toolbar toolbar;
        public ImageView img247;
        public ImageView img247Toolbar;
        public CoordinatorLayout coordinateLayout;
        public LinearLayout layoutCategoryContainer;
        public LinearLayout layoutFastCall;


        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Guests cannot follow, message or report, so those controls are hidden; signed-in users and
     * managers see all three, and any other user type leaves them as they are.
     */
    public void updateUserType() {
        if (getUserType() == Enums.UserType.GUEST) {
            ui.followView.setVisibility(View.GONE);
            ui.imgMessage.setVisibility(View.GONE);
            ui.imgMenu.setVisibility(View.GONE);
        } else if (getUserType() == Enums.UserType.SIGNED_IN) {
            ui.followView.setVisibility(View.VISIBLE);
            ui.imgMessage.setVisibility(View.VISIBLE);
            ui.imgMenu.setVisibility(View.VISIBLE);
        } else if (getUserType() == Enums.UserType.MANAGER) {
            ui.followView.setVisibility(View.VISIBLE);
            ui.imgMessage.setVisibility(View.VISIBLE);
            ui.imgMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a FragmentFollowedMarket caller is refreshed, and only when the shown count differs
        // from the loaded one, since a follow or unfollow here changes its list.
        if (ui.followView.getFollowers() != followCount && callingFragment != null && callingFragment instanceof FragmentFollowedMarket) {
            callingFragment.onResume();
        }
    }
}
