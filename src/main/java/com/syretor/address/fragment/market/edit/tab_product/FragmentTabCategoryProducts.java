/*
 * Shows the products of one category as a vertical list and opens an edit screen for the tapped
 * product. setUi binds the views and hands the progress layout, the progress bar and message text
 * found inside it, and the content layout to FragmentBase; init attaches AdapterProducts over the
 * current products list. Every onResume calls getProducts, and the reply handler parses a new
 * list, gives it to the adapter and refreshes it. setDeleteMode toggles a checkbox on every row.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class FragmentTabCategoryProducts extends FragmentBase {

    private UI ui;
    private ArrayList<ProductCategory> categories;
    /**
     * Starts empty or with whatever setProducts passed in, and is what the adapter shows until the
     * first reply arrives.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Created in init; onSuccessfullyServiceResponse writes into it, so a reply that arrived
     * before init would find it null.
     */
    public AdapterProducts adapterProducts;
    /**
     * Used both in the product request and when opening FragmentProductSetting for a row.
     */
    private int productCategoryId;
    private int marketId;


    public void setCategories(ArrayList<ProductCategory> categories) {
        this.categories = categories;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * Only takes effect on screen if called before init, since init hands this list to the adapter
     * and later replies replace it.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_category_products);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        // The progress bar and message text are looked up inside layoutProgress rather than held
        // as UI fields.
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
    }

    @Override
    public void init() {
        super.init();
        setOnClicks();

        ui.recyclerAds.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerAds.setLayoutManager(linearLayoutManager);
        adapterProducts = new AdapterProducts(products);
        ui.recyclerAds.setAdapter(adapterProducts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the edit screen fetches the list again.
        getProducts();
    }

    public class UI extends UIHelper {

        public RecyclerView recyclerAds;
        public LinearLayout layoutProgress, layoutContent;

        public UI(Context context, View root) {
            super(context, root);
        }
    }

    public class AdapterProducts extends RecyclerView.Adapter<AdapterProducts.ViewHolder> {
        private ArrayList<Product> products;
        /**
         * When true, each bound row shows its checkbox; otherwise the checkbox is GONE and takes
         * no space.
         */
        public boolean isDeleteMode = false;

        public AdapterProducts(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_single_product_row, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            if (isDeleteMode) {
                Log.d("LOG", "ADAPTER NOTIFIED A");
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                Log.d("LOG", "ADAPTER NOTIFIED B");
                holder.checkBox.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, so a recycled holder always opens the product
            // for its current position.
            holder.rippleProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentProductSetting fragmentProductSetting = new FragmentProductSetting();
                    fragmentProductSetting.setMarketId(marketId);
                    fragmentProductSetting.setCategories(categories);
                    fragmentProductSetting.setMode(Enums.UpdateProductMode.EDIT);
                    // The product at the bound position is passed on together with the market,
                    // categories and category id, with the screen set to EDIT mode.
                    fragmentProductSetting.setProduct(products.get(position));
                    fragmentProductSetting.setProductCategoryId(productCategoryId);
                    ActivityMain.openFragment(fragmentProductSetting, true);
                }
            });

            holder.txtProductTitle.setText(products.get(position).getTitle());
            holder.txtProductRightNewPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));

            // Passes null for the progress view, so no loading indicator is tied to this image.
            setImagePicasso(holder.imgProduct, null, products.get(position).getPhoto());


        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * notifyDataSetChanged rebinds every row, which is how rows already on screen pick up the
         * new checkbox state.
         */
        public void setDeleteMode(boolean isDeleteMode) {

            Log.d("LOG", "ADAPTER NOTIFIED!");

            this.isDeleteMode = isDeleteMode;
            notifyDataSetChanged();
        }

        public boolean isDeleteMode() {
            return this.isDeleteMode;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtProductTitle, txtProductRightNewPrice;
            public ImageView imgProduct;
            public MaterialRippleLayout rippleProduct;
            public CheckBox checkBox;

            public ViewHolder(View v) {
                super(v);
                checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                txtProductTitle = (CustomTextView) v.findViewById(R.id.txtProductTitle);
                txtProductRightNewPrice = (CustomTextView) v.findViewById(R.id.txtProductRightNewPrice);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                rippleProduct = (MaterialRippleLayout) v.findViewById(R.id.rippleProduct);

            }
        }
    }

    private void setOnClicks() {

    }

    private void getProducts() {
        preCallService();
        WebModule.getProducts(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), productCategoryId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        try {
            // If "Data" is missing, products keeps its previous list and the adapter below
            // receives that list again; if a later item fails, the items parsed before it are kept
            // and shown.
            JSONArray data = result.getJSONArray("Data");

            Common.Log("data length : " + data.length());

            if (layoutProgress.getVisibility() == View.VISIBLE)
                Common.Log("product : layout progress is visible");
            else
                Common.Log("product : layout progress is inVisible");

            products = new ArrayList<Product>();
            for (int i = 0; i < data.length(); i++) {

                JSONObject productObject = data.getJSONObject(i);

                Product product = new Product();

                // Same defaults as the staggered grid screen, but no discount is read, so rows
                // show the raw price.
                product.setId(productObject.isNull("id") ? 0 : productObject.getInt("id"));
                product.setTitle(productObject.isNull("title") ? "" : productObject.getString("title"));
                product.setPhoto(productObject.isNull("photo") ? "" : productObject.getString("photo"));
                product.setPrice(productObject.isNull("price") ? "0" : productObject.getString("price"));
                product.setState(productObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productObject.getString("state"));
                product.setProductCategoryId(productObject.isNull("product_category_id") ? -1 : productObject.getInt("product_category_id"));


                products.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the adapter keeps its own reference, so hand it the freshly built list
        adapterProducts.products = products;
        adapterProducts.notifyDataSetChanged();
    }
}
