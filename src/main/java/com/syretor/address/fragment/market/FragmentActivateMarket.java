/*
 * Lets the user activate an existing market item by choosing subcategories and then a regular or
 * special package to pay for. init shows the item's title, address and a delayed map, then asks
 * the web service for plans. The plan response is saved to the local database, and the saved plans
 * and features are turned into two package columns with per-feature marks and summed prices for
 * the chosen subcategories. Tapping a package sets the plan type and, once the payment rules
 * dialog is accepted, sends the registration whose returned resNum opens the payment gateway. The
 * selection list, the joined id strings, the prices and the plan type are shared fields rebuilt by
 * setPackageProperties, so it must run before a registration can pass its checks.
 */
package com.syretor.address.fragment.market;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogPackageInfo;
import com.syretor.address.dialog.DialogPaymentRules;
import com.syretor.address.dialog.DialogSelectCategory;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMap;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.Feature;
import com.syretor.address.model.MarketItem;
import com.syretor.address.model.PackageProperty;
import com.syretor.address.model.Plan;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivateMarket extends FragmentBase {
    private UI ui;

    /**
     * Market being activated, given through setMarketItem before init; title, address, map and the
     * registration id all read from it.
     */
    MarketItem marketItem;
    /**
     * Pending map insertion posted by addMapLayout; onDestroyView removes it from the handler.
     */
    Runnable runnable;

    /**
     * Subcategories returned by the category dialog, replaced as a whole on each selection.
     */
    ArrayList<CategoryItem> selectedSubCategoryItems = new ArrayList<>();
    /**
     * Parent ids joined with "-"; set in setPackageProperties and rebuilt without repeats in
     * updateCategorContainer.
     */
    String selectedCategories = "";
    /**
     * Subcategory ids joined with "-", e.g. ids 5 and 8 give "5-8"; registerMarket refuses to
     * continue while it is empty.
     */
    String selectedSubCategories = "";

    /**
     * Sums of the ADVANCE and NORMAL plan prices for the current selection; the one matching
     * selectedPlanType is sent as the price.
     */
    int priceAdvance = 0;
    int priceNormal = 0;
    /**
     * Set by the regular or special tap just before registerMarket runs, and cleared whenever the
     * packages are rebuilt.
     */
    Enums.PlanType selectedPlanType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_activate_market);
    }

    public void setMarketItem(MarketItem marketItem) {
        this.marketItem = marketItem;
    }

    @Override
    public void setUi() {
        ui = new UI(context,view);
    }

    @Override
    public void init() {
        super.init();

        // Listeners and the coloured message are set up before any data arrives, so they work
        // whether or not marketItem was supplied.
        setToolbar(ui.toolbar,getString(R.string.toolbar_title_fragment_activate_market), Enums.ToolbarMode.BACK);
        setOnClicks();
        setMessageTextColor();

        // Without a market item, title, address and map are skipped, but plans are still
        // requested.
        if (marketItem != null) {
            ui.txtShopTitle.setText(marketItem.getTitle());
            setValue(marketItem.getAddress(), ui.txtAddress, ui.layoutAddress);
            addMapLayout();
        }
        getPlans();

    }

    private void getPlans() {
        preCallService();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // The stored plan timestamp is sent with the request, and "0" takes its place when none is
        // stored; the database is closed once the value has been read, since the web call needs
        // only the string.
        String lastPlanUpdate = dataBaseHelper.getPlanLastUpdate();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        if (lastPlanUpdate == null || lastPlanUpdate.isEmpty())
            lastPlanUpdate = "0";
        WebModule.getPlans(deviceId, lastPlanUpdate, onResultListener);
        dataBaseHelper.close();

    }

    private void registerMarket(){
        // With no subcategories chosen, a message is shown and nothing is sent.
        if (selectedSubCategories.isEmpty())
        {
            showSnack("\u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
        }else if (selectedPlanType != null && (selectedPlanType == Enums.PlanType.NORMAL || selectedPlanType == Enums.PlanType.ADVANCE))
        {
            // The registration request only goes out from the rules dialog's result callback,
            // after the user accepts the payment rules.
            DialogPaymentRules dialogPaymentRules = new DialogPaymentRules();
            dialogPaymentRules.setOnResultListener(new DialogPaymentRules.OnResultListener() {
                @Override
                public void onResult() {
                    showDialogLoading();
                    // Sends the stored device id, mobile and password, the dash-joined subcategory
                    // ids, the EXIST_MARKET payment type, the plan type value, the market id and
                    // the price as text; marketItem must be set here because its id is read.
                    WebModule.registerMarket(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                            AppPreferences.get(Enums.PreferencesKey.MOBILE, ""),
                            AppPreferences.get(Enums.PreferencesKey.PASSWORD, ""),
                            selectedSubCategories,
                            Enums.PaymentType.EXIST_MARKET.getValue(),
                            selectedPlanType.getValue(),
                            marketItem.getId(),
                            selectedPlanType == Enums.PlanType.NORMAL ? "" + priceNormal : "" + priceAdvance,

                            onResultListener);
                }
            });
            dialogPaymentRules.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogPaymentRules");
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // Responses are told apart by the url they came from; other urls only get the base class
        // handling.
        if (url.equals(Url.GET_PLANS)) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            try {
                // Both arrays sit in the first object of "Data": "Plan" rows become Plan records
                // and "PlanFeatures" rows become Feature records in the database.
                JSONArray data = result.getJSONArray("Data");
                JSONArray planArray = data.getJSONObject(0).getJSONArray("Plan");
                for (int i = 0; i < planArray.length(); i++) {
                    JSONObject object = planArray.getJSONObject(i);
                    Plan plan = new Plan();
                    plan.setId(object.getInt("id"));
                    plan.setPlanFeature(object.getString("plan_feature"));
                    // The row's shop_subcategory_id is what gets stored through setShopCategoryId.
                    plan.setShopCategoryId(object.getInt("shop_subcategory_id"));
                    plan.setType(object.getString("type"));
                    plan.setPrice(object.getString("price"));
                    plan.setCreatedAt(object.getString("created_at"));
                    plan.setState(object.getString("state"));
                    dataBaseHelper.insertPlan(plan);
                }

                JSONArray featureArray = data.getJSONObject(0).getJSONArray("PlanFeatures");
                for (int i = 0; i < featureArray.length(); i++) {
                    JSONObject object = featureArray.getJSONObject(i);
                    Feature feature = new Feature();
                    feature.setId(object.getInt("id"));
                    feature.setTitle(object.getString("title"));
                    dataBaseHelper.insertFeature(feature);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataBaseHelper.close();

            // Packages are rebuilt from the freshly stored plans, using whatever subcategories are
            // already selected.
            setPackageProperties();
        }else if (url.equals(Url.REGISTER_MARKET))
        {
            try {
                // The resNum from the first "Data" object is handed to the payment gateway.
                int resNum = result.getJSONArray("Data").getJSONObject(0).getInt("resNum");
                Common.showPaymentGetway(resNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds both package columns from the database for the current subcategory selection and
     * recomputes the joined id strings and prices.
     */
    private void setPackageProperties() {

        // With nothing selected the packages are hidden and the method returns before any field is
        // reset.
        if (selectedSubCategoryItems.size() == 0) {
            ui.layoutPackages.setVisibility(View.GONE);
            return;
        }else{
            ui.layoutPackages.setVisibility(View.VISIBLE);

            // A new selection cancels any earlier plan choice, zeroes both prices and greys both
            // package backgrounds before they are recomputed.
            selectedPlanType = null;
            selectedCategories = "";
            selectedSubCategories = "";

            priceAdvance = 0;
            priceNormal = 0;

            ui.layoutSpecial.setBackgroundColor(getColorFromResources(R.color.colorGreyLight));
            ui.layoutRegular.setBackgroundColor(getColorFromResources(R.color.colorGreyLight));
        }

        // categoryIds collects distinct subcategory ids, and these ids are what the plan query
        // below is called with; selectedCategories gets the parentId once per distinct subcategory
        // id, so a parent shared by two subcategories appears twice.
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (CategoryItem subCategory : selectedSubCategoryItems) {
            if (selectedSubCategories.isEmpty())
                selectedSubCategories += subCategory.id;
            else
                selectedSubCategories += "-" + subCategory.id;

            if (!categoryIds.contains(subCategory.id)) {
                categoryIds.add(subCategory.id);

                if (selectedCategories.isEmpty())
                    selectedCategories += subCategory.parentId;
                else
                    selectedCategories += "-" + subCategory.parentId;

                Common.Log("package properties", "category id : " + subCategory.parentId);
            }
        }

        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();

        ArrayList<Feature> features = dataBaseHelper.getFeatures();
        ArrayList<Plan> plans = new ArrayList<>();
        for (int categoryId : categoryIds) {
            ArrayList<Plan> plan = dataBaseHelper.getPlans(categoryId);
            plans.addAll(plan);
        }

        ArrayList<PackageProperty> packageSpecialProperties = new ArrayList<>();
        ArrayList<PackageProperty> packageRegularProperties = new ArrayList<>();

        // Each feature gets one entry in both columns; it is enabled in a column when any loaded
        // plan of that column's type lists the feature, and each inner loop stops at the first
        // match.
        for (Feature feature : features) {

            boolean enabledFeatureNormal = false;
            boolean enabledFeatureAdvance = false;

            for (Plan plan : plans) {
                Common.Log("package properties", "plan Type : " + plan.getType() + " features : " + plan.getPlanFeature());
                if (plan.hasFeature(feature.getId()) &&
                        plan.getType().equals(Enums.PlanType.NORMAL.getValue())) {
                    enabledFeatureNormal = true;
                    break;
                }
            }
            Common.Log("package properties", "feature id : " + feature.getId());

            for (Plan plan : plans) {
                if (plan.hasFeature(feature.getId()) &&
                        plan.getType().equals(Enums.PlanType.ADVANCE.getValue())) {
                    enabledFeatureAdvance = true;
                    break;
                }
            }

            // The special column follows ADVANCE plans and the regular column follows NORMAL
            // plans.
            packageSpecialProperties.add(new PackageProperty(feature.getId(), feature.getTitle(), enabledFeatureAdvance));
            packageRegularProperties.add(new PackageProperty(feature.getId(), feature.getTitle(), enabledFeatureNormal));

        }

        dataBaseHelper.close();

        // Prices are summed per type across every loaded plan, e.g. NORMAL plans priced "1000" and
        // "2500" give priceNormal 3500; Integer.parseInt throws on a price that is not a whole
        // number, and nothing here catches it.
        for (Plan plan : plans) {
            if (plan.getType().equals(Enums.PlanType.NORMAL.getValue())) {
                priceNormal += Integer.parseInt("" + plan.getPrice());
            } else if (plan.getType().equals(Enums.PlanType.ADVANCE.getValue())) {
                priceAdvance += Integer.parseInt("" + plan.getPrice());
            }
        }

        // Each total is shown with the same fixed suffix string appended.
        ui.txtPlanAdvancePrice.setText(priceAdvance + " \u062a\u0648\u0645\u0627\u0646");
        ui.txtPlanNormalPrice.setText(priceNormal + " \u062a\u0648\u0645\u0627\u0646");

        // Old rows are cleared first so a repeated selection does not stack rows on top of the
        // previous ones.
        ui.layoutSpecialContainer.removeAllViews();
        ui.layoutRegularContainer.removeAllViews();

        ui.layoutPackages.setVisibility(View.VISIBLE);
        for (PackageProperty packageProperty : packageSpecialProperties) {
            View layout;
            // Enabled and disabled features use different row layouts, and each needs a
            // txtProperty view to receive the title.
            if (packageProperty.enabled) {
                layout = G.inflater.inflate(R.layout.layout_item_package_info_enable_property, ui.layoutSpecialContainer, false);
            } else {
                layout = G.inflater.inflate(R.layout.layout_item_package_info_disable_property, ui.layoutSpecialContainer, false);
            }
            CustomTextView txtProperty = (CustomTextView) layout.findViewById(R.id.txtProperty);
            txtProperty.setText(packageProperty.title);
            ui.layoutSpecialContainer.addView(layout);
        }

        for (PackageProperty packageProperty : packageRegularProperties) {
            View layout;
            if (packageProperty.enabled) {
                layout = G.inflater.inflate(R.layout.layout_item_package_info_enable_property, ui.layoutRegularContainer, false);
            } else {
                layout = G.inflater.inflate(R.layout.layout_item_package_info_disable_property, ui.layoutRegularContainer, false);
            }
            CustomTextView txtProperty = (CustomTextView) layout.findViewById(R.id.txtProperty);
            txtProperty.setText(packageProperty.title);
            ui.layoutRegularContainer.addView(layout);
        }

        // Both lists hold one entry per feature, so this hides the packages when the database
        // returned no features.
        if (packageSpecialProperties.size() == 0 || packageRegularProperties.size() == 0) {
            ui.layoutRegularContainer.removeAllViews();
            ui.layoutSpecialContainer.removeAllViews();
            ui.layoutPackages.setVisibility(View.GONE);
        } else
            ui.layoutPackages.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one category image for each distinct parent of the selected subcategories and rebuilds
     * selectedCategories without repeats, e.g. parents 3, 3, 7 give "3-7" and two images.
     */
    private void updateCategorContainer()
    {
        ui.layoutCategoryImageContainer.removeAllViews();
        // The container stays hidden when the selection is empty.
        ui.layoutCategoryImageContainer.setVisibility(View.GONE);

        ArrayList<Integer> categoryIds = new ArrayList<>();
        selectedCategories = "";
        for (CategoryItem subCategory : selectedSubCategoryItems) {
            if (!categoryIds.contains(subCategory.parentId)) {
                categoryIds.add(subCategory.parentId);

                if (selectedCategories.isEmpty())
                    selectedCategories += subCategory.parentId;
                else
                    selectedCategories += "-" + subCategory.parentId;

                Common.Log("package properties", "category id : " + subCategory.parentId);
            }
        }

        if (categoryIds.size() > 0) {
            ui.layoutCategoryImageContainer.setVisibility(View.VISIBLE);
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();

            for (int categoryId : categoryIds) {

                View layoutCategoryImage = G.inflater.inflate(R.layout.layout_category_image,null);
                ImageView imgCategory = (ImageView)layoutCategoryImage.findViewById(R.id.imgCategory);

                // Each parent id is looked up in the database for its image, which is loaded into
                // the inflated row.
                ActivityMain.showCategoryImage(imgCategory, dataBaseHelper.getCategory(categoryId).image);
                ui.layoutCategoryImageContainer.addView(layoutCategoryImage);
            }
            dataBaseHelper.close();
        }
    }

    private void updateMarketCategory()
    {
    }

    /**
     * Colours characters 49 to 62 of the new market message red and lets links in the text respond
     * to taps.
     */
    private void setMessageTextColor()
    {
        String text = G.resources.getString(R.string.new_market_message);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(213, 0, 0));
        stringBuilder.setSpan(colorSpan,49,63,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ui.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        ui.txtMessage.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    private void setOnClicks()
    {
        // Opens the category dialog with its limitation on and the current selection filled in; on
        // selection the list is replaced, then the category images and the packages are rebuilt in
        // that order.
        ui.rippleCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectCategory dialogSelectCategory = new DialogSelectCategory();
                dialogSelectCategory.setHasLimitation(true);
                dialogSelectCategory.setSelectedSubCategories(selectedSubCategoryItems);
                dialogSelectCategory.setOnSelectSubCategories(new DialogSelectCategory.OnSelectSubCategories() {
                    @Override
                    public void OnSelect(ArrayList<CategoryItem> subCategorItemTitles) {
                        selectedSubCategoryItems = subCategorItemTitles;
                        updateMarketCategory();

                        for (CategoryItem subCategory : subCategorItemTitles) {
                            Common.Log("subCategoryItemTitles", "subcategoryTitle : " + subCategory.title);
                        }

                        updateCategorContainer();
                        setPackageProperties();
                    }
                });
                dialogSelectCategory.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectCategory");
            }
        });

        // The regular package is registered as NORMAL and the special one as ADVANCE.
        ui.rippleRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = Enums.PlanType.NORMAL;
                registerMarket();
            }
        });

        ui.rippleSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = Enums.PlanType.ADVANCE;
                registerMarket();
            }
        });

        // Both info icons open the same package info dialog.
        ui.imgSpecialInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPackageInfo dialogPackageInfo = new DialogPackageInfo();
                dialogPackageInfo.show(((ActivityMain)activity).getSupportFragmentManager(),"dialogPackageInfo");
            }
        });

        ui.imgRegularInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPackageInfo dialogPackageInfo = new DialogPackageInfo();
                dialogPackageInfo.show(((ActivityMain)activity).getSupportFragmentManager(),"dialogPackageInfo");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the pending map insertion so it cannot run after the view, and the progress bar it
        // hides, are gone.
        G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * Builds a map with the user's location shown and clicks off, and adds it to its container 500
     * ms later through the shared handler, hiding the progress bar at that moment.
     */
    private void addMapLayout() {
        Common.Log("add map layout");
        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);
        runnable = new Runnable() {

            public void run() {
                ActivityMain.addMapFragment(R.id.layoutActiveMarketMapContainer, fragmentMap);
                ui.progressBarMap.setVisibility(View.GONE);

            }
        };
        G.handler.postDelayed(runnable, 500);
        // Once the map is attached, the market's marker is placed from its latitude and longitude
        // strings; if either cannot be parsed as a number, no marker is set.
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

    /**
     * View references that the fragment reads and updates, built in setUi from the context and the
     * inflated view.
     */
    public class UI extends UIHelper
    {
        public Toolbar toolbar;
        public CustomTextView txtShopTitle;
        public CustomTextView txtAddress;
        public LinearLayout layoutAddress;
        public ProgressBar progressBarMap;
        public MaterialRippleLayout rippleCategory;
        public CustomTextView txtMessage;
        public MaterialRippleLayout rippleRegular;
        public LinearLayout layoutRegular;
        public MaterialRippleLayout rippleSpecial;
        public LinearLayout layoutSpecial;

        public LinearLayout layoutPackages;
        public LinearLayout layoutSpecialContainer;
        public LinearLayout layoutRegularContainer;
        public CustomTextView txtPlanAdvancePrice;
        public CustomTextView txtPlanNormalPrice;
        public LinearLayout layoutCategoryImageContainer;
        public ImageView imgRegularInfo;
        public ImageView imgSpecialInfo;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }
}
