/*
 * Feeds a ViewPager with one tile per CategoryItem, each showing the category image and title, so
 * the pager works as a horizontally scrolling category menu. getPageWidth makes each tile a
 * fraction of the pager width, which lets several tiles share one screen. Tapping a tile opens a
 * FragmentCategoryLevel3Shops for that category through ActivityMain.openFragment.
 */
package com.syretor.address.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.category.FragmentCategoryLevel3Shops;
import com.syretor.address.model.CategoryItem;

import java.util.ArrayList;

public class AdapterPagerHomeCategory extends PagerAdapter {

    OnImageViewClickListener onImageViewClickListener;
    int adsType;

    ArrayList<CategoryItem> categories;

    Context mContext;
    LayoutInflater mLayoutInflater;

    public AdapterPagerHomeCategory(Context context, Fragment fragment, ArrayList<CategoryItem> categories) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.categories = categories;
    }


    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which is what instantiateItem returns.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.layout_item_home_category, container, false);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        CustomTextView txtTitle = (CustomTextView) itemView.findViewById(R.id.txtTitle);
        TextView divider = (TextView) itemView.findViewById(R.id.divider);
        MaterialRippleLayout rippleRoot = (MaterialRippleLayout) itemView.findViewById(R.id.rippleRoot);

        ActivityMain.showCategoryImage(imgIcon, categories.get(position).image);

            // The divider separates a tile from the next one, so only the final tile, at index
            // size - 1, hides it; with a single category that one tile shows no divider.
            if (position == (categories.size() - 1)) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            txtTitle.setText(categories.get(position).title);

        rippleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCategoryLevel3Shops fragmentCategoryLevel3Shops = new FragmentCategoryLevel3Shops();
                // The category is looked up by position when the tap happens, so it reflects the
                // list's contents at click time rather than when the page was built.
                fragmentCategoryLevel3Shops.setCategoryId(categories.get(position).id);
                ActivityMain.openFragment(fragmentCategoryLevel3Shops, true);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each tile takes 1 / N of the pager width, where N is the home_menu_page_item_count
        // resource; with N = 4 each tile gets 0.25 and four tiles fit on screen.
        return 1.0f / G.resources.getInteger(R.integer.home_menu_page_item_count);
    }

    public interface OnImageViewClickListener {
        void onClick();
    }


}
