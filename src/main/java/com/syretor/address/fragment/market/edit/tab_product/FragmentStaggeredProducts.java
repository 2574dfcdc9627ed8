/*
 * Fetches the products of one category from the web service and shows them in a two-column
 * staggered grid, with a struck-through old price and a computed new price for discounted items.
 * init hands the UI's progress, content and message views to FragmentBase, sets the toolbar from
 * title and calls getProducts, which sends the request with productCategoryId and
 * onResultListener. A successful reply reaches onSuccessfullyServiceResponse, which rebuilds
 * products from the "Data" array and calls setData to attach a fresh adapter. The setters must run
 * before init, because title and productCategoryId are read on that path.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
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
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStaggeredProducts extends FragmentBase {

    /**
     * Built by setUi; init reads its views, so setUi has to have run before init.
     */
    private UI ui;
    private ArrayList<ProductCategory> categories;
    /**
     * Replaced by a new list on each successful reply; the adapter made in setData holds that same
     * list object.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Only read when the edit icon is clicked, to pass on to FragmentCategoryProducts.
     */
    private int marketId;
    /**
     * Sent with the product request in getProducts; stays 0 unless setProductCategoryId was
     * called.
     */
    private int productCategoryId;
    /**
     * Toolbar title, applied once in init.
     */
    private String title;
    private String categoryDiscount;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setCategories(ArrayList<ProductCategory> categories) {
        this.categories = categories;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategoryDiscount(String categoryDiscount) {
        this.categoryDiscount = categoryDiscount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_staggered_products);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        ui.imgEdit.setVisibility(View.GONE);

        setToolbar(ui.toolbar, title, Enums.ToolbarMode.BACK);

        setOnClicks();
        getProducts();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);


        try {
            // A missing "Data" key, or a value that getInt cannot read as a number, throws
            // JSONException; setData is then skipped and nothing from this reply is shown.
            JSONArray data = result.getJSONArray("Data");
            products = new ArrayList<Product>();
            for (int i = 0; i < data.length(); i++) {

                JSONObject productObject = data.getJSONObject(i);

                Product product = new Product();

                // Null or absent fields fall back to defaults: id 0, empty title and photo, price
                // "0", state ACTIVE and category -1.
                product.setId(productObject.isNull("id") ? 0 : productObject.getInt("id"));
                product.setTitle(productObject.isNull("title") ? "" : productObject.getString("title"));
                product.setPhoto(productObject.isNull("photo") ? "" : productObject.getString("photo"));
                product.setPrice(productObject.isNull("price") ? "0" : productObject.getString("price"));
                // Read as an int and turned back into text, so a missing discount and a zero
                // discount both become "0", the exact value onBindViewHolder compares against.
                product.setDiscount(productObject.isNull("discount") ? "0" : productObject.getInt("discount") + "");
                product.setState(productObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productObject.getString("state"));
                product.setProductCategoryId(productObject.isNull("product_category_id") ? -1 : productObject.getInt("product_category_id"));

                products.add(product);
            }
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Configures the list each time a reply arrives: fixed size, a vertical
     * StaggeredGridLayoutManager with two spans, a new AdapterAds over the current products, and
     * spacing taken from R.dimen.gridlayout_column_spacing.
     */
    private void setData() {
        ui.recyclerAds.setHasFixedSize(true);
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        ui.recyclerAds.setLayoutManager(staggeredGridLayoutManager);
        AdapterAds adapterAds = new AdapterAds(products);
        ui.recyclerAds.setAdapter(adapterAds);

        int spacingInPixels = G.resources.getDimensionPixelSize(R.dimen.gridlayout_column_spacing);
        ui.recyclerAds.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
    }

    private void getProducts() {
        preCallService();

        // Falls back to "" when no device id has been stored in preferences.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");

        WebModule.getProducts(deviceId, productCategoryId, onResultListener);
    }

    /**
     * Spacing depends on the adapter position and the item's column. The bottom offset is always
     * 0, so rows are separated by nothing else here.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = 0;
            // The first two adapter positions, which start the two columns, get a top gap equal to
            // space; every later item gets 0.
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
            // Left and right columns mirror each other. With space = 16, the first column gets left 8
            // and right 16, and the second column gets left 16 and right 8.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (lp.getSpanIndex() % 2 == 0) {
                outRect.right = space;
                outRect.left = space / 2;
            } else {
                outRect.right = space / 2;
                outRect.left = space;
            }
        }
    }

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        /**
         * Overwritten by the constructor argument, so the adapter reads the fragment's list itself
         * rather than a copy.
         */
        ArrayList<Product> products = new ArrayList<>();

        public AdapterAds(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_product, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            FragmentBase.setImagePicassoDynamicHeight(holder.imgProduct, holder.imageProgress, products.get(position).getPhoto());

            // OR-ing the flag keeps the other paint flags; repeating it on every bind changes
            // nothing once the bit is set.
            holder.txtProductOldPrice.setPaintFlags(holder.txtProductOldPrice.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.txtProductTitle.setText(products.get(position).getTitle());

            // Compared as text, so only the exact string "0" counts as no discount.
            if (!products.get(position).getDiscount().equals("0")) {
                holder.txtProductOldPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));
                // A price that is not a number, or a discount that Integer.parseInt rejects, counts
                // as 0 here. The old price line still shows the raw text.
                float intPrice = getFloatPrice(products.get(position).getPrice());
                float intDiscount = getIntegerPrice(products.get(position).getDiscount());
                // Worked example: price "200" with discount "10" gives 200 - 10 * 200 / 100 =
                // 180.0, shown as "180.0" followed by the currency string.
                float newPrice = intPrice - (intDiscount * intPrice / 100f);
                holder.txtProductNewPrice.setText(newPrice + " " + G.resources.getString(R.string.currency));
                holder.txtProductOldPrice.setVisibility(View.VISIBLE);
            } else {
                holder.txtProductNewPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));
                // INVISIBLE keeps the old-price line's space, so rows with and without a discount
                // keep the same height for that line.
                holder.txtProductOldPrice.setVisibility(View.INVISIBLE);
            }

            holder.imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the photo with the position captured when this holder was bound.
                    showFullScreenPicture(holder.imgProduct, products.get(position).getPhoto());
                }
            });
        }

        /**
         * Finds the row views once per inflated item so binding does not search the view tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txtProductTitle, txtProductOldPrice, txtProductNewPrice;
            ImageView imgProduct;
            ProgressBar imageProgress;

            public ViewHolder(View v) {
                super(v);
                txtProductTitle = (CustomTextView) v.findViewById(R.id.txtProductTitle);
                txtProductOldPrice = (CustomTextView) v.findViewById(R.id.txtProductOldPrice);
                txtProductNewPrice = (CustomTextView) v.findViewById(R.id.txtProductNewPrice);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);

            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    public class UI extends UIHelper {

        public RecyclerView recyclerAds;
        public LinearLayout layoutProgressbar, layoutContent;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public Toolbar toolbar;
        public ImageView imgEdit;

        public UI(Context context, View root) {
            super(context, root);
        }
    }

    /**
     * The edit icon opens FragmentCategoryProducts for marketId through ActivityMain.openFragment;
     * its change callback does nothing here.
     */
    private void setOnClicks() {

        ui.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCategoryProducts fragmentCategoryProducts = new FragmentCategoryProducts();
                fragmentCategoryProducts.setMarketId(marketId);
                fragmentCategoryProducts.setOnProductChanged(new FragmentCategoryProducts.OnProductChanged() {
                    @Override
                    public void onChanged() {

                    }
                });
                ActivityMain.openFragment(fragmentCategoryProducts, true);
            }
        });
    }

    /**
     * Parses a whole number and returns 0 for text that Integer.parseInt rejects; for example "15"
     * gives 15 while "12.5" and "abc" give 0.
     */
    private int getIntegerPrice(String price) {
        int intPrice = 0;
        try {
            intPrice = Integer.parseInt(price);
        } catch (NumberFormatException nfe) {
        }

        return intPrice;
    }
}
