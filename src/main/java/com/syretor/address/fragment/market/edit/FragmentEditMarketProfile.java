/*
 * Shows a shop's own profile for editing. On init it fetches the shop record by id, parses it into
 * a MarketItem, fills the header (title, follower count, logo, cover and parent categories) and
 * builds one ViewPager tab per plan feature the shop has, with the wall tab appended last. The
 * market and the tab fragment fields are shared state: setData hands the parsed market or its id
 * to each tab before setupViewPager adds them, so the fetch must finish before any tab exists. The
 * header popup removes the shop through the web service, and the QR button encodes the market id
 * as a 400 by 400 QR code saved as a PNG or a one-page PDF. Scrolling the app bar blends the tab
 * colors between their expanded and collapsed values.
 */
package com.syretor.address.fragment.market.edit;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import com.syretor.address.custom_view.CustomPopupMenu;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogGenerateQRCode;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.edit.tab_about.FragmentTabAboutUs;
import com.syretor.address.fragment.market.edit.tab_advertise.FragmentTabAds;
import com.syretor.address.fragment.market.edit.tab_advertise.FragmentTabGuildAds;
import com.syretor.address.fragment.market.edit.tab_advertise.FragmentTabOffers;
import com.syretor.address.fragment.market.edit.tab_advertise.FragmentTabRecruitmentAds;
import com.syretor.address.fragment.market.edit.tab_gallery.FragmentTabGallery;
import com.syretor.address.fragment.market.edit.tab_product.FragmentTabProducts;
import com.syretor.address.fragment.market.edit.tab_wall.FragmentEditTabWall;
import com.syretor.address.fragment.market.edit.tab_wall.FragmentTabWall;
import com.syretor.address.fragment.market.edit.tab_working_hours.FragmentTabWorkingHours;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.model.NotificationOfferItem;
import com.syretor.address.model.PopupMenuItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorCodes;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller must call setMarketId before init runs, because init requests the shop with
 * getMarketId() straight away; if it is not set, the default -1 is sent.
 */
public class FragmentEditMarketProfile extends FragmentBase {

