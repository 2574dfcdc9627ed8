/*
 * Shows the categories stored in the local database as a two-column grid, and opens the shop list
 * for whichever category is tapped. onCreate picks the layout, setUi wraps the inflated view in
 * UI, and init sets up the toolbar and the grid. The categories list loaded in init is handed to
 * AdapterCategory, which reads its title, image and id on each bind.
 */
package com.syretor.address.fragment.category;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentCategoryLevel1 extends FragmentBase {

    UI ui;
    ArrayList<CategoryItem> categories = new ArrayList<>();
    AdapterCategory adapterCategory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the layout that this screen inflates; the fragment's own view comes from it.
        setResourceId(R.layout.fragment_category_level1);
    }

    @Override
    public void setUi() {
        // Keeps the view holder for init; init reads ui.toolbar and ui.recyclerCategory, so this
        // must run before init.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_category_level1), Enums.ToolbarMode.BACK);


        ui.recyclerCategory.setHasFixedSize(true);

        // Two columns, so categories fill the grid row by row, two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        ui.recyclerCategory.setLayoutManager(gridLayoutManager);



        //Categories from database
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        // The helper is opened before the query and closed right after it, so the connection is
        // held only for this one read.
        dataBaseHelper.open();
        categories = dataBaseHelper.getCategories();
        dataBaseHelper.close();

        // The adapter keeps this same list object, so changes to categories show up in it only
        // after it is told the data changed.
        adapterCategory = new AdapterCategory(categories);
        ui.recyclerCategory.setAdapter(adapterCategory);
    }

    public class UI extends UIHelper {
        public Toolbar toolbar;
        public RecyclerView recyclerCategory;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

        ArrayList<CategoryItem> data;

        /**
         * Titles longer than this many characters use the two-line text style; a title of exactly
         * 6 characters still counts as one line.
         */
        private static final int TITLE_LINE_MAX_CHAR = 6;

        public AdapterCategory(ArrayList<CategoryItem> data) {
            this.data = data;
        }


        @Override
        public AdapterCategory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_category_level1, parent, false);
            AdapterCategory.ViewHolder vh = new AdapterCategory.ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(AdapterCategory.ViewHolder holder, final int position) {
            // The image and title for each cell come from the category at this position in the
            // loaded list.
            ActivityMain.showCategoryImage(holder.imgCategory, data.get(position).image);
            final String text = data.get(position).title;

            // Longer titles wrap to two lines and get a smaller, heavier font
            if (text.length() > TITLE_LINE_MAX_CHAR) {
                holder.txtTitle.setFontStyle(CustomTextView.FontStyle.medium);

                holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_category_level1_two_line));
            } else {
                holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_category_level1_one_line));
                holder.txtTitle.setFontStyle(CustomTextView.FontStyle.light);
            }
            holder.txtTitle.setText(text);


            // A new listener is set on every bind, replacing the one left by the holder's earlier
            // position.
            holder.rippleCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentCategoryLevel3Shops fragmentCategoryLevel3Shops = new FragmentCategoryLevel3Shops();
                    // Passes the tapped category's id to the shop list, which uses it to show that
                    // category's shops.
                    fragmentCategoryLevel3Shops.setCategoryId(data.get(position).id);
                    ActivityMain.openFragment(fragmentCategoryLevel3Shops, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One grid cell per loaded category.
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            DynamicHeightImageView imgCategory;
            CustomTextView txtTitle;
            MaterialRippleLayout rippleCategory;

            public ViewHolder(View v) {
                super(v);
                imgCategory = (DynamicHeightImageView) v.findViewById(R.id.imgCategory);
                txtTitle = (CustomTextView) v.findViewById(R.id.txtTitle);
                rippleCategory = (MaterialRippleLayout) v.findViewById(R.id.rippleCategory);
            }
        }
    }


}
