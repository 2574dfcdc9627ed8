/*
 * Shows the products of one category in a two-column staggered grid, with a struck-through old
 * price and a computed new price when a discount applies. The category id, title and shop title
 * must be given through the setters before init. init sets up the toolbar and requests the
 * category's products. The successful response is parsed into a fresh list of Product objects, and
 * setData then builds the grid, its adapter and the spacing decoration. Tapping a product image
 * opens it full screen.
 */
package com.syretor.address.fragment.market.view.tab_product;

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

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStaggeredProducts extends FragmentBase {

    private UI ui;
    /**
     * Sent as the category filter in getProducts; it stays 0 when never set.
     */
    private int productCategoryId;
    private ArrayList<Product> products = new ArrayList<>();
    private String title, marketTitle, categoryDiscount;

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMarketTitle(String marketTitle) {
        this.marketTitle = marketTitle;
    }

    public void setCategoryDiscount(String categoryDiscount) {
        this.categoryDiscount = categoryDiscount;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_staggered_products_view);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        isMarketProfile = true;
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        setToolbar(ui.toolbar, title, Enums.ToolbarMode.BACK);
        // The shop title sits in a text view inside the toolbar layout, separate from the title
        // passed to setToolbar.
        CustomTextView txtShopTitle = (CustomTextView) ui.toolbar.findViewById(R.id.txtShopTitle);
        txtShopTitle.setText(marketTitle);
        setOnClicks();
        getProducts();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            JSONArray data = result.getJSONArray("Data");
            // A new list replaces the old one instead of clearing it, so an adapter built from an
            // earlier response keeps its own list.
            products = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject productObject = data.getJSONObject(i);
                Product product = new Product();
                // Each null field gets a default: id 0, empty title and photo, price "0", discount
                // "0", the ACTIVE state value and category id -1.
                product.setId(productObject.isNull("id") ? 0 : productObject.getInt("id"));
                product.setTitle(productObject.isNull("title") ? "" : productObject.getString("title"));
                product.setPhoto(productObject.isNull("photo") ? "" : productObject.getString("photo"));
                product.setPrice(productObject.isNull("price") ? "0" : productObject.getString("price"));
                // The discount is read as an int and turned back into text, so the adapter's "0"
                // check compares integer strings. A fractional value such as 12.5 becomes "12". A
                // non-numeric value throws and ends the whole parse in the catch.
                product.setDiscount(productObject.isNull("discount") ? "0" : "" + productObject.getInt("discount"));
                product.setState(productObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productObject.getString("state"));
                product.setProductCategoryId(productObject.isNull("product_category_id") ? -1 : productObject.getInt("product_category_id"));
                products.add(product);
            }

            setData();

        } catch (JSONException e) {
            // On a parse error setData is not called, so the grid is not rebuilt, and products
            // holds only the entries parsed before the failure.
            e.printStackTrace();
        }
    }

    private void setData() {
        ui.recyclerAds.setHasFixedSize(true);
        // Two columns. SpacesItemDecoration's span rule assumes this count.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        ui.recyclerAds.setLayoutManager(staggeredGridLayoutManager);

        // The adapter keeps a reference to the list built by the latest response.
        AdapterAds adapterAds = new AdapterAds(products);
        ui.recyclerAds.setAdapter(adapterAds);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gridlayout_column_spacing);
        // The pixel spacing comes from the dimension resource and is split between the sides by
        // SpacesItemDecoration.
        ui.recyclerAds.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
    }


    private void getProducts() {
        preCallService();
        // An empty device id is sent when none has been stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProducts(deviceId, productCategoryId, onResultListener);
    }


    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {

        ArrayList<Product> products = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txtProductTitle;
            CustomTextView txtProductOldPrice;
            CustomTextView txtProductNewPrice;
            ImageView imgProduct;
            ProgressBar imageProgress;

            public ViewHolder(View v) {
                super(v);
                this.txtProductTitle = (CustomTextView) v.findViewById(R.id.txtProductTitle);
                this.txtProductOldPrice = (CustomTextView) v.findViewById(R.id.txtProductOldPrice);
                this.txtProductNewPrice = (CustomTextView) v.findViewById(R.id.txtProductNewPrice);
                this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                this.imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
            }
        }

        public AdapterAds(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_product, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Loads the photo through the inherited helper, which gets the holder's progress bar
            // along with the image view.
            setImagePicassoDynamicHeight(holder.imgProduct, holder.imageProgress, products.get(position).getPhoto());
            // OR-ing the flag leaves it unchanged on a recycled holder. The strike-through stays
            // set even while the old price is hidden.
            holder.txtProductOldPrice.setPaintFlags(holder.txtProductOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtProductTitle.setText(products.get(position).getTitle());
            Common.Log("Discount : position(" + position + ") " + products.get(position).getDiscount());
            // A discount of "0" means no reduction: the plain price is shown as the new price and
            // the old price is hidden.
            if (!products.get(position).getDiscount().equals("0")) {
                holder.txtProductOldPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));
                // Prices that are not numbers, such as "1,000", become 0 here, giving a new price
                // of 0.0.
                float intPrice = getFloatPrice(products.get(position).getPrice());
                // getIntegerPrice turns an unparsable discount into 0, which leaves the new price
                // equal to the old one.
                float intDiscount = getIntegerPrice(products.get(position).getDiscount());
                // Example: price "200" and discount "15" give 200 - (15 * 200) / 100 = 170.0,
                // shown as "170.0" followed by the currency. The float text always carries a
                // decimal part.
                float newPrice = intPrice - ((intDiscount * intPrice) / 100f);
                holder.txtProductNewPrice.setText(newPrice + " " + G.resources.getString(R.string.currency));
                holder.txtProductOldPrice.setVisibility(View.VISIBLE);
            } else {
                holder.txtProductNewPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));
                // INVISIBLE rather than GONE keeps the old price's space in the card. Setting
                // visibility in both branches also clears the state left by a recycled holder.
                holder.txtProductOldPrice.setVisibility(View.INVISIBLE);
            }
            holder.imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this holder was bound.
                    showFullScreenPicture(holder.imgProduct, products.get(position).getPhoto());
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

    }


    public class UI extends UIHelper {
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutContent;
        public Toolbar toolbar;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public RecyclerView recyclerAds;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    private void setOnClicks() {

    }

    /**
     * Spacing for a two-column grid. Only adapter positions 0 and 1 get top space. Items in span 0
     * get a full right margin and half left; items in span 1 get the reverse. Example: space 16
     * gives a span-0 item left 8 and right 16.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            // Only the first two adapter positions get space above them. Bottom is always 0, so
            // this decoration adds no vertical space between later items.
            if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)
            {
                outRect.top = space;
            }else
            {
                outRect.top = 0;
            }
            // The span index, not the adapter position, picks the side, because a staggered layout
            // can place later items in either column. With an odd space the half rounds down: 15
            // gives a span-0 item left 7 and right 15.
            if(((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() % 2 == 0)
            {
                outRect.right = space;
                outRect.left = space/2;
            }else
            {
                outRect.right = space/2;
                outRect.left = space;
            }
        }
    }

    /**
     * Parses a whole number and returns 0 for null, empty, decimal or other unparsable text such
     * as "12.5".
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
