/*
 * Shows a shop's media gallery in a two-column staggered grid and lets the user add images or
 * videos, delete entries and submit new ones to the server. init fetches the existing entries, and
 * onSuccessfullyServiceResponse parses them into galleryItems, the one list shared by the adapter
 * and every action. Each pick runs through PickImageAndUpload callbacks that first insert a
 * placeholder Item and later mark it uploaded. Submit sends only items that are new and already
 * uploaded. Back and submit ask for confirmation through DialogMessage while new items exist, and
 * onDestroy finishes every upload helper and tells the listener if the server data changed.
 */
package com.syretor.address.fragment.market.edit.tab_gallery;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomPopupMenu;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.PopupMenuItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.MediaPickerType;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGalleryStaggered extends FragmentBase {

    private UI ui;

    @Override
    public void setUi() {
        // Hands the UI's progress and content layouts, and the message and spinner inside the
        // progress layout, to the inherited fields, so notifyAdapter can show the no-data message
        // in place of the grid.
        this.ui = new UI(context, view);
        layoutProgress = this.ui.layoutProgress;
        layoutContent = this.ui.layoutContent;
        txtServiceMessage = (TextView) this.ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) this.ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    /**
     * Called from onDestroy only when edited is true, that is after a successful submit or a
     * server-side delete.
     */
    public interface OnChangeListener {
        void onChange();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    OnChangeListener onChangeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_gallery_staggered);
    }

    /**
     * The adapter keeps this same list by reference, so any add or remove shows up after
     * notifyAdapter calls notifyDataSetChanged.
     */
    ArrayList<Item> galleryItems = new ArrayList<>();
    AdapterGallery adapterAds;
    /**
     * Keeps every upload helper created by upload(), so onDestroy can finish each one, including
     * picks that never completed.
     */
    ArrayList<PickImageAndUpload> uploads = new ArrayList<>();
    PickImageAndUpload pickImageAndUpload;
    /**
     * Sent with the fetch, submit and delete requests, so setShopId must run before init;
     * otherwise -1 is sent.
     */
    int shopId = -1;
    /**
     * Set only after the server confirms a submit or a delete, and read in onDestroy to decide
     * whether to call onChangeListener.
     */
    boolean edited = false;

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    @Override
    public void init() {
        super.init();
        setToolbar(this.ui.toolbar, getString(R.string.toolbar_title_fragment_manage_gallery), Enums.ToolbarMode.BACK);
        setOnClicks();
        this.ui.recyclerGallery.setHasFixedSize(true);
        // The grid has two columns, which SpacesItemDecoration's column split assumes.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.ui.recyclerGallery.setLayoutManager(staggeredGridLayoutManager);
        adapterAds = new AdapterGallery(galleryItems);
        this.ui.recyclerGallery.setAdapter(adapterAds);
        // The list is still empty here, so this shows the no-data message and hides the submit
        // button until the fetch response arrives.
        notifyAdapter();
        // The same pixel spacing drives both the top gap of the first row and the column gaps in
        // SpacesItemDecoration.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gridlayout_column_spacing);
        this.ui.recyclerGallery.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        getMultimedia();
    }

    private void getMultimedia() {
        // Runs the base class's pre-request step before the request goes out.
        preCallService();
        // Uses the shared onResultListener. onSuccessfullyServiceResponse tells this reply apart
        // from a submit reply by its URL.
        WebModule.getShopMultimedia(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), shopId, onResultListener);
    }

    /**
     * Call after every change to galleryItems: it swaps between the grid and the no-data message,
     * refreshes the adapter and updates the submit button.
     */
    private void notifyAdapter() {
        if (galleryItems.size() > 0) {
            this.ui.recyclerGallery.setVisibility(View.VISIBLE);
            this.ui.layoutContent.setVisibility(View.VISIBLE);
            this.ui.layoutProgress.setVisibility(View.GONE);
        } else {
            this.ui.recyclerGallery.setVisibility(View.INVISIBLE);
            this.ui.layoutProgress.setVisibility(View.VISIBLE);
            // Looked up again each time because deleteMultimedia sets txtServiceMessage to null
            // before its request.
            txtServiceMessage = (TextView) this.ui.layoutProgress.findViewById(R.id.txtServiceMessage);
            txtServiceMessage.setVisibility(View.VISIBLE);
            txtServiceMessage.setText(getString(R.string.success_no_data));
            // The spinner is hidden so only the no-data text shows in the progress layout.
            serviceProgress.setVisibility(View.GONE);
        }
        adapterAds.notifyDataSetChanged();
        checkToShowSubmitButton();
    }

    private void setOnClicks() {
        this.ui.imgAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images and videos share one upload path. The type chooses the picker mode and is
                // stored on the new Item.
                upload(Enums.MultimediaType.IMAGE);
            }
        });
        this.ui.imgAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(Enums.MultimediaType.VIDEO);
            }
        });
        this.ui.imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting first checks for unfinished uploads before anything is sent.
                checkUploadingItemAndSubmit();
            }
        });

    }

    /**
     * Collects the items that are new and fully uploaded. Items still uploading and items already
     * on the server are left out. With nothing to send it simply leaves the screen.
     */
    private void finalCheckAndSubmit() {
        final ArrayList<Item> newItems = new ArrayList<>();
        for (Item item : galleryItems) {
            if (item.isNew && item.isUploaded)
                newItems.add(item);
        }
        if (newItems.size() == 0)
            ActivityMain.fragmentManager.popBackStackImmediate();
        else {
            final DialogMessage dialogMessage = new DialogMessage();
            dialogMessage.setMessage(null, getString(R.string.dialog_notification_message), getString(R.string.dialog_notification_submit), getString(R.string.dialog_notification_cancel));
            dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                @Override
                public void onResult(boolean result) {
                    // Both answers submit the same items. The answer only sets the
                    // sendNotification flag.
                    if (result)
                        submit(newItems, true);
                    else
                        submit(newItems, false);
                }
            });
            dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
        }
    }

    /**
     * Shows the button while at least one new item exists, including items still uploading.
     */
    private void checkToShowSubmitButton() {
        for (Item item : galleryItems) {
            if (item.isNew) {
                this.ui.imgSubmit.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.ui.imgSubmit.setVisibility(View.INVISIBLE);
    }

    /**
     * The first new item still uploading triggers a single confirmation. Confirming goes on to
     * finalCheckAndSubmit, which leaves that unfinished item out.
     */
    private void checkUploadingItemAndSubmit() {
        for (Item item : galleryItems) {
            if (item.isNew && item.isUploading) {
                final DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.setMessage(null, getString(R.string.dialog_gallery_uploading_item), getString(R.string.dialog_gallery_uploading_item_submit), getString(R.string.dialog_gallery_uploading_item_cancel));
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result)
                            finalCheckAndSubmit();
                        else
                            dialogMessage.dismiss();
                    }
                });
                dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                return;
            }
        }
        finalCheckAndSubmit();
    }

    private void submit(ArrayList<Item> newItems, boolean sendNotification) {
        showDialogLoading();
        // Sends the stored user id, or -1 if none is stored. The reply comes back on the shared
        // listener under SET_SHOP_MULTIMEDIA.
        WebModule.setShopMultimedia(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), shopId, AppPreferences.get(Enums.PreferencesKey.USER_ID, -1), newItems, sendNotification, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        // The fetch reply: each element of "Data" becomes one Item appended after any items
        // already in the list.
        if (url.equals(Url.GET_SHOP_MULTIMEDIA)) {
            try {
                JSONArray data = result.getJSONArray("Data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Item item = new Item();
                    item.id = object.getInt("id");
                    item.title = object.getString("title");
                    // A missing or null type leaves item.type null. Any type other than the image
                    // value is stored as the video value.
                    if (!object.isNull("type")) {
                        item.type = object.getString("type").equals(Enums.MultimediaType.IMAGE.getValue()) ? Enums.MultimediaType.IMAGE.getValue() : Enums.MultimediaType.VIDEO.getValue();
                    }
                    item.url = object.getString("url");
                    item.thumbnailUrl = object.getString("thumbnail");
                    item.createdAt = object.getString("created_at");
                    // Server items are marked uploaded and not new, so they bind from thumbnailUrl
                    // and a delete on them goes through the server.
                    item.isUploading = false;
                    item.isUploaded = true;
                    item.isNew = false;
                    galleryItems.add(item);
                }
                // Called once after the whole array is parsed. If parsing throws partway, the
                // items added so far stay in the list but the adapter is not refreshed.
                notifyAdapter();
                // The empty branch of notifyAdapter leaves layoutContent unchanged, so here it is
                // forced visible with the grid hidden.
                if (data.length() == 0) {
                    this.ui.layoutContent.setVisibility(View.VISIBLE);
                    this.ui.recyclerGallery.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equals(Url.SET_SHOP_MULTIMEDIA)) {
            // Marks the data as changed so onDestroy notifies the listener, then leaves the
            // screen.
            edited = true;
            ActivityMain.fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Each call makes its own Item and helper, and the callbacks capture both, so several picks in
     * progress at once each update only their own item.
     */
    private void upload(final Enums.MultimediaType multimediaType) {
        final Item newGalleryItem = new Item();
        final PickImageAndUpload pickImageAndUpload = new PickImageAndUpload(activity);
        uploads.add(pickImageAndUpload);
        pickImageAndUpload.setMediaPickerType(multimediaType == Enums.MultimediaType.VIDEO ? MediaPickerType.Video : MediaPickerType.Image);
        // The upload folder is named after the stored user id: user 42 gives "Market-42", and with
        // no stored id it is "Market--1".
        pickImageAndUpload.finalFolder("Market-" + AppPreferences.get(Enums.PreferencesKey.USER_ID, -1))
                .setPreUpload(new PreUpload() {
                    @Override
                    public void preUpload(String localPath, String fileName) {
                        showSnack(getString(R.string.message_gallery_pre_upload));
                        newGalleryItem.localPath = localPath;
                        newGalleryItem.thumbnail = pickImageAndUpload.getThumbnailPath();
                        newGalleryItem.isUploading = true;
                        newGalleryItem.isUploaded = false;
                        newGalleryItem.isNew = true;
                        newGalleryItem.type = multimediaType.getValue();
                        newGalleryItem.title = "";
                        // Either branch puts the item at index 0, so the newest pick appears
                        // first.
                        if (galleryItems.size() == 0)
                            galleryItems.add(newGalleryItem);
                        else
                            galleryItems.add(0, newGalleryItem);
                        notifyAdapter();
                    }
                })
                .uploaded(new OnUploadComplete() {
                    @Override
                    public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                        // The item is looked up by identity with indexOf, because later inserts at
                        // index 0 or deletes may have moved it since it was added.
                        galleryItems.get(galleryItems.indexOf(newGalleryItem)).isUploaded = true;
                        galleryItems.get(galleryItems.indexOf(newGalleryItem)).isUploading = false;
                        galleryItems.get(galleryItems.indexOf(newGalleryItem)).url = url;
                        // The remote URLs are stored, but binding keeps using the local thumbnail
                        // as long as the item stays new.
                        galleryItems.get(galleryItems.indexOf(newGalleryItem)).thumbnailUrl = pickImageAndUpload.getThumbnailUrl();
                        notifyAdapter();
                        Common.Log(galleryItems.indexOf(newGalleryItem) + " Uploaded");
                    }
                })
                .setIsThumbnail(true).start(PickMode.MEDIA_PICKER);
    }

    /**
     * Items still uploading cannot be deleted. New items that finished uploading exist only
     * locally, so they are just removed. Everything else needs a server delete.
     */
    private void deleteMultimedia(final int position) {
        if (galleryItems.get(position).isUploading)
            return;
        if (galleryItems.get(position).isUploaded && galleryItems.get(position).isNew) {
            galleryItems.remove(position);
            notifyAdapter();
        } else {
            // Cleared here. notifyAdapter looks the view up again when it needs the message.
            txtServiceMessage = null;
            showDialogLoading();
            // The request carries the device id, the stored mobile value, the shop id and the
            // item's server id.
            WebModule.deleteShopMultimedia(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.MOBILE, ""), shopId, galleryItems.get(position).id, new OnResultListener() {
                @Override
                public void onSuccessfullyResponse(JSONObject result, String url) {
                    edited = true;
                    // Calls the base handler directly, skipping this class's override, which only
                    // knows the fetch and submit URLs.
                    FragmentGalleryStaggered.super.onSuccessfullyServiceResponse(result, url);
                    // The item is removed only after the server confirms, using the position
                    // captured when the menu was opened.
                    galleryItems.remove(position);
                    notifyAdapter();
                }

                @Override
                public void onFailureResponse(JSONObject result, String url) {
                    // Failures and errors go to the base class handlers, and the item stays in the
                    // list.
                    onFailureServiceResponse(result, url);
                }

                @Override
                public void onError(String message, String url) {
                    onServiceError(message, url);
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events. Returning true for BACK
        // consumes it so handleBack alone decides whether to leave, once a press (on its up).
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean backPressed = false;
                Common.Log("ON KEY " + "");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Common.Log("ON KEY BACK");
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        handleBack();
                    backPressed = true;
                }
                return backPressed;
            }
        });
    }

    @Override
    public void handleBack() {
        for (final Item item : galleryItems) {
            if (item.isNew) {
                final DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.setMessage(null, getString(R.string.dialog_edit_galley_back), getString(R.string.dialog_edit_galley_back_submit), getString(R.string.dialog_edit_galley_back_cancel));
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            dialogMessage.dismiss();
                            ActivityMain.fragmentManager.popBackStackImmediate();
                        } else {
                            dialogMessage.dismiss();
                        }
                    }
                });
                getView().clearFocus();
                dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                return;
            }
        }
        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every helper in uploads is finished, whether its pick completed or not.
        for (PickImageAndUpload upload : uploads) {
            if (upload != null)
                upload.finish();
        }
        if (edited && onChangeListener != null)
            onChangeListener.onChange();
    }

    /**
     * Three states are used. A new item that is still uploading holds only local paths. A new item
     * that is uploaded waits to be submitted. An item that is uploaded but not new came from the
     * server and holds an id, url, thumbnailUrl and createdAt.
     */
    public static class Item {
        public String title, type, url, thumbnailUrl, createdAt;
        boolean isUploading, isUploaded, isNew;
        String localPath, thumbnail;
        int id;
    }

    /**
     * Binds galleryItems by reference and never copies it.
     */
    public class AdapterGallery extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Item> data;

        public AdapterGallery(ArrayList<Item> data) {
            this.data = data;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txtTitle;
            CustomTextView txtDate;
            ImageView imgPhoto;
            ImageView imgNew;
            ImageView imgPlay;
            ImageView imgMenu;
            ProgressBar progress;
            ProgressBar progressLoad;

            public ViewHolder(View v) {
                super(v);
                txtTitle = (CustomTextView) v.findViewById(R.id.txtTitle);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
                imgNew = (ImageView) v.findViewById(R.id.imgNew);
                imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
                imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
                progress = (ProgressBar) v.findViewById(R.id.progress);
                progressLoad = (ProgressBar) v.findViewById(R.id.progressLoad);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutUploadPicture, layoutUploadVideo;
            MaterialRippleLayout rippleUploadPicture, rippleUploadVideo;

            public EmptyViewHolder(View v) {
                super(v);
                layoutUploadPicture = (LinearLayout) v.findViewById(R.id.layoutUploadPicture);
                layoutUploadVideo = (LinearLayout) v.findViewById(R.id.layoutUploadVideo);
                rippleUploadPicture = (MaterialRippleLayout) v.findViewById(R.id.rippleUploadPicture);
                rippleUploadVideo = (MaterialRippleLayout) v.findViewById(R.id.rippleUploadVideo);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_gallery_staggered, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder vh = (ViewHolder) holder;
                Item item = data.get(position);
                // An item still uploading shows the spinner over its local thumbnail, decoded from
                // the file. A new, finished upload keeps that local image. Server items load their
                // thumbnailUrl, with G.DEFAULT_PIC_GALLERY as the fallback.
                if (item.isUploading) {
                    vh.progress.setVisibility(View.VISIBLE);
                    setImageDynamicHeight(vh.imgPhoto, BitmapFactory.decodeFile(item.thumbnail));
                } else if (item.isUploaded) {
                    if (item.isNew) {
                        setImageDynamicHeight(vh.imgPhoto, BitmapFactory.decodeFile(item.thumbnail));
                    } else {
                        setSimpleImagePicassoWithDefaultWithCash(vh.imgPhoto, null, item.thumbnailUrl, G.DEFAULT_PIC_GALLERY);
                    }
                    vh.progress.setVisibility(View.GONE);
                }
                // Server items show createdAt passed through CalendarConvertor.getShamsiDate. New
                // items show a fixed label instead.
                if (!item.isNew) {
                    vh.txtDate.setText(CalendarConvertor.getShamsiDate(false, item.createdAt));
                } else {
                    vh.txtDate.setText("همین الان");
                }
                // The badge marks items that are uploaded but not yet submitted.
                if (item.isNew && item.isUploaded) {
                    ((ViewHolder) holder).imgNew.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).imgNew.setVisibility(View.GONE);
                }
                if (item.type == Enums.MultimediaType.VIDEO.getValue())
                    vh.imgPlay.setVisibility(View.VISIBLE);
                else
                    vh.imgPlay.setVisibility(View.GONE);

                // The listener captures the position from this bind, and that position is later
                // passed to deleteMultimedia.
                vh.imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPopUpMenu(vh.imgMenu, position);
                    }
                });

            }
        }

        /**
         * The menu has one entry, id 0, which deletes the item at the given position. Returning
         * false leaves the click unconsumed.
         */
        private void openPopUpMenu(View view, final int position) {
            ArrayList<PopupMenuItem> menus = new ArrayList<>();
            menus.add(new PopupMenuItem(0, "حذف"));
            CustomPopupMenu customPopupMenu = new CustomPopupMenu();
            customPopupMenu.setMenus(menus);
            customPopupMenu.setView(view);
            PopupMenu popupMenu = customPopupMenu.getPopup();
            popupMenu.setGravity(Gravity.LEFT);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 0)
                        deleteMultimedia(position);
                    return false;
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            // Adapter positions 0 and 1 make up the first row of the two-column grid, so only they
            // get the top gap.
            if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)
                outRect.top = space;
            else
                outRect.top = 0;

            // Items in the first column get full space on the right and half on the left; items in
            // the second column get the reverse. For example, with space 16, a first-column item
            // gets left 8 and right 16.
            if (((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() % 2 == 0) {
                outRect.right = space;
                outRect.left = space / 2;

            } else {
                outRect.right = space / 2;
                outRect.left = space;
            }
        }
    }

    /**
     * Holds the views the fragment reaches through ui. The constructor only passes the context and
     * view on to UIHelper.
     */
    public class UI extends UIHelper {
        public ImageView imgAddPicture, imgAddVideo;
        public RecyclerView recyclerGallery;
        public Toolbar toolbar;
        public ImageView imgSubmit;
        public LinearLayout layoutContent;
        public LinearLayout layoutProgress;


        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
