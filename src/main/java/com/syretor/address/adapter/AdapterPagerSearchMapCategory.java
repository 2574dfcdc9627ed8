/*
 * Feeds a ViewPager with a strip of category tiles for the map search screen, where a tap
 * highlights one tile. Selection is kept on each CategoryItem's selected flag. A tap clears all
 * flags, sets the tapped one, reports the category id to the hosting fragment and calls
 * notifyDataSetChanged, which rebuilds every page because getItemPosition returns POSITION_NONE.
 * setCategoryMode turns each flag into a text color and an icon opacity.
 */
package com.syretor.address.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.model.CategoryItem;

import java.util.ArrayList;

public class AdapterPagerSearchMapCategory extends PagerAdapter {

    OnItemViewClickListener onItemViewClickListener;
    int adsType;
    boolean isFirstTime = true;
    boolean isFirstDone = false;
    ArrayList<CategoryItem> categories;

    int selectedPosition = -1;

    Context mContext;
    LayoutInflater mLayoutInflater;

    public AdapterPagerSearchMapCategory(Context context, Fragment fragment, ArrayList<CategoryItem> categories) {
        this.mContext = context;
        // The fragment must implement OnItemViewClickListener or this cast throws
        // ClassCastException.
        onItemViewClickListener = (OnItemViewClickListener) fragment;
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
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.layout_item_map_category, container, false);
        final ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        final CustomTextView txtTitle = (CustomTextView) itemView.findViewById(R.id.txtTitle);
        final LinearLayout layoutRoot = (LinearLayout) itemView.findViewById(R.id.layoutRoot);

        ActivityMain.showCategoryImage(imgIcon, categories.get(position).image);

        txtTitle.setText(categories.get(position).title);

        // Until the first tap, every page built marks its own category selected and draws it
        // highlighted, so all tiles start out highlighted; after that the stored flag decides.
        if (isFirstTime) {
            categories.get(position).selected = true;
            setCategoryMode(imgIcon, txtTitle, Enums.CategoryMode.SELECTED);
        } else {
                if (categories.get(position).selected) {
                    setCategoryMode(imgIcon, txtTitle, Enums.CategoryMode.SELECTED);
                } else {
                    setCategoryMode(imgIcon, txtTitle, Enums.CategoryMode.NOT_SELECTED);
                }
        }

        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: with three categories and a tap on index 1, the flags become
                // false, true, false. Clearing isFirstTime first keeps the rebuilt pages from
                // forcing themselves selected again.
                isFirstTime = false;
                for (int i = 0; i < categories.size(); i++) {
                    categories.get(i).selected = false;
                }
                categories.get(position).selected = true;
                if (onItemViewClickListener != null) {
                    // The listener gets the category id, not the pager position.
                    onItemViewClickListener.onClick(categories.get(position).id);
                }
                notifyDataSetChanged();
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
        // Each tile takes 1 / N of the pager width, with N being the category_count_on_map
        // resource; N = 5 gives 0.2, so five tiles fit on screen.
        return 1.0f / G.resources.getInteger(R.integer.category_count_on_map);
    }

    public interface OnItemViewClickListener {
        void onClick(int categoryId);
    }

    // Forces every page to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Selected tiles use the card-title text color with the icon at full opacity; others use the
     * new-market title color with the icon at 40% opacity.
     */
    private void setCategoryMode(ImageView imageView, CustomTextView textView, Enums.CategoryMode mode) {
        if (mode == Enums.CategoryMode.SELECTED) {
            textView.setTextColor(G.resources.getColor(R.color.textColorCardTitle));
            imageView.setAlpha(1.0f);
            Log.d("LOG", "MAP PAGE B");
        } else {
            textView.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
            imageView.setAlpha(0.4f);
            Log.d("LOG", "MAP PAGE C");
        }

    }


}
