/*
 * Shows a single-choice list of categories and reports the chosen id and title to a listener on
 * submit. When setSubCategoryMode has been given a parent id, the list holds that parent's
 * subcategories after a leading item with id -1; otherwise it holds all top-level categories.
 * selectedPosition, selectedCategoryId and selectedCategoryTitle are shared between initialize and
 * the adapter. initialize seeds them from setSelectedCategoryId, and the adapter updates them on
 * taps and redraws every row from selectedPosition. Call the setters before the view is created.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class DialogSelectCategoryLevel1 extends DialogFragment {
    private Activity activity;
    private UI ui;
    private View view;
    private ArrayList<CategoryItem> categoryLevel1 = new ArrayList<>();
    OnSelectCategory onSelectCategory;
    /**
     * Parent id for subcategory mode; -1 means the list shows top-level categories.
     */
    int categoryId = -1;
    /**
     * Index of the checked row in categoryLevel1, or -1 when nothing is checked.
     */
    int selectedPosition = -1;

    /**
     * Id reported on submit, -1 when nothing is selected.
     */
    private int selectedCategoryId = -1;
    private String selectedCategoryTitle = "";
    Mode mode = Mode.CATEGORY;
    public enum Mode {FILTER,CATEGORY}
    public DialogSelectCategoryLevel1() {

    }

    public void setOnSelectCategory(OnSelectCategory onSelectCategory) {
        this.onSelectCategory = onSelectCategory;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setSelectedCategoryId(int id) {
        this.selectedCategoryId = id;
    }

    public void setSubCategoryMode(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_category_level1, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);

        if (categoryId != -1) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            categoryLevel1 = dataBaseHelper.getSubCategories(categoryId);
            dataBaseHelper.close();
            // The leading item also has id -1, so picking it reports the same id as having no
            // selection. Only the title tells the two apart, because clearing the selection sets
            // the title to empty.
            categoryLevel1.add(0,new CategoryItem(-1,"همه"));
        } else {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            categoryLevel1 = dataBaseHelper.getCategories();
            dataBaseHelper.close();
        }

        ui.recyclerCategory.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        ui.recyclerCategory.setLayoutManager(linearLayoutManager);

        AdapterCategory adapterCategory = new AdapterCategory(categoryLevel1);
        ui.recyclerCategory.setAdapter(adapterCategory);

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectCategory != null) {
                    onSelectCategory.onSelect(selectedCategoryId,selectedCategoryTitle);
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

        // Finds the row that holds the preset id; with no break, the last match wins. Rows read
        // selectedPosition when they are bound, which happens when the list is laid out after this
        // method returns.
        if(selectedCategoryId != -1) {
            for(CategoryItem categoryItem : categoryLevel1) {
                    if(categoryItem.id == selectedCategoryId) {
                        selectedPosition = categoryLevel1.indexOf(categoryItem);
                        selectedCategoryTitle = categoryItem.title;
                    }
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

        ArrayList<CategoryItem> categoryItems;

        public AdapterCategory(ArrayList<CategoryItem> categoryItems) {
            this.categoryItems = categoryItems;
        }

        @Override
        public AdapterCategory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_select_category_level1_radio, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final AdapterCategory.ViewHolder holder, final int position) {
            holder.txtTitle.setText(categoryItems.get(position).title);

            // Every bind sets the radio state from selectedPosition, so a recycled holder never
            // keeps another row's check.
            if (selectedPosition == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Tapping an unselected row selects it, and tapping the selected row clears it.
            // Example: with row 2 selected, tapping row 4 sets selectedPosition to 4 and takes
            // that row's id and title. Tapping row 4 again resets the fields to -1 and an empty
            // title. notifyDataSetChanged rebinds every row so that the old radio is unchecked.
            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        selectedCategoryId = categoryItems.get(selectedPosition).id;
                        selectedCategoryTitle = categoryItems.get(selectedPosition).title;
                    } else {
                        selectedPosition = -1;
                        selectedCategoryId = -1;
                        selectedCategoryTitle = "";

                    }
                    notifyDataSetChanged();
                }
            });

            // Same toggle as the row tap, so a tap on the radio itself can also clear the
            // selection; the rebind then overrides the radio's own checked state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        selectedCategoryId = categoryItems.get(selectedPosition).id;
                        selectedCategoryTitle = categoryItems.get(selectedPosition).title;
                    } else {
                        selectedPosition = -1;
                        selectedCategoryId = -1;
                        selectedCategoryTitle = "";
                    }
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return categoryItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle;
            public MaterialRippleLayout rippleRoot;
            public RadioButton checkBox;

            public ViewHolder(View v) {
                super(v);
                txtTitle = v.findViewById(R.id.txtTitle);
                rippleRoot = v.findViewById(R.id.rippleRoot);
                checkBox = v.findViewById(R.id.checkBox);
            }
        }
    }

    public class UI extends UIHelper {

        public RecyclerView recyclerCategory;
        public CustomFlatButton btnSubmit;
        public CustomFlatButton btnCancel;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Receives the chosen id and title on submit, or -1 and an empty title when nothing is
     * selected.
     */
    public interface OnSelectCategory {
        void onSelect(int categoryId,String categoryTitle);
    }

}
