/*
 * Fetches the markets tied to the stored device id and mobile number and lists them as inflated
 * rows. onSuccessfullyServiceResponse parses each Data entry into a MarketItem, resolving its
 * category ids from the local database, then swaps the result into markets and rebuilds the rows
 * in addMarkets. Each row shows the market's fields and category items, and its edit button opens
 * FragmentEditMarketProfile with that market's id. The add-market layout opens
 * FragmentSearchMyMarket.
 */
package com.syretor.address.fragment.market;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.search.FragmentSearchMyMarket;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyMarkets extends FragmentBase {

    private UI ui;
    /**
     * The list behind the rows, replaced as a whole only after a response parses completely.
     */
    ArrayList<MarketItem> markets = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_my_markets);
    }

    @Override
    public void setUi() {
        // Besides building UI, this copies the progress and content layouts, and the message and
        // progress views inside the progress layout, into the inherited fields.
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_my_markets), Enums.ToolbarMode.BACK);
        setOnClicks();
        getMyMarkets();

    }

    private void getMyMarkets() {
        // Missing preferences fall back to empty strings; a successful answer reaches
        // onSuccessfullyServiceResponse.
        WebModule.getMyMarkets(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                AppPreferences.get(Enums.PreferencesKey.MOBILE, ""), onResultListener);
    }

    private void addMarkets() {
        // Clearing first means a rebuild after a new answer shows each market once instead of
        // appending to the old rows.
        ui.layoutMarketContainer.removeAllViews();
        for (int i = 0; i < markets.size(); i++) {
            // Inflated against the container without attaching, so the container's layout params
            // apply; the row is added explicitly at the end of each iteration.
            View marketView = G.inflater.inflate(R.layout.layout_item_my_market, ui.layoutMarketContainer, false);
            CustomRaisedButtonMatchParent btnEditMarket = (CustomRaisedButtonMatchParent) marketView.findViewById(R.id.btnEditMarket);
            CustomTextView txtShopTitle = (CustomTextView) marketView.findViewById(R.id.txtShopTitle);
            CustomTextView txtPhone = (CustomTextView) marketView.findViewById(R.id.txtPhone);
            CustomTextView txtAddress = (CustomTextView) marketView.findViewById(R.id.txtAddress);
            CustomTextView txtWebsite = (CustomTextView) marketView.findViewById(R.id.txtWebsite);
            CustomTextView txtFollowerCount = (CustomTextView) marketView.findViewById(R.id.txtFollowerCount);
            LinearLayout layoutAddress = (LinearLayout) marketView.findViewById(R.id.layoutAddress);
            LinearLayout layoutPhone1 = (LinearLayout) marketView.findViewById(R.id.layoutPhone1);
            LinearLayout layoutWebsite = (LinearLayout) marketView.findViewById(R.id.layoutWebsite);
            LinearLayout layoutCategoryContainer = (LinearLayout) marketView.findViewById(R.id.layoutCategoryContainer);
            ImageView imgLogo = (ImageView) marketView.findViewById(R.id.imgLogo);

            setSimpleImagePicassoWithDefault(imgLogo, markets.get(i).getLogo(), G.DEFAULT_PIC_MARKET_LOGO);

            // Copied into a final local because the listener cannot capture the changing loop
            // index, so each row's button keeps its own market id.
            final int id = markets.get(i).getId();
            btnEditMarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                    fragmentEditMarketProfile.setMarketId(id);
                    ActivityMain.openFragment(fragmentEditMarketProfile, true);
                }
            });


            setValue(markets.get(i).getTitle(), txtShopTitle, txtShopTitle);
            setValue(markets.get(i).getPhone1(), txtPhone, layoutPhone1);
            setValue(markets.get(i).getAddress(), txtAddress, layoutAddress);
            setValue(markets.get(i).getWebsite(), txtWebsite, layoutWebsite);
            // Appending "" turns the int count into a String for setValue; a null follower_count
            // was parsed as 0, so the row gets "0".
            setValue(markets.get(i).getFollowerCount() + "", txtFollowerCount, txtFollowerCount);

            // Each row has its own category container, rebuilt from that market's category list.
            updateCategoryContainer(markets.get(i).getCategories(), layoutCategoryContainer);


            ui.layoutMarketContainer.addView(marketView);
        }
    }

    private void setOnClicks() {
        ui.layoutAddMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.openFragment(new FragmentSearchMyMarket(), true);
            }
        });
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            JSONArray data = result.getJSONArray("Data");

            // An empty Data array adds nothing and leaves existing rows untouched. New markets
            // replace those of an earlier answer.
            if (data.length() != 0) {
                // Parsing into a separate list means a JSONException partway through, such as a
                // missing categories array, leaves markets and the shown rows unchanged; only a
                // complete parse reaches the clear and rebuild.
                ArrayList<MarketItem> newMarkets = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {

                    JSONObject object = data.getJSONObject(i);

                    MarketItem marketItem = new MarketItem();
                    marketItem.setId(object.getInt("id"));
                    marketItem.setTitle(object.getString("title"));
                    marketItem.setLogo(object.isNull("logo") ? "" : object.getString("logo"));
                    marketItem.setFollowerCount(object.isNull("follower_count") ? 0 : object.getInt("follower_count"));
                    marketItem.setPhone1(object.isNull("phone1") ? "" : object.getString("phone1"));
                    marketItem.setAddress(object.isNull("address") ? "" : object.getString("address"));
                    marketItem.setWebsite(object.isNull("website") ? "" : object.getString("website"));

                    // The categories key is required: if it is missing, the exception goes to the
                    // catch, which shows the failure snack.
                    JSONArray categoriesArray = object.getJSONArray("categories");

                    ArrayList<CategoryItem> categoryItems = new ArrayList<>();

                    // A helper is opened and closed per market around its lookups; each id
                    // resolves through getCategory in response order, so ids 2 and 7 give two
                    // CategoryItems.
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                    dataBaseHelper.open();
                    for (int j = 0; j < categoriesArray.length(); j++) {
                        categoryItems.add(dataBaseHelper.getCategory(categoriesArray.getJSONObject(j).getInt("id")));
                    }
                    dataBaseHelper.close();

                    marketItem.setCategories(categoryItems);
                    newMarkets.add(marketItem);
                }
                markets.clear();
                markets.addAll(newMarkets);
                addMarkets();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse error is reported with the generic failure message while the earlier rows
            // stay on screen.
            showSnack(ErrorMessages.failure.getValue());
        }
    }

    private void updateCategoryContainer(ArrayList<CategoryItem> categories, LinearLayout categoryContainer) {
        // Cleared first so that a container is never filled twice.
        categoryContainer.removeAllViews();
        for (CategoryItem categoryItem : categories) {
            // With a null root, the item's root layout attributes are not applied, and the item
            // takes the container's default layout params when added.
            View view = G.inflater.inflate(R.layout.layout_category_item, null);
            ImageView imgCategoryImage = (ImageView) view.findViewById(R.id.imgCategoryImage);
            TextView txtCategoryTitle = (TextView) view.findViewById(R.id.txtCategoryTitle);

            // Each category item shows its image through ActivityMain.showCategoryImage and its
            // title.
            ActivityMain.showCategoryImage(imgCategoryImage, categoryItem.image);
            txtCategoryTitle.setText(categoryItem.title);

            categoryContainer.addView(view);

        }
    }

    /**
     * View references for this screen; setUi passes its progress and content layouts to the base
     * fragment's fields.
     */
    public class UI extends UIHelper {

        public Toolbar toolbar;
        public LinearLayout layoutContent, layoutProgress, layoutMarketContainer, layoutPhone1, layoutAddress, layoutWebsite, layoutAddMarket;

        /**
         * This method cast all views
         */
        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