    /**
     * Static, so every instance of this fragment shares one holder: the one built by the most
     * recent setUi call.
     */
    public static UI ui;
    /**
     * Replaced by a fresh object on each successful shop fetch, so features and categories from an
     * earlier load are not carried over.
     */
    private MarketItem market = new MarketItem();
    private int marketId = -1;
    /**
     * The tab fragments are created once with this fragment and reused each time setupViewPager
     * builds a new adapter, so values pushed to them by setData apply to whichever adapter is
     * current.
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
    public ViewPagerAdapter adapter;
    /**
     * Offset listeners registered by the latest setupTabItems call. They are kept so the next call
     * can detach them before adding new ones; without this, every tab switch would stack another
     * listener per tab on the app bar.
     */
    private final List<AppBarLayout.OnOffsetChangedListener> offsetListeners = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_edit_market_profile);
    }

    @Override
    public void setUi() {
        // Builds the view-reference holder from the inflated layout view. The anonymous listeners
        // below reach the views through this static field.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment), Enums.ToolbarMode.BACK);
        // The menu stays disabled until setData enables it, so shop removal cannot be offered
        // before a shop has loaded.
        ui.imgMenu.setEnabled(false);
        setOnClicks();
        // Requesting last means the toolbar and click handlers exist before any response can reach
        // setData.
        getShopInfoWebservice();
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setMarket(MarketItem market) {
        this.market = market;
    }

    public int getMarketId() {
        return marketId;
    }

    /**
     * Puts the screen into its waiting state and requests the shop; the handlers below tell this
     * response apart by comparing the url with Url.GET_SHOP_INFO. The wall editor's submit
     * callback calls this again, which reloads the header and rebuilds the tabs.
     */
    private void getShopInfoWebservice() {

        waiting();

        // When nothing is stored, the defaults -1 and "" are sent as they are.
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");

        WebModule.getShopInfo(deviceId, getMarketId(), userId, onResultListener);
    }

    /**
     * Returns null when value equals defaultValue and value otherwise; checkValue("", "") gives
     * null and checkValue("a", "") gives "a". value must be non-null because equals is called on
     * it.
     */
    private String checkValue(String value, String defaultValue) {
        if (value.equals(defaultValue))
            return null;
        else
            return value;
    }

    /**
     * Parses Data[0] of the shop response in four steps. ShopSubcategories ids are resolved
     * through the local database, ShopInfo[0] fills the market fields, RecentOff[0] becomes the
     * current offer, and the Features.Normal and Features.Advance strings are added to the market.
     * setData then pushes everything to the screen. A JSONException anywhere stops before setData,
     * so the header and tabs stay unfilled even though success() has already revealed them.
     */
    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        // Runs for every url before the url check, revealing the app bar and pager.
        success();
        if (url.equals(Url.GET_SHOP_INFO)) {
            try {

                JSONArray data = result.getJSONArray("Data");
                market = new MarketItem();
                ArrayList<CategoryItem> categories = new ArrayList<>();
                JSONArray categoryArrays = data.getJSONObject(0).getJSONArray("ShopSubcategories");

                // Opened once for the whole loop and closed after it; each subcategory id becomes
                // one looked-up CategoryItem, in response order.
                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();

                // Setting categories
                for (int j = 0; j < categoryArrays.length(); j++) {

                    int id = categoryArrays.getJSONObject(j).getInt("id");
                    categories.add(dataBaseHelper.getSubCategory(id));
                }

                dataBaseHelper.close();

                market.setCategories(categories);

                // Setting market informations
                JSONObject marketArray = data.getJSONObject(0).getJSONArray("ShopInfo").getJSONObject(0);
                setMarket(marketArray);

                // Setting Current Offer
                JSONArray offerArrays = data.getJSONObject(0).getJSONArray("RecentOff");
                // Only the first RecentOff entry is used. An empty array sets the current offer to
                // null.
                if (offerArrays.length() != 0) {

                    JSONObject offerObject = offerArrays.getJSONObject(0);
                    setOffer(offerObject);
                } else
                    market.setCurrentOffer(null);

                // Setting Basic/Advance features of market
                JSONArray normalFeatureArrays = data.getJSONObject(0).getJSONObject("Features").getJSONArray("Normal");
                JSONArray advanceFeatureArrays = data.getJSONObject(0).getJSONObject("Features").getJSONArray("Advance");

                for (int j = 0; j < normalFeatureArrays.length(); j++) {
                    market.addNormalFeature(normalFeatureArrays.getString(j));
                }

                for (int k = 0; k < advanceFeatureArrays.length(); k++) {
                    market.addAdvanceFeature(advanceFeatureArrays.getString(k));
                }

                // Must come after all parsing, because setupViewPager reads the features added
                // just above.
                setData();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies each offer field. isNull is true both for JSON null and for an absent key, so missing
     * fields take their defaults: "" for text, 0 for discount and time interval, -1 for shop id,
     * ACTIVE for state and NONE for type. Only id is read without a default, so a missing id or a
     * value of the wrong type throws. The exception is logged, and the offer is then never
     * assigned to the market.
     */
    private void setOffer(JSONObject offerArrays) {
        NotificationOfferItem offer = new NotificationOfferItem();
        try {

            offer.setId(offerArrays.getInt("id"));

            offer.setDescription(offerArrays.isNull("description") ?
                    "" : offerArrays.getString("description"));

            offer.setDiscount(offerArrays.isNull("discount") ?
                    0 : offerArrays.getInt("discount"));

            offer.setEndDate(offerArrays.isNull("end_date") ?
                    "" : offerArrays.getString("end_date"));

            offer.setPhoto(offerArrays.isNull("photo") ?
                    "" : offerArrays.getString("photo"));

            offer.setShopId(offerArrays.isNull("shop_id") ? -1 :
                    offerArrays.getInt("shop_id"));

            offer.setStartDate(offerArrays.isNull("start_date") ?
                    "" : offerArrays.getString("start_date"));

            offer.setState(offerArrays.isNull("state") ?
                    Enums.StateMode.ACTIVE.getValue() : offerArrays.getString("state"));

            offer.setTimeInterval(offerArrays.isNull("time_interval") ?
                    0 : offerArrays.getLong("time_interval"));

            offer.setTitle(offerArrays.isNull("title") ?
                    "" : offerArrays.getString("title"));

            offer.setType(offerArrays.isNull("type") ?
                    Enums.OfferMode.NONE : Common.getOfferMode(offerArrays.getString("type")));

            market.setCurrentOffer(offer);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes the market, or just its id, to every tab fragment before setupTabsAndViewPager adds
     * them to the pager. It then fills the header and re-enables the menu.
     */
    private void setData() {

        fragmentTabWall.setMarket(market);
        fragmentTabGallery.setMarketId(marketId);
        fragmentTabGuildAds.setMarketId(marketId);
        fragmentTabAds.setMarketId(marketId);
        fragmentTabRecruitmentAds.setMarketId(marketId);
        fragmentTabOffers.setMarketId(marketId);
        fragmentTabProducts.setMarketId(marketId);
        fragmentTabWorkingHours.setMarketId(marketId);
        fragmentTabAboutUs.setMarketId(marketId);
        fragmentTabAboutUs.setMarketTitle(market.getTitle());
        fragmentTabAboutUs.setAbout(market.getAbout());
        Log.d("LOG", "ABOUT: " + market.getAbout());

        ui.imgMenu.setEnabled(true);
        ui.txtShopTitle.setText(market.getTitle());
        // The follower count is concatenated with "" so that setText receives a string rather than
        // an int.
        ui.txtFollowers.setText(market.getFollowerCount() + "");

        // Full-time shops show img247 over the cover when a cover exists, and img247Toolbar when
        // there is none; every other mode hides both.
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

        // With an empty cover, the cover frame shrinks to wrap its content on the primary color,
        // and the cover image and its spinner are hidden. img247 is hidden again here whatever the
        // mode.
        if (market.getCover().equals("")) {
            ui.img247.setVisibility(View.GONE);
            ui.layoutCover.setLayoutParams(new AppBarLayout.LayoutParams(
                    AppBarLayout.LayoutParams.MATCH_PARENT,
                    AppBarLayout.LayoutParams.WRAP_CONTENT));
            ui.layoutCover.setBackgroundColor(G.resources.getColor(R.color.colorPrimary));
            ui.imgCover.setVisibility(View.GONE);
            ui.progressCover.setVisibility(View.GONE);
        } else {
            setImagePicasso(ui.imgCover, ui.progressCover, market.getCover());
        }

        setImagePicasso(ui.imgLogo, ui.progressLogo, market.getLogo());

        updateCategoryContainer(market.getCategories());
        setupTabsAndViewPager();
    }

    /**
     * Shows one tile per distinct parent category of the given subcategories, in first-seen order;
     * parent ids 3, 5, 3 give tiles for 3 and 5. The container is cleared first, so a reload does
     * not duplicate tiles.
     */
    private void updateCategoryContainer(ArrayList<CategoryItem> subCategories) {

        ui.layoutCategoryContainer.removeAllViews();

        // Set all parent categories to the list
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (CategoryItem subCategory : subCategories) {
            if (!categoryIds.contains(subCategory.parentId)) {
                categoryIds.add(subCategory.parentId);
            }
        }

        // Display parent category items in the category container
        if (categoryIds.size() > 0) {

            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();

            for (int categoryId : categoryIds) {

                View view = G.inflater.inflate(R.layout.layout_wall_category_item, null);
                // Tile width is (screen width minus Common.dpToPx(16)) / 3, so three tiles fit
                // across; with a 1080 px screen and 48 for the margin, each tile is 344 px. Height
                // fills the container.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((Common.getScreenWidth() - Common.dpToPx(16)) / 3,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);

                ImageView imgCategoryImage = ((ImageView) view.findViewById(R.id.imgCategoryImage));
                TextView txtCategoryTitle = ((TextView) view.findViewById(R.id.txtCategoryTitle));
                // Tile title and image come from the local category table, which is opened once
                // for the whole loop.
                CategoryItem category = dataBaseHelper.getCategory(categoryId);
                ActivityMain.showCategoryImage(imgCategoryImage, category.image);
                txtCategoryTitle.setText(category.title);
                ui.layoutCategoryContainer.addView(view);
            }

            dataBaseHelper.close();
        }
    }

    /**
     * Fills the current market from the ShopInfo object. Because isNull is true for JSON null and
     * for an absent key, a missing field takes its default: "" for text, -1 for ids, 0 for counts,
     * NO for special status and EMPTY for working-hour mode. Only a value of the wrong type
     * throws; that is logged, and the remaining fields are skipped.
     */
    private void setMarket(JSONObject marketArray) {

        try {

            market.setId(marketArray.isNull("id") ? -1 :
                    marketArray.getInt("id"));

            market.setCityId(marketArray.isNull("city_id") ? -1
                    : marketArray.getInt("city_id"));

            market.setLogo(marketArray.isNull("logo") ? ""
                    : marketArray.getString("logo"));

            market.setFax(marketArray.isNull("fax") ? ""
                    : marketArray.getString("fax"));

            market.setWebsite(marketArray.isNull("website") ? ""
                    : marketArray.getString("website"));

            market.setMobile1(marketArray.isNull("mobile1") ? ""
                    : marketArray.getString("mobile1"));

            market.setMobile2(marketArray.isNull("mobile2") ? ""
                    : marketArray.getString("mobile2"));

            market.setState(marketArray.isNull("state") ? ""
                    : marketArray.getString("state"));

            market.setPhone1(marketArray.isNull("phone1") ? ""
                    : marketArray.getString("phone1"));

            market.setPhone2(marketArray.isNull("phone2") ? ""
                    : marketArray.getString("phone2"));

            market.setPhone3(marketArray.isNull("phone3") ? ""
                    : marketArray.getString("phone3"));

            market.setUserName(marketArray.isNull("user_name") ? ""
                    : marketArray.getString("user_name"));

            market.setCover(marketArray.isNull("cover") ? ""
                    : marketArray.getString("cover"));

            market.setTitle(marketArray.isNull("title") ? ""
                    : marketArray.getString("title"));

            market.setEmail(marketArray.isNull("email") ? ""
                    : marketArray.getString("email"));

            market.setAddress(marketArray.isNull("address") ? ""
                    : marketArray.getString("address"));

            market.setLatitude(marketArray.isNull("latitude") ? ""
                    : marketArray.getString("latitude"));

            market.setLongitude(marketArray.isNull("longitude") ? ""
                    : marketArray.getString("longitude"));

            market.setFastCall(marketArray.isNull("fast_call") ? ""
                    : marketArray.getString("fast_call"));

            market.setPlanType(marketArray.isNull("plan_type") ? ""
                    : marketArray.getString("plan_type"));

            market.setFile(marketArray.isNull("file") ? ""
                    : marketArray.getString("file"));

            market.setTelegram(marketArray.isNull("telegram") ? ""
                    : marketArray.getString("telegram"));

            market.setInstagram(marketArray.isNull("instagram") ? ""
                    : marketArray.getString("instagram"));

            market.setFollowerCount(marketArray.isNull("follower_count") ? 0
                    : marketArray.getInt("follower_count"));

            market.setIsFollowed(marketArray.isNull("is_followed") ? 0
                    : marketArray.getInt("is_followed"));

            market.setSpecialStatus(marketArray.isNull("special_status") ?
                    Enums.SpecialStatus.NO.getValue() : marketArray.getString("special_status"));

            market.setAbout(marketArray.isNull("about_shop") ? ""
                    : marketArray.getString("about_shop"));

            market.setWorkingHourMode(marketArray.isNull("working_hours_type") ? Enums.WorkingHourMode.EMPTY
                    : Common.getWorkingHourMode(marketArray.getString("working_hours_type")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network error on the shop fetch replaces the waiting screen's message. Errors on other
     * requests only show a snackbar, so an already loaded profile stays visible.
     */
    @Override
    protected void onServiceError(String message, String url) {
        if (url.equals(Url.GET_SHOP_INFO))
            error();
        else
            showSnack(ErrorMessages.noInternetAccess.getValue());
    }

    /**
     * A failed shop fetch shows the inactive-market message when ErrorCode matches that code, and
     * the generic failure otherwise. Failures of other requests show a snackbar.
     */
    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        if (url.equals(Url.GET_SHOP_INFO)) {
            try {
                if (result.getInt("ErrorCode") == ErrorCodes.inactiveMarket.getValue())
                    failed(ErrorMessages.inactiveMarket.getValue());
                else
                    failed(ErrorMessages.failure.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            showSnack(ErrorMessages.failure.getValue());
    }


    /**
     * waiting, success, failed and error all drive layoutProgress. waiting hides the app bar and
     * pager and shows the please-wait text; success reverses that; failed and error keep the panel
     * visible but stop the spinner and change the message.
     */
    private void waiting() {
        ui.appBarLayout.setVisibility(View.GONE);
        ui.viewPager.setVisibility(View.GONE);
        ui.layoutProgress.setVisibility(View.VISIBLE);
        ui.txtMessage.setText(G.resources.getString(R.string.message_please_wait));
    }

    private void success() {
        ui.appBarLayout.setVisibility(View.VISIBLE);
        ui.viewPager.setVisibility(View.VISIBLE);
        ui.layoutProgress.setVisibility(View.GONE);
    }

    private void failed(String message) {
        ui.txtMessage.setText(message);
        ui.progress.setVisibility(View.GONE);
    }


    private void error() {
        ui.txtMessage.setText(G.resources.getString(R.string.error_internet_connection));
        ui.progress.setVisibility(View.GONE);
    }


    /**
     * Wires the header buttons. The QR flow encodes the market id as decimal text and writes it to
     * a fixed file name under the G.DIR_FINAL prefix, so each export replaces the previous file of
     * the same format.
     */
    private void setOnClicks() {

        ui.imgQRCodeGenerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogGenerateQRCode dialogGenerateQRCode = new DialogGenerateQRCode();
                dialogGenerateQRCode.setOnResultListener(new DialogGenerateQRCode.OnResultListener() {
                    @Override
                    public void onResult(Enums.QRCodeFormat format) {

                        Bitmap bitmap = null;
                        try {
                            bitmap = encodeAsBitmap(getMarketId() + "");
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        // A format other than PDF or PNG writes nothing.
                        if (format == Enums.QRCodeFormat.PDF) {
                            String filePath = G.DIR_FINAL + "QRCode.PDF";
                            generatePDF(bitmap, filePath);
                        } else if (format == Enums.QRCodeFormat.PNG) {
                            String filePath = G.DIR_FINAL + "QRCode.PNG";
                            generatePNG(bitmap, filePath);
                        }
                    }
                });
                dialogGenerateQRCode.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogGenerateQRCode");
            }
        });

        ui.imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logo and cover taps read the market's url at tap time, so they follow the latest
                // reload.
                showFullScreenPicture(ui.imgLogo, market.getLogo());
            }
        });

        ui.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullScreenPicture(ui.imgCover, market.getCover());
            }
        });

        ui.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpMenu(ui.imgMenu);
            }
        });

        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wall editor on the current market; its submit callback refetches the
                // shop, which rebuilds the header and the tabs.
                FragmentEditTabWall fragmentEditTabWall = new FragmentEditTabWall();
                fragmentEditTabWall.setMarketItem(market);
                fragmentEditTabWall.setOnUpdateSubmitted(new FragmentEditTabWall.OnUpdateSubmitted() {
                    @Override
                    public void onSubmit() {
                        getShopInfoWebservice();
                    }
                });
                ActivityMain.openFragment(fragmentEditTabWall, true);
            }
        });
    }

    /**
     * Builds a popup anchored to view with a single remove entry. Choosing it opens a confirmation
     * dialog, and removeShop runs only when that dialog reports true.
     */
    public void openPopUpMenu(View view) {

        ArrayList<PopupMenuItem> menus = new ArrayList<>();
        menus.add(new PopupMenuItem(Enums.AdMenu.REMOVE.getValue(),
                G.resources.getString(R.string.menu_remove_market)));

        CustomPopupMenu customPopupMenu = new CustomPopupMenu();
        customPopupMenu.setMenus(menus);
        customPopupMenu.setView(view);

        PopupMenu popupMenu = customPopupMenu.getPopup();
        popupMenu.setGravity(Gravity.LEFT);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                if (item.getItemId() == Enums.AdMenu.REMOVE.getValue()) {
                    final DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_remove_market_message),
                            G.resources.getString(R.string.dialog_remove_market_submit),
                            G.resources.getString(R.string.dialog_remove_market_cancel));
                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result)
                                removeShop();
                        }
                    });
                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                }
                return false;
            }
        });
    }

    /**
     * Sends the removal with device id, market id, user id and the stored mobile while a loading
     * dialog is shown; each of the three outcomes dismisses that dialog. On success it pops this
     * fragment off the back stack at once, returning to the previous screen.
     */
    private void removeShop() {
        showDialogLoading();

        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        WebModule.removeShop(deviceId, getMarketId(), userId, mobile, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                showSnack(G.resources.getString(R.string.success_remove_market));
                ActivityMain.fragmentManager.popBackStackImmediate();
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                showSnack(ErrorMessages.failure.getValue());
            }

            @Override
            public void onError(String message, String url) {
                dissmisDialogLoading();
                showSnack(ErrorMessages.noInternetAccess.getValue());
            }
        });
    }

    /**
     * Offers a snackbar button that opens the exported file; the format passed on picks the MIME
     * type in openChooser.
     */
    private void showSnackBarViewQRCode(final String filePath, final Enums.QRCodeFormat format) {

        Snackbar snackbar = Common.getSnack(view, G.resources.getString(R.string.qrcode_view_message));
        snackbar.setAction(G.resources.getString(R.string.qrcode_view_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooser(filePath, format);
            }
        });
        snackbar.show();
    }

    private void openChooser(String path, Enums.QRCodeFormat format) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type;
            if (format == Enums.QRCodeFormat.PDF)
                type = "application/pdf";
            else
                type = "image/*";
            intent.setDataAndType(Uri.fromFile(new File(path)), type);
            Intent i = Intent.createChooser(intent, "Open File");
            G.currentActivity.startActivity(i);
        } catch (Exception e) {
            Log.d("LOG", "QRCODE: " + e.toString());
            openFolder(path);
        }
    }

    private void openFolder(String path) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            File file = new File(path);
            intent.setDataAndType(Uri.fromFile(file), "folder/*");
            G.currentActivity.startActivity(intent);
        } catch (Exception e) {
            showSnack(G.resources.getString(R.string.qrcode_view_failed));
        }
    }

    /**
     * Compresses the QR bitmap as PNG into filePath; PNG is lossless, so the quality value of 100
     * does not change the output. The snackbar is offered in finally whenever the stream was
     * opened and then closed.
     */
    private void generatePNG(Bitmap bitmap, String filePath) {

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                    showSnackBarViewQRCode(filePath, Enums.QRCodeFormat.PNG);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a mutable copy of bitmap with gText drawn in its center; the input bitmap is not
     * drawn on. Text size is 14 times the display density, so 28 px at density 2.
     */
    public Bitmap drawTextToBitmap(Bitmap bitmap, String gText) {
        Resources resources = G.resources;
        float scale = resources.getDisplayMetrics().density;


        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #3D3D3D
        paint.setColor(Color.rgb(61, 61, 61));
        // text size in pixels
        paint.setTextSize((int) (14 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // Centers the text box horizontally and places the baseline half the text height below the
        // middle. For a 400 by 400 bitmap with text bounds of 120 by 30, x is 140 and y is 215.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(gText, x, y, paint);

        return bitmap;
    }

    /**
     * Wraps the PNG bytes in an iText Image and adds it to the table as one borderless, centered,
     * right-to-left cell. Decoding exceptions are logged.
     */
    private static void addImage(PdfPTable pdfPTable, Document document, byte[] image) {

        Image i = null;
        try {
            i = Image.getInstance(image);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        PdfPCell pdfPCell1 = new PdfPCell(i);
        pdfPCell1.setBorder(0);
        pdfPCell1.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
        pdfPCell1.setRunDirection(com.itextpdf.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
        pdfPTable.addCell(pdfPCell1);
    }

    /**
     * Builds a PDF at filePath from a one-column table holding, in this order, the title, the
     * address, a spacer and the QR image; the table is added to the document only after all its
     * cells exist. Any exception is logged and no snackbar is shown.
     */
    private void generatePDF(Bitmap bitmap, String filePath) {

        try {

            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            PdfPTable pdfPTable = new PdfPTable(1);
            pdfPTable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            // iText takes margins in left, right, top, bottom order, so this leaves 200 points
            // above the table and none on the other sides.
            document.setMargins(0, 0, 200, 0);
            document.open();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is turned into PNG bytes because Image.getInstance is given a byte array
            // here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            addTitlePage(pdfPTable, document);
            addImage(pdfPTable, document, byteArray);

            document.add(pdfPTable);
            document.close();

            showSnackBarViewQRCode(filePath, Enums.QRCodeFormat.PDF);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds three rows: the market title in the bold asset font at 14, the address in the regular
     * asset font at 12 with one blank line before it and three after, and a spacer cell. Fonts use
     * Identity-H encoding with embedding, and the first two cells run right to left. If a font
     * fails to load, the IOException is logged and no rows are added; a DocumentException goes to
     * the caller.
     */
    private void addTitlePage(PdfPTable pdfPTable, Document document) throws DocumentException {

        Paragraph preface = new Paragraph();
        Paragraph preface2 = new Paragraph();
        Paragraph preface3 = new Paragraph();
        preface3.add("");
        preface3.add("");
        preface3.add("");

        try {
            preface.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            preface2.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            BaseFont myFont = BaseFont.createFont("assets/iran_sans_mobile_fa_num_bold.ttf", BaseFont.IDENTITY_H, true);
            Font font = new Font(myFont, 14);
            preface.setFont(font);
            preface.add(String.valueOf(market.getTitle()));
            myFont = BaseFont.createFont("assets/iran_sans_mobile_fa_num.ttf", BaseFont.IDENTITY_H, true);
            Font font1 = new Font(myFont, 12);
            preface2.setFont(font1);
            addEmptyLine(preface2, 1);
            preface2.add(String.valueOf(market.getAddress()));
            addEmptyLine(preface2, 3);

            PdfPCell pdfPCell1 = new PdfPCell(preface);
            PdfPCell pdfPCell2 = new PdfPCell(preface2);
            PdfPCell pdfPCell3 = new PdfPCell(preface3);
            pdfPCell1.setBorder(0);
            pdfPCell2.setBorder(0);
            pdfPCell1.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            pdfPCell2.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
            pdfPCell1.setRunDirection(com.itextpdf.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
            pdfPCell2.setRunDirection(com.itextpdf.text.pdf.PdfWriter.RUN_DIRECTION_RTL);
            pdfPTable.addCell(pdfPCell1);
            pdfPTable.addCell(pdfPCell2);
            pdfPTable.addCell(pdfPCell3);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends number paragraphs that each hold a single space; a number of 3 adds three blank
     * lines, and 0 or less adds none.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Encodes content as a 400 by 400 QR code with no hints and paints each module in the black or
     * white resource color into an ARGB_8888 bitmap. Returns null when the encoder rejects the
     * content with IllegalArgumentException; WriterException goes to the caller.
     */
    private Bitmap encodeAsBitmap(String content) throws WriterException {

        Bitmap bitmap = null;
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, null);
        } catch (IllegalArgumentException iae) {
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major layout: the module at (x, y) goes to index y * w + x.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? G.resources.getColor(R.color.colorBlack) : G.resources.getColor(R.color.colorWhite);
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 400, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The wall tab is added last, so the pager starts at index tabCount - 1, and the edit button
     * shows only on that page. setupTabItems styles the tabs for that starting page. Both
     * listeners below call setupTabItems, so a tab tap can restyle the tabs twice; the
     * offsetListeners bookkeeping keeps only the latest set of listeners.
     */
    private void setupTabsAndViewPager() {

        setupViewPager();
        ui.tabLayout.setupWithViewPager(ui.viewPager);
        ui.viewPager.setCurrentItem(ui.tabLayout.getTabCount() - 1);
        ui.fabEdit.setVisibility(View.VISIBLE);
        setupTabItems(ui.tabLayout.getTabCount() - 1);

        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("LOG", "page: " + position);
                setupTabItems(position);
                if (position == ui.tabLayout.getTabCount() - 1)
                    ui.fabEdit.setVisibility(View.VISIBLE);
                else
                    ui.fabEdit.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ui.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("LOG", "tab: " + tab.getPosition());
                setupTabItems(tab.getPosition());
                // Selecting a tab moves the pager to the same index, which in turn fires
                // onPageSelected.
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
     * Creates a new adapter on the child fragment manager. It adds a tab for each plan feature
     * that hasFeature reports as anything but NOT_EXIST, in the fixed order written here, and
     * flags NOT_BUY tabs with setNotBuy(true). The wall tab is appended without a check at the
     * end, which the index tabCount - 1 used elsewhere relies on.
     */
    private void setupViewPager() {

        adapter = new ViewPagerAdapter(getChildFragmentManager());

        if (hasFeature(market, Enums.PlanFeatures.WORKING_HOURS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabWorkingHours.setNotBuy(hasFeature(market, Enums.PlanFeatures.WORKING_HOURS.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabWorkingHours, G.resources.getString(R.string.tab_edit_market_working_hours));
        }

        if (hasFeature(market, Enums.PlanFeatures.ABOUT_US.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabAboutUs.setNotBuy(hasFeature(market, Enums.PlanFeatures.ABOUT_US.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabAboutUs, G.resources.getString(R.string.tab_edit_market_about_us));
        }

        if (hasFeature(market, Enums.PlanFeatures.NEWS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.NEWS.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabAds, G.resources.getString(R.string.tab_edit_market_ads));
        }

        if (hasFeature(market, Enums.PlanFeatures.CREATE_OFF.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabOffers.setNotBuy(hasFeature(market, Enums.PlanFeatures.CREATE_OFF.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabOffers, G.resources.getString(R.string.tab_edit_market_offers));
        }

        if (hasFeature(market, Enums.PlanFeatures.CREATE_BUSINESS_AD.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabGuildAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.CREATE_BUSINESS_AD.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabGuildAds, G.resources.getString(R.string.tab_edit_market_guild_ads));
        }
        if (hasFeature(market, Enums.PlanFeatures.ADS.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabRecruitmentAds.setNotBuy(hasFeature(market, Enums.PlanFeatures.ADS.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabRecruitmentAds, G.resources.getString(R.string.tab_edit_market_recruitment_ads));
        }

        if (hasFeature(market, Enums.PlanFeatures.GALLERY.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabGallery.setNotBuy(hasFeature(market, Enums.PlanFeatures.GALLERY.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabGallery, G.resources.getString(R.string.tab_edit_market_gallery));
        }
        if (hasFeature(market, Enums.PlanFeatures.DEFINE_PRODUCT.getValue()) != Enums.FeatureView.NOT_EXIST) {
            fragmentTabProducts.setNotBuy(hasFeature(market, Enums.PlanFeatures.DEFINE_PRODUCT.getValue()) == Enums.FeatureView.NOT_BUY ? true : false);
            adapter.addFragment(fragmentTabProducts, G.resources.getString(R.string.tab_edit_market_products));
        }


        adapter.addFragment(fragmentTabWall, G.resources.getString(R.string.tab_edit_market_wall));
        ui.viewPager.setAdapter(adapter);
    }

    /**
     * Rebuilds each tab's custom title view, colored for selectedPosition, then registers one
     * offset listener per tab that recolors it while the app bar scrolls.
     */
    private void setupTabItems(int selectedPosition) {
        for (AppBarLayout.OnOffsetChangedListener listener : offsetListeners)
            ui.appBarLayout.removeOnOffsetChangedListener(listener);
        offsetListeners.clear();
        for (int i = 0; i < ui.tabLayout.getTabCount(); i++) {
            final CustomTextView customTextView = ((CustomTextView) G.inflater.inflate(R.layout.layout_tab_item, null));
            // Width is the title length times 16 px, so a 6-character title gets 96 px.
            customTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ui.tabLayout.getTabAt(i).getText().toString().length() * 16,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == selectedPosition) {
                // The wall is recognized by its title text here and by the last index elsewhere.
                // Selecting the wall expands the app bar with the primary color; any other
                // selected tab collapses it with white.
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
                // Unselected tabs are light gray while the wall is selected, and the fixed literal
                // color otherwise.
                if (selectedPosition == ui.tabLayout.getTabCount() - 1)
                    customTextView.setTextColor(G.resources.getColor(R.color.textColorGrayLight));
                else
                    customTextView.setTextColor(Color.parseColor("#821010"));
            }

            customTextView.setText(ui.tabLayout.getTabAt(i).getText());
            // Clearing first detaches the previous custom view before the new one is attached.
            ui.tabLayout.getTabAt(i).setCustomView(null);
            ui.tabLayout.getTabAt(i).setCustomView(customTextView);

            final int finalI = i;
            AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                    // value is the app bar height minus the tab strip height. alpha = 1 + offset /
                    // value runs from 1 at offset 0 to 0 at offset -value; with value 400 and
                    // offset -100, alpha is 0.75, which also sets the strip background's alpha.
                    // When value is 0 the update is skipped, avoiding a division by zero.
                    int value = ui.appBarLayout.getHeight() - ui.tabLayout.getHeight();
                    if (value != 0) {
                        float alpha = 1 + ((float) i / (float) value);
                        ui.tabLayoutBack.setAlpha(alpha);

                        // The selected tab's text and the indicator take getSelectedColor; the
                        // other tabs take getOtherColor and reset the indicator to white.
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
     * Blends each channel linearly from (214, 0, 0) at alpha 1 to (255, 255, 255) at alpha 0,
     * truncating to int. At alpha 0.75 the inverse is 0.25, giving R = 214 + 41 * 0.25 = 224, G =
     * 63 and B = 63.
     */
    private int getSelectedColor(float alpha) {

        float inverseAlpha = 1 - alpha;

        // color while the app bar is expanded
        int RStartColor = 214;
        int GStartColor = 0;
        int BStartColor = 0;

        // color while the app bar is collapsed
        int REndColor = 255;
        int GEndColor = 255;
        int BEndColor = 255;


        int diffR = REndColor - RStartColor;
        int diffG = GEndColor - GStartColor;
        int diffB = BEndColor - BStartColor;

        int currR = (int) (RStartColor + (diffR * inverseAlpha));
        int currG = (int) (GStartColor + (diffG * inverseAlpha));
        int currB = (int) (BStartColor + (diffB * inverseAlpha));

        return Color.rgb(currR, currG, currB);
    }

    /**
     * Blends from (75, 75, 75) at alpha 1 to (82, 10, 10) at alpha 0. The G and B differences are
     * start minus end and are subtracted, so they move the same way as R. At alpha 0.5, R = 78, G
     * = 75 - 32.5 = 42 and B = 42.
     */
    private int getOtherColor(float alpha) {

        float inverseAlpha = 1 - alpha;

        // color while the app bar is expanded
        int RStartColor = 75;
        int GStartColor = 75;
        int BStartColor = 75;

        // color while the app bar is collapsed
        int REndColor = 82;
        int GEndColor = 10;
        int BEndColor = 10;


        int diffR = REndColor - RStartColor;
        int diffG = GStartColor - GEndColor;
        int diffB = BStartColor - BEndColor;

        int currR = (int) (RStartColor + (diffR * inverseAlpha));
        int currG = (int) (GStartColor - (diffG * inverseAlpha));
        int currB = (int) (BStartColor - (diffB * inverseAlpha));

        return Color.rgb(currR, currG, currB);
    }

    /**
     * Public view fields named after the layout's views; the constructor passes the context and
     * the inflated root on to UIHelper.
     */
    public class UI extends UIHelper {

        public CustomTextView txtShopTitle, txtFollowers, txtMessage;
        public ProgressBar progress, progressLogo, progressCover;
        public FrameLayout layoutCover;
        public LinearLayout layoutProgress, layoutCategoryContainer;
        public ImageView imgLogo, imgCover, img247Toolbar, img247, imgQRCodeGenerator, imgMenu;
        public TabLayout tabLayout;
        public Toolbar toolbar;
        public ViewPager viewPager;
        public FloatingActionButton fabEdit;
        public AppBarLayout appBarLayout;
        public LinearLayout tabLayoutBack;

        public UI(Context context, View parent) {
            super(context, parent);
        }
    }

    /**
     * Pages and titles are kept in two parallel lists that addFragment appends together, so index
     * i is both a page and its title, and the tab order is the order of the addFragment calls.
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

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
