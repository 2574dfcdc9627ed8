/*
 * Shows a one-column list of category rows, where tapping any row opens the shop list. Setup runs
 * in the same order as the grid screen: onCreate picks the layout, setUi builds UI, and init sets
 * the toolbar and attaches the adapter. The adapter gets a three-entry array, of which only the
 * length is used, so it shows exactly three rows. The rows set no title, and a tap gives the shop
 * list no category id.
 */
package com.syretor.address.fragment.category;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;

public class FragmentCategoryLevel2 extends FragmentBase {

    UI ui;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_category_level2);
    }

    @Override
    public void setUi() {
        // Must run before init, which reads the toolbar and the recycler from ui.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_category_level1), Enums.ToolbarMode.BACK);

        ui.recyclerCategory.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerCategory.setLayoutManager(linearLayoutManager);

        // The array is only counted, never read, so the list has three rows whatever the values
        // are.
        AdapterCategory adapterCategory = new AdapterCategory(new int[3]);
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

        int[] data;

        public AdapterCategory(int[] data) {
            this.data = data;
        }


        @Override
        public AdapterCategory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_category_level2, parent, false);
            AdapterCategory.ViewHolder vh = new AdapterCategory.ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(AdapterCategory.ViewHolder holder, final int position) {
            // This binding only wires the click; the row keeps whatever text its layout gives it.
            holder.rippleCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop screen is opened without setCategoryId, unlike the grid screen, so
                    // it starts with whatever category it has by default.
                    FragmentCategoryLevel3Shops fragmentCategoryLevel3Shops = new FragmentCategoryLevel3Shops();
                    ActivityMain.openFragment(fragmentCategoryLevel3Shops, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the array length, which is three here.
            return data.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CustomTextView txtTitle;
            MaterialRippleLayout rippleCategory;

            public ViewHolder(View v) {
                super(v);
                // Looked up once when the holder is created, so binding reuses these references
                // rather than searching the row again.
                txtTitle = (CustomTextView) v.findViewById(R.id.txtTitle);
                rippleCategory = (MaterialRippleLayout) v.findViewById(R.id.rippleCategory);
            }
        }
    }

}
