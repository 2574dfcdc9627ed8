/*
 * Creates a new advertisement for a market or edits an existing one, with a title, a description
 * with a 500-character counter and an optional photo. Before init runs, the caller sets the mode
 * and market id; for editing, it also sets the ad id and the current title, description and photo.
 * The photo value is kept in uploadedUrl, which the upload callbacks update. Pressing add
 * validates the title, then either asks about notifications and creates the ad, or saves the edit
 * directly. A successful reply notifies OnAdSubmitted and closes the screen.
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
import com.syretor.address.dialog.DialogMessage;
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

public class FragmentAddEditAds extends FragmentBase {
    private UI ui;
    private Enums.UpdateAdMode mode;
    private String dataTitle;
    private String dataDesc;
    /**
     * Photo address supplied for editing. init copies it into uploadedUrl, and the cancel and
     * delete handlers check it to choose between "" and "emptyPhoto".
     */
    private String dataPhoto;
    /**
     * Photo value that will be sent: null or "" for none, an uploaded address, or "emptyPhoto"
     * after an edited ad's photo is removed. A null or "null" value is turned into "" before
     * sending.
     */
    private String uploadedUrl;
    private int adId;
    private int marketId;
    /**
     * Uploader from the latest upload tap, or null before the first tap. Its isUploading state
     * blocks submitting, and onDestroy finishes it.
     */
    private PickImageAndUpload uploadAdPhoto;

    /**
     * Views inside layoutUpload, looked up by setUploadUI rather than by UI. They stay null until
     * init has run that method.
     */
    public CustomRaisedButton btnUpload;
    public ProgressBar progress;
    public ImageView imgCancel;
    public ImageView imageUploading;
    public LinearLayout layoutUploaded;
    public LinearLayout layoutUploading;
    public ImageView imgDelete;
    public ImageView imageUploaded;

    OnAdSubmitted onAdSubmitted;


    public interface OnAdSubmitted {
        void onSubmit();
    }

    public void setOnAdSubmitted(OnAdSubmitted onAdSubmitted) {
        this.onAdSubmitted = onAdSubmitted;
    }

    public void setMode(Enums.UpdateAdMode mode) {
        this.mode = mode;
    }

    public void setData(String title, String desc, String photo) {
        this.dataTitle = title;
        this.dataDesc = desc;
        this.dataPhoto = photo;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }


    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_add_edit_ad);
    }


    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // In edit mode the fields are filled before the watcher is attached, so the counter is set
        // by hand here. In add mode it keeps whatever the layout shows.
        if (mode == Enums.UpdateAdMode.EDIT) {
            setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_edit_ad), Enums.ToolbarMode.BACK);

            ui.edtTitle.setText(this.dataTitle);
            ui.edtDesc.setText(this.dataDesc);
            ui.txtLimit.setText(ui.edtDesc.getText().toString().length() + "/500");
            // Must come before setUploadUI, which reads uploadedUrl to decide whether to show the
            // existing photo.
            this.uploadedUrl = this.dataPhoto;
        } else {
            setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_add_ad), Enums.ToolbarMode.BACK);
        }

        // setUploadUI must run before seOnClicks, because the click wiring uses btnUpload and the
        // other views it looks up.
        setUploadUI();
        seOnClicks();
        setValidations();

        ui.edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int currentLength = ui.edtDesc.getText().toString().length();

                ui.txtLimit.setText(ui.edtDesc.getText().toString().length() + "/" + String.valueOf(500));

                // The primary color appears only at exactly 500 characters, shown as "500/500";
                // 499 or 501 characters use the normal color.
                if (currentLength == 500) {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                } else {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setUploadUI() {
        btnUpload = (CustomRaisedButton) ui.layoutUpload.findViewById(R.id.btnUpload);
        layoutUploading = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploading);
        progress = (ProgressBar) ui.layoutUpload.findViewById(R.id.progress);
        imgCancel = (ImageView) ui.layoutUpload.findViewById(R.id.imgCancel);
        imageUploading = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploading);
        layoutUploaded = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploaded);
        imgDelete = (ImageView) ui.layoutUpload.findViewById(R.id.imgDelete);
        imageUploaded = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploaded);

        if (mode == Enums.UpdateAdMode.ADD) {//Add Mode
            layoutUploading.setVisibility(View.GONE);
            layoutUploaded.setVisibility(View.GONE);
        } else {//Edit Mode

            // In edit mode dataPhoto must be non-null, because it is compared directly here. An
            // existing photo is loaded from its address, and the upload button is made invisible
            // rather than gone, so it keeps its space in the layout.
            if (!uploadedUrl.equals("")) {
                setImagePicasso(imageUploaded, null, uploadedUrl);
                imageUploaded.setVisibility(View.VISIBLE);
                layoutUploading.setVisibility(View.GONE);
                btnUpload.setVisibility(View.INVISIBLE);

                // Removing the existing photo sets the value to "emptyPhoto" instead of "", so the
                // edit request sends that value for a removed photo.
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutUploaded.setVisibility(View.GONE);
                        btnUpload.setVisibility(View.VISIBLE);
                        uploadedUrl = "emptyPhoto";
                    }
                });
            } else {
                layoutUploading.setVisibility(View.GONE);
                layoutUploaded.setVisibility(View.GONE);
            }

        }

    }

    private void seOnClicks() {
        ui.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the title is validated, using the rule from setValidations; the description
                // and photo may be empty.
                if (ui.edtTitle.checkValidation()) {

                    String desc = ui.edtDesc.getText().toString();

                    // The literal text "null" in the description is treated as empty.
                    if (desc == null || desc.equals("null")) {
                        desc = "";
                    }

                    if (uploadedUrl == null || uploadedUrl.equals("null")) {
                        uploadedUrl = "";
                    }

                    // Submitting is refused while an upload is running, so uploadedUrl is not sent
                    // before the uploader has set it.
                    if (uploadAdPhoto != null && uploadAdPhoto.isUploading()) {
                        showSnack(G.resources.getString(R.string.error_is_uploading));
                    } else {

                        if (mode == Enums.UpdateAdMode.ADD) {
                            // In add mode a dialog asks about sending a notification. Either
                            // answer creates the ad, and the answer is passed on as
                            // hasNotification. finalDesc gives the listener an effectively final
                            // copy of desc.
                            DialogMessage dialogMessage = new DialogMessage();
                            dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_notification_message), G.resources.getString(R.string.dialog_notification_submit), G.resources.getString(R.string.dialog_notification_cancel));
                            String finalDesc = desc;
                            dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                                @Override
                                public void onResult(boolean result) {
                                    setAd(ui.edtTitle.getText().toString(), finalDesc, uploadedUrl, result);
                                }
                            });
                            dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");

                        } else {

                            // Editing skips the dialog, and editAd takes no notification choice.
                            editAd(ui.edtTitle.getText().toString(), desc, uploadedUrl);

                        }

                    }


                }
            }
        });

        //Upload
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new uploader that targets the "Market" folder and replaces
                // the previous reference. preUpload shows the local file and hides the button. On
                // completion the uploaded image is shown and the returned address is stored in
                // uploadedUrl.
                uploadAdPhoto = new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .cancel(imgCancel, new OnCancel() {
                            @Override
                            public void onCancel() {
                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                imageUploaded.setVisibility(View.INVISIBLE);
                                imageUploading.setVisibility(View.INVISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                // Cancelling or deleting a fresh upload resets uploadedUrl to "",
                                // or to "emptyPhoto" when an edited ad had a photo before.
                                uploadedUrl = (mode == Enums.UpdateAdMode.EDIT && dataPhoto != null && !dataPhoto.equals("")) ? "emptyPhoto" : "";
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
                                uploadedUrl = (mode == Enums.UpdateAdMode.EDIT && dataPhoto != null && !dataPhoto.equals("")) ? "emptyPhoto" : "";
                            }
                        })
                        .action(btnUpload)
                        .progress(progress)
                        .setPreUpload(new PreUpload() {
                            @Override
                            public void preUpload(String localPath, String fileName) {
                                layoutUploading.setVisibility(View.VISIBLE);
                                Common.setImageFromFile(localPath, imageUploading);
                                imageUploading.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.INVISIBLE);
                            }
                        })
                        .progressProcess(new OnUploadProgress() {
                            @Override
                            public void onUploadProgress(int progress, String uploadPath, String localPath) {
                            }
                        })
                        .uploaded(new OnUploadComplete() {
                            @Override
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                                layoutUploaded.setVisibility(View.VISIBLE);
                                layoutUploading.setVisibility(View.GONE);
                                Common.setImageFromFile(localPath, imageUploaded);
                                imageUploaded.setVisibility(View.VISIBLE);
                                uploadedUrl = url;
                            }
                        })
                        .start(PickMode.MEDIA_PICKER);
            }
        });
    }

    private void setValidations() {
        // The title must not be empty; if it is, the empty-title error is shown.
        CustomViewInputText.Validity[] validities = {
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_ad_title), 0)
        };
        ui.edtTitle.setValidities(validities);
    }

    /**
     * hasNotification carries the dialog's answer. A missing stored user id goes out as -1, and a
     * missing device id as an empty string.
     */
    private void setAd(String title, String desc, String photo, boolean hasNotification) {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        showDialogLoading();
        WebModule.setAd(deviceId, marketId, userId, title, desc, photo, hasNotification, onResultListener);
    }

    /**
     * Identifies the ad by adId and the user by the stored mobile number, without the user id that
     * setAd sends.
     */
    private void editAd(String title, String desc, String photo) {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        showDialogLoading();
        WebModule.editAd(deviceId, marketId, mobile, adId, title, desc, photo, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject response, String key) {
        // The reply body is not read, so any successful reply counts as saved. The listener is
        // told first, then a message for the current mode is shown and the screen is popped.
        super.onSuccessfullyServiceResponse(response, key);

        if (onAdSubmitted != null) {
            onAdSubmitted.onSubmit();
        }

        if (mode == Enums.UpdateAdMode.ADD) {
            showSnack(G.resources.getString(R.string.success_ad));
        } else {
            showSnack(G.resources.getString(R.string.success_update_ad));
        }

        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadAdPhoto != null) {
            uploadAdPhoto.finish();
        }
    }

    public class UI extends UIHelper {

        public CustomViewInputText edtTitle;
        public CustomRaisedButton btnAdd;
        public CustomEditText edtDesc;
        public CustomTextView txtLimit;
        public Toolbar toolbar;
        public LinearLayout layoutUpload;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
