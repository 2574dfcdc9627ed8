/*
 * Shows one market's product categories as tabs over a ViewPager, where each page is a
 * FragmentTabCategoryProducts bound to one category id. init wires the views, draws the page once
 * from whatever categories were set beforehand, and then requests the category list from the web
 * service. The reply reaches onSuccessfullyServiceResponse, which parses it into new
 * ProductCategory and Product objects and rebuilds every page through setupPage. The categories
 * list and fragmentTabs are indexed in step with pager positions, and the click handlers read the
 * current pager item to pick from them. Toolbar buttons switch between a default layout and a
 * delete layout, the category dialog triggers a reload, and onStop notifies an optional listener.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogManageCategory;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryProducts extends FragmentBase {

    /**
     * Sent with the category request and handed on to every tab, dialog and product-setting screen
     * opened from here; it stays 0 if setMarketId is never called.
     */
    private int marketId;
    /**
     * Created in setUi, and init dereferences it right away, so it must exist before init runs.
     */
    UI ui;
    /**
     * Position i here matches pager page i and fragmentTabs entry i. The parser assigns a fresh
     * list on each reply instead of filling the old one, so a list passed in through setCategories
     * is never altered by parsing.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<>();
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Replaced with a new instance each time setupViewPager runs.
     */
    public ViewPagerAdapter adapter;
    private int pagerGeneration = 0;
    /**
     * Rebuilt in setupPage with one tab per category, in category order. Handlers index it with
     * the pager's current item, so it must keep the same length as categories.
     */
    private ArrayList<FragmentTabCategoryProducts> fragmentTabs = new ArrayList<>();
    /**
     * Invoked from onStop when it is not null.
     */
    OnProductChanged onProductChanged;


    public void setOnProductChanged(OnProductChanged onProductChanged) {
        this.onProductChanged = onProductChanged;
    }

    public FragmentCategoryProducts() {
        // Required empty public constructor
    }


    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }


    /**
     * The field keeps this same list object, so the first setupPage call in init can show these
     * categories before the server replies.
     */
    public void setCategories(ArrayList<ProductCategory> categories) {
        this.categories = categories;
    }

    /**
     * The reply comes back through the shared onResultListener and is recognised in
     * onSuccessfullyServiceResponse by Url.GET_PRODUCT_CATEGORY. The device id falls back to the
     * preference default when none is stored.
     */
    private void getProductCategories() {
        preCallService();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProductCategories(deviceId, marketId, onResultListener);
    }

    /**
     * Its reply is handled by the Url.GET_PRODUCTS branch, which fills the products field.
     */
    private void getProducts() {
        preCallService();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProducts(deviceId, 0, onResultListener);
    }


    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        // Both requests share one listener, so the URL is the only way to tell which reply
        // arrived.
        if (url.equals(Url.GET_PRODUCT_CATEGORY)) {
            try {
                // If "Data" is missing, the JSONException skips both the reset and setupPage, and
                // the previous categories stay on screen.
                JSONArray data = result.getJSONArray("Data");
                // A failure partway through the loop leaves this list partly filled, and setupPage
                // is not called for it.
                categories = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject categoryObject = data.getJSONObject(i);
                    ProductCategory category = new ProductCategory();
                    // org.json's isNull is also true for an absent key, so absent or null fields
                    // get the defaults used here: id 0, empty title and date, shop_id -1, ACTIVE
                    // state and discount "0".
                    category.setId(categoryObject.isNull("id") ? 0 : categoryObject.getInt("id"));
                    category.setTitle(categoryObject.isNull("title") ? "" : categoryObject.getString("title"));
                    category.setShopId(categoryObject.isNull("shop_id") ? -1 : categoryObject.getInt("shop_id"));
                    category.setCreatedAt(categoryObject.isNull("created_at") ? "" : categoryObject.getString("created_at"));
                    category.setState(categoryObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : categoryObject.getString("state"));
                    category.setDiscount(categoryObject.isNull("discount") ? "0" : categoryObject.getString("discount"));
                    // Unlike the scalar fields, "products" has no null guard, so a category
                    // without it aborts the whole parse through the catch below.
                    JSONArray productArray = categoryObject.getJSONArray("products");
                    // This local list shadows the products field and belongs only to the current
                    // category.
                    ArrayList<Product> products = new ArrayList<>();
                    for (int j = 0; j < productArray.length(); j++) {
                        JSONObject productObject = productArray.getJSONObject(j);
                        Product product = new Product();
                        product.setId(productObject.isNull("id") ? 0 : productObject.getInt("id"));
                        product.setTitle(productObject.isNull("title") ? "" : productObject.getString("title"));
                        product.setPhoto(productObject.isNull("photo") ? "" : productObject.getString("photo"));
                        product.setPrice(productObject.isNull("price") ? "0" : productObject.getString("price"));
                        product.setState(productObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productObject.getString("state"));
                        product.setProductCategoryId(productObject.isNull("product_category_id") ? -1 : productObject.getInt("product_category_id"));
                        products.add(product);
                    }
                    category.setProducts(products);
                    categories.add(category);
                    Log.d("LOG", "CATEGORIES: " + categories.size());
                }
                // Runs once, after every category is parsed, so tabs and pages are rebuilt in a
                // single pass.
                setupPage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equals(Url.GET_PRODUCTS)) {
            try {
                JSONArray data = result.getJSONArray("Data");
                // The field is replaced with a fresh list, and each entry gets the same null
                // defaults as the products nested in categories.
                products = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject productObject = data.getJSONObject(i);
                    Product product = new Product();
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
        }


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout id is recorded here, because the view does not exist yet during
        // onCreate.
        setResourceId(R.layout.fragment_category_products);
    }


    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        // These FragmentBase fields are used directly by setupPage, so they must be assigned
        // before the setupPage call below.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_category_products), Enums.ToolbarMode.BACK);

        // Draws the page from the categories supplied through setCategories, or the empty state if
        // there are none, before the network reload below replaces them.
        setupPage();
        // Runs only once. The listeners in setupTabsAndViewPager are registered again on every
        // rebuild instead.
        setOnClicks();

        getProductCategories();
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    private void setupPage() {
        // Switches from the progress view to the content.
        layoutContent.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);

        // With no categories, the pager, tabs, staggered-view button and the add and delete
        // buttons are hidden, but rippleCategory stays visible so categories can still be managed.
        if (categories.size() == 0) {
            ui.txtNoCategory.setVisibility(View.VISIBLE);
            ui.viewPager.setVisibility(View.INVISIBLE);
            ui.tabLayout.setVisibility(View.GONE);
            ui.rippleImageDelete.setVisibility(View.INVISIBLE);
            ui.imgStaggered.setVisibility(View.INVISIBLE);
            ui.rippleAdd.setVisibility(View.INVISIBLE);
        } else {
            ui.txtNoCategory.setVisibility(View.GONE);
            ui.viewPager.setVisibility(View.VISIBLE);
            ui.tabLayout.setVisibility(View.VISIBLE);
            ui.rippleImageDelete.setVisibility(View.VISIBLE);
            ui.imgStaggered.setVisibility(View.VISIBLE);
            ui.rippleAdd.setVisibility(View.VISIBLE);
        }

        // Tab fragments are always created anew. Each one gets the full category list and the
        // market id, but only its own category id.
        fragmentTabs = new ArrayList<>();
        for (ProductCategory productCategory : categories) {
            FragmentTabCategoryProducts fragmentTabCategoryProducts = new FragmentTabCategoryProducts();
            fragmentTabCategoryProducts.setCategories(categories);
            fragmentTabCategoryProducts.setMarketId(marketId);
            fragmentTabCategoryProducts.setProductCategoryId(productCategory.getId());
            fragmentTabs.add(fragmentTabCategoryProducts);
        }

        setupTabsAndViewPager();


        if (ui.viewPager.getVisibility() == View.VISIBLE) Common.Log("product : view pager is visible");
        else Common.Log("product : view pager is inVisible");

    }


    private void setOnClicks() {

        // Opens the staggered product view for the category on the current page, passing that
        // category's id, title and discount.
        ui.imgStaggered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStaggeredProducts fragmentStaggeredProducts = new FragmentStaggeredProducts();
                fragmentStaggeredProducts.setProductCategoryId(categories.get(ui.viewPager.getCurrentItem()).getId());
                fragmentStaggeredProducts.setTitle(categories.get(ui.viewPager.getCurrentItem()).getTitle());
                fragmentStaggeredProducts.setCategoryDiscount(categories.get(ui.viewPager.getCurrentItem()).getDiscount());
                ActivityMain.openFragment(fragmentStaggeredProducts, true);
            }
        });

    }


    /**
     * Fades the delete and add buttons out over 100 ms. When the fade-out ends, its listener
     * starts a 100 ms fade back in, which gives a short blink on each page change.
     */
    private void setAnimation() {

        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(100);

        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(100);

        ui.rippleImageDelete.startAnimation(out);
        ui.rippleAdd.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ui.rippleImageDelete.startAnimation(in);
                ui.rippleAdd.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    private void setupTabsAndViewPager() {

        // The adapter must be attached before setupWithViewPager so the tabs take their labels
        // from getPageTitle.
        setupViewPager();

        ui.tabLayout.setupWithViewPager(ui.viewPager);

        // Every rebuild starts in the default layout, even if a previous page was in delete mode.
        ui.layoutDefault.setVisibility(View.VISIBLE);
        ui.layoutDelete.setVisibility(View.GONE);

        ui.rippleImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode belongs to the current tab's product adapter. This fragment only
                // mirrors it by swapping the two layouts.
                fragmentTabs.get(ui.viewPager.getCurrentItem()).adapterProducts.setDeleteMode(true);
                ui.layoutDefault.setVisibility(View.GONE);
                ui.layoutDelete.setVisibility(View.VISIBLE);
                Log.d("LOG", "ADAPTER: " + ui.viewPager.getCurrentItem());
            }
        });
        ui.rippleCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTabs.get(ui.viewPager.getCurrentItem()).adapterProducts.setDeleteMode(false);
                ui.layoutDefault.setVisibility(View.VISIBLE);
                ui.layoutDelete.setVisibility(View.GONE);
            }
        });

        ui.rippleCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same category list. Any change callback reloads categories
                // from the server, whatever the flag says, and the reload rebuilds the pager.
                DialogManageCategory dialogManageCategory = new DialogManageCategory();
                dialogManageCategory.setMarketId(marketId);
                dialogManageCategory.setCategories(categories);
                dialogManageCategory.setOnCategoriesChange(new DialogManageCategory.OnCategoriesChange() {
                    @Override
                    public void onChanged(boolean isChanged) {
                        getProductCategories();
                    }
                });
                dialogManageCategory.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogManageCategory");
            }
        });
        ui.rippleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the product editor in ADD mode, preset to the category of the current
                // page.
                FragmentProductSetting fragmentProductSetting = new FragmentProductSetting();
                fragmentProductSetting.setMarketId(marketId);
                fragmentProductSetting.setCategories(categories);
                fragmentProductSetting.setProductCategoryId(categories.get(ui.viewPager.getCurrentItem()).getId());
                fragmentProductSetting.setMode(Enums.UpdateProductMode.ADD);
                ActivityMain.openFragment(fragmentProductSetting, true);

            }
        });
        ui.rippleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows a confirmation dialog whose message and button texts come from string
                // resources.
                DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.setMessage(G.resources.getString(R.string.message_title_delete_selected), null, G.resources.getString(R.string.message_title_delete_selected_pos), G.resources.getString(R.string.message_title_delete_selected_neg));
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {

                    }
                });
                dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");

            }
        });


        // On each page change, the buttons blink, the tabs are restyled, and the default or delete
        // layout is matched to the new page's delete mode.
        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                Log.d("LOG", "page: " + position);
                setAnimation();
                setupTabItems(position);
                Log.d("LOG", "page: " + fragmentTabs.get(position));
                Log.d("LOG", "page: " + fragmentTabs.get(position).adapterProducts);
                // adapterProducts may still be null if the tab fragment has not built it yet. In
                // that case the layouts are left as they are.
                if (fragmentTabs.get(position).adapterProducts != null) {
                    if (fragmentTabs.get(position).adapterProducts.isDeleteMode) {
                        ui.layoutDefault.setVisibility(View.GONE);
                        ui.layoutDelete.setVisibility(View.VISIBLE);
                    } else {
                        ui.layoutDefault.setVisibility(View.VISIBLE);
                        ui.layoutDelete.setVisibility(View.GONE);
                    }

                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting a tab restyles the tab labels and moves the pager to the same position.
        ui.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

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

    private void setupViewPager() {

        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Indexes fragmentTabs with the same i as categories, which works because setupPage builds
        // both from one list in the same order.
        for (int i = 0; i < categories.size(); i++) {
            adapter.addFragment(fragmentTabs.get(i), categories.get(i).getTitle());
        }
        ui.viewPager.setAdapter(adapter);
    }

    /**
     * For each tab, inflates a new CustomTextView and copies the tab's own text into it. The
     * selected tab gets white text and a white indicator; the others use a fixed hex color.
     */
    private void setupTabItems(int selectedPosition) {
        for (int i = 0; i < ui.tabLayout.getTabCount(); i++) {
            CustomTextView customTextView = (CustomTextView) G.inflater.inflate(R.layout.layout_tab_item, null);
            if (i == selectedPosition) {
                customTextView.setTextColor(G.resources.getColor(R.color.colorWhite));
                ui.tabLayout.setSelectedTabIndicatorColor(G.resources.getColor(R.color.colorWhite));
            } else {
                customTextView.setTextColor(Color.parseColor("#821010"));
            }
            customTextView.setText(ui.tabLayout.getTabAt(i).getText());
            // Clears the old custom view before attaching the new one, so each call restyles every
            // tab from scratch.
            ui.tabLayout.getTabAt(i).setCustomView(null);
            ui.tabLayout.getTabAt(i).setCustomView(customTextView);
        }

    }


    /**
     * Serves pages from two parallel lists filled by addFragment, where an entry's index is its
     * page position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        // Each adapter gets its own id range, so pages of a rebuilt pager never match fragments
        // left in the child fragment manager by an earlier adapter.
        private final long idBase = ((long) (++pagerGeneration)) << 32;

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

        @Override
        public long getItemId(int position) {
            // Example: the second adapter built has idBase 2 << 32 = 8589934592, so page 3 gets id
            // 8589934595, while the first adapter's page 3 had 4294967299.
            return idBase + position;
        }

        /**
         * Appends the fragment and its title at the same index, keeping getItem and getPageTitle
         * in step.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        // Forces the pager to recreate its pages whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the labels that setupWithViewPager copies onto the tabs.
            return mFragmentTitleList.get(position);
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        if (onProductChanged != null) onProductChanged.onChanged();
    }


    /**
     * Holds the views of the fragment_category_products layout. It is built in setUi from the
     * fragment's context and root view.
     */
    public class UI extends UIHelper {
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public Toolbar toolbar;
        public TabLayout tabLayout;
        public ViewPager viewPager;
        public MaterialRippleLayout rippleCategory;
        public MaterialRippleLayout rippleAdd;
        public MaterialRippleLayout rippleCancel;
        public MaterialRippleLayout rippleDelete;
        public MaterialRippleLayout rippleImageDelete;
        public CustomTextView txtNoCategory;
        public ImageView imgStaggered;
        public LinearLayout layoutDefault;
        public LinearLayout layoutDelete;

        public UI(Context context, View v) {
            super(context, v);
        }
    }

    /**
     * Callback fired from onStop so the host can react after this screen is left.
     */
    public interface OnProductChanged {
        void onChanged();
    }
}
