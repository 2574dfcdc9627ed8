/*
 * Shows a shop's gallery as a grid of thumbnails loaded from a web service, opens the tapped item
 * full screen, and offers an edit button that opens a gallery editor. The caller sets the market
 * id and buy mode before init runs. init then either hides editing or requests the multimedia
 * list. The list comes back through onSuccessfullyServiceResponse, which fills picData and
 * rebuilds the grid through setData. picData is the one list shared by the adapter, the tap
 * handler and each reload.
 */
package com.syretor.address.fragment.market.edit.tab_gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.syretor.address.gallery.FragmentFullScreenImage;
import com.syretor.address.gallery.ImageItem;
import com.syretor.address.gallery.RTLGridLayoutManager;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabGallery extends FragmentBase {
    private final static String PACKAGE = "co.com.atd.gallery";

    /**
     * Holds the fragment's views; created in onCreate and read by init, setData and setOnClicks.
     */
    private UI ui;

    GalleryAdapter mAdapter;

    /**
     * Shared by reference with the adapter and the full-screen viewer, so a reload changes what
     * both see.
     */
    ArrayList<ImageItem> picData = new ArrayList<>();


    /**
     * Must be set through setMarketId before init, since both the request and the edit screen use
     * it.
     */
    private int marketId;
    boolean notBuy;
    /**
     * Kept so setData can detach the previous tap listener before adding a new one.
     */
    private RecyclerItemClickListener itemClickListener;

    @Override
    public void setUi() {
        ui = new UI(context, view);

        Log.e("s", String.valueOf(ui.recyclerGallery));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is set before setUi so the base class has it when the views are looked up.
        setResourceId(R.layout.fragment_tab_gallery);
        setUi();
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    @Override
    public void init() {
        super.init();
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        // With notBuy set, no request is made here, so the grid stays empty.
        setOnClicks();

        if (notBuy) {
            setNotBuyMode();
        } else {
            getMultimedia();
        }

    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabEdit.setVisibility(View.GONE);
    }

    private void getMultimedia() {

        // Falls back to an empty device id when none is stored; the request is still sent.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // Shows the progress and service-message views that init handed to the base class, before
        // the call goes out.
        preCallService();
        // The answer reaches onSuccessfullyServiceResponse through the inherited onResultListener.
        WebModule.getShopMultimedia(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        try {
            // The edit button shows only after a successful answer, so it cannot be used before
            // the list exists.
            ui.fabEdit.setVisibility(View.VISIBLE);
            // A missing "Data" array throws before the old items are cleared, so the previous grid
            // stays on screen.
            JSONArray data = result.getJSONArray("Data");
            // Cleared as the answer is read, so a reload replaces the previous items even when
            // two loads overlap.
            picData.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject shopObject = data.getJSONObject(i);

                ImageItem imageItem = new ImageItem();

                // isNull is true for both a missing key and JSON null, so absent fields become
                // empty strings or false rather than throwing.
                imageItem.setName(shopObject.isNull("title") ? "" : shopObject.getString("title"));
                // An item counts as a video only when its type exactly equals the VIDEO enum's
                // value; anything else is treated as an image.
                imageItem.setVideo(!shopObject.isNull("type") && shopObject.getString("type").equals(Enums.MultimediaType.VIDEO.getValue()));
                // The thumbnail goes into url, which the grid displays, while the media link goes
                // into videoUrl.
                imageItem.setUrl(shopObject.isNull("thumbnail") ? "" : shopObject.getString("thumbnail"));
                Common.Log("URL---------> "+ imageItem.getUrl());
                imageItem.setVideoUrl(shopObject.isNull("url") ? "" : shopObject.getString("url"));

                picData.add(imageItem);
            }

            // Runs only when every item parsed; a bad item jumps to the catch with a partial list
            // and leaves the grid as it was.
            setData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds the layout manager and adapter on every load instead of notifying the old adapter,
     * so the grid always starts from the current picData.
     */
    private void setData() {

        RecyclerView.LayoutManager recyclerLayoutManager = new RTLGridLayoutManager(context, 3, 1 ,false);
        ui.recyclerGallery.setLayoutManager(recyclerLayoutManager);
        ui.recyclerGallery.setHasFixedSize(true);
        mAdapter = new GalleryAdapter(context, picData);
        ui.recyclerGallery.setAdapter(mAdapter);

        if (itemClickListener != null) {
            // Without this, each reload would add one more listener and a single tap would open
            // several full-screen views.
            ui.recyclerGallery.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                FragmentFullScreenImage fragmentFullScreenImage = new FragmentFullScreenImage();
                // Passes the whole shared list plus the tapped index, so the viewer can page
                // through every item starting at the one tapped.
                fragmentFullScreenImage.setImages(picData);
                fragmentFullScreenImage.setCurrentItem(position);
                ActivityMain.openFragment(fragmentFullScreenImage, true);

            }
        });
        ui.recyclerGallery.addOnItemTouchListener(itemClickListener);

    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ImageItem> data = new ArrayList<>();
        Context context;
        Target loadTarget;
        /**
         * Set to 0 in the constructor and not read by any shown method.
         */
        Integer first;

        public GalleryAdapter(Context context, List<ImageItem> data) {
            this.context = context;
            this.data = data;
            this.first = 0;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new MyItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Both branches set visibility because recycled holders keep the last item's state;
            // skipping one would leave a stale play icon.
            if (!data.get(position).getVideo()) {
                ((MyItemHolder) holder).play.setVisibility(View.GONE);
            } else {
                ((MyItemHolder) holder).play.setVisibility(View.VISIBLE);
            }

            // Loads the thumbnail url, with G.DEFAULT_PIC_GALLERY passed in as the fallback image.
            setSimpleImagePicassoWithDefaultWithCash(
                    ((MyItemHolder) holder).mImg, null,
                    data.get(position).getUrl(), G.DEFAULT_PIC_GALLERY);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class MyItemHolder extends RecyclerView.ViewHolder {

            ImageView mImg;
            ImageView play;


            public MyItemHolder(View itemView) {
                super(itemView);
                mImg = (ImageView) itemView.findViewById(R.id.item_img);
                play = (ImageView) itemView.findViewById(R.id.video);


            }

        }


    }


    /**
     * Turns single taps on the RecyclerView into item clicks by intercepting touch events rather
     * than setting listeners on each row.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports true just for a completed
            // tap; drags and scrolls pass through to the list.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Needs a child under the touch point as well as a tap, so taps on empty space between
            // cells are ignored.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildPosition(childView));
                // Returning true consumes the tap so the RecyclerView does not handle it as well.
                return true;
            }
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    private void setOnClicks() {

        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentGalleryStaggered fragmentGalleryStaggered = new FragmentGalleryStaggered();
                fragmentGalleryStaggered.setShopId(marketId);
                // When the editor reports a change, the list is fetched again, which clears and
                // rebuilds the grid.
                fragmentGalleryStaggered.setOnChangeListener(new FragmentGalleryStaggered.OnChangeListener() {
                    @Override
                    public void onChange() {
                        getMultimedia();
                    }
                });
                ActivityMain.openFragment(fragmentGalleryStaggered, true);

            }
        });

    }


    /**
     * Field names must match what UIHelper fills from the view passed to the constructor.
     */
    public class UI extends UIHelper {
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public RecyclerView recyclerGallery;
        public FloatingActionButton fabEdit;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
