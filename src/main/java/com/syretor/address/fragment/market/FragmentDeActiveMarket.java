/*
 * Loads one shop's details from the web service by the id given through setShopId, and shows them
 * with a map of its location. init wires the clicks, sets the activate control's visibility from
 * the user type, disables that control and sends the request. onSuccessfullyServiceResponse then
 * fills the shared marketItem, resolves its subcategories from the local database, re-enables the
 * control and renders the views. The activate button hands marketItem to the activation screen,
 * and the navigation button passes its parsed coordinates. The map fragment is added after a 500
 * ms delay through a stored Runnable, which onDestroyView cancels.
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
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMap;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDeActiveMarket extends FragmentBase {

    private UI ui;
    /**
     * Sent as the shop id in the request, and stays 0 unless setShopId is called before init runs.
     */
    int shopId;
    /**
     * Starts empty and is filled in place by the response; the activate click passes whatever
     * instance this field holds at click time.
     */
    MarketItem marketItem = new MarketItem();

    /**
     * Holds the pending map insertion so that onDestroyView can remove it from the handler if the
     * view goes away within the 500 ms window.
     */
    Runnable runnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_diactive_market);
    }


    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    @Override
    public void setUi() {
        // Besides building UI, this hands the progress and content layouts, and the message text
        // and progress bar inside the progress layout, to the inherited fields.
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();
        setOnClicks();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_my_markets), Enums.ToolbarMode.BACK);
        // Visibility is decided first; preCallService then disables the activate control so it
        // cannot open activation with the still-empty marketItem before the response arrives.
        updateUserType();
        preCallService();
        getShopInfo();
    }

    private void getShopInfo() {


        // Missing preferences fall back to an empty device id and a user id of -1; a successful
        // answer reaches onSuccessfullyServiceResponse.
        WebModule.getShopInfo(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), shopId,
                AppPreferences.get(Enums.PreferencesKey.USER_ID, -1),
                onResultListener);
    }

    @Override
    protected void preCallService() {
        super.preCallService();
        ui.rippleActivate.setEnabled(false);
    }

    private void setOnClicks() {
        ui.rippleActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivateMarket fragmentActivateMarket = new FragmentActivateMarket();
                fragmentActivateMarket.setMarketItem(marketItem);
                ActivityMain.openFragment(fragmentActivateMarket, true);
            }
        });


        ui.btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                // Latitude and longitude are stored as strings and may be empty. A value that does
                // not parse throws NumberFormatException, and navigation is then not opened.
                try {
                    fragmentMapNavigation.setLatitude(Double.parseDouble(marketItem.getLatitude()));
                    fragmentMapNavigation.setLongitude(Double.parseDouble(marketItem.getLongitude()));
                } catch (NumberFormatException e) {
                    return;
                }
                ActivityMain.openFragment(fragmentMapNavigation, true);
            }
        });
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        // The helper is opened once and closed on every exit path below: both empty-data returns,
        // the normal end and the JSONException catch.
        dataBaseHelper.open();
        try {

            JSONArray data = result.getJSONArray("Data");

            // An empty Data array, like an empty ShopInfo array below, leaves the activate control
            // disabled and the views unfilled.
            if (data.length() == 0)
            {
                dataBaseHelper.close();
                ui.rippleActivate.setEnabled(false);
                return;
            }


            JSONArray shopInfoArray = data.getJSONObject(0).getJSONArray("ShopInfo");
            // Both arrays come from the first Data element only; a missing ShopSubcategories key
            // throws JSONException, which skips the rest without enabling the activate control.
            JSONArray ShopSubcategoriesArray = data.getJSONObject(0).getJSONArray("ShopSubcategories");
            if (shopInfoArray.length() == 0)
            {
                dataBaseHelper.close();
                ui.rippleActivate.setEnabled(false);
                return;
            }

            JSONObject shopInfo = shopInfoArray.getJSONObject(0);
            marketItem.setId(shopInfo.getInt("id"));
            marketItem.setTitle(shopInfo.getString("title"));
            // Null optional fields become empty strings; an empty latitude or longitude then fails
            // Double.parseDouble, so the map marker and navigation are skipped.
            marketItem.setPhone1(shopInfo.isNull("phone1") ? "" : shopInfo.getString("phone1"));
            marketItem.setAddress(shopInfo.isNull("address") ? "" : shopInfo.getString("address"));
            marketItem.setLatitude(shopInfo.isNull("latitude") ? "" : shopInfo.getString("latitude"));
            marketItem.setLongitude(shopInfo.isNull("longitude") ? "" : shopInfo.getString("longitude"));
            marketItem.setLogo(shopInfo.isNull("logo") ? "" : shopInfo.getString("logo"));

            ArrayList<CategoryItem> subCategories = new ArrayList<>();
            for (int j = 0; j < ShopSubcategoriesArray.length(); j++) {
                // Each subcategory id from the response is resolved to a full CategoryItem from
                // the local database in response order; for example, ids 4 and 9 give a two-item
                // list.
                subCategories.add(dataBaseHelper.getSubCategory(ShopSubcategoriesArray.getJSONObject(j).getInt("id")));
            }


            marketItem.setCategories(subCategories);
            // Reached only after every field and subcategory parsed, so activation receives a
            // filled item.
            ui.rippleActivate.setEnabled(true);


            dataBaseHelper.close();
            fillShopInfo();

        } catch (JSONException e) {
            dataBaseHelper.close();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    private void fillShopInfo() {
        ui.txtShopTitle.setText(marketItem.getTitle());
        setValue(marketItem.getPhone1(), ui.txtPhone, ui.layoutPhone);
        setValue(marketItem.getAddress(), ui.txtAddress, ui.layoutAddress);
        // A null or empty logo shows the default resource directly; otherwise Picasso loads the
        // logo and shows the default as a placeholder while it loads.
        if (marketItem.getLogo() != null && !marketItem.getLogo().isEmpty()) {
            Picasso.with(G.context)
                    .load(marketItem.getLogo())
                    .placeholder(G.DEFAULT_PIC_MARKET_LOGO).into(ui.imgLogo);
        } else {
            ui.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
        }

        addMapLayout();
    }

    /**
     * Guests lose the activate control and its label, and signed-in users and managers both see
     * them; any other type keeps the layout's own visibility.
     */
    public void updateUserType() {
        if (getUserType() == Enums.UserType.GUEST) {
            ui.rippleActivate.setVisibility(View.GONE);
            ui.txtActivate.setVisibility(View.GONE);
        } else if (getUserType() == Enums.UserType.SIGNED_IN) {
            ui.rippleActivate.setVisibility(View.VISIBLE);
            ui.txtActivate.setVisibility(View.VISIBLE);
        } else if (getUserType() == Enums.UserType.MANAGER) {
            ui.rippleActivate.setVisibility(View.VISIBLE);
            ui.txtActivate.setVisibility(View.VISIBLE);
        }
    }



    public class UI extends UIHelper {

        public Toolbar toolbar;
        public LinearLayout layoutContent, layoutProgress, layoutPhone, layoutAddress;

        public ImageView imgLogo;
        public CustomTextView txtShopTitle, txtPhone, txtAddress, txtActivate;
        public MaterialRippleLayout rippleActivate;
        public ProgressBar progressBarMap;
        public CustomRaisedButton btnNavigation;

        /**
         * This method cast all views
         */
        public UI(Context context, View view) {
            super(context, view);
        }
    }


    private void addMapLayout() {
        Common.Log("add map layout");
        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);

        // Adds the map into the layoutDeActiveMarketMapContainer view and hides the map progress
        // bar, and runs only after the 500 ms delay.
        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.layoutDeActiveMarketMapContainer, fragmentMap);
                ui.progressBarMap.setVisibility(View.GONE);
            }
        };
        G.handler.postDelayed(runnable, 500);
        // The listener is set right after posting, before the delayed add can run; unparseable
        // coordinates leave the marker unset without error.
        fragmentMap.setOnAttachedToActivity(new FragmentMap.OnAttachedToActivity() {
            @Override
            public void onAttach() {
                try {
                    fragmentMap.setMyLocationMarker(Double.parseDouble(marketItem.getLatitude()), Double.parseDouble(marketItem.getLongitude()));
                } catch (NumberFormatException e) {


                }
            }
        });
    }
}
