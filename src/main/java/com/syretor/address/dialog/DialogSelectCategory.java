/*
 * Shows a dialog that lists top-level categories with expandable, checkable subcategories and
 * hands the chosen subcategories to a listener on submit. Categories and subcategories are read
 * from the database when the view is created. Category rows are built at that point, while each
 * category's subcategory rows are built on its first tap and then shown or hidden on later taps.
 * Category and subcategory check boxes drive each other through their listeners, and all of them
 * edit the shared selectedSubCategories list and the checkedCategory count. Call the setters
 * before the view is created, because initialize reads hasLimitation and d_selectedSubCategories
 * while it builds rows.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class DialogSelectCategory extends DialogFragment {

    /**
     * Category rows alternate between the two category colors. A subcategory row's background
     * shows its state: darkSubCategory when checked, lightSubCategory when unchecked.
     */
    private static final int lightCategory = Color.parseColor("#ffffff");
    private static final int darkCategory = Color.parseColor("#f5f5f5");
    private static final int lightSubCategory = Color.parseColor("#616161");
    private static final int darkSubCategory = Color.parseColor("#424242");
    /**
     * Largest number of category boxes that may be checked at once when hasLimitation is true.
     */
    private static final int LIMIT = 3;
    private Activity activity;
    private UI ui;
    private View view;
    private ArrayList<CategoryItem> categoryLevel1 = new ArrayList<>();
    private ArrayList<CategoryItem> categoryLevel2 = new ArrayList<>();
    private boolean hasLimitation = false;
    /**
     * Number of currently checked category boxes, shown in txtLimit as checkedCategory/LIMIT, for
     * example 2/3.
     */
    private int checkedCategory = 0;
    OnSelectSubCategories onSelectSubCategories;
    OnResultListener onResultListener;

    /**
     * Subcategories currently chosen, passed to onSelectSubCategories on submit; entries are
     * matched by id rather than by object.
     */
    ArrayList<CategoryItem> selectedSubCategories = new ArrayList<>();

    public DialogSelectCategory() {

    }

    public void setHasLimitation(boolean hasLimitation) {
        this.hasLimitation = hasLimitation;
    }

    public void setOnSelectSubCategories(OnSelectSubCategories onSelectSubCategories) {
        this.onSelectSubCategories = onSelectSubCategories;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
      /**
       * Initial selection, used only to pre-check category boxes while their rows are built.
       */
      ArrayList<CategoryItem> d_selectedSubCategories = new ArrayList<>();
    /**
     * Both fields end up referring to the caller's list, so checking and unchecking here adds to
     * and removes from that same list, even if the dialog is then cancelled.
     */
    public void setSelectedSubCategories(ArrayList<CategoryItem> selectedSubCategories) {
        this.d_selectedSubCategories = selectedSubCategories;
        this.selectedSubCategories = selectedSubCategories;
    }

    /**
     * Drops the title bar and applies the dialog theme before the view is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_category, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        // Reads all categories and all subcategories once; subcategory rows later filter
        // categoryLevel2 by parentId.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        categoryLevel1 = dataBaseHelper.getCategories();
        categoryLevel2 = dataBaseHelper.getSubCategories();
        dataBaseHelper.close();

        addCategories();


        // INVISIBLE rather than GONE keeps the counter's space in the layout when there is no
        // limit.
        if (hasLimitation) {
            ui.txtLimit.setVisibility(View.VISIBLE);
        } else {
            ui.txtLimit.setVisibility(View.INVISIBLE);
        }
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live list itself, not a copy.
                if (onSelectSubCategories != null) {
                    onSelectSubCategories.OnSelect(selectedSubCategories);
                }
                dismiss();
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void addCategories() {
        // Flips after each row, so rows 0, 2 and 4 get lightCategory and rows 1 and 3 get
        // darkCategory.
        boolean isLightCategory = true;
        for (final CategoryItem categoryItem : categoryLevel1) {
            final View categoryView = G.inflater.inflate(R.layout.layout_item_select_category_level1, ui.layoutCategoryContainer, false);

            final MaterialRippleLayout rippleRoot = categoryView.findViewById(R.id.rippleRoot);
            final LinearLayout layoutRoot = categoryView.findViewById(R.id.layoutRoot);

            final CustomTextView txtTitle = categoryView.findViewById(R.id.txtTitle);
            final CheckBox categoryCheckBox = categoryView.findViewById(R.id.checkBox);
            ImageView imgCategory = categoryView.findViewById(R.id.imgCategory);
            final LinearLayout layoutSubCategoryContainer = categoryView.findViewById(R.id.layoutSubCategoryContainer);

            txtTitle.setText(categoryItem.title);
            ActivityMain.showCategoryImage(imgCategory, categoryItem.image);

            if (isLightCategory) {
                layoutRoot.setBackgroundColor(lightCategory);
            } else {
                layoutRoot.setBackgroundColor(darkCategory);
            }
            if (isLightCategory) {
                isLightCategory = false;
            } else {
                isLightCategory = true;
            }
            // Keeps checkedCategory in step with the category boxes. Example with the limit: with
            // 3 already checked, checking a fourth raises the count to 4. setChecked(false) then
            // re-enters this listener with isChecked false, which lowers the count back to 3 and
            // rewrites the text, and the assignment below holds it at LIMIT. The uncheck branch
            // lowers the count whether or not hasLimitation is set.
            categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (hasLimitation) {
                            checkedCategory += 1;
                            if (checkedCategory > LIMIT) {
                                ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                                categoryCheckBox.setChecked(false);
                                checkedCategory = LIMIT;
                            } else if (checkedCategory == LIMIT) {
                                ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                                ui.txtLimit.setText(checkedCategory + "/" + LIMIT);
                            } else {
                                ui.txtLimit.setText(checkedCategory + "/" + LIMIT);
                                ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorGrayLight));
                            }
                        }

                    } else {
                        checkedCategory -= 1;
                        ui.txtLimit.setText(checkedCategory + "/" + LIMIT);
                        ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorGrayLight));
                    }

                }
            });

            // Runs only on a user tap, after the checked-change listener above. A box that the
            // limit has just reverted therefore reads as unchecked here and clears its
            // subcategories.
            categoryCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryCheckBox.isChecked()) {
                        // Checking each built row fires that row's own listener, which adds its
                        // subcategory to selectedSubCategories.
                        for (int i = 0; i < layoutSubCategoryContainer.getChildCount(); i++) {
                            View subCategoryView = layoutSubCategoryContainer.getChildAt(i);
                            CheckBox subCategoryCheckBox = subCategoryView.findViewById(R.id.checkBox);
                            subCategoryCheckBox.setChecked(true);
                        }

                        // Rows never built: adds every child of this category from
                        // categoryLevel2. Built rows have added theirs as they were checked.
                        for (CategoryItem subCategory : categoryLevel2) {
                            if (subCategory.parentId == categoryItem.id && layoutSubCategoryContainer.getChildCount() == 0) {
                                selectedSubCategories.add(subCategory);
                            }
                        }

                    } else {
                        // Unchecking built rows fires their listeners, which remove them. The loop
                        // below also drops any selected subcategory of this category whose row was
                        // never built.
                        for (int i = 0; i < layoutSubCategoryContainer.getChildCount(); i++) {
                            View subCategoryView = layoutSubCategoryContainer.getChildAt(i);
                            CheckBox subCategoryCheckBox = subCategoryView.findViewById(R.id.checkBox);
                            subCategoryCheckBox.setChecked(false);
                        }
                        // Matches are gathered first and removed afterwards, because removing from
                        // the list while the for-each loop walks it would throw
                        // ConcurrentModificationException.
                        ArrayList<CategoryItem> removed = new ArrayList<>();
                        for (CategoryItem subCategory : selectedSubCategories) {
                            if (subCategory.parentId == categoryItem.id) {
                                removed.add(subCategory);
                            }
                        }

                        selectedSubCategories.removeAll(removed);
                    }
                }
            });

            // Pre-checks the category when any initially selected subcategory belongs to it.
            // setChecked calls only the checked-change listener, so this counts toward the limit
            // but adds nothing to selectedSubCategories, which already holds those items.
            for(CategoryItem d_subCategory : d_selectedSubCategories) {
                if(d_subCategory.parentId == categoryItem.id) {
                    categoryCheckBox.setChecked(true);
                    break;
                }
            }

            // The first tap builds this category's subcategory rows; later taps show or hide all
            // of them together.
            rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutSubCategoryContainer.getChildCount() == 0) {
                        for (final CategoryItem subCategoryItem : categoryLevel2) {
                            Log.d("LOG", "subCategoryItem: " + subCategoryItem.title + " " +
                                    subCategoryItem.parentId);
                            if (subCategoryItem.parentId == categoryItem.id) {
                                View subCategoryView = G.inflater.inflate(R.layout.layout_item_select_category_level2, layoutSubCategoryContainer, false);
                                final CustomTextView txtTitle = subCategoryView.findViewById(R.id.txtTitle);
                                final CheckBox checkBox = subCategoryView.findViewById(R.id.checkBox);
                                txtTitle.setText(subCategoryItem.title);
                                final LinearLayout layoutRoot = subCategoryView.findViewById(R.id.layoutRoot);
                                layoutSubCategoryContainer.addView(subCategoryView);
                                // Pre-checks a row that is already in the selection. The listener
                                // is attached afterwards, so this setChecked skips both the limit
                                // test and the add.
                                for(CategoryItem d_subCategory : selectedSubCategories) {
                                    if(d_subCategory.id == subCategoryItem.id){
                                        checkBox.setChecked(true);
                                        break;
                                    }
                                }
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean
                                            isChecked) {
                                        // At LIMIT checked categories only a subcategory of an
                                        // already checked category can be checked. The revert
                                        // re-enters with isChecked false and runs the uncheck
                                        // branch.
                                        if (isChecked && checkedCategory >= LIMIT && !categoryCheckBox.isChecked()) {
                                            Common.Log("FALSE");
                                            checkBox.setChecked(false);
                                            return;
                                        }

                                        // Checking a subcategory also checks its category, which
                                        // runs the category counter listener if that box was
                                        // unchecked.
                                        if (isChecked) {
                                            layoutRoot.setBackgroundColor(darkSubCategory);
                                            categoryCheckBox.setChecked(true);

                                            // Skips the add when an entry with the same id is
                                            // already selected.
                                            boolean hasExists = false;
                                            for(CategoryItem subCategory : selectedSubCategories ) {
                                                if(subCategory.id == subCategoryItem.id) {
                                                    hasExists = true;
                                                    break;
                                                }
                                            }

                                            if(!hasExists) {
                                                selectedSubCategories.add(subCategoryItem);
                                            }

                                        } else {
                                            layoutRoot.setBackgroundColor(lightSubCategory);
                                            // The category box is unchecked only when none of its
                                            // built rows is still checked.
                                            boolean isEmpty = true;
                                            for (int i = 0; i < layoutSubCategoryContainer.getChildCount();
                                                 i++) {
                                                View subCategoryView =
                                                        layoutSubCategoryContainer.getChildAt(i);
                                                CheckBox subCategoryCheckBox =
                                                        subCategoryView.findViewById(R.id.checkBox);
                                                if (subCategoryCheckBox.isChecked()) {
                                                    isEmpty = false;
                                                }
                                            }
                                            if (isEmpty) {
                                                categoryCheckBox.setChecked(false);
                                            }

                                            // Removes the first entry with this id and stops at
                                            // once, so the for-each iterator never advances over
                                            // the changed list.
                                            for(CategoryItem subCategory : selectedSubCategories) {
                                              if(subCategory.id == subCategoryItem.id) {
                                                  selectedSubCategories.remove(subCategory);
                                                  break;
                                              }
                                            }

                                        }
                                    }
                                });

                            }
                        }
                    } else {
                        // All rows share one visibility, so the first child decides whether to
                        // expand or collapse. A category with no subcategories never gets children
                        // and takes the build branch on every tap.
                        if (layoutSubCategoryContainer.getChildAt(0).getVisibility() == View.GONE) {
                            for (int i = 0; i < layoutSubCategoryContainer.getChildCount(); i++) {
                                View subCategoryView = layoutSubCategoryContainer.getChildAt(i);
                                subCategoryView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            for (int i = 0; i < layoutSubCategoryContainer.getChildCount(); i++) {
                                View subCategoryView = layoutSubCategoryContainer.getChildAt(i);
                                subCategoryView.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            });
            ui.layoutCategoryContainer.addView(categoryView);
        }
    }

    public class UI extends UIHelper {

        public LinearLayout layoutCategoryContainer;
        public CustomTextView txtLimit;
        public CustomFlatButton btnSubmit;
        public CustomFlatButton btnCancel;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Receives the selected subcategories when the submit button is pressed.
     */
    public interface OnSelectSubCategories {
        void OnSelect(ArrayList<CategoryItem> selectedItems);
    }

    public interface OnResultListener {
        void OnResult(boolean result);
    }

}
