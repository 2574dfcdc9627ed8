/*
 * Shows a swipeable full-screen pager with a row of dot indicators that follows the visible page.
 * The starting index and an image list come from the fragment arguments. The pager's pages come
 * from the ad and gallery lists given to the setters, so those setters must run before init. init
 * reads the arguments, then setAdImages builds one indicator per image, selects the starting page
 * and keeps the indicators in step through a page-change listener.
 */
package com.syretor.address.fragment.market.view.tab_gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.adapter.AdapterGalleryFullScreen;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentGalleryFullScreen extends FragmentBase {
    private AdapterGalleryFullScreen adapterGalleryFullScreen;
    /**
     * Filled from the "item" argument; only its size is used here, as the number of indicators.
     */
    private ArrayList<Integer> images = new ArrayList<>();
    private ArrayList<Integer> adItems = new ArrayList<>();
    private ArrayList<Integer> galleryItems = new ArrayList<>();

    private int currentItem;

    private UI ui;

    public void setAdItems(ArrayList<Integer> adItems) {
        this.adItems = adItems;
    }

    public void setGalleryItems(ArrayList<Integer> galleryItems) {
        this.galleryItems = galleryItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_gallery_full_screen);
    }

    /**
     * Arguments must be set before init, since a missing bundle fails on the first read.
     * "current_item" is the first page shown and indexes both the pager and the indicator list.
     */
    private void getDataFromPrev() {
        Bundle bundle = getArguments();
        this.currentItem = bundle.getInt("current_item");
        this.images = bundle.getIntegerArrayList("item");

    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.fake_category_title2), Enums.ToolbarMode.CLOSE_FULL_SCREEN);
        getDataFromPrev();
        setAdImages();
    }

    private void setAdImages() {
        final ArrayList<ImageView> indicators = new ArrayList<>();
        // One indicator per image; with a single image the lone indicator is hidden, since there
        // is nothing to page through.
        for (int i = 0; i < images.size(); i++) {
            ImageView indicator = (ImageView) G.inflater.inflate(R.layout.layout_item_indicator, ui.layoutIndicatorContainer, false);
            indicators.add(indicator);
            Log.d("LOG", indicator.toString());
            Log.d("LOG", ui.toString());
            Log.d("LOG", ui.layoutIndicatorContainer.toString());
            ui.layoutIndicatorContainer.addView(indicator);
            if (images.size() == 1) {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        // Only the starting indicator is set here; the rest keep whatever the indicator layout
        // draws. currentItem must be below images.size(), so an empty list makes this get throw.
        indicators.get(currentItem).setImageResource(R.drawable.showing);


        adapterGalleryFullScreen = new AdapterGalleryFullScreen(G.context, getActivity(), this, adItems, galleryItems);
        ui.viewPager.setAdapter(adapterGalleryFullScreen);
        ui.viewPager.setCurrentItem(currentItem);
        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every indicator is reset before the new one is marked, so one shows at a time.
                // Example: moving from page 2 to page 0 clears 2 and marks 0. The position must
                // exist in indicators, whose count follows images rather than the adapter.
                currentItem = position;
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(i).setImageResource(R.drawable.not_showing);
                }
                indicators.get(position).setImageResource(R.drawable.showing);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {
        public Toolbar toolbar;
        public LinearLayout layoutIndicatorContainer;
        public ViewPager viewPager;
        public TextView txtTitle;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
