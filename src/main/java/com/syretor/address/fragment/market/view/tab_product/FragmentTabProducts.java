/*
 * Shows a market's products as horizontal rows grouped by category, one row per non-empty
 * category. init points the base fragment's progress, content and message fields at this layout's
 * views and hides the edit button. It then either enters not-buy mode or, when a market id was
 * set, requests the categories through WebModule with the stored device id. The response handler
 * parses the "Data" array into ProductCategory objects, each with its own Product list, filling
 * defaults for null fields, and setRows rebuilds the rows from that list. setMarketId,
 * setMarketTitle and setNotBuy only take effect if called before init reads them.
 */
package com.syretor.address.fragment.market.view.tab_product;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//rows of categories and products
public class FragmentTabProducts extends FragmentBase {

    /**
     * -1 means no market was given; init then sends no request and the rows stay empty.
     */
    private int marketId = -1;
    /**
     * Replaced by a new list on each response; the row click listeners read it by index when
     * tapped, so they see whatever list is current then.
     */
    private ArrayList<ProductCategory> categories;
    private String marketTitle;
    /**
     * When true, init switches to not-buy mode and never fetches categories.
     */
    private boolean notBuy;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setMarketTitle(String marketTitle) {
        this.marketTitle = marketTitle;
    }

    private UI ui;

    public class UI extends UIHelper {
        public LinearLayout layoutRowContainer;
        public LinearLayout layoutProgressbar;
        public CustomTextView txtMessage;
        public FloatingActionButton fabEdit;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_products_row);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        // Points the base fragment's progress, content and message fields at this layout's views.
        isMarketProfile = true;
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRowContainer;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        ui.fabEdit.setVisibility(View.GONE);
        setOnClicks();

