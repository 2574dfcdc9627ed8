/*
 * Builds and submits an offer for the market whose id was passed to setMarketId, so that id must
 * be set before init runs. init wires the views, then requests product categories.
 * onSuccessfullyServiceResponse turns the reply into a categories list and a parallel discounts
 * list, then inflates one editable row per category. Row text watchers write into discounts at the
 * same index, and ui.edtDiscount mirrors into the market-wide discount field. The Add button
 * checks the title, upload state, dates, a 99-day period and the chosen discount mode before a
 * confirmation dialog calls setOffer. A successful SET_OFFER reply fires onAdSubmitted, shows a
 * snack and pops the back stack.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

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
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.dialog.DialogSelectDate;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.CategoryDiscount;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.CalendarConvertor;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddEditOffers extends FragmentBase {
    /**
     * Stays 0 unless setMarketId is called; both the category request and setOffer send it.
     */
    private int marketId;
    public CustomRaisedButton btnUpload;
    public ImageView imgCancel;
    public ImageView imageUploading;
    public ProgressBar progress;
    public LinearLayout layoutUploading;
    public ImageView imgDelete;
    public ImageView imageUploaded;
    public LinearLayout layoutUploaded;
    /**
     * Null until an upload completes; cancel and delete set it to "", and the Add handler also
     * turns null or the literal "null" into "".
     */
    private String uploadedUrl;
    /**
     * Replaced on every upload button click; used to block submission while an upload runs and
     * finished in onDestroy.
     */
    private PickImageAndUpload uploadAdPhoto;
    /**
     * Empty until one of the three radio buttons is clicked; checkDiscount rejects an empty type
     * with error_empty_off.
     */
    private String type = "";
    /**
     * Index-aligned with categories: entry i holds the typed discount for category i and starts as
     * "0" when the category is parsed.
     */
    private ArrayList<CategoryDiscount> discounts = new ArrayList<>();
    /**
     * Null until the category response arrives; addCategories reads it only after parsing.
     */
    private ArrayList<ProductCategory> categories;
    /**
     * Market-wide discount text copied from ui.edtDiscount on each change; setOffer sends "0" when
     * it is empty.
     */
    private String discount = "0";

    /**
     * Hold the millisecond string returned by the date dialog; "" means no date has been chosen,
     * which the Add handler rejects.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * Category rows alternate between the dark and light shades, and a row with any discount text
     * uses the highlight color instead.
     */
    private static final int lightCategory = Color.parseColor("#fafafa");
    private static final int darkCategory = Color.parseColor("#eeeeee");
    private static final int selectedCategory = Color.parseColor("#fbe9e7");
    private UI ui;
    /**
     * Optional; it is called only after a successful SET_OFFER response, before the fragment pops
     * itself.
     */
    OnAdSubmitted onAdSubmitted;

    public void setOnAdSubmitted(OnAdSubmitted onAdSubmitted) {
        this.onAdSubmitted = onAdSubmitted;
    }


    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_add_edit_offer);
    }

    private void getProductCategories() {
        // Points txtServiceMessage back at ui.txtMessage, because the SET_OFFER failure handlers
        // set it to null. A missing device id is sent as "".
        txtServiceMessage = ui.txtMessage;
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProductCategories(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        if (url.equals(Url.SET_OFFER)) {
            if (onAdSubmitted != null)
                onAdSubmitted.onSubmit();
            showSnack(G.resources.getString(R.string.success_offer));
            // Pops immediately, so the caller's onSubmit and the snack run before this fragment
            // leaves the stack.
            ActivityMain.fragmentManager.popBackStackImmediate();
        } else if (url.equals(Url.GET_PRODUCT_CATEGORY)) {
            try {
                JSONArray data = result.getJSONArray("Data");
                categories = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject categoryObject = data.getJSONObject(i);
                    ProductCategory category = new ProductCategory();
                    CategoryDiscount discount = new CategoryDiscount();

                    // Null JSON fields fall back to defaults: id 0, title "", shop_id -1, state
                    // ACTIVE and discount "0".
                    category.setId(categoryObject.isNull("id") ? 0 : categoryObject.getInt("id"));
                    category.setTitle(categoryObject.isNull("title") ? "" : categoryObject.getString("title"));
                    category.setShopId(categoryObject.isNull("shop_id") ? -1 : categoryObject.getInt("shop_id"));
                    category.setCreatedAt(categoryObject.isNull("created_at") ? "" : categoryObject.getString("created_at"));
                    category.setState(categoryObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : categoryObject.getString("state"));
                    category.setDiscount(categoryObject.isNull("discount") ? "0" : categoryObject.getString("discount"));

                    categories.add(category);

                    // The paired discount entry takes the category id but always starts at "0",
                    // whatever discount the server returned.
                    discount.setId(category.getId());
                    discount.setDiscount("0");
                    discounts.add(discount);

                    Log.d("LOG", "CATEGORIES: " + categories.size());
                }

                // Rows are built only after the whole array parses; a JSONException skips this
                // call, so no rows appear.
                addCategories();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        if (url.equals(Url.SET_OFFER))
            txtServiceMessage = null;
        super.onFailureServiceResponse(result, url);
    }

    @Override
    protected void onServiceError(String message, String url) {
        // Same clearing as the failure path, applied to service errors for SET_OFFER.
        if (url.equals(Url.SET_OFFER))
            txtServiceMessage = null;
        super.onServiceError(message, url);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // The progress, content and message fields are assigned before getProductCategories starts
        // the request.
        super.init();
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        ui.radioCategory.setTypeface(G.typeface);
        ui.radioMarket.setTypeface(G.typeface);
        ui.radioNoDiscount.setTypeface(G.typeface);
        // setUploadUI must run before seOnClicks, because seOnClicks attaches a listener to
        // btnUpload, which setUploadUI looks up.
        setType();
        getProductCategories();
        setUploadUI();
        seOnClicks();
        setValidations();

        ui.edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole current text on each change, so discount always equals the box
                // contents, including "".
                discount = ui.edtDiscount.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ui.edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only reports the length; for example, 500 characters shows "500/500" in the
                // primary color, and any other length uses the title color.
                int length = ui.edtDesc.getText().toString().length();
                ui.txtLimit.setText((ui.edtDesc.getText().toString().length()) + "/500");
                if (length == 500) {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                } else {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_add_offer), Enums.ToolbarMode.BACK);
    }

    private void setType() {
        // The three radio buttons are made mutually exclusive by hand: each click sets type,
        // checks itself and unchecks the other two.
        ui.radioCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Enums.OfferMode.CATEGORY.getValue();
                ui.layoutCategoryContainer.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the market discount box's space in category mode, while market
                // mode removes the category list with GONE.
                ui.layoutMarketDiscount.setVisibility(View.INVISIBLE);
                ui.radioNoDiscount.setChecked(false);
                ui.radioMarket.setChecked(false);
                ui.radioCategory.setChecked(true);
            }
        });

        ui.radioMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Enums.OfferMode.ALL.getValue();
                ui.layoutCategoryContainer.setVisibility(View.GONE);
                ui.layoutMarketDiscount.setVisibility(View.VISIBLE);
                ui.radioCategory.setChecked(false);
                ui.radioNoDiscount.setChecked(false);
                ui.radioMarket.setChecked(true);
            }
        });

        ui.radioNoDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In no-discount mode both discount inputs are hidden, and checkDiscount accepts
                // without looking at any value.
                type = Enums.OfferMode.NONE.getValue();
                ui.layoutCategoryContainer.setVisibility(View.GONE);
                ui.layoutMarketDiscount.setVisibility(View.INVISIBLE);
                ui.radioCategory.setChecked(false);
                ui.radioMarket.setChecked(false);
                ui.radioNoDiscount.setChecked(true);
            }
        });
    }

    /**
     * Repaints every category row in container order. Shading starts dark at index 0 and then
     * alternates, and any row with discount text switches to the highlight. Example with three
     * rows where row 1 holds "10": dark, highlight, dark.
     */
    private void updateBackgroundColor() {
        boolean isLightCategory = false;
        for (int i = 0; i < ui.layoutCategoryContainer.getChildCount(); i++) {
            View categoryView = ui.layoutCategoryContainer.getChildAt(i);
            LinearLayout layoutRootCategory = (LinearLayout) categoryView.findViewById(R.id.layoutRootCategory);
            CustomEditText edtDiscount = (CustomEditText) categoryView.findViewById(R.id.edtDiscount);

            if (isLightCategory) {
                layoutRootCategory.setBackgroundColor(lightCategory);
            } else {
                layoutRootCategory.setBackgroundColor(darkCategory);
            }

            // Flips the shade for the next row, whether or not this row was highlighted, so the
            // stripe pattern stays tied to position.
            if (isLightCategory)
                isLightCategory = false;
            else
                isLightCategory = true;

            // Any non-empty text counts, including "0", so a row typed as 0 is still highlighted.
            if (edtDiscount.getText().toString().length() != 0) {
                layoutRootCategory.setBackgroundColor(selectedCategory);
            }

        }
    }

    /**
     * Appends one inflated row per category to layoutCategoryContainer. Row i relies on discounts
     * having an entry at index i, which the parser guarantees by adding both lists together.
     */
    private void addCategories() {
        for (int i = 0; i < categories.size(); i++) {
            View categoryView = G.inflater.inflate(R.layout.layout_item_category_discount, ui.layoutCategoryContainer, false);
            LinearLayout layout = (LinearLayout) categoryView.findViewById(R.id.layoutRootCategory);
            final CustomTextView txtCategory = (CustomTextView) categoryView.findViewById(R.id.txtCategory);
            final CustomEditText edtDiscount = (CustomEditText) categoryView.findViewById(R.id.edtDiscount);
            txtCategory.setText(categories.get(i).getTitle());

            // Captured so that the watcher writes into discounts at this row's index rather than
            // at the loop's final value.
            final int finalI = i;
            edtDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores the raw text; an emptied box stores "", which checkDiscount treats
                    // the same as "0".
                    discounts.get(finalI).setDiscount(edtDiscount.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // A second watcher that runs after each edit: it repaints all rows' stripes and
            // switches this row's box and label between the empty and filled styles.
            edtDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateBackgroundColor();
                    if (edtDiscount.getText().toString().length() == 0) {
                        edtDiscount.setBackgroundDrawable(G.resources.getDrawable(R.drawable.discount_box));
                        txtCategory.setTextColor(G.resources.getColor(R.color.textColorGray));
                    } else {
                        edtDiscount.setBackgroundDrawable(G.resources.getDrawable(R.drawable.discount_box_fill));
                        txtCategory.setTextColor(G.resources.getColor(R.color.colorOrange));
                    }

                }
            });

            ui.layoutCategoryContainer.addView(categoryView);
        }

        // Paints the initial stripes once all rows exist, since no watcher has fired yet.
        updateBackgroundColor();
    }


    private void setUploadUI() {
        // All upload views live inside ui.layoutUpload. Both status layouts start hidden, leaving
        // only the upload button.
        btnUpload = (CustomRaisedButton) ui.layoutUpload.findViewById(R.id.btnUpload);
        layoutUploading = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploading);
        progress = (ProgressBar) ui.layoutUpload.findViewById(R.id.progress);
        imgCancel = (ImageView) ui.layoutUpload.findViewById(R.id.imgCancel);
        imageUploading = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploading);
        layoutUploaded = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploaded);
        imgDelete = (ImageView) ui.layoutUpload.findViewById(R.id.imgDelete);
        imageUploaded = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploaded);
        layoutUploading.setVisibility(View.GONE);
        layoutUploaded.setVisibility(View.GONE);
    }


    private void seOnClicks() {
        // Both date pickers share a pattern: reopen on the stored value if one exists, and on
        // select store milliseconds while showing the readable date.
        ui.rippleStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectDate dialogSelectDate = new DialogSelectDate();
                dialogSelectDate.setTitle(G.resources.getString(R.string.start_date));
                if (!startDate.equals("")) {
                    // The stored millisecond string is converted back for the dialog's initial
                    // selection.
                    dialogSelectDate.setSelectedDate(CalendarConvertor.getCounterDate(startDate));
                }
                dialogSelectDate.setOnSelectDate(new DialogSelectDate.OnSelectDate() {
                    @Override
                    public void onSelect(String date, String milliSeconds) {
                        startDate = milliSeconds;
                        ui.txtStartDate.setText(date);
                    }
                });
                dialogSelectDate.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectDate");
            }
        });

        ui.rippleEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectDate dialogSelectDate = new DialogSelectDate();
                dialogSelectDate.setTitle(G.resources.getString(R.string.end_date));
                if (!endDate.equals("")) {
                    dialogSelectDate.setSelectedDate(CalendarConvertor.getCounterDate(endDate));
                }
                dialogSelectDate.setOnSelectDate(new DialogSelectDate.OnSelectDate() {
                    @Override
                    public void onSelect(String date, String milliSeconds) {
                        endDate = milliSeconds;
                        ui.txtEndDate.setText(date);
                    }
                });
                dialogSelectDate.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectDate");
            }
        });

        ui.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: title validity,
                // upload still running, missing start, missing end, end not after start, period
                // over 99 days, then the discount mode.
                if (ui.edtTitle.checkValidation()) {
                    String desc = ui.edtDesc.getText().toString();
                    if (desc != null && desc.equals("null"))
                        desc = "";

                    // Normalizes a missing or literal "null" photo URL to "" before it is sent.
                    if (uploadedUrl == null || uploadedUrl.equals("null"))
                        uploadedUrl = "";

                    if (uploadAdPhoto != null && uploadAdPhoto.isUploading()) {
                        showSnack(G.resources.getString(R.string.error_is_uploading));
                    } else if (startDate.equals("")) {
                        showSnack(G.resources.getString(R.string.error_empty_start_date));
                    } else if (endDate.equals("")) {
                        showSnack(G.resources.getString(R.string.error_empty_end_date));
                    } else {
                        // The two millisecond strings are compared as text; for digit strings of
                        // equal length this matches numeric order.
                        if (endDate.compareTo(startDate) > 0) {
                            Common.Log("" + (Long.parseLong(endDate) - Long.parseLong(startDate)));
                            // offer period is limited to 99 days
                            if (((Long.parseLong(endDate) - Long.parseLong(startDate)) / (24 * 60 * 60 * 1000)) <= 99) {
                                if (checkDiscount()) {
                                    // The dialog asks whether to send a notification. onResult
                                    // calls setOffer for either answer, and the answer only
                                    // becomes sendNotification.
                                    DialogMessage dialogMessage = new DialogMessage();
                                    dialogMessage.setMessage(G.resources.getString(R.string.dialog_notification_message), null,
                                            G.resources.getString(R.string.dialog_notification_submit),
                                            G.resources.getString(R.string.dialog_notification_cancel));
                                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // Title and description are read from the fields when
                                            // the dialog answers, not when Add was pressed.
                                            setOffer(ui.edtTitle.getText().toString(), ui.edtDesc.getText().toString(), uploadedUrl, startDate, endDate, type, discounts, discount, result);
                                        }
                                    });

                                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                                }

                            } else {
                                showSnack(G.resources.getString(R.string.error_end_date_than_start_date_less_than_100));
                            }
                        } else {
                            showSnack(G.resources.getString(R.string.error_end_date_greater_than_start_date));
                        }
                    }
                }
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a picker-uploader into the "Market" folder. Cancel and delete both
                // restore the upload button and clear uploadedUrl. Before upload it shows the
                // local preview; on completion it shows the uploaded view and stores the returned
                // url for submission.
                uploadAdPhoto = new PickImageAndUpload(activity).finalFolder("Market")
                        .cancel(imgCancel, new OnCancel() {
                            @Override
                            public void onCancel() {
                                layoutUploading.setVisibility(View.GONE);
                                layoutUploaded.setVisibility(View.GONE);
                                imageUploaded.setVisibility(View.INVISIBLE);
                                imageUploading.setVisibility(View.INVISIBLE);
                                btnUpload.setVisibility(View.VISIBLE);
                                uploadedUrl = "";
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
                                uploadedUrl = "";
                            }
                        }).action(btnUpload).progress(progress)
                        .setPreUpload(new PreUpload() {
                            @Override
                            public void preUpload(String localPath, String fileName) {
                                layoutUploading.setVisibility(View.VISIBLE);
                                Common.setImageFromFile(localPath, imageUploading);
                                imageUploading.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.INVISIBLE);
                            }
                        }).progressProcess(new OnUploadProgress() {
                    // Progress callbacks are ignored; the helper is given the progress bar
                    // directly through progress(progress).
                    @Override
                    public void onUploadProgress(int percent, String uploadPath, String localPath) {

                    }
                }).uploaded(new OnUploadComplete() {
                    @Override
                    public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                        layoutUploaded.setVisibility(View.VISIBLE);
                        layoutUploading.setVisibility(View.GONE);
                        Common.setImageFromFile(localPath, imageUploaded);
                        imageUploaded.setVisibility(View.VISIBLE);
                        uploadedUrl = url;

                    }
                }).start(PickMode.MEDIA_PICKER);
            }
        });
    }

    /**
     * Returns whether the chosen mode has a usable discount, showing a snack when it does not.
     * Category mode needs at least one entry other than "0" or "", so ["0", "", "15"] passes.
     * Market mode needs discount other than "0" or "". No-discount mode always passes, and an
     * unset type fails.
     */
    private boolean checkDiscount() {
        boolean result = false;

        if (type.equals(Enums.OfferMode.CATEGORY.getValue())) {
            for (int i = 0; i < discounts.size(); i++) {
                if (!discounts.get(i).getDiscount().equals("0") && !discounts.get(i).getDiscount().equals("")) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                showSnack(G.resources.getString(R.string.error_empty_discount));
            }
        } else if (type.equals(Enums.OfferMode.ALL.getValue())) {

            if (!discount.equals("0") && !discount.equals("")) {
                result = true;
            } else {
                showSnack(G.resources.getString(R.string.error_empty_discount));
            }
        } else if (type.equals(Enums.OfferMode.NONE.getValue())) {
            result = true;
        } else {
            showSnack(G.resources.getString(R.string.error_empty_off));
        }

        return result;
    }

    private void setValidations() {
        // The only rule on the title is NOT_EMPTY, and edtTitle.checkValidation in the Add handler
        // enforces it.
        ui.edtTitle.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(
                        CustomViewInputText.ValidationType.NOT_EMPTY,
                        G.resources.getString(R.string.error_empty_offer_title), 0),

        });
    }


    /**
     * Sends the offer with the stored device id and user id, where a missing user id becomes -1.
     * It shows the loading dialog first and maps an empty discount to "0". The reply returns
     * through onResultListener to the handlers above under Url.SET_OFFER.
     */
    private void setOffer(String title, String desc, String photo, String startDate, String endDate, String type, ArrayList<CategoryDiscount> discounts, String discount, boolean sendNotification) {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        showDialogLoading();
        discount = discount.equals("") ? "0" : discount;
        WebModule.setOffer(deviceId, marketId, userId, title, desc, photo, startDate, endDate, type, discounts, discount, sendNotification, onResultListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // uploadAdPhoto exists only if the upload button was clicked, so the null check covers
        // screens without an upload.
        if (uploadAdPhoto != null)
            uploadAdPhoto.finish();
    }

    /**
     * Callback the host sets through setOnAdSubmitted to hear about a successful submission.
     */
    public interface OnAdSubmitted {
        void onSubmit();
    }

    /**
     * Holder for the screen's views, created in setUi from the fragment's context and view and
     * read by every setup and handler method.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutUpload;
        public CustomEditText edtDiscount;
        public LinearLayout layoutContent;
        public LinearLayout layoutMarketDiscount;
        public CustomRaisedButton btnAdd;
        public CustomViewInputText edtTitle;
        public CustomEditText edtDesc;
        public CustomTextView txtLimit;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public LinearLayout layoutCategoryContainer;
        public RadioButton radioCategory;
        public RadioButton radioMarket;
        public RadioButton radioNoDiscount;
        public CustomTextView txtStartDate;
        public CustomTextView txtEndDate;
        public MaterialRippleLayout rippleStartDate;
        public MaterialRippleLayout rippleEndDate;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
