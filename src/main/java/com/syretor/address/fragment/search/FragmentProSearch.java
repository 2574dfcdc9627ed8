/*
 * Builds an advanced business search screen. init loads the active cities from the database into a
 * spinner whose first position is a hint, and preselects the city saved under the CITY_ID
 * preference. A category dialog fills selectedSubCategoryItems, and updateCategorContainer redraws
 * one image per distinct parent category after each selection. The search button gathers the city,
 * name and mobile fields and the current GetLocation coordinates into a
 * FragmentProSearchResult.ProSearchTerm, validates them, and opens the result fragment through
 * ActivityMain. The cities list loaded in init is shared with the click handler, which maps
 * spinner positions back into it.
 */
package com.syretor.address.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogSelectCategory;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.City;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentProSearch extends FragmentBase {

    private UI ui;
    /**
     * Spinner labels, one per entry of cities and in the same order; the hint is not part of this
     * array.
     */
    String[] titles;
    ArrayList<City> cities;
    GetLocation getLocation;
    /**
     * Current sub-category selection. It starts empty, is replaced whole by each dialog result,
     * and is handed to the search term as this same list.
     */
    ArrayList<CategoryItem> selectedSubCategoryItems = new ArrayList<>();

    public FragmentProSearch() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells FragmentBase which layout this fragment uses.
        setResourceId(R.layout.fragment_pro_search);
    }

    @Override
    public void setUi() {
        // Wraps the fragment's view in UI so the handlers below reach the toolbar, inputs, spinner
        // and containers through its fields.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();



        // The listeners read the spinner, cities and location only when clicked, so attaching them
        // before the spinner is filled does not matter.
        seOnClicks();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_pro_search), Enums.ToolbarMode.BACK);

        // The search handler reads latitude and longitude from this object at click time, not
        // here.
        getLocation = new GetLocation(this);

        //spinners
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // Kept in a field so the search handler can turn a spinner position back into a city id.
        cities = dataBaseHelper.getActiveCities();
        dataBaseHelper.close();

        titles = new String[cities.size()];
        // Stays 0, the hint, when no city matches the saved CITY_ID. A match at index i maps to
        // position i + 1 because the hint occupies position 0, so a match at cities.get(2) selects
        // position 3. If several cities matched, the last one would win.
        int selectedCityPosition = 0;
        for(int i =0; i < cities.size(); i++){
            titles[i] = cities.get(i).getTitle();

            // The preference is read on every iteration, with 0 as its default, and is compared by
            // id.
            if(AppPreferences.get( Enums.PreferencesKey.CITY_ID, 0) == cities.get(i).getId())
                selectedCityPosition = i + 1;
        }

        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(
                G.context, R.layout.layout_spinner_item, titles);

        cityAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        ui.spinnerCity.setAdapter(cityAdapter);
        ui.spinnerCity.setPaddingSafe(0, 4, 0, 4);
        ui.spinnerCity.setSelection(selectedCityPosition);
    }


    private void seOnClicks() {

        ui.layoutSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and seeded with the current selection.
                DialogSelectCategory dialogSelectCategory = new DialogSelectCategory();
                dialogSelectCategory.setHasLimitation(true);
                dialogSelectCategory.setSelectedSubCategories(selectedSubCategoryItems);
                dialogSelectCategory.setOnSelectSubCategories(new DialogSelectCategory.OnSelectSubCategories() {
                    @Override
                    public void OnSelect(ArrayList<CategoryItem> result) {
                        // The dialog's result becomes the whole selection, not an addition to it,
                        // and the image row is then rebuilt from it.
                        selectedSubCategoryItems = result;
                        for (CategoryItem subCategory : result) {
                            Common.Log("subCategoryItemTitles", "subcategoryTitle : " + subCategory.title);
                        }

                        updateCategorContainer();
                    }
                });
                // The cast requires the host activity to be an ActivityMain.
                dialogSelectCategory.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectCategory");
            }
        });

        ui.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the hint, so no city has been chosen yet.
                if (ui.spinnerCity.getSelectedItemPosition() == 0) {
                    showSnack("لطفا شهر مورد نظر را انتخاب کنید");
                } else {
                    String marketTitle = ui.edtName.getText().toString();
                    String mobileNumber = ui.edtMobileNumber.getText().toString();

                    int cityId = -1;
                    // Steps back past the hint, so spinner position 3 reads cities.get(2).
                    int selectedCityIndex = ui.spinnerCity.getSelectedItemPosition() - 1; //first index = hint
                    if (selectedCityIndex != -1) {
                        cityId = cities.get(selectedCityIndex).getId();
                    }

                    FragmentProSearchResult.ProSearchTerm proSearchTerm = new FragmentProSearchResult.ProSearchTerm();

                    proSearchTerm.subCategories = selectedSubCategoryItems;
                    proSearchTerm.cityId = cityId;
                    proSearchTerm.marketTitle = marketTitle;
                    proSearchTerm.mobileNumber = mobileNumber;

                    // Coordinates become text through string concatenation, using whatever values
                    // GetLocation holds at this moment.
                    proSearchTerm.latitude = "" + getLocation.getLatitude();
                    proSearchTerm.longitude = "" + getLocation.getLongitude();

                    // The checks run in order and the first failure shows its snack. At least one
                    // of categories, mobile or title must be given, and a title or mobile that is
                    // given needs 3 or more characters. For example, title "ab" with a category
                    // chosen fails the title check, while an empty title and mobile with one
                    // category passes.
                    if (proSearchTerm.subCategories.size() == 0 && proSearchTerm.mobileNumber.isEmpty() && proSearchTerm.marketTitle.isEmpty()) {
                        showSnack("حداقل یکی از موارد را انتخاب نمایید");
                    } else if (!proSearchTerm.marketTitle.isEmpty() && proSearchTerm.marketTitle.length() < 3) {
                        showSnack("عنوان کسب وکار حداقل 3 کاراکتری باشد");
                    } else if (!proSearchTerm.mobileNumber.isEmpty() && proSearchTerm.mobileNumber.length() < 3) {
                        showSnack("موبایل وارد شده حداقل 3 کاراکتری باشد");
                    } else {

                        FragmentProSearchResult fragmentResultProSearchMarket = new FragmentProSearchResult();
                        // The search term is attached before the result fragment is opened.
                        fragmentResultProSearchMarket.setProSearchTerm(proSearchTerm);

                        ActivityMain.openFragment(fragmentResultProSearchMarket, true);
                    }
                }


            }
        });

    }

    /**
     * Rebuilds the category preview from scratch. It clears and hides the container, then collects
     * the distinct parentId values in first-seen order. If any exist, it shows the container with
     * one inflated image per id. For example, sub-categories with parents 5, 5 and 7 give two
     * images, for 5 and 7. An empty selection leaves the container hidden.
     */
    private void updateCategorContainer() {
        ui.layoutCategoryImageContainer.removeAllViews();
        ui.layoutCategoryImageContainer.setVisibility(View.GONE);

        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (CategoryItem subCategory : selectedSubCategoryItems) {
            if (!categoryIds.contains(subCategory.parentId)) {
                categoryIds.add(subCategory.parentId);

                Common.Log("package properties", "category id : " + subCategory.parentId);
            }
        }

        if (categoryIds.size() > 0) {

            ui.layoutCategoryImageContainer.setVisibility(View.VISIBLE);

            // One database session serves every getCategory lookup and is closed after the loop.
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();

            for (int categoryId : categoryIds) {
                // Inflated without a parent; the addView call below attaches it to the container.
                View view = G.inflater.inflate(R.layout.layout_category_image, null);
                ImageView imgCategory = (ImageView) view.findViewById(R.id.imgCategory);
                ActivityMain.showCategoryImage(imgCategory, dataBaseHelper.getCategory(categoryId).image);

                ui.layoutCategoryImageContainer.addView(view);
            }

            dataBaseHelper.close();
        }
    }

    /**
     * Holds this screen's views. Its constructor only passes the context and view on to UIHelper,
     * and the handlers above use its fields by name.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public CustomViewInputText edtName, edtMobileNumber;
        public LinearLayout layoutSelectCategory, layoutCategoryImageContainer;
        public MaterialSpinner spinnerCity;
        public CustomRaisedButtonMatchParent btnSearch;


        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
