/*
 * Drives a form for registering a new shop. The user types a title, address and phone, picks a
 * city loaded from the local database, chooses subcategories in a dialog and sets a map location.
 * The user then taps one of two plan cards and, after accepting the payment rules dialog, the
 * registration is sent to the web service. On start, init loads the cities and calls getPlans,
 * whose reply is stored locally before setPackageProperties rebuilds both plan cards from the
 * database. Both web calls report to the same listener, and onSuccessfullyServiceResponse tells
 * them apart by URL.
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
import android.widget.ArrayAdapter;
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
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogPackageInfo;
import com.syretor.address.dialog.DialogPaymentRules;
import com.syretor.address.dialog.DialogSelectCategory;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentEditMap;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.City;
import com.syretor.address.model.Feature;
import com.syretor.address.model.PackageProperty;
import com.syretor.address.model.Plan;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddNewMarket extends FragmentBase {

    /**
     * Built in setUi; init and every click handler read it, so setUi has to run before init.
     */
    private UI ui;
    /**
     * Replaced as a whole by each category dialog result. It is handed back to the dialog on its
     * next open, and it drives both the category images and the plan cards.
     */
    ArrayList<CategoryItem> selectedSubCategoryItems = new ArrayList<>();
    /**
     * Parallel lists in the same order: strCities holds the titles shown in the spinner, and
     * cities holds the records whose ids are sent on registration.
     */
    ArrayList<City> cities = new ArrayList<>();
    ArrayList<String> strCities = new ArrayList<>();
    /**
     * Kept as strings and empty until the map returns a location with both coordinates nonzero;
     * validation refuses to submit while either is empty.
     */
    String latitude = "";
    String longitude = "";
    /**
     * Dash-joined id lists rebuilt on each category change; only selectedSubCategories is sent
     * with the registration.
     */
    String selectedCategories = "";
    String selectedSubCategories = "";
    /**
     * Sums of plan prices per type for the current selection, reset to zero at the start of each
     * rebuild.
     */
    int priceAdvance = 0;
    int priceNormal = 0;

    /**
     * Cleared on every plan rebuild and set only by tapping a plan card just before addMarket
     * reads it.
     */
    Enums.PlanType selectedPlanType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_add_new_market);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);

        // Each input gets its own id before the focus chain below links title to address to phone.
        ui.edtShopTitle.setEditTextId(R.id.edt_register_market_title);
        ui.edtAddress.setEditTextId(R.id.edt_register_market_address);
        ui.edtPhone.setEditTextId(R.id.edt_register_market_phone);

        setNextFocusDownView(ui.edtShopTitle, ui.edtAddress);
        setNextFocusDownView(ui.edtAddress, ui.edtPhone);

    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_add_new_market), Enums.ToolbarMode.BACK);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        cities = dataBaseHelper.getCities();
        dataBaseHelper.close();
        // Stays -1 when no saved city id matches, including when the preference is unset and falls
        // back to -1.
        int selectedPosition = -1;
        strCities.clear();
        for (City city : cities) {
            strCities.add(city.getTitle());
            if (city.getId() == AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1)) {
                selectedPosition = cities.indexOf(city);
            }
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(G.currentActivity, R.layout.layout_spinner_item, strCities);
        cityAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        ui.spinnerCity.setAdapter(cityAdapter);
        ui.spinnerCity.setPaddingSafe(0, 4, 0, 4);
        if (selectedPosition != -1) {
            // Spinner positions are one past the index in cities, and position 0 counts as no
            // city. For example, a saved city at index 3 selects position 4.
            ui.spinnerCity.setSelection(selectedPosition + 1);
        }
        setOnClicks();
        setMessageTextColor();
        // With an empty selection this hides the category image row until categories are chosen.
        updateCategorContainer();
        getPlans();

    }

    private void getPlans() {
        // Called before the request, as the response later arrives through onResultListener.
        preCallService();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        String lastPlanUpdate = dataBaseHelper.getPlanLastUpdate();
        String s = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");

        // A null or empty stored timestamp is sent as "0".
        if (lastPlanUpdate == null || lastPlanUpdate.isEmpty()) {
            lastPlanUpdate = "0";
        }

        WebModule.getPlans(s, lastPlanUpdate, onResultListener);
        dataBaseHelper.close();
    }

    private void addMarket() {
        // Nothing is sent unless every validation check passes and the user then accepts the
        // payment rules dialog.
        if (validation()) {
            DialogPaymentRules dialogPaymentRules = new DialogPaymentRules();
            dialogPaymentRules.setOnResultListener(new DialogPaymentRules.OnResultListener() {
                @Override
                public void onResult() {
                    showDialogLoading();
                    // The price matches the tapped plan type, and the city id is read from cities
                    // at spinner position minus one, undoing the offset used in init.
                    WebModule.registerNewMarket(
                            AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                            AppPreferences.get(Enums.PreferencesKey.MOBILE, ""),
                            AppPreferences.get(Enums.PreferencesKey.PASSWORD, ""),
                            selectedSubCategories,
                            Enums.PaymentType.NEW_MARKET.getValue(),
                            selectedPlanType.getValue(),
                            (selectedPlanType == Enums.PlanType.NORMAL ?
                                    "" + priceNormal :
                                    "" + priceAdvance),
                            ui.edtShopTitle.getText(),
                            latitude,
                            longitude,
                            ui.edtAddress.getText(),
                            cities.get(ui.spinnerCity.getSelectedItemPosition() - 1).getId(),
                            ui.edtPhone.getText(),
                            onResultListener);
                }
            });
            dialogPaymentRules.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogPaymentRules");
        }
    }

    /**
     * Checks run in order and only the first failure shows its message. The phone field is not
     * part of these checks.
     */
    private boolean validation() {
        boolean result = false;
        if (ui.edtShopTitle.getText().isEmpty()) {
            showSnack("عنوان فروشگاه را وارد نمایید");
        } else if (ui.edtAddress.getText().isEmpty()) {
            showSnack("آدرس فروشگاه را وارد نمایید");
        } else if (latitude.isEmpty() || longitude.isEmpty()) {
            showSnack("موقعیت مکانی فروشگاه را تنظیم نمایید");
        } else if (ui.spinnerCity.getSelectedItemPosition() < 1) {
            showSnack("شهر فروشگاه را انتخاب نمایید");
        } else {
            result = true;
        }
        return result;
    }

    private void setPackageProperties() {
        // An empty selection only hides the cards, leaving the previous ids, prices and plan type
        // in the fields.
        if (selectedSubCategoryItems.size() == 0) {
            ui.layoutPackages.setVisibility(View.GONE);
        } else {
            ui.layoutPackages.setVisibility(View.VISIBLE);
            // The plan type and both card highlights are reset, so a new category set always needs
            // a fresh card tap.
            selectedPlanType = null;
            selectedCategories = "";
            selectedSubCategories = "";
            priceAdvance = 0;
            priceNormal = 0;
            ui.layoutSpecial.setBackgroundColor(getColorFromResources(R.color.colorGreyLight));
            ui.layoutRegular.setBackgroundColor(getColorFromResources(R.color.colorGreyLight));
            // categoryIds collects distinct subcategory ids, which are used for the plan lookup
            // below. selectedCategories instead takes the parent id of each new item, so items (id
            // 5, parent 2) and (id 9, parent 2) give "5-9" and "2-2".
            ArrayList<Integer> categoryIds = new ArrayList<>();
            for (CategoryItem categoryItem : selectedSubCategoryItems) {
                if (selectedSubCategories.isEmpty()) {
                    selectedSubCategories += categoryItem.id;
                } else {
                    selectedSubCategories += "-" + categoryItem.id;
                }
                if (!categoryIds.contains(categoryItem.id)) {
                    categoryIds.add(categoryItem.id);
                    if (selectedCategories.isEmpty()) {
                        selectedCategories += categoryItem.parentId;
                    } else {
                        selectedCategories += "-" + categoryItem.parentId;
                    }
                    Common.Log("package properties", "category id : " + categoryItem.parentId);
                }
            }

            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            // Every stored feature becomes one row on each card, whether or not any plan includes
            // it.
            ArrayList<Feature> features = dataBaseHelper.getFeatures();

            ArrayList<Plan> plans = new ArrayList<>();
            // Plans of all selected subcategories are merged into one list, so the cards describe
            // the combined selection.
            for (int categoryId : categoryIds) {
                ArrayList<Plan> categoryPlans = dataBaseHelper.getPlans(categoryId);
                plans.addAll(categoryPlans);
            }

            ArrayList<PackageProperty> specialProperties = new ArrayList<>();
            ArrayList<PackageProperty> regularProperties = new ArrayList<>();
            for (Feature feature : features) {

                boolean enabledFeatureNormal = false;
                boolean enabledFeatureAdvance = false;
                // A feature is marked for the regular card if any NORMAL plan in the merged list
                // has it; the loop below does the same for ADVANCE plans and the special card.
                for (Plan plan : plans) {
                    Common.Log("package properties", "plan Type : " + plan.getType() + " features : " + plan.getPlanFeature());
                    if (plan.hasFeature(feature.getId())
                            && plan.getType().equals(Enums.PlanType.NORMAL.getValue())
                            ) {
                        enabledFeatureNormal = true;
                        break;
                    }
                }
                Common.Log("package properties", "feature id : " + feature.getId());
                for (Plan plan : plans) {
                    if (plan.hasFeature(feature.getId())
                            && plan.getType().equals(Enums.PlanType.ADVANCE.getValue())
                            ) {
                        enabledFeatureAdvance = true;
                        break;
                    }
                }
                // Both lists follow the feature order, so the two cards show the same rows and
                // differ only in which ones are enabled.
                specialProperties.add(new PackageProperty(feature.getId(), feature.getTitle(), enabledFeatureAdvance));
                regularProperties.add(new PackageProperty(feature.getId(), feature.getTitle(), enabledFeatureNormal));
            }
            dataBaseHelper.close();
            // Prices add up per type. For example, NORMAL plans priced "1000" and "2500" give
            // priceNormal 3500. A price that is not an integer string throws
            // NumberFormatException, which nothing here catches.
            for (Plan plan : plans) {
                if (plan.getType().equals(Enums.PlanType.NORMAL.getValue()))
                    priceNormal += Integer.parseInt("" + plan.getPrice());
                else if (plan.getType().equals(Enums.PlanType.ADVANCE.getValue()))
                    priceAdvance += Integer.parseInt("" + plan.getPrice());

            }

            ui.txtPlanAdvancePrice.setText(priceAdvance + " تومان");
            ui.txtPlanNormalPrice.setText(priceNormal + " تومان");

            View rootView;
            // Both containers are cleared first, so repeated rebuilds replace the rows instead of
            // appending them.
            ui.layoutSpecialContainer.removeAllViews();
            ui.layoutRegularContainer.removeAllViews();
            ui.layoutPackages.setVisibility(View.VISIBLE);

            // Each row uses the enabled or the disabled layout depending on its flag, and only its
            // title is filled in.
            for (PackageProperty packageProperty1 : specialProperties) {
                if (packageProperty1.enabled) {
                    rootView = G.inflater.inflate(R.layout.layout_item_package_info_enable_property, ui.layoutSpecialContainer, false);
                } else {
                    rootView = G.inflater.inflate(R.layout.layout_item_package_info_disable_property, ui.layoutSpecialContainer, false);
                }
                CustomTextView txtProperty = (CustomTextView) rootView.findViewById(R.id.txtProperty);
                txtProperty.setText(packageProperty1.title);
                ui.layoutSpecialContainer.addView(rootView);

            }
            for (PackageProperty packageProperty1 : regularProperties) {
                if (packageProperty1.enabled) {
                    rootView = G.inflater.inflate(R.layout.layout_item_package_info_enable_property, ui.layoutRegularContainer, false);
                } else {
                    rootView = G.inflater.inflate(R.layout.layout_item_package_info_disable_property, ui.layoutRegularContainer, false);
                }
                CustomTextView txtProperty = (CustomTextView) rootView.findViewById(R.id.txtProperty);
                txtProperty.setText(packageProperty1.title);
                ui.layoutRegularContainer.addView(rootView);
            }

            // Both lists have one entry per stored feature, so with no features saved yet the
            // cards are emptied and hidden.
            if (specialProperties.size() != 0 && regularProperties.size() != 0) {
                ui.layoutPackages.setVisibility(View.VISIBLE);
            } else {
                ui.layoutRegularContainer.removeAllViews();
                ui.layoutSpecialContainer.removeAllViews();
                ui.layoutPackages.setVisibility(View.GONE);
            }
        }
    }

    private void updateMarketCategory() {
    }

    /**
     * Groups the selection by parent category and shows one image per distinct parent. For
     * example, items with parents 2, 2 and 7 give selectedCategories "2-7" and two images.
     */
    private void updateCategorContainer(){
        ui.layoutCategoryImageContainer.removeAllViews();
        ui.layoutCategoryImageContainer.setVisibility(View.GONE);
        ArrayList<Integer> categoryIds = new ArrayList<>();
        selectedCategories = "";
        for (CategoryItem categoryItem : selectedSubCategoryItems) {
            if (!categoryIds.contains(categoryItem.parentId)) {
                categoryIds.add(categoryItem.parentId);
                if (selectedCategories.isEmpty()) {
                    selectedCategories += categoryItem.parentId;
                } else {
                    selectedCategories += "-" + categoryItem.parentId;
                }
                Common.Log("package properties", "category id : " + categoryItem.parentId);
            }
        }
        if (categoryIds.size() > 0) {
            ui.layoutCategoryImageContainer.setVisibility(View.VISIBLE);
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            for (int categoryId : categoryIds) {
                // Inflated without a parent, so each image view is created on its own and then
                // added to the container.
                View view = G.inflater.inflate(R.layout.layout_category_image, null);
                ImageView imgCategory = (ImageView) view.findViewById(R.id.imgCategory);
                ActivityMain.showCategoryImage(imgCategory, dataBaseHelper.getCategory(categoryId).image);
                ui.layoutCategoryImageContainer.addView(view);
            }
            dataBaseHelper.close();
        }

    }

    /**
     * Colours the characters from index 49 up to, but not including, 63 of the message resource
     * red. LinkMovementMethod lets any clickable spans in that text respond to taps.
     */
    private void setMessageTextColor() {
        String text = G.resources.getString(R.string.new_market_message);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(213, 0, 0));
        ssBuilder.setSpan(
                foregroundColorSpan,
                49,
                63,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ui.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        ui.txtMessage.setText(ssBuilder, TextView.BufferType.SPANNABLE);

    }

    private void setOnClicks() {
        ui.rippleCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectCategory dialogSelectCategory = new DialogSelectCategory();
                // The current selection is passed in before showing, and the callback below
                // replaces it.
                dialogSelectCategory.setHasLimitation(true);
                dialogSelectCategory.setSelectedSubCategories(selectedSubCategoryItems);
                dialogSelectCategory.setOnSelectSubCategories(new DialogSelectCategory.OnSelectSubCategories() {
                    @Override
                    public void OnSelect(ArrayList<CategoryItem> result) {
                        // The list is replaced first because both refresh calls below read the
                        // field rather than the callback argument.
                        selectedSubCategoryItems = result;
                        updateMarketCategory();
                        for (CategoryItem categoryItem : result) {
                            Common.Log("subCategoryItemTitles", "subcategoryTitle : " + categoryItem.title);
                        }
                        updateCategorContainer();
                        setPackageProperties();
                    }
                });
                dialogSelectCategory.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectCategory");
            }
        });

        ui.rippleRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan type is set before addMarket, which reads it only if validation passes
                // and the rules dialog is accepted.
                selectedPlanType = Enums.PlanType.NORMAL;
                addMarket();
            }
        });

        ui.rippleSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = Enums.PlanType.ADVANCE;
                addMarket();
            }
        });

        // Both info icons open the same package info dialog.
        ui.imgSpecialInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPackageInfo dialogPackageInfo = new DialogPackageInfo();
                dialogPackageInfo.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogPackageInfo");
            }
        });

        ui.imgRegularInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPackageInfo dialogPackageInfo = new DialogPackageInfo();
                dialogPackageInfo.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogPackageInfo");
            }
        });


        ui.btnSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentEditMap fragmentEditMap = new FragmentEditMap();
                // Pre-centres the map on the stored location. While the strings are still empty,
                // parsing throws and the map opens without a preset position.
                try{
                    fragmentEditMap.setLatitude(Double.parseDouble(latitude));
                    fragmentEditMap.setLongitude(Double.parseDouble(longitude));
                }catch (NumberFormatException e){}
                fragmentEditMap.setOnSuccessfullyResult(new FragmentEditMap.OnSuccessFullyResult() {
                    @Override
                    public void onResult(double latitude, double longitude) {
                        // A zero in either coordinate is ignored, leaving any earlier location in
                        // place.
                        if (!(latitude == 0 || longitude == 0)) {
                            // shown on the form, once the map is popped
                            G.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSnack("موقعیت فروشگاه ثبت شد");
                                }
                            });
                            // Kept as strings through plain concatenation, which is the form
                            // validation and registration expect.
                            FragmentAddNewMarket.this.latitude = latitude + "";
                            FragmentAddNewMarket.this.longitude = longitude + "";
                        }
                    }
                });
                // The map is opened on top of this fragment, and its callback writes back into
                // this instance's fields.
                ActivityMain.openFragment(fragmentEditMap, true);
            }
        });
    }

    /**
     * Holds the fragment's view references. No field is assigned in this class; its constructor
     * only passes the context and root view to UIHelper.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public LinearLayout layoutProgress;
        public LinearLayout layoutContent;
        public MaterialSpinner spinnerCity;

        public LinearLayout layoutSpecial, layoutRegular;
        public ImageView imgSpecialInfo, imgRegularInfo;
        public CustomTextView txtPlanAdvancePrice, txtPlanNormalPrice;
        public LinearLayout layoutSpecialContainer, layoutRegularContainer;
        public MaterialRippleLayout rippleCategory, rippleSpecial, rippleRegular;
        public LinearLayout layoutPackages, layoutCategoryImageContainer;

        public CustomViewInputText edtShopTitle, edtPhone, edtAddress;
        public CustomTextView txtMessage;

        public CustomRaisedButtonMatchParent btnSelectLocation;

        public UI(Context context, View view) {
            super(context, view);
        }
    }


    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        if (url.equals(Url.GET_PLANS)) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            try {
                // Plans and features both sit in the first object of the "Data" array, under
                // "Plan" and "PlanFeatures".
                JSONArray jsonArray = result.getJSONArray("Data");
                JSONArray planArray = jsonArray.getJSONObject(0).getJSONArray("Plan");
                for (int i = 0; i < planArray.length(); i++) {
                    JSONObject planObject = planArray.getJSONObject(i);
                    Plan plan = new Plan();
                    plan.setId(planObject.getInt("id"));
                    plan.setPlanFeature(planObject.getString("plan_feature"));
                    plan.setShopCategoryId(planObject.getInt("shop_subcategory_id"));
                    plan.setType(planObject.getString("type"));
                    plan.setPrice(planObject.getString("price"));
                    plan.setCreatedAt(planObject.getString("created_at"));
                    plan.setState(planObject.getString("state"));

                    // Each plan is written as soon as it is parsed, so a JSONException partway
                    // through keeps the rows inserted before it.
                    dataBaseHelper.insertPlan(plan);
                }

                JSONArray planFeatureArray = jsonArray.getJSONObject(0).getJSONArray("PlanFeatures");
                for (int i = 0; i < planFeatureArray.length(); i++) {
                    JSONObject planFeatureObject = planFeatureArray.getJSONObject(i);

                    Feature feature = new Feature();
                    feature.setId(planFeatureObject.getInt("id"));
                    feature.setTitle(planFeatureObject.getString("title"));

                    dataBaseHelper.insertFeature(feature);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataBaseHelper.close();
            // Rebuilt only after the inserts, so the cards reflect the freshly stored plans and
            // features.
            setPackageProperties();
        }else {
            // Every other URL is treated as the registration reply.
            try {
                JSONArray jsonArray = result.getJSONArray("Data");
                // The resNum from the first "Data" entry is the only value passed on to open the
                // payment gateway.
                Common.showPaymentGetway(jsonArray.getJSONObject(0).getInt("resNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
