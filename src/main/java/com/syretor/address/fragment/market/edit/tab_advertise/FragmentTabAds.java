/*
 * Shows one market's ads in a list and lets the user add, edit or remove them. init hands the
 * shared progress, content and message views to the base class, then either switches to the
 * not-buy mode or fetches the ads with the stored device id and marketId. Fetches and removals
 * report back through the same onResultListener, and the response handlers tell them apart by url.
 * A fetch rebuilds the list and its adapter, while a removal or a submitted add/edit triggers a
 * new fetch. setMarketId and setNotBuy must be called before init, because init reads both values.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.AdItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabAds extends FragmentBase {

    // Properties
    private UI ui;
    /**
     * A new list replaces this one on each fetch, and the adapter keeps a reference to whichever
     * list it was given in setData.
     */
    private ArrayList<AdItem> ads = new ArrayList<>();
    /**
     * Stays 0 if setMarketId is not called before init, and is passed unchanged to every service
     * call and to the add/edit screen.
     */
    private int marketId;
    /**
     * Read only in init, so changing it afterwards has no effect on the current view.
     */
    private boolean notBuy;

    // Constructors

    public FragmentTabAds() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_ads_without_toolbar);
    }

    // Methods

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void setUi() {
        // The UI fields are read from init onward, so this must run before init.
        ui = new UI( context, view );
    }

    @Override
    public void init() {
        super.init();
        // Registering these views lets the base class's preCallService and response handlers show
        // progress, content or messages without this class doing it.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        setOnClicks();
        // In not-buy mode no fetch is made, so the list stays empty and the add button is hidden.
        if (notBuy) {
            setNotBuyMode();
        } else {
            getAds();
        }
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabAdd.setVisibility( View.GONE );
    }

    public void setNotBuy(boolean value) {
        notBuy = value;
    }

    private void getAds() {
        // The removal error handlers set txtServiceMessage to null, so it is restored here before
        // each fetch to make fetch errors appear in the message view again.
        txtServiceMessage = ui.txtMessage;
        preCallService();

        // An empty string is sent if no device id has been stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getAds( deviceId, marketId, onResultListener );
    }

    private void removeAd(int id) {
        // A removal shows a loading dialog instead of the inline progress layout used by getAds.
        showDialogLoading();

	    String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
	    String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

	    // The url passed back to the response handlers is what separates this result from a fetch
	    // result.
	    WebModule.removeAd( deviceId, marketId, mobile, id, onResultListener );
    }

	@Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        // The add button becomes visible after any successful response, including a removal.
        ui.fabAdd.setVisibility( View.VISIBLE );
        if (url.equals(Url.GET_ADS) ) {
            try {
                JSONArray data = result.getJSONArray( "Data" );
                // A fresh list keeps earlier fetches from accumulating. The adapter on screen
                // still holds the old list until setData runs.
                ads = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject adObject = data.getJSONObject( i );
                    AdItem adItem = new AdItem();
                    // isNull is true both for a missing key and for JSON null, so either case gets
                    // 0 or "". For example, {"id":7,"title":null} produces id 7 and title "". A
                    // non-numeric id makes getInt throw, and parsing then stops.
                    adItem.setId( adObject.isNull( "id" ) ? 0 : adObject.getInt( "id" ) );
                    adItem.setTitle( adObject.isNull( "title" ) ? "" : adObject.getString( "title" ) );
                    adItem.setDescription( adObject.isNull( "description" ) ? "" : adObject.getString( "description" ) );
                    adItem.setCreatedAt( adObject.isNull( "created_at" ) ? "" : adObject.getString( "created_at" ) );
		            adItem.setPhoto( adObject.isNull( "photo" ) ? "" : adObject.getString( "photo" ));

		            // "emptyPhoto" marks an ad without a picture
		            if(adItem.getPhoto().equals( "emptyPhoto" ))
		            	adItem.setPhoto( "" );

                    ads.add( adItem );
	                Log.d( "LOG", "PHOTO: " + adObject.optString( "photo" ) );
                }
                // Runs only after every item has parsed. If a JSONException occurs, setData is
                // skipped and the list already on screen stays as it was.
                setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (url.equals(Url.REMOVE_AD)) {

	        showSnack( G.resources.getString( R.string.success_remove_ad ) );
            // After a successful removal the whole list is fetched again instead of deleting the
            // row locally.
            getAds();
        }
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        // With no message view, a failed removal is reported through the base class without
        // replacing the list with an inline message. getAds restores the view later.
        if (url.equals(Url.REMOVE_AD))
            txtServiceMessage = null;
        super.onFailureServiceResponse(result, url);
    }

    @Override
    protected void onServiceError(String message, String url) {
        if (url.equals(Url.REMOVE_AD))
            txtServiceMessage = null;
        super.onServiceError(message, url);
    }

    private void setData() {
        // A new layout manager and adapter are created on every fetch, so the list always shows
        // exactly the ads parsed last.
        ui.recyclerAds.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( context );
        ui.recyclerAds.setLayoutManager( linearLayoutManager );
        AdapterAds adapterAds = new AdapterAds( ads );
        ui.recyclerAds.setAdapter( adapterAds );
    }

    /**
     * The add/edit screen receives marketId and a callback, so a submitted change re-fetches this
     * list.
     */
    private void openAddOrEditFragment(Enums.UpdateAdMode mode, String title, String description, String photo, int id) {
        FragmentAddEditAds fragmentAddEditAds = new FragmentAddEditAds();
        fragmentAddEditAds.setMarketId( marketId );
        fragmentAddEditAds.setMode( mode );
        fragmentAddEditAds.setAdId(id );
        fragmentAddEditAds.setData(title, description, photo);
        fragmentAddEditAds.setOnAdSubmitted( new FragmentAddEditAds.OnAdSubmitted() {
            @Override
            public void onSubmit() {
                getAds();
            }
        } );

        ActivityMain.openFragment( fragmentAddEditAds, true );
    }

    private void setOnClicks() {
        ui.fabAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding passes null text and id -1, since no existing ad is being edited.
                openAddOrEditFragment( Enums.UpdateAdMode.ADD, null, null, null, -1 );
            }
        } );
    }

    // Adapter

    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        /**
         * Replaced in the constructor by the list passed in, which is the fragment's ads list at
         * the time of setData.
         */
        ArrayList<AdItem> ads = new ArrayList<>();

        public AdapterAds(ArrayList<AdItem> ads) {
            this.ads = ads;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.layout_item_market_ad, parent, false );
            ViewHolder vh = new ViewHolder( v );
            return vh;
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Every listener below reads ads at the position captured during this bind.
            holder.txtAdTitle.setText( ads.get( position ).getTitle() );
            holder.txtAdDetail.setText( ads.get( position ).getDescription() );
            String milliSeconds = ads.get( position ).getCreatedAt();
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
            // Holders are recycled, so the arrow is reset to the down icon on each bind.
            holder.imgMore.setImageDrawable( G.resources.getDrawable( R.drawable.ic_keyboard_arrow_down_black_24dp ) );

            // No photo (null, "" or the "emptyPhoto" marker cleared during parsing) gives a
            // text-only row where the description shows, collapsed to three lines.
            if ( !hasValue( ads.get( position ).getPhoto() ) ) {
                holder.imageProgress.setVisibility( View.GONE );
                holder.imgAd.setVisibility( View.GONE );

                holder.txtAdDetail.setVisibility( View.VISIBLE );
                // The limit is lifted first so that the posted check measures the full line count,
                // not a limit left over from a recycled row.
                holder.txtAdDetail.setMaxLines( Integer.MAX_VALUE );
                holder.txtAdDetail.setText( ads.get( position ).getDescription() );

                // The line count is only known after layout, so the check is posted to run after
                // the view is laid out.
                holder.txtAdDetail.post( new Runnable() {
                    @Override
                    public void run() {
                        // A 5-line description shows the arrow and is clipped to 3 lines. A 2-line
                        // description hides the arrow and stays as it is.
                        if (holder.txtAdDetail.getLineCount() <= 3) {
                            holder.imgMore.setVisibility( View.INVISIBLE );
                        } else {
                            holder.imgMore.setVisibility( View.VISIBLE );
                            holder.txtAdDetail.setMaxLines( 3 );
                        }
                    }
                } );

                holder.imgMore.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A limit of exactly 3 means collapsed, so the tap expands it. Any other
                        // limit collapses it back to 3.
                        if (holder.txtAdDetail.getMaxLines() == 3) {
                            holder.txtAdDetail.setMaxLines( Integer.MAX_VALUE );
                            holder.imgMore.setImageDrawable( G.resources.getDrawable( R.drawable.ic_keyboard_arrow_up_black_24dp ) );
                        } else {
                            holder.txtAdDetail.setMaxLines( 3 );
                            holder.imgMore.setImageDrawable( G.resources.getDrawable( R.drawable.ic_keyboard_arrow_down_black_24dp ) );
                        }
                    }
                } );
            } else {
                holder.imgAd.setVisibility( View.VISIBLE );
                // With a photo, the image is loaded into imgAd while imageProgress is shown beside
                // it.
                setImagePicasso( holder.imgAd, holder.imageProgress, ads.get( position ).getPhoto() );

                // In photo rows the description starts hidden, and the arrow reveals it instead of
                // changing its line limit.
                holder.txtAdDetail.setVisibility( View.GONE );

                holder.txtAdDetail.setMaxLines( Integer.MAX_VALUE );
                // The text was set during this bind, so this check shows the arrow only when the
                // description is non-empty.
                if (holder.txtAdDetail.getText().toString().isEmpty())
                    holder.imgMore.setVisibility( View.INVISIBLE );
                else
                    holder.imgMore.setVisibility( View.VISIBLE );

                holder.imgMore.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the arrow toggles visibility, so the icon tracks whether the
                        // description is shown rather than its line count.
                        if (holder.txtAdDetail.getVisibility() == View.VISIBLE) {
                            holder.txtAdDetail.setVisibility( View.GONE );
                            holder.imgMore.setImageDrawable( G.resources.getDrawable( R.drawable.ic_keyboard_arrow_down_black_24dp ) );
                        } else {
                            holder.imgMore.setImageDrawable( G.resources.getDrawable( R.drawable.ic_keyboard_arrow_up_black_24dp ) );
                            holder.txtAdDetail.setVisibility( View.VISIBLE );
                        }
                    }
                } );
            }

            holder.imgMenu.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.openPopUpMenu( holder.imgMenu ).setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu item ids are matched against the AdMenu enum values, and any
                            // other item does nothing.
                            if (item.getItemId() == Enums.AdMenu.EDIT.getValue()) {
                                openAddOrEditFragment( Enums.UpdateAdMode.EDIT, ads.get( position ).getTitle(),
                                        ads.get( position ).getDescription(), ads.get( position ).getPhoto(), ads.get( position ).getId() );
                            } else if (item.getItemId() == Enums.AdMenu.REMOVE.getValue()) {
                                // Removal sends the ad's server id, not its list position.
                                removeAd( ads.get( position ).getId() );
                            }
                            // false is returned for every item, even the handled ones.
                            return false;
                        }
                    } );
                }
            } );

            holder.imgAd.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the ad's photo full screen. For text-only rows imgAd is gone, so it
                    // cannot be tapped.
                    showFullScreenPicture( holder.imgAd, ads.get( position ).getPhoto() );
                }
            } );
        }

        private boolean hasValue(String text) {
            // Both null and the empty string count as having no photo.
            return text != null && !text.equals( "" );
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CustomTextView txtAdTitle, txtAdDetail, txtDate;
            public ImageView imgAd, imgMenu, imgMore;
            public ProgressBar imageProgress;

            public ViewHolder(View v) {
                super( v );
                // These ids come from layout_item_market_ad, which onCreateViewHolder inflates for
                // each row.
                txtAdTitle = (CustomTextView) v.findViewById( R.id.txtAdTitle );
                txtAdDetail = (CustomTextView) v.findViewById( R.id.txtAdDetail );
                txtDate = (CustomTextView) v.findViewById( R.id.txtDate );
                imgAd = (ImageView) v.findViewById( R.id.imgAd );
                imgMenu = (ImageView) v.findViewById( R.id.imgMenu );
                imgMore = (ImageView) v.findViewById( R.id.imgMore );
                imageProgress = (ProgressBar) v.findViewById( R.id.imageProgress );
            }
        }
    }

    // UI

    public class UI extends UIHelper {
        //root
        public LinearLayout layoutRoot;
        //views
        public RecyclerView recyclerAds;
        public FloatingActionButton fabAdd;

        // Layout Progressbar
        public LinearLayout layoutProgressbar;
        public ProgressBar progress;
        public CustomTextView txtMessage;

        public UI(Context context, View view) {
            super( context, view );
        }
    }
}
