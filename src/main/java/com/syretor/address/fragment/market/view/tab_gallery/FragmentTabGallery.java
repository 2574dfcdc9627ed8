/*
 * Loads a shop's multimedia list from the web service and shows the thumbnails in a three-column
 * right-to-left grid; tapping a cell opens a full-screen viewer at that index. The market id and
 * the notBuy flag must be set before init. With notBuy set, the request is skipped and the
 * inherited not-buy mode runs instead. The response is parsed into picData, and that same list is
 * handed to the grid adapter and to the viewer, so all three share one list.
 */
package com.syretor.address.fragment.market.view.tab_gallery;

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
    private static final String PACKAGE = "co.com.atd.gallery";
    private UI ui;
    /**
     * Shared list: the adapter and the full-screen viewer receive this same instance, and
     * preCallService clears it before each request.
     */
    ArrayList<ImageItem> picData = new ArrayList<>();
    boolean notBuy;


    @Override

    public void setUi() {
        ui =new UI(context,view);
       Log.e("s", ui.recyclerGallery+"");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_gallery);
        setUi();

    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private int marketId;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public int getMarketId() {
        return marketId;
    }


    @Override
    public void init() {
        super.init();
        isMarketProfile = true;
        // Hands this layout's progress, content and message views to the inherited fields used by
        // the base service handling.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        ui.fabEdit.setVisibility(View.GONE);

        setOnClicks();
        if (notBuy) {
            setNotBuyMode();
        } else {
            getMultimedia();
        }
    }


    private void getMultimedia() {
        // An empty device id is sent when none has been stored.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // Runs before the request, so picData is emptied before the response refills it.
        preCallService();
        WebModule.getShopMultimedia(deviceId, marketId, onResultListener);
    }

    @Override
    protected void preCallService() {
        super.preCallService();
        picData.clear();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        try {
            // A response without a "Data" array, or with a malformed entry, lands in the catch.
            // setData is then skipped, and items parsed before the failure stay in picData without
            // being shown.
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject shopObject = data.getJSONObject(i);
                ImageItem imageItem = new ImageItem();
                imageItem.setName(shopObject.isNull("title") ? "" : shopObject.getString("title"));
                // An item counts as a video only when type is present and equals the VIDEO value;
                // a missing or different type gives an image.
                imageItem.setVideo(!shopObject.isNull("type") && shopObject.getString("type").equals(Enums.MultimediaType.VIDEO.getValue()));
                // url holds the thumbnail shown in the grid, while videoUrl holds the address from
                // the "url" field.
                imageItem.setUrl(shopObject.isNull("thumbnail") ? "" : shopObject.getString("thumbnail"));
                Common.Log("URL---------> " + imageItem.getUrl());
                imageItem.setVideoUrl(shopObject.isNull("url") ? "" : shopObject.getString("url"));
                picData.add(imageItem);
            }
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Three columns, vertical, not reversed; the grid and its adapter are rebuilt on each
        // successful response.
        RTLGridLayoutManager gridLayoutManager = new RTLGridLayoutManager(context, 3,RecyclerView.VERTICAL,false);
        ui.recyclerGallery.setLayoutManager(gridLayoutManager);
        ui.recyclerGallery.setHasFixedSize(true);
        mAdapter = new GalleryAdapter(context, picData);
        ui.recyclerGallery.setAdapter(mAdapter);

        // Taps are detected by RecyclerItemClickListener rather than by a click listener on each
        // cell. The reported position indexes picData directly, because the adapter shows picData
        // in order.
        ui.recyclerGallery.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        FragmentFullScreenImage fragmentFullScreenImage = new FragmentFullScreenImage();
                        fragmentFullScreenImage.setImages(picData);
                        fragmentFullScreenImage.setCurrentItem(position);
                        ActivityMain.openFragment(fragmentFullScreenImage, true);
                    }
                })
        );


    }



    private void setOnClicks() {
        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    public class UI extends UIHelper {
        public FloatingActionButton fabEdit;
        public LinearLayout layoutProgressbar, layoutRoot;
        public ProgressBar progress;
        public RecyclerView recyclerGallery;
        public CustomTextView txtMessage;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    GalleryAdapter mAdapter;

    /**
     * Turns single taps on a RecyclerView child into item clicks while letting scrolls and flings
     * pass through to the list.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report a completed tap. Other gestures
                    // keep the default false, so drags never count as clicks.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the cell under the touch point; a touch in the empty space between cells gives
            // null and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildPosition(childView));
                // Consumes only the tap event that fired the click; every other event returns
                // false, so the RecyclerView keeps scrolling normally.
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

  /**
   * Binds each ImageItem to a cell showing its thumbnail and, for videos, a play badge.
   */
  public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

      Target loadTarget;

        List<ImageItem> data = new ArrayList<>();
        Context context;
        Integer first;

        public class MyItemHolder extends RecyclerView.ViewHolder {
            ImageView mImg;
            ImageView play;

            public MyItemHolder(final View itemView) {
                super(itemView);
                mImg = (ImageView) itemView.findViewById(R.id.item_img);
                play = (ImageView) itemView.findViewById(R.id.video);
            }
        }

        public GalleryAdapter(Context context, List<ImageItem> data) {
            this.context = context;
            this.data = data;
            this.first = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            final RecyclerView.ViewHolder viewHolder = new MyItemHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Both branches set visibility because holders are recycled; without the GONE branch
            // an image cell could keep the badge from an earlier video.
            if (!data.get(position).getVideo()) {
                ((MyItemHolder) holder).play.setVisibility(View.GONE);
            }
            else {
                ((MyItemHolder) holder).play.setVisibility(View.VISIBLE);
            }

            // Loads the item's thumbnail URL into the cell, passing G.DEFAULT_PIC_GALLERY as the
            // default picture.
            setSimpleImagePicassoWithDefaultWithCash(((MyItemHolder) holder).mImg, null, data.get(position).getUrl(), G.DEFAULT_PIC_GALLERY);

        }

        @Override
        public int getItemCount() {
            // Reads the live size of the list passed in, so clearing the shared picData changes
            // this count.
            return data.size();
        }
    }


}
