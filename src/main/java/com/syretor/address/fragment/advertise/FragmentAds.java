/*
 * Shows a list of ad rows grouped under two sticky headers, one for followed and one for
 * not-followed items. onCreate picks the layout, setUi builds the view holder object, and init
 * reads that object's toolbar and list, so setUi must have run before init. init builds the items
 * and hands them to AdapterStickyAds. The adapter's getHeaderId and getHeaderView both read each
 * item's headerId to decide which section a row joins and how that section's header is styled.
 */
package com.syretor.address.fragment.advertise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.AdItem;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentAds extends FragmentBase {
    private UI ui;
    /**
     * Header group values stored in AdItem.headerId and returned as sticky header ids, so rows
     * with equal values share one header.
     */
    private static final int HEADER_MODE_FOLLOWED = 0;
    private static final int HEADER_MODE_NOT_FOLLOWED = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_sticky_ads);
    }

    @Override
    public void setUi() {
        // ui must exist before init runs, since init dereferences ui.toolbar and ui.recyclerAds
        // without a null check.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_ads), Enums.ToolbarMode.BACK);


        ArrayList<AdItem> adItems = new ArrayList<>();
        // Builds seven items with ids 0 to 6: ids 0 to 3 get HEADER_MODE_FOLLOWED and ids 4 to 6
        // get HEADER_MODE_NOT_FOLLOWED, giving two sections of four and three rows.
        for (int i = 0; i < 7; i++) {
            AdItem adItem = new AdItem();
            adItem.id = i;
            if (i < 4)
                adItem.headerId = HEADER_MODE_FOLLOWED;
            else
                adItem.headerId = HEADER_MODE_NOT_FOLLOWED;
            adItems.add(adItem);
        }
        // The adapter gets the application-wide G.context rather than the fragment context, and
        // its inflater is created from it.
        StickyListHeadersAdapter stickyListHeadersAdapter = new FragmentAds.AdapterStickyAds(G.context, adItems);
        ui.recyclerAds.setAdapter(stickyListHeadersAdapter);
    }

    /**
     * Groups the views this fragment reads; init uses toolbar for the back-mode toolbar and
     * recyclerAds as the sticky list.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public StickyListHeadersListView recyclerAds;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * RecyclerView adapter whose row count is data.length; each row inflates layout_item_ad and
     * onBindViewHolder writes nothing into it.
     */
    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        int[] data;

        public AdapterAds(int[] data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_ad, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(FragmentAds.AdapterAds.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return data.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }

    /**
     * Adapter behind the sticky list: rows follow the order of ads, and each row's section comes
     * from its headerId.
     */
    public class AdapterStickyAds extends BaseAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private ArrayList<AdItem> ads;

        public AdapterStickyAds(Context context, ArrayList<AdItem> ads) {
            inflater = LayoutInflater.from(context);
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the list position, not AdItem.id, so it changes if items are reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the list has no recycled view to offer; the holder
            // travels in the view tag so a recycled row gets its holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_item_ad, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            // The three header views are looked up once per inflated header and cached in the tag;
            // recycled headers reuse them.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.layout_header_ad_item, parent, false);
                holder.imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
                holder.layoutHeader = (LinearLayout) convertView.findViewById(R.id.layoutHeader);
                holder.txtHeaderTitle = (CustomTextView) convertView.findViewById(R.id.txtHeaderTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }


            //set header title
            if (ads.get(position).headerId == HEADER_MODE_FOLLOWED) {
                // Followed headers get one fixed text, tint and background color set; any other
                // headerId falls to the else branch and gets the not-followed strings and colors.
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#bcaaa4"));


                //set tint for drawable
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                // The image's current drawable is wrapped so DrawableCompat can tint it, and the
                // wrapped result is set back so the view shows the tinted version.
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bcaaa4"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);

                holder.layoutHeader.setBackgroundColor(Color.parseColor("#5d4037"));
            } else {
                holder.txtHeaderTitle.setText(G.resources.getString(R.string.header_not_followed));
                holder.txtHeaderTitle.setTextColor(Color.parseColor("#ef5350"));


                //set tint for drawable
                Drawable wrappedDrawable = DrawableCompat.wrap(holder.imgHeader.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#ef5350"));
                holder.imgHeader.setImageDrawable(wrappedDrawable);

                holder.layoutHeader.setBackgroundColor(Color.parseColor("#ffcdd2"));
            }


            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The sticky list puts consecutive rows with the same id under one header, so the
            // 0,0,0,0,1,1,1 sequence from init yields exactly two headers.
            return ads.get(position).headerId;
        }

        /**
         * Caches header views so getHeaderView skips findViewById on recycled headers.
         */
        class HeaderViewHolder {
            LinearLayout layoutHeader;
            ImageView imgHeader;
            CustomTextView txtHeaderTitle;
        }

        class ViewHolder {

        }
    }
}
