/*
 * Shows a swipeable full-screen gallery of ImageItem entries, each page being a
 * FragmentImageContainer built for one item. The caller hands in the list and the start index
 * through setImages and setCurrentItem before init runs. setAdImages wires each item's
 * download-complete callback back to this fragment, builds the pager and keeps a position counter
 * and a download button in sync with the selected page. The download button hands off to the
 * per-page listener that the page fragment registers on its ImageItem, so items and page fragments
 * share state through those listener fields.
 */
package com.syretor.address.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.adapter.AdapterPagerImageFullScreen;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFullScreenImage extends FragmentBase
        implements AdapterPagerImageFullScreen.OnImageViewClickListener
{
    /**
     * Rebuilt by every setAdImages call; item completion callbacks call notifyDataSetChanged on
     * it.
     */
    private ImageFragmentAdapter adapterPagerAdsFullScreen;
    /**
     * One page fragment per image, in the same order as images, so a pager position indexes both
     * lists.
     */
    private List<FragmentImageContainer> mViewPagerFragments = new ArrayList<>() ;
    /**
     * Replaced wholesale by setImages; setAdImages reads it and assumes at least one entry,
     * because it calls images.get(currentItem).
     */
    private ArrayList<ImageItem> images = new ArrayList<>() ;
    /**
     * Zero-based start page, applied to the pager once and shown to the user as currentItem + 1.
     */
    private int currentItem ;
    private UI ui;


    /**
     * Must be called before init; the list is used directly, not copied, so later changes by the
     * caller show up here.
     */
    public void setImages( ArrayList<ImageItem> images )
    {
        this.images = images ;
    }


    /**
     * Must be a valid index into images by the time init runs, or images.get(currentItem) in
     * setAdImages throws.
     */
    public void setCurrentItem( int item )
    {
        currentItem = item ;
    }


    @Override
    public void onClick()
    {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setResourceId(R.layout.fragment_full_screen_image);
    }


    /**
     * The UI holder from setUi must already exist, since toolbar and download button are read from
     * it here.
     */
    @Override
    public void init()
    {
        super.init();

        setToolbar( ui.toolbar, "" , Enums.ToolbarMode.BACK);
        ui.imgDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The click listener is the one the matching FragmentImageContainer sets on its
                // ImageItem when its view is created, so it exists only for pages the pager has
                // already built.
                images.get(ui.viewPager.getCurrentItem()).getOnDownloadClickListener().onDownloadClick();
            }
        });
        setAdImages();

    }


    /**
     * Order matters: completion listeners are attached before any page exists, and the pager
     * adapter is created before the initial download-button state is computed for currentItem.
     */
    private void setAdImages()
    {
        for ( final ImageItem imageItem : images )
        {
            imageItem.setOnDownloadCompleteListener(new ImageItem.OnDownloadCompleteListener()
            {
                @Override
                public void onDownloadComplete()
                {
                    // indexOf finds the first equal item, so with duplicate items only the first
                    // one's position counts; the button is hidden and the snack shown only when
                    // the finished item is on screen.
                    if  ( ui.viewPager.getCurrentItem() == images.indexOf(imageItem))
                    {
                        ui.imgDownload.setVisibility(View.GONE);
                        showSnack("فایل دانلود شد");
                    }
                    // Runs for every completion, visible or not, so the pager refreshes after any
                    // page's file arrives.
                    adapterPagerAdsFullScreen.notifyDataSetChanged();
                }
            });
        }

        // With a single image the counter is hidden but keeps its space (INVISIBLE, not GONE);
        // otherwise it reads, e.g., 3 of 5 for currentItem 2.
        if ( images.size() == 1 )
            ui.layoutIncidatorContainer.setVisibility(View.INVISIBLE);
        else
        {
            ui.layoutIncidatorContainer.setVisibility(View.VISIBLE);
            ui.txtTotalCount.setText("" + images.size());
            ui.txtItemPosition.setText("" + (currentItem + 1));
        }

        // A fresh fragment list each call, so pages are never shared between adapters.
        mViewPagerFragments = new ArrayList<>();
        for (int i = 0 ; i < images.size() ; i++)
        {
            FragmentImageContainer fragmentImageContainer = new FragmentImageContainer();
            fragmentImageContainer.setImageItem( images.get(i) );
            mViewPagerFragments.add( fragmentImageContainer );

            Common.Log("poster-debug", "poster photo : " + mViewPagerFragments.get(i).getImageItem().getVideoUrl() );
        }
        adapterPagerAdsFullScreen = new ImageFragmentAdapter( getChildFragmentManager(), mViewPagerFragments);
        ui.viewPager.setAdapter( adapterPagerAdsFullScreen );

        // Set after the adapter so the index is in range; the page-change listener is attached
        // later, so this initial selection is handled by the block below rather than by
        // onPageSelected.
        ui.viewPager.setCurrentItem(currentItem);


        // The local file name is the text after the last slash: a/b/pic.jpg gives pic.jpg, and a
        // URL with no slash gives the whole string; images are checked in the image folder, videos
        // in the video folder.
        if ( !images.get(currentItem).getVideo() )
        {
            String url = images.get(currentItem).getVideoUrl();
            String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length() );

            if ( new File(G.DIR_DOWNLOAD_IMAGE + fileName).exists() )
                ui.imgDownload.setVisibility(View.GONE);
            else
                ui.imgDownload.setVisibility(View.VISIBLE);
        }
        else if ( images.get(currentItem).getVideo() )
        {
            String url = images.get(currentItem).getVideoUrl();
            String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length());


            if (new File(G.DIR_DOWNLOAD_VIDEO + fileName).exists())
            {
                ui.imgDownload.setVisibility(View.GONE);

            }
            else
                ui.imgDownload.setVisibility(View.VISIBLE);

        }

        // Keeps the one-based counter and the download button in step with each page the user
        // settles on, using the same folder check as above.
        ui.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                ui.txtItemPosition.setText("" + (position + 1));

                if (! images.get(position).getVideo())
                {
                    String url = images.get(position).getVideoUrl();
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                    if (new File(G.DIR_DOWNLOAD_IMAGE + fileName).exists())
                        ui.imgDownload.setVisibility(View.GONE);
                    else
                        ui.imgDownload.setVisibility(View.VISIBLE);
                }
                else if (images.get(position).getVideo())
                {
                    String url = images.get(position).getVideoUrl();
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());


                    if (new File(G.DIR_DOWNLOAD_VIDEO + fileName).exists())
                    {
                        ui.imgDownload.setVisibility(View.GONE);

                    }
                    else
                        ui.imgDownload.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


    /**
     * Builds the view holder from the inflated view; init reads its fields afterwards.
     */
    @Override
    public void setUi()
    {
        ui = new UI(context, view);
    }


    /**
     * Holds the views this fragment reads: counter texts, their container, download button, pager
     * and toolbar.
     */
    public class UI extends UIHelper
    {
        public LinearLayout layoutIncidatorContainer ;
        public TextView txtTotalCount , txtItemPosition ;
        public ImageView imgDownload ;
        public ViewPager viewPager ;
        public Toolbar toolbar ;

        public UI(Context context, View view)
        {
            super(context, view);

        }
    }



    /**
     * Serves the prebuilt fragments in order instead of creating them on demand, so getItem
     * returns the same instance for a position each time.
     */
    private class ImageFragmentAdapter extends FragmentPagerAdapter
    {
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem = null;
        private AppPreferences mSavedState;
        FragmentManager mFragmentManager ;

        private List<FragmentImageContainer> mFragments;


        public ImageFragmentAdapter(FragmentManager fm , List<FragmentImageContainer> fragments)
        {
            super(fm);
            mFragments = fragments;
            mFragmentManager = fm ;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {


            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position)
        {

            Common.Log("poster-debug", "adapter photo : " + mFragments.get(position).getImageItem().getVideoUrl() );
            return mFragments.get(position);
        }


        @Override
        public int getCount()
        {
            return mFragments.size();
        }


    }

}
