/*
 * Lets a user create a new guild ad for a market, or edit an existing one. The ad has a title, a
 * description with a live counter out of 500, an optional uploaded photo and, for new ads only, a
 * category. The host must call the setters for mode, data, ad id, market id and the callback
 * before init runs, because init and setUploadUI read those fields. The add button validates the
 * input and then calls setGuildAd or editGuildAd. Those requests go to WebModule with the
 * inherited onResultListener. On success, the override below notifies the callback, shows a
 * message and pops the back stack. uploadedUrl is the photo value sent with the request, and the
 * edit seed, the upload callbacks and the delete handlers all rewrite it.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogSelectCategoryLevel1;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.OnCancel;
import com.syretor.address.utility.main.gallery.OnDelete;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.OnUploadProgress;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.WebModule;

import org.json.JSONObject;

public class FragmentAddEditGuildAds extends FragmentBase {

    /**
     * Built by setUi and used by init and by every handler, so setUi must run before init.
     */
    private UI ui;

    /**
     * -1 means no category is chosen. ADD submissions refuse -1, and the current value preselects
     * the choice in the category dialog.
     */
    private int selectedCategoryId=-1;

    /**
     * The upload widgets are looked up inside ui.layoutUpload by setUploadUI, not held in UI.
     */
    public LinearLayout layoutUploading;
    public ProgressBar progress;
    public ImageView imgCancel;
    public ImageView imageUploading;

    public LinearLayout layoutUploaded;
    public ImageView imgDelete;
    public ImageView imageUploaded;
    public CustomRaisedButton btnUpload;
    /**
     * A new instance is made on each tap of the upload button. Submit checks it for an upload in
     * progress, and onDestroy finishes it.
     */
    private PickImageAndUpload uploadAdPhoto;
    /**
     * Selects ADD or EDIT behaviour for the toolbar, the category picker, the photo panel, the
     * request sent and the success message.
     */
    private Enums.UpdateAdMode mode;
    /**
     * The existing ad's values from setData, used only in EDIT mode. dataPhoto also decides what
     * cancel and delete reset the photo to.
     */
    private String dataTitle;
    private String dataDesc;
    private String dataPhoto;
    /**
     * adId is sent only by editGuildAd, while marketId is sent by both requests.
     */
    private int adId;
    private int marketId;
    /**
     * The photo value sent on submit: the existing photo, a new upload's url, "" or the
     * "emptyPhoto" marker.
     */
    private String uploadedUrl;
    /**
     * Optional; when set, it is called after a successful request and before this screen is
     * popped.
     */
    OnAdSubmitted onAdSubmitted;

    public interface OnAdSubmitted
    {
        void onSubmit();
    }


    //region setter getter-----------------------------------------------------------------------
    public void setOnAdSubmitted(OnAdSubmitted onAdSubmitted) {
        this.onAdSubmitted = onAdSubmitted;
    }

    public void setMode(Enums.UpdateAdMode mode) {
        this.mode = mode;
    }

    /**
     * Must be called before init in EDIT mode, since init copies these values into the fields and
     * the photo panel.
     */
    public void setData(String title, String desc, String photo) {
        dataTitle=title;
        dataDesc=desc;
        dataPhoto=photo;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }
    //endregion

    //region life cycle--------------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_add_edit_guild_ad);

    }

    @Override
    public void setUi() {
        ui = new UI(context,view);
    }

    @Override
    public void init() {
        super.init();


        // EDIT hides the category picker because editGuildAd sends no category, then prefills the
        // form.
        if (mode== Enums.UpdateAdMode.EDIT)
        {
            ui.layoutSelectCategory.setVisibility(View.GONE);
            setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_edit_guild), Enums.ToolbarMode.BACK);

            // set data------------
            ui.edtTitle.setText(dataTitle);
            ui.edtDesc.setText(dataDesc);
            // The counter is set by hand here because the TextWatcher is only added later, so this
            // setText does not trigger it. For example, a description of "hello" shows "5/500".
            ui.txtLimit.setText(ui.edtDesc.getText().toString().length() + "/500");

            // Seeded with the existing photo so an untouched photo is sent back unchanged on edit.
            uploadedUrl=dataPhoto;

        }
        else
        {
            ui.layoutSelectCategory.setVisibility(View.VISIBLE);
            setToolbar(ui.toolbar,getString(R.string.toolbar_title_fragment_add_guild), Enums.ToolbarMode.BACK);

        }


        // Must run before seOnClicks, which attaches a listener to btnUpload, and btnUpload is
        // only looked up here.
        setUploadUI();

        seOnClicks();

        setValidations();


        ui.edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Recomputes the length on each change. Only exactly 500 gets the primary colour;
                // any other length, for example 499 showing "499/500", gets the normal colour.
                int textLength = ui.edtDesc.getText().toString().length();

                ui.txtLimit.setText(ui.edtDesc.getText().toString().length()+"/500");
                if (textLength==500)
                {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                }
                else
                {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * In ADD mode both photo panels start hidden. In EDIT mode with a photo, the existing image is
     * shown in the uploaded panel with a delete handler and the upload button hidden. In EDIT mode
     * without a photo, both panels are hidden.
     */
    private void setUploadUI() {

        btnUpload=ui.layoutUpload.findViewById(R.id.btnUpload);
        layoutUploading=ui.layoutUpload.findViewById(R.id.layoutUploading);
        progress=ui.layoutUpload.findViewById(R.id.progress);
        imgCancel=ui.layoutUpload.findViewById(R.id.imgCancel);
        imageUploading=ui.layoutUpload.findViewById(R.id.imageUploading);
        layoutUploaded=ui.layoutUpload.findViewById(R.id.layoutUploaded);
        imgDelete=ui.layoutUpload.findViewById(R.id.imgDelete);
        imageUploaded=ui.layoutUpload.findViewById(R.id.imageUploaded);
        if (mode== Enums.UpdateAdMode.ADD)
        {
            layoutUploading.setVisibility(View.GONE);
            layoutUploaded.setVisibility(View.GONE);

        }
        else
        {

            // uploadedUrl is dereferenced here in EDIT mode, so setData must have supplied a
            // non-null photo.
            if (!uploadedUrl.equals(""))
            {
                setImagePicasso(imageUploaded,null,uploadedUrl);

                imageUploaded.setVisibility(View.VISIBLE);

                layoutUploading.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                btnUpload.setVisibility(View.INVISIBLE);

                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutUploaded.setVisibility(View.GONE);
                        btnUpload.setVisibility(View.VISIBLE);
                        // Deleting the existing photo in EDIT mode sends the literal "emptyPhoto"
                        // to editGuildAd. Cancelling or deleting a fresh upload afterwards keeps that
                        // marker; otherwise it resets the value to an empty string.
                        uploadedUrl="emptyPhoto";
                    }
                });

            }
            else
            {
                layoutUploading.setVisibility(View.GONE);
                layoutUploaded.setVisibility(View.GONE);
            }
        }




    }

    /**
     * Wires the category dialog, the submit button and the photo picker.
     */
    private void seOnClicks() {

        ui.layoutSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectCategoryLevel1 dialogSelectCategoryLevel1 = new DialogSelectCategoryLevel1();

                // Passes the current choice so the dialog can show it as selected.
                dialogSelectCategoryLevel1.setSelectedCategoryId(selectedCategoryId);

                dialogSelectCategoryLevel1.setOnSelectCategory(new DialogSelectCategoryLevel1.OnSelectCategory() {
                    @Override
                    public void onSelect(int categoryId, String categoryTitle) {
                        selectedCategoryId=categoryId;
                        // A -1 from the dialog clears the choice and hides the category icon.
                        if (categoryId==-1)
                        {
                            ui.imgCategory.setImageDrawable(null);
                            ui.imgCategory.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // Opens the database only for this category lookup and closes it right
                            // after showing the image.
                            DataBaseHelper db = new DataBaseHelper(G.context);
                            db.open();

                            ActivityMain.showCategoryImage(ui.imgCategory, db.getCategory(categoryId).image);
                            db.close();
                            ui.imgCategory.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // The cast requires the host activity to be an ActivityMain.
                dialogSelectCategoryLevel1.show(((ActivityMain) activity).getSupportFragmentManager(),"dialogSelectCategoryLevel1");
            }
        });

        ui.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission requires a non-empty title first. A literal "null" description is
                // sent as "".
                if (ui.edtTitle.checkValidation())
                {
                    String desc=ui.edtDesc.getText().toString();
                    if (desc==null || desc.equals("null"))
                    {
                        desc="";
                    }

                    // In ADD mode uploadedUrl is still null if nothing was uploaded. It is
                    // normalised to "" in the field itself, not just for this request.
                    if (uploadedUrl==null || uploadedUrl.equals("null"))
                    {
                        uploadedUrl="";
                    }

                    // Blocks submission while a photo upload is still running, so the request is
                    // never sent without the final url.
                    if (uploadAdPhoto!=null && uploadAdPhoto.isUploading())
                    {
                        showSnack(G.resources.getString(R.string.error_is_uploading));
                    }
                    else
                    {

                        if (mode== Enums.UpdateAdMode.ADD)
                        {
                            // A category is required only when adding; edits keep the ad's
                            // existing category.
                            if (selectedCategoryId!=-1)
                            {
                                setGuildAd(ui.edtTitle.getText().toString(),desc,uploadedUrl,selectedCategoryId);
                            }
                            else
                            {
                                showSnack(G.resources.getString(R.string.error_select_category));
                            }

                        }
                        else
                        {
                            editGuildAd(ui.edtTitle.getText().toString(),desc,uploadedUrl);
                        }

                    }

                }
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker uploads into the "Market" folder. Cancel and delete restore the empty
                // panel; preUpload shows a local preview with the button hidden; completion shows
                // the uploaded panel and stores the url.
                uploadAdPhoto=new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .cancel(imgCancel, new OnCancel() {
                            @Override
                            public void onCancel() {

                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                imageUploaded.setVisibility(View.INVISIBLE);
                                imageUploading.setVisibility(View.INVISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                // In EDIT mode with an original photo, for example dataPhoto
                                // "p.jpg", this gives "emptyPhoto". In ADD mode, or with no
                                // original photo, it gives "".
                                uploadedUrl=(mode== Enums.UpdateAdMode.EDIT && dataPhoto!=null && !dataPhoto.equals("")) ? "emptyPhoto" : "";

                            }
                        })
                        .delete(imgDelete, new OnDelete() {
                            @Override
                            public void onDelete() {
                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                imageUploaded.setVisibility(View.INVISIBLE);
                                imageUploading.setVisibility(View.INVISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                uploadedUrl=(mode== Enums.UpdateAdMode.EDIT && dataPhoto!=null && !dataPhoto.equals("")) ? "emptyPhoto" : "";
                            }
                        })
                        .action(btnUpload)
                        .progress(progress)
                        .setPreUpload(new PreUpload() {
                            @Override
                            public void preUpload(String localPath, String fileName) {
                                // The preview comes from the local file, so it shows before any
                                // server url exists.
                                layoutUploading.setVisibility(View.VISIBLE);
                                Common.setImageFromFile(localPath,imageUploading);
                                imageUploading.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.INVISIBLE);
                            }
                        })
                        .progressProcess(new OnUploadProgress() {
                            @Override
                            public void onUploadProgress(int percent, String uploadPath, String localPath) {

                            }
                        })
                        .uploaded(new OnUploadComplete() {
                            @Override
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName)
                            {
                                layoutUploaded.setVisibility(View.VISIBLE);
                                layoutUploading.setVisibility(View.GONE);
                                Common.setImageFromFile(localPath,imageUploaded);
                                imageUploaded.setVisibility(View.VISIBLE);
                                // This url is what the next submit sends as the photo.
                                uploadedUrl=url;
                            }
                        })
                        .start(PickMode.MEDIA_PICKER);
            }
        });

    }

    /**
     * The title's only rule is NOT_EMPTY, which checkValidation enforces when the add button is
     * tapped.
     */
    private void setValidations() {

        ui.edtTitle.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_guild_title), 0)
        });
    }

    /**
     * Holds the views used by init and the handlers, built from the inflated view in setUi.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public LinearLayout layoutSelectCategory;
        public ImageView imgCategory;

        public CustomViewInputText edtTitle;
        public CustomEditText edtDesc;
        public CustomTextView txtLimit;
        public CustomRaisedButton btnAdd;
        public LinearLayout layoutUpload;
        public UI(Context context, View view) {
            super(context, view);
        }
    }
    //endregion

    //region web service-------------------------------------------------------------------------
    private void setGuildAd(String title, String desc, String photo,int shopCategoryId) {
        // Stored device and user ids, defaulting to "" and -1 if missing, are sent with the
        // market, category, text and photo.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);


        showDialogLoading();

        WebModule.setGuildAd(deviceId, marketId, userId,shopCategoryId, title, desc,photo, onResultListener);
    }

    /**
     * Edits send the stored mobile number and adId instead of a user id and category.
     */
    private void editGuildAd(String title, String desc, String photo) {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        showDialogLoading();

        WebModule.editGuildAd(deviceId, marketId,mobile, adId, title, desc,photo, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // The callback fires before the pop, so the host is notified while this fragment is still
        // on the stack.
        if (onAdSubmitted!=null)
            onAdSubmitted.onSubmit();

        if (mode== Enums.UpdateAdMode.ADD)
            showSnack(G.resources.getString(R.string.success_guild_ad));

        else
            showSnack(G.resources.getString(R.string.success_update_guild_ad));


        // Closes this screen at once after success; the message above depends on mode.
        ActivityMain.fragmentManager.popBackStackImmediate();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Finishes the picker only if an upload was ever started.
        if (uploadAdPhoto!=null)
            uploadAdPhoto.finish();
    }

    //endregion


}
