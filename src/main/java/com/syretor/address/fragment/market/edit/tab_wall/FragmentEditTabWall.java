/*
 * Builds a screen for editing a market entry's details. It fills text fields, phone and mobile
 * rows, cover, logo and file upload controls from a MarketItem, copies the user's edits back into
 * that same item, and sends it with WebModule.updateShop after a confirmation dialog. The
 * marketItem field is shared state: upload callbacks, the map editor and preCallService write into
 * it, and setData reads from it. Phone and mobile numbers exist both as row views in two
 * containers and as CallInfo entries in two lists, and setCallInfos reads the views back into the
 * item. On a successful response the fragment notifies onUpdateSubmitted and pops itself off the
 * back stack.
 */
package com.syretor.address.fragment.market.edit.tab_wall;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentEditMap;
import com.syretor.address.fragment.map.FragmentMap;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.OnCancel;
import com.syretor.address.utility.main.gallery.OnDelete;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.OnUploadProgress;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentEditTabWall extends FragmentBase {
    /**
     * View holder built in setUi; most methods below reach their views through it, so it must
     * exist before init runs.
     */
    public UI ui;
    /**
     * The item being edited; setMarketItem must be called before init, because setData
     * dereferences it without a null check.
     */
    MarketItem marketItem;
    /**
     * Kept in a field so onDestroy can call finish on it; it stays null until the upload button is
     * first tapped.
     */
    private PickImageAndUpload uploadFile;
    PickImageAndUpload uploadCoverPhoto, uploadLogo;
    /**
     * Last URLs returned by the upload helpers; each one is also written into marketItem, which is
     * what gets submitted.
     */
    public String urlCoverPhoto, urlLogo, urlFile;
    /**
     * Views inside layoutUpload, bound once in setUploadUI and then toggled by the file-upload
     * callbacks.
     */
    public ProgressBar progress;
    public LinearLayout layoutUploading, layoutUploaded;
    public CustomTextView txtUploadingFileName, txtUploadedFileName;
    public ImageView imgCancel;
    public CustomRaisedButton btnUpload, btnDelete;
    /**
     * Most recent delayed map task posted by addMapLayout; onDestroyView removes it from
     * G.handler.
     */
    Runnable runnable;
    OnUpdateSubmitted onUpdateSubmitted;
    /**
     * One entry per phone row and per mobile row currently shown; the add and remove click
     * handlers use their sizes to limit rows to three phones and two mobiles.
     */
    ArrayList<CallInfo> phoneInfos = new ArrayList<>();
    ArrayList<CallInfo> mobileInfos = new ArrayList<>();

    public void setOnUpdateSubmitted(OnUpdateSubmitted onUpdateSubmitted) {
        this.onUpdateSubmitted = onUpdateSubmitted;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-adds the map preview whenever the fragment resumes, in addition to the call made from
        // setData.
        addMapLayout();
    }

    public void setMarketItem(MarketItem marketItem) {
        this.marketItem = marketItem;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells FragmentBase which layout to inflate for this fragment.
        setResourceId(R.layout.fragment_edit_market_wall);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // Order matters: setUploadUI binds btnUpload and the upload panels before setOnClicks
        // attaches listeners to them and setData sets their labels.
        super.init();
        setUploadUI();
        setOnClicks();
        setData();
    }

    private void setData() {
        addMapLayout();
        // Both upload status panels start hidden; only the upload button shows until a pick
        // starts.
        layoutUploading.setVisibility(View.GONE);
        layoutUploaded.setVisibility(View.GONE);
        // Label choice: a non-empty stored file URL gives the "change" label, and an empty one
        // gives the plain upload label.
        if (!marketItem.getFile().equals(""))
            btnUpload.setText(G.resources.getString(R.string.upload_change));
        else
            btnUpload.setText(G.resources.getString(R.string.upload));
        // With a stored cover URL the image is loaded into imgCover with progressCover as its
        // spinner; otherwise the spinner is hidden because nothing will load.
        if (!marketItem.getCover().equals("")) {
            ui.txtAddCover.setText(G.resources.getString(R.string.upload_cover_change));
            setImagePicasso(ui.imgCover, ui.progressCover, marketItem.getCover());
        } else {
            ui.txtAddCover.setText(G.resources.getString(R.string.upload_cover));
            ui.progressCover.setVisibility(View.GONE);
        }
        if (!marketItem.getLogo().equals("")) {
            ui.txtAddLogo.setText(G.resources.getString(R.string.upload_logo_change));
            setImagePicasso(ui.imgLogo, ui.progressLogo, marketItem.getLogo());
        } else {
            ui.txtAddLogo.setText(G.resources.getString(R.string.upload_logo));
            ui.progressLogo.setVisibility(View.GONE);
        }
        // img247 is shown only when the working-hour mode is FULL_TIME.
        if (marketItem.getWorkingHourMode() == Enums.WorkingHourMode.FULL_TIME)
            ui.img247.setVisibility(View.VISIBLE);
        else
            ui.img247.setVisibility(View.GONE);

        ui.edtShopTitle.setText(marketItem.getTitle());
        ui.edtFastCall.setText(marketItem.getFastCall());
        ui.edtFax.setText(marketItem.getFax());
        ui.edtEmail.setText(marketItem.getEmail());
        ui.edtWebsite.setText(marketItem.getWebsite());
        ui.edtAddress.setText(marketItem.getAddress());
        ui.edtTelegram.setText(marketItem.getTelegram());
        ui.edtInstagram.setText(marketItem.getInstagram());

        // The lists are cleared so that running setData again does not add duplicate entries.
        phoneInfos.clear();
        mobileInfos.clear();
        // Only non-empty numbers become rows; for example, phone1 "021-555" and phone3 "021-777"
        // with an empty phone2 give two phone rows.
        if (hasValue(marketItem.getPhone1())) {
            phoneInfos.add(new CallInfo(Call.PHONE, marketItem.getPhone1()));
        }
        if (hasValue(marketItem.getPhone2())) {
            phoneInfos.add(new CallInfo(Call.PHONE, marketItem.getPhone2()));
        }
        if (hasValue(marketItem.getPhone3())) {
            phoneInfos.add(new CallInfo(Call.PHONE, marketItem.getPhone3()));
        }
        if (hasValue(marketItem.getMobile1())) {
            mobileInfos.add(new CallInfo(Call.MOBILE, marketItem.getMobile1()));
        }
        if (hasValue(marketItem.getMobile2())) {
            mobileInfos.add(new CallInfo(Call.MOBILE, marketItem.getMobile2()));
        }
        // An empty placeholder entry guarantees each container shows at least one editable row.
        if (phoneInfos.size() == 0)
            phoneInfos.add(new CallInfo(Call.PHONE, ""));
        if (mobileInfos.size() == 0)
            mobileInfos.add(new CallInfo(Call.MOBILE, ""));

        // Each entry inflates and appends its own row; updatePhoneInfo and updateMobileInfo skip
        // the row once their container is full.
        for (CallInfo callInfo : phoneInfos) {
            updatePhoneInfo(callInfo);
        }
        for (CallInfo callInfo : mobileInfos) {
            updateMobileInfo(callInfo);
        }
        // Each feature control is shown only when hasFeature returns BUY for that plan feature.
        // Cover and logo pickers become INVISIBLE and keep their space, while fast call and file
        // upload become GONE.
        if (hasFeature(marketItem, Enums.PlanFeatures.POSTER.getValue()) != Enums.FeatureView.BUY) {
            ui.rippleAddCover.setVisibility(View.INVISIBLE);
        } else {
            ui.rippleAddCover.setVisibility(View.VISIBLE);
        }
        if (hasFeature(marketItem, Enums.PlanFeatures.LOGO.getValue()) != Enums.FeatureView.BUY) {
            ui.rippleAddImage.setVisibility(View.INVISIBLE);
        } else {
            ui.rippleAddImage.setVisibility(View.VISIBLE);
        }
        if (hasFeature(marketItem, Enums.PlanFeatures.FAST_CALL.getValue()) != Enums.FeatureView.BUY) {
            ui.layoutFastCallContainer.setVisibility(View.GONE);
        } else {
            ui.layoutFastCallContainer.setVisibility(View.VISIBLE);
        }
        if (hasFeature(marketItem, Enums.PlanFeatures.UPLOAD_FILE.getValue()) != Enums.FeatureView.BUY) {
            ui.layoutUpload.setVisibility(View.GONE);
        } else {
            ui.layoutUpload.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhoneInfo(CallInfo callInfo) {
        // Caps the phone container at three child rows, matching the item's phone1 to phone3
        // fields that setCallInfos fills.
        if (ui.layoutPhoneContainer.getChildCount() < 3) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.layout_item_call_info, ui.layoutPhoneContainer, false);
            ImageView imgRemove = view.findViewById(R.id.imgRemove);
            ImageView imgAdd = view.findViewById(R.id.imgAdd);
            final EditText edtNumber = view.findViewById(R.id.edtNumber);
            final EditText edtPrefix = view.findViewById(R.id.edtPrefix);
            ImageView imgIcon = view.findViewById(R.id.imgIcon);
            imgIcon.setImageDrawable(getDrawableFromResources(R.drawable.ic_phone_black_24dp));
            String phone = callInfo.phone;
            // A stored number is split on its dash only when this gives exactly two parts. For
            // example, "021-5551234" gives prefix "021" and number "5551234", and the entry's
            // phone is trimmed to "5551234". "5551234" or "1-2-3" fall through to the city prefix
            // with the whole string as the number.
            if (phone.split("\\-").length == 2) {
                callInfo.phone = phone.split("\\-")[1];
                edtPrefix.setText(phone.split("\\-")[0]);
                edtNumber.setText(callInfo.phone);
            } else {
                edtPrefix.setText(Common.cityPrefix(marketItem.getCityId()));
                edtNumber.setText(callInfo.phone);
            }
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is checked first, so taps cannot grow phoneInfos past three
                    // entries; updatePhoneInfo then appends the new row.
                    if (phoneInfos.size() < 3) {
                        CallInfo newCallInfo = new CallInfo(Call.PHONE, "");
                        phoneInfos.add(newCallInfo);
                        updatePhoneInfo(newCallInfo);
                    }
                }
            });
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With more than one row, both the entry and its view are dropped. The last
                    // remaining row is kept and only cleared, so the container never becomes
                    // empty.
                    if (phoneInfos.size() > 1) {
                        phoneInfos.remove(callInfo);
                        ui.layoutPhoneContainer.removeView(view);
                    } else {
                        phoneInfos.get(phoneInfos.indexOf(callInfo)).phone = "";
                        edtNumber.setText("");
                    }
                }
            });
            // Only the first row shows the phone icon. Later rows use INVISIBLE rather than GONE
            // so their fields stay aligned under the first.
            if (phoneInfos.indexOf(callInfo) != 0) {
                imgIcon.setVisibility(View.INVISIBLE);
            }
            ui.layoutPhoneContainer.addView(view);
        }
    }

    private void updateMobileInfo(CallInfo callInfo) {
        // Mobile rows are capped at two, matching mobile1 and mobile2.
        if (ui.layoutMobileContainer.getChildCount() < 2) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.layout_item_call_info, ui.layoutMobileContainer, false);
            ImageView imgRemove = view.findViewById(R.id.imgRemove);
            ImageView imgAdd = view.findViewById(R.id.imgAdd);
            final EditText edtNumber = view.findViewById(R.id.edtNumber);
            EditText edtPrefix = view.findViewById(R.id.edtPrefix);
            ImageView imgIcon = view.findViewById(R.id.imgIcon);
            imgIcon.setImageDrawable(getDrawableFromResources(R.drawable.ic_smartphone_black_24dp));
            // Mobile rows have no prefix, so setCallInfos reads only their number field.
            edtPrefix.setVisibility(View.GONE);
            edtNumber.setText(callInfo.phone);

            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the phone rows, with a limit of two entries.
                    if (mobileInfos.size() < 2) {
                        CallInfo newCallInfo = new CallInfo(Call.MOBILE, "");
                        mobileInfos.add(newCallInfo);
                        updateMobileInfo(newCallInfo);
                    }
                }
            });
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps at least one mobile row; removing the last one only empties its
                    // number.
                    if (mobileInfos.size() > 1) {
                        mobileInfos.remove(callInfo);
                        ui.layoutMobileContainer.removeView(view);
                    } else {
                        mobileInfos.get(mobileInfos.indexOf(callInfo)).phone = "";
                        edtNumber.setText("");
                    }
                }
            });

            if (mobileInfos.indexOf(callInfo) != 0) {
                imgIcon.setVisibility(View.INVISIBLE);
            }
            ui.layoutMobileContainer.addView(view);
        }
    }

    private void setUploadUI() {
        // These views live inside layoutUpload, so they are looked up there rather than through
        // the UI holder.
        btnUpload = ui.layoutUpload.findViewById(R.id.btnUpload);
        layoutUploading = ui.layoutUpload.findViewById(R.id.layoutUploading);
        progress = ui.layoutUpload.findViewById(R.id.progress);
        imgCancel = ui.layoutUpload.findViewById(R.id.imgCancel);
        txtUploadingFileName = ui.layoutUpload.findViewById(R.id.txtUploadingFileName);
        layoutUploaded = ui.layoutUpload.findViewById(R.id.layoutUploaded);
        btnDelete = ui.layoutUpload.findViewById(R.id.btnDelete);
        txtUploadedFileName = ui.layoutUpload.findViewById(R.id.txtUploadedFileName);
        layoutUploading.setVisibility(View.GONE);
        layoutUploaded.setVisibility(View.GONE);
    }

    private void setOnClicks() {
        ui.rippleAddCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on every tap and replaces the previous reference. The
                // picked image previews in imgCover while progressBarCover tracks the upload.
                uploadCoverPhoto = new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .action(ui.rippleAddCover)
                        .progress(ui.progressBarCover)
                        .placeholder(ui.imgCover)
                        .uploaded(new OnUploadComplete() {
                            @Override
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                                urlCoverPhoto = url;
                                // The returned URL goes straight into marketItem, so the next
                                // submit sends the new cover.
                                marketItem.setCover(urlCoverPhoto);
                                if (!marketItem.getCover().equals(""))
                                    ui.txtAddCover.setText(G.resources.getString(R.string.upload_cover_change));
                                else
                                    ui.txtAddCover.setText(G.resources.getString(R.string.upload_cover));
                            }
                        })
                        .start(PickMode.MEDIA_PICKER);
            }
        });
        ui.rippleAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLogo = new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .action(ui.rippleAddImage)
                        .progress(ui.progressBarLogo)
                        .resize(512, 512)
                        .placeholder(ui.imgLogo)
                        .uploaded(new OnUploadComplete() {
                            @Override
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                                urlLogo = url;
                                marketItem.setLogo(urlLogo);
                                if (!marketItem.getLogo().equals(""))
                                    ui.txtAddLogo.setText(G.resources.getString(R.string.upload_logo_change));
                                else
                                    ui.txtAddLogo.setText(G.resources.getString(R.string.upload_logo));
                            }
                        })
                        .start(PickMode.MEDIA_PICKER);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File upload uses PICK_FILE rather than the media picker and has cancel, delete,
                // pre-upload and completion hooks that switch between the button, the uploading
                // panel and the uploaded panel.
                uploadFile = new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .cancel(imgCancel, new OnCancel() {
                            @Override
                            public void onCancel() {
                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                txtUploadedFileName.setText("");
                                txtUploadingFileName.setText("");
                                // Cancelling returns the panel to its idle state, with only the
                                // upload button visible.
                                btnUpload.setVisibility(View.VISIBLE);
                                // The label depends on the file value held in marketItem.
                                if (hasValue(marketItem.getFile()))
                                    btnUpload.setText(G.resources.getString(R.string.upload_change));
                                else
                                    btnUpload.setText(G.resources.getString(R.string.upload));
                            }
                        })
                        .delete(btnDelete, new OnDelete() {
                            @Override
                            public void onDelete() {
                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                txtUploadedFileName.setText("");
                                txtUploadingFileName.setText("");
                                btnUpload.setVisibility(View.VISIBLE);
                                // After a delete the label is always the plain upload label,
                                // because the stored file is cleared just below.
                                btnUpload.setText(G.resources.getString(R.string.upload));
                                // urlFile and the file value in marketItem are both cleared here.
                                urlFile = "";
                                marketItem.setFile(urlFile);
                            }
                        })
                        .action(btnUpload)
                        .progress(progress)
                        .setPreUpload(new PreUpload() {
                            @Override
                            public void preUpload(String localPath, String fileName) {
                                // While uploading, the button becomes INVISIBLE, keeping its
                                // space, and the uploading panel shows the picked file name.
                                layoutUploading.setVisibility(View.VISIBLE);
                                txtUploadingFileName.setText(fileName);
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
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                                // On completion the uploaded panel shows the file name, and the
                                // button returns so another file can be picked.
                                layoutUploaded.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                layoutUploading.setVisibility(View.GONE);
                                txtUploadedFileName.setText(fileName);
                                urlFile = url;
                                // Stores the uploaded file URL in the item that the submit button
                                // sends.
                                marketItem.setFile(urlFile);
                            }
                        })
                        .start(PickMode.PICK_FILE);
            }
        });

        ui.rippleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the dialog appears, so typed values are copied into marketItem and
                // the loading dialog is already showing.
                preCallService();
                DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.setMessage(null, getString(R.string.dialog_notification_message), getString(R.string.dialog_notification_submit), getString(R.string.dialog_notification_cancel));
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        // The dialog's boolean answer is passed as the second argument of
                        // updateShop. The device id, user id and mobile come from AppPreferences,
                        // with "" or -1 as defaults when they are unset.
                        WebModule.updateShop(
                                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                                result,
                                marketItem.getId(),
                                AppPreferences.get(Enums.PreferencesKey.USER_ID, -1),
                                AppPreferences.get(Enums.PreferencesKey.MOBILE, ""),
                                marketItem,
                                onResultListener
                        );
                    }
                });
                // Casts the host activity to ActivityMain to reach its support fragment manager,
                // so this fragment must be hosted by ActivityMain.
                dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
            }
        });
        ui.btnEditMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentEditMap fragmentEditMap = new FragmentEditMap();
                // If either coordinate does not parse, the error is swallowed. The map editor then
                // gets no latitude, or only a latitude, from this item.
                try {
                    fragmentEditMap.setLatitude(Double.parseDouble(marketItem.getLatitude()));
                    fragmentEditMap.setLongitude(Double.parseDouble(marketItem.getLongitude()));
                } catch (NumberFormatException ignored) {

                }
                fragmentEditMap.setOnSuccessfullyResult(new FragmentEditMap.OnSuccessFullyResult() {
                    @Override
                    public void onResult(double latitude, double longitude) {
                        // Coordinates are stored back as strings, so 35.7 becomes "35.7", which
                        // addMapLayout later parses again to place the marker.
                        marketItem.setLatitude(latitude + "");
                        marketItem.setLongitude(longitude + "");
                        addMapLayout();
                    }
                });
                // setData rebuilds the rows from marketItem on return
                setCallInfos();
                ActivityMain.openFragment(fragmentEditMap, true);
            }
        });
    }

    @Override
    protected void preCallService() {
        // Called when submit is tapped. It shows the loading dialog and then copies every text
        // field and number row into marketItem for updateShop.
        super.preCallService();
        showDialogLoading();
        marketItem.setTitle(ui.edtShopTitle.getText().toString());
        marketItem.setFastCall(ui.edtFastCall.getText().toString());
        marketItem.setFax(ui.edtFax.getText().toString());
        marketItem.setEmail(ui.edtEmail.getText().toString());
        marketItem.setWebsite(ui.edtWebsite.getText().toString());
        marketItem.setAddress(ui.edtAddress.getText().toString());
        marketItem.setTelegram(ui.edtTelegram.getText().toString());
        marketItem.setInstagram(ui.edtInstagram.getText().toString());
        setCallInfos();
    }

    /** Takes the phone and mobile rows as typed into marketItem. */
    private void setCallInfos() {
        // All five number fields are cleared first, so a removed row leaves an empty field instead
        // of its old value.
        marketItem.setPhone1("");
        marketItem.setPhone2("");
        marketItem.setPhone3("");
        marketItem.setMobile1("");
        marketItem.setMobile2("");

        // Reads the row views, not the phoneInfos list, so the submitted numbers are whatever is
        // currently typed. Child index 0, 1 and 2 map to phone1, phone2 and phone3.
        for (int i = 0; i < ui.layoutPhoneContainer.getChildCount(); i++) {
            View view = ui.layoutPhoneContainer.getChildAt(i);
            EditText edtNumber = view.findViewById(R.id.edtNumber);
            EditText edtPrefix = view.findViewById(R.id.edtPrefix);
            String number = edtNumber.getText().toString();
            String prefix;
            // The dash is added only when there is a prefix. Prefix "021" with number "5551234"
            // gives "021-5551234"; an empty prefix gives "5551234"; an empty number gives ""
            // whatever the prefix holds.
            if (edtPrefix.getText().toString().isEmpty()) {
                prefix = "";
            } else {
                prefix = (edtPrefix.getText().toString() + "-");
            }

            if (i == 0) {
                marketItem.setPhone1(number.isEmpty() ? "" : prefix + number);
            } else if (i == 1) {
                marketItem.setPhone2(number.isEmpty() ? "" : prefix + number);
            } else if (i == 2) {
                marketItem.setPhone3(number.isEmpty() ? "" : prefix + number);
            }
        }
        for (int i = 0; i < ui.layoutMobileContainer.getChildCount(); i++) {
            View view = ui.layoutMobileContainer.getChildAt(i);
            EditText edtNumber = view.findViewById(R.id.edtNumber);
            EditText edtPrefix = view.findViewById(R.id.edtPrefix);
            String number = edtNumber.getText().toString();

            // Mobile numbers are stored as typed, with no prefix, at child index 0 and 1.
            if (i == 0) {
                marketItem.setMobile1(number.isEmpty() ? "" : number);
            } else if (i == 1) {
                marketItem.setMobile2(number.isEmpty() ? "" : number);
            }
        }
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        // Shows a fixed success message, tells the listener if one is set, and then leaves this
        // screen immediately.
        showSnack("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062b\u0628\u062a \u0634\u062f");
        if (onUpdateSubmitted != null)
            onUpdateSubmitted.onSubmit();
        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each upload helper exists only if its button was tapped, hence the null checks before
        // finish.
        if (uploadCoverPhoto != null)
            uploadCoverPhoto.finish();
        if (uploadLogo != null)
            uploadLogo.finish();
        if (uploadFile != null)
            uploadFile.finish();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending map task so it cannot run against a destroyed view.
        if (runnable != null)
            G.handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    private void addMapLayout() {
        Common.Log("add map layout");
        // A fresh map fragment is made on every call. It shows the user's location and ignores map
        // clicks, making it a preview only.
        final FragmentMap fragmentMap = new FragmentMap();
        fragmentMap.showMyLocation(true);
        fragmentMap.setMapClickEnabled(false);
        runnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.addMapFragment(R.id.layoutEditWallMapContainer, fragmentMap);
                ui.progressBarMap.setVisibility(View.GONE);
            }
        };
        // The map fragment is added 500 ms later rather than at once; progressBarMap stays visible
        // until then.
        G.handler.postDelayed(runnable, 500);
        // The item's marker is placed only once the map fragment is attached to the activity.
        // Unparsable coordinates are ignored, and no item marker is set.
        fragmentMap.setOnAttachedToActivity(new FragmentMap.OnAttachedToActivity() {
            @Override
            public void onAttach() {
                try {
                    fragmentMap.setMyLocationMarker(Double.parseDouble(marketItem.getLatitude()), Double.parseDouble(marketItem.getLongitude()));
                } catch (NumberFormatException ignored) {

                }

            }
        });

    }

    /**
     * Holds the views of the edit layout that the fragment reads and writes. The superclass
     * constructor receives the context and the root view.
     */
    public class UI extends UIHelper {
        public MaterialRippleLayout rippleAddCover, rippleAddImage, rippleSubmit;
        public CustomEditText edtFastCall, edtFax, edtEmail, edtWebsite, edtAddress, edtShopTitle, edtTelegram, edtInstagram;
        public LinearLayout layoutUpload, layoutPhoneContainer, layoutMobileContainer, layoutFastCallContainer;
        public ProgressBar progressBarCover, progressBarLogo, progressBarMap, progressCover, progressLogo;
        public ImageView imgCover, imgLogo, img247;
        public CustomTextView txtAddCover, txtAddLogo;
        public CustomRaisedButton btnEditMap;

        public UI(Context context, View v) {
            super(context, v);
        }
    }

    /**
     * Callback run after a successful update, before the fragment pops itself from the back stack.
     */
    public interface OnUpdateSubmitted {
        void onSubmit();
    }

    /**
     * One phone or mobile row's entry. Its phone value is changed in place when a prefixed number
     * is split or when the last row is cleared.
     */
    private class CallInfo {
        Call type;
        String phone;

        public CallInfo(Call type, String phone) {
            this.type = type;
            this.phone = phone;
        }
    }

    private enum Call {PHONE, MOBILE}
}
