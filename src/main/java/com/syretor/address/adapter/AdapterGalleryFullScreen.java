/*
 * Supplies a ViewPager with one full-screen page per entry in adGalleryItems; each page is
 * inflated from a gallery layout and shows the drawable resource stored at the same index in
 * adItems. instantiateItem creates each page and attaches it to the pager's container, and
 * destroyItem later removes it, using the same view as the page key.
 */
package com.syretor.address.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.syretor.address.R;
import com.syretor.address.app.G;

import java.util.ArrayList;

public class AdapterGalleryFullScreen extends PagerAdapter {

    int adsType;
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Reassigned on every instantiateItem call, so it only ever points at the most recently built
     * page, not at the page currently shown.
     */
    View itemView;
    private MediaController mediaController;

    ArrayList<Integer> adGalleryItems;
    ArrayList<Integer> adItems;

    Activity activity;


    public AdapterGalleryFullScreen(Context context, Activity activity, Fragment fragment, ArrayList<Integer> adItems, ArrayList<Integer> adGalleryItems) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.adGalleryItems = adGalleryItems;
        this.adItems = adItems;

        this.activity = activity;
    }


    @Override
    public int getCount() {
        // The count comes from adGalleryItems but the image comes from adItems, so adItems needs
        // at least this many entries or get(position) throws.
        return adGalleryItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        itemView = null;
        itemView = mLayoutInflater.inflate(R.layout.layout_item_gallery_full_screen, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        ImageView imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        final VideoView videoView = (VideoView) itemView.findViewById(R.id.videoView);
        final ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);

        imageView.setImageDrawable(G.resources.getDrawable(adItems.get(position)));

        // Inflation used attachToRoot false, so the page is added here, and destroyItem removes
        // this same view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
