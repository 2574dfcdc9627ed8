/*
 * Shows a set of images full screen in a pager, with one dot indicator per image that marks the
 * current page. init sets the toolbar, reads the start position and an image list from the
 * fragment arguments, and builds the indicators from that list. The pager's adapter is fed the two
 * lists set through setAdItems and setGalleryItems. A page change listener moves the highlight and
 * records the position. The arguments need "current_item" and "item", and the start position needs
 * to be a valid index in the "item" list.
 */
package com.syretor.address.fragment.market.edit.tab_gallery;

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
    //UI
    private UI ui;
    //Fields
    private int currentItem;
    //Array List
    private ArrayList<Integer> images = new ArrayList<>();
    private AdapterGalleryFullScreen adapterGalleryFullScreen;
    /**
     * Passed straight to the adapter; the images list from the arguments only sizes the
     * indicators.
     */
    private ArrayList<Integer> adItems = new ArrayList<>();
    private ArrayList<Integer> galleryItems = new ArrayList<>();

    /**
     * Needs to be called before init, since setAdImages hands this list to the adapter.
     */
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

    private void getDataFromPrev() {
        Bundle bundle = getArguments();
        // getArguments must not be null here; a missing "current_item" key gives 0.
        currentItem = bundle.getInt("current_item");
        images = bundle.getIntegerArrayList("item");
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.fake_category_title2), Enums.ToolbarMode.CLOSE_FULL_SCREEN);


        // Runs before setAdImages because the indicator count and start index come from these
        // arguments.
        getDataFromPrev();

        setAdImages();

    }

    /**
     * Set Ad Images
     */
    private void setAdImages() {

        final ArrayList<ImageView> indicators = new ArrayList<>();
        //Set indicator for images
        for (int i = 0; i < images.size(); i++) {
            ImageView indicator = (ImageView) G.inflater.inflate(R.layout.layout_item_indicator, ui.layoutIndicatorContainer, false);
            indicators.add(indicator);
            Log.d("LOG", indicator.toString());
            Log.d("LOG", ui.toString());
            Log.d("LOG", ui.layoutIndicatorContainer.toString());
            ui.layoutIndicatorContainer.addView(indicator);

            // With a single image its lone dot is hidden but still takes up space.
            if (images.size() == 1)
                indicator.setVisibility(View.INVISIBLE);
        }

        // For example, 3 images with current_item 1 highlight the second dot; an index outside the
        // list throws.
        indicators.get(currentItem).setImageResource(R.drawable.showing);

        adapterGalleryFullScreen = new AdapterGalleryFullScreen(G.context, getActivity(), this, adItems, galleryItems);
        ui.viewPager.setAdapter(adapterGalleryFullScreen);
        // The pager opens on the same index as the highlighted dot.
        ui.viewPager.setCurrentItem(currentItem);
        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;

                // Every dot is reset before the selected one is filled, so moving from page 0 to
                // page 2 clears dot 0 and fills dot 2.
                for (int i = 0; i < indicators.size(); i++)
                    indicators.get(i).setImageResource(R.drawable.not_showing);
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


    /**
     * Setting UI
     */
    public class UI extends UIHelper {

        public TextView txtTitle;

        public UI(Context context, View view) {
            super(context, view);
        }

        public Toolbar toolbar;
        public ViewPager viewPager;
        public LinearLayout layoutIndicatorContainer;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Keeps the attaching activity in the base-class activity field.
        this.activity = activity;
    }
}