        // Not-buy mode takes precedence over fetching, even when a market id is set.
        if (notBuy) {
            setNotBuyMode();
        } else if (marketId != -1) {
            getProductCategories();
        }
    }


    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        // Hides the edit button again after the base class has applied its own not-buy changes.
        ui.fabEdit.setVisibility(View.GONE);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private void getProductCategories() {
        // A missing device id preference is sent as an empty string; the reply comes back through
        // onResultListener.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProductCategories(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject response, String key) {
        super.onSuccessfullyServiceResponse(response, key);
        try {
            // A missing "Data" array throws JSONException, which is caught below and leaves the
            // current rows unchanged.
            JSONArray categoryArray = response.getJSONArray("Data");


            // A fresh list on each response keeps categories from an earlier response from being
            // listed twice.
            categories = new ArrayList<>();
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject obj = categoryArray.getJSONObject(i);
                ProductCategory category = new ProductCategory();
                // org.json's isNull is also true for an absent key, so a missing field gets the
                // same default as an explicit null.
                category.setId(obj.isNull("id") ? 0 : obj.getInt("id"));
                category.setTitle(obj.isNull("title") ? "" : obj.getString("title"));
                category.setShopId(obj.isNull("shop_id") ? -1 : obj.getInt("shop_id"));
                category.setCreatedAt(obj.isNull("created_at") ? "" : obj.getString("created_at"));
                category.setState(obj.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : obj.getString("state"));
                category.setDiscount(obj.isNull("discount") ? "0" : obj.getString("discount"));

                // Unlike the other fields, "products" has no null check; if it is missing or null
                // the exception ends parsing, and only the categories already added stay on
                // screen.
                JSONArray productsArray = obj.getJSONArray("products");
                ArrayList<Product> products = new ArrayList<>();
                for (int j = 0; j < productsArray.length(); j++) {
                    JSONObject productsObj = productsArray.getJSONObject(j);
                    Product product = new Product();
                    product.setId(productsObj.isNull("id") ? 0 : productsObj.getInt("id"));
                    product.setTitle(productsObj.isNull("title") ? "" : productsObj.getString("title"));
                    product.setPhoto(productsObj.isNull("photo") ? "" : productsObj.getString("photo"));

                    product.setPrice(productsObj.isNull("price") ? "0" : productsObj.getString("price"));
                    product.setDiscount(productsObj.has("discount") && !productsObj.isNull("discount") ? productsObj.getString("discount") : "0");
                    product.setState(productsObj.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productsObj.getString("state"));
                    product.setProductCategoryId(productsObj.isNull("product_category_id") ? -1 : productsObj.getInt("product_category_id"));
                    products.add(product);
                }
                category.setProducts(products);
                categories.add(category);
                Log.d("LOG", "CATEGORIES: " + categories.size());
                // Runs once per parsed category, so N categories rebuild the rows N times; since
                // setRows clears the container first, the final screen matches the full list. An
                // empty "Data" array never reaches it, so the old rows remain.
                setRows();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //rows kamel tashkil shodan
    private void setRows() {
        Log.d("LOG", "CATEGORIES1: " + categories.size());
        // Clearing first stops repeated calls from stacking duplicate rows.
        ui.layoutRowContainer.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            // A category with no products gets no row at all.
            if (categories.get(i).getProducts().size() != 0) {
                View v = G.inflater.inflate(R.layout.layout_item_multi_product_row, ui.layoutRowContainer, false);
                final CustomTextView txtCategoryTitle = (CustomTextView) v.findViewById(R.id.txtCategoryTitle);
                MaterialRippleLayout rippleList = (MaterialRippleLayout) v.findViewById(R.id.rippleList);
                txtCategoryTitle.setText(categories.get(i).getTitle());
                // The index is captured, not the category, so the listener looks the category up
                // in the field at tap time.
                final int finalI = i;
                rippleList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the category's id, title and discount plus the market title to
                        // the full product list for that category.
                        FragmentStaggeredProducts fragmentStaggeredProducts = new FragmentStaggeredProducts();
                        fragmentStaggeredProducts.setProductCategoryId(categories.get(finalI).getId());
                        fragmentStaggeredProducts.setTitle(categories.get(finalI).getTitle());
                        fragmentStaggeredProducts.setMarketTitle(marketTitle);
                        fragmentStaggeredProducts.setCategoryDiscount(categories.get(finalI).getDiscount());
                        ActivityMain.openFragment(fragmentStaggeredProducts, true);
                    }

                });

                LinearLayout layoutProductContainer = (LinearLayout) v.findViewById(R.id.layoutProductContainer);
                ArrayList<Product> products = new ArrayList<>();
                // The product cards are built from this copy of the category's list.
                products.addAll(categories.get(i).getProducts());

                for (int j = 0; j < products.size(); j++) {
                    View view = G.inflater.inflate(R.layout.layout_item_product_srcrolling, layoutProductContainer, false);
                    LinearLayout layoutProduct = (LinearLayout) view.findViewById(R.id.layoutProduct);
                    CustomTextView txtProductTitle = (CustomTextView) view.findViewById(R.id.txtProductTitle);
                    CustomTextView txtProductOldPrice = (CustomTextView) view.findViewById(R.id.txtProductOldPrice);
                    CustomTextView txtProductNewPrice = (CustomTextView) view.findViewById(R.id.txtProductNewPrice);
                    final ImageView imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                    final ProgressBar imageProgress = (ProgressBar) view.findViewById(R.id.imageProgress);
                    setImagePicasso(imgProduct, imageProgress, products.get(j).getPhoto());
                    // ORing in the strike-through flag keeps the text view's other paint flags.
                    txtProductOldPrice.setPaintFlags(txtProductOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtProductTitle.setText(products.get(j).getTitle());
                    // Any discount string other than "0" takes this branch. New price = price -
                    // discount% of price in float math. Example: price "200", discount "10" gives
                    // 200 - 10*200/100 = 180.0, shown as "180.0" plus the currency. A non-numeric
                    // price, or a discount that is not a whole number, counts as 0.
                    if (!products.get(j).getDiscount().equals("0")) {
                        txtProductOldPrice.setText(products.get(j).getPrice() + " " + G.resources.getString(R.string.currency));
                        float integerPrice = getFloatPrice(products.get(j).getPrice());
                        float nePrice = integerPrice - getIntegerPrice(products.get(j).getDiscount()) * integerPrice / 100;
                        txtProductNewPrice.setText(nePrice + " " + G.resources.getString(R.string.currency));
                        txtProductOldPrice.setVisibility(View.VISIBLE);
                    } else {
                        txtProductNewPrice.setText(products.get(j).getPrice() + " " + G.resources.getString(R.string.currency));
                        // INVISIBLE rather than GONE keeps the old-price space, so cards with and
                        // without a discount line up.
                        txtProductOldPrice.setVisibility(View.INVISIBLE);
                    }

                    // Each card is the screen width divided by 2.2, so about two cards fit with
                    // part of a third visible; a 1080 px screen gives (int) 490.9 = 490 px.
                    int buttonWidth = (int) (getScreenWidth() / 2.2);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    Log.d("LOG", "PARAMS:" + layoutProduct.toString());
                    Log.d("LOG", "PARAMS:" + params.toString());
                    layoutProduct.setLayoutParams(params);
                    layoutProductContainer.addView(view);
                }
                ui.layoutRowContainer.addView(v);

            }
        }
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the pixel width of G.currentActivity's default display; called once for every
        // product card.
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    private void setOnClicks() {
    }

    // non-numeric prices count as 0
    private int getIntegerPrice(String price) {
        // Integer.parseInt also throws NumberFormatException for null, so a null string also gives
        // 0.
        int intPrice = 0;
        try {
            intPrice = Integer.parseInt(price);
        } catch (NumberFormatException e) {
        }
        return intPrice;
    }


}
