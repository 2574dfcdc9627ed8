/*
 * Edits the product categories of one market as a list of rows, each of which can be created,
 * renamed or deleted on the server through WebModule. The caller sets the market id, the initial
 * categories and a change listener before showing. onCreateView builds one row per category, and
 * the add button appends empty rows. Each row carries its own state: whichever of its delete icon,
 * submit icon and progress bar is visible marks it as saved, being edited or waiting on a request,
 * and its tag holds the ProductCategory whose id the update and delete calls use. Any successful
 * server call sets a shared flag that the submit button passes to the listener.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogManageCategory extends DialogFragment{

    private View view;
    private Activity activity;
    private UI ui;
    /**
     * Sent with every create, update and delete request; it stays 0 unless setMarketId is called.
     */
    private int marketId;

    /**
     * Row backgrounds alternate between these two colours, starting with the light one for the
     * first row.
     */
    private static final int lightCategory = Color.parseColor("#ffffff");
    private static final int darkCategory = Color.parseColor("#f5f5f5");

    OnCategoriesChange onCategoriesChange;
    /**
     * Set to true by any successful create, update or delete and never reset. It tells the
     * listener whether the server side changed at least once while the dialog was open.
     */
    private boolean categoriesChanged = false;
    /**
     * Starts empty so the dialog opens with no rows if setCategories is never called; rows added
     * or removed later in the dialog are not written back to this list.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<>();

    public void setOnCategoriesChange(OnCategoriesChange onCategoriesChange) {
        this.onCategoriesChange = onCategoriesChange;
    }

    /**
     * Must be called before the view is created, because rows are built from this list only once,
     * in onCreateView.
     */
    public void setCategories(ArrayList<ProductCategory> categories) {
        this.categories = categories;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_manage_category, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        ui = new UI(G.context, view);
        setOnClicks();
        // Rows are built only after ui exists, since addCategory appends them to
        // ui.layoutCategoryContainer.
        setCategories();
    }

    private void setCategories() {
        for (int i = 0; i < categories.size(); i++) {
            // Each stored category gets a row showing its title, and the returned row view is kept
            // on the model. A category with a null or empty title gets an edit-mode row instead.
            categories.get(i).setCategoryView(addCategory(categories.get(i).getTitle(), categories.get(i)));
            // Restriping inside the loop recolours every row built so far; after the last pass the
            // rows alternate from the top.
            updateBackgroundColor();
        }
    }

    private void setOnClicks() {
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the flag rather than the list, so the caller learns only whether
                // anything changed and must reload to see what. Cancel below dismisses without
                // calling the listener, even if requests already succeeded.
                if(onCategoriesChange != null)
                    onCategoriesChange.onChanged(categoriesChanged);
                dismiss();
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ui.rippleAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row counts as being edited when its submit icon is visible, which covers both
                // new empty rows and saved rows whose text was changed.
                boolean isInEditMode = false;

                for (int i = 0; i < ui.layoutCategoryContainer.getChildCount(); i++) {
                    View categoryView = ui.layoutCategoryContainer.getChildAt(i);
                    ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);

                    if(imgSubmit.getVisibility() == View.VISIBLE)
                        isInEditMode = true;
                }

                // Only one unsaved row is allowed at a time. For example, after one tap adds an
                // empty row, a second tap is refused until that row is submitted. A row whose
                // request is running shows its progress bar instead of the submit icon, so it does
                // not block adding.
                if(isInEditMode)
                    Common.showSnack(DialogManageCategory.this.view, G.resources.getString(R.string.error_edit_mode_product_category));
                else {
                    addCategory(null, null);
                    updateBackgroundColor();
                }

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void updateBackgroundColor() {
        // Walks the rows in container order and flips the flag after each one, so rows 0, 2 and 4
        // get the white colour and rows 1 and 3 the grey one. It is called after every add or
        // remove so the stripes keep alternating.
        boolean isLightCategory = true;

        for (int i = 0; i < ui.layoutCategoryContainer.getChildCount(); i++) {
            View categoryView = ui.layoutCategoryContainer.getChildAt(i);
            LinearLayout layoutRoot = (LinearLayout) categoryView.findViewById(R.id.layoutRoot);

            if(isLightCategory)
                layoutRoot.setBackgroundColor(lightCategory);
            else
                layoutRoot.setBackgroundColor(darkCategory);

            if(!isLightCategory)
                isLightCategory = true;
            else
                isLightCategory = false;

        }
    }

    /**
     * Creates a category with the given title. On success the row turns into a saved row, and the
     * new category's id is looked up so that later submit and delete calls on the row can address
     * it.
     */
    private void setCategoryWebservice(final String title, final View categoryView) {

        final String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // Creation sends the stored user id, defaulting to -1 when none is saved, whereas update
        // and delete send the saved mobile number instead.
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);

        WebModule.setProductCategory(deviceId, marketId, userId, title, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                categoriesChanged = true;
                Common.showSnack(view, G.resources.getString(R.string.success_set_product_category));
                ImageView imgDelete = (ImageView) categoryView.findViewById(R.id.imgDelete);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                // The row becomes saved as soon as the create succeeds, before the reload below
                // has supplied its id.
                imgDelete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // The answer carries no id, so the row takes its model from the reloaded list:
                // the newest category with its title. Its delete and a second submit act on it.
                WebModule.getProductCategories(deviceId, marketId, new OnResultListener() {
                    @Override
                    public void onSuccessfullyResponse(JSONObject result, String url) {
                        try {
                            JSONArray data = result.getJSONArray("Data");
                            ProductCategory category = new ProductCategory();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // Among all entries whose title equals the submitted one exactly,
                                // the largest id wins, starting from the id a new ProductCategory
                                // holds. For example, entries {3, "Fruit"}, {7, "Fruit"} and {5,
                                // "Milk"} with the title "Fruit" give id 7, provided that starting
                                // id is below 3.
                                if (object.getString("title").equals(title) && object.getInt("id") > category.getId())
                                    category.setId(object.getInt("id"));
                            }
                            // Only the id is filled in on this tag, and the submit and delete
                            // handlers read nothing else from it. A missing "Data", "title" or
                            // "id" key throws before this line, leaving the tag as it was.
                            categoryView.setTag(category);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureResponse(JSONObject result, String url) {

                    }

                    @Override
                    public void onError(String message, String url) {

                    }
                });
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                Common.showSnack(view, ErrorMessages.failure.getValue());
                ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                // On failure the submit icon comes back with the typed text intact, so the user
                // can retry the same create.
                imgSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, String url) {
                // Same recovery as a failure response, but with the no-connection message instead
                // of the generic one.
                Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
                ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                imgSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds one row, appends it to the container and returns it. A non-empty title starts the row
     * saved; a null or empty title starts it in edit mode. The row keeps its category as its tag:
     * while that is null submit creates a category, otherwise submit updates by the category's id.
     */
    private View addCategory(String title, final ProductCategory category) {

        final View categoryView = G.inflater.inflate(R.layout.layout_item_manage_category, ui.layoutCategoryContainer, false);
        final ImageView imgDelete = (ImageView) categoryView.findViewById(R.id.imgDelete);
        final ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);
        final CustomEditText edtCategory = (CustomEditText) categoryView.findViewById(R.id.edtCategory);
        final CustomTextView txtError = (CustomTextView) categoryView.findViewById(R.id.txtError);
        final ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
        // The submit handler tests this tag to choose between create and update, and delete reads
        // its id from it.
        categoryView.setTag(category);

        // Rows have three visibility states: delete shown means saved, submit shown means being
        // edited, and progress shown means a request is running.
        if (title != null && !title.equals("")) {
            edtCategory.setText(title);
            imgDelete.setVisibility(View.VISIBLE);
            imgSubmit.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            imgDelete.setVisibility(View.GONE);
            imgSubmit.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // Every new row asks for focus, so after setCategories the last row holds it, and a row
        // added later takes it.
        edtCategory.requestFocus();

        // The watcher is attached after the initial setText above, so filling in a saved title
        // does not flip the row into edit mode.
        edtCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtError.setText("");
                txtError.setVisibility(View.INVISIBLE);
                // Editing a saved row swaps its delete icon for the submit icon and recolours the
                // text. A row already in edit mode, or waiting on a request, is left as it is.
                if(imgDelete.getVisibility() == View.VISIBLE) {
                    imgDelete.setVisibility(View.GONE);
                    imgSubmit.setVisibility(View.VISIBLE);
                    edtCategory.setTextColor(G.resources.getColor(R.color.colorPrimary));
                }
            }
        });

        imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a zero-length title is refused; the text is not trimmed, so a title made of
                // spaces is sent.
                if(edtCategory.getText().toString().length() == 0) {
                    txtError.setText(G.resources.getString(R.string.error_empty_category_title));
                    txtError.setVisibility(View.VISIBLE);
                } else {

                    // A null tag means the row has no server category yet, so it is created;
                    // otherwise the category with the tag's id is updated with the new title.
                    if (categoryView.getTag() == null) {
                        imgSubmit.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        setCategoryWebservice(edtCategory.getText().toString(), categoryView);
                    } else {
                        imgSubmit.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        updateCategoryWebservice(edtCategory.getText().toString(), ((ProductCategory) categoryView.getTag()).getId(), categoryView);
                    }
                }
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMessage dialogMessage = new DialogMessage();
                // Passes a null message so the confirmation shows only its title and the two
                // buttons.
                dialogMessage.setMessage(G.resources.getString(R.string.message_title_delete_category), null,
                        G.resources.getString(R.string.message_title_delete_category_pos), G.resources.getString(R.string.message_title_delete_category_neg));
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if(result) {
                            imgDelete.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // Deletion starts only after confirmation, and the row stays in place
                            // with its progress bar until the server answers.
                            removeCategoryWebservice(((ProductCategory) categoryView.getTag()).getId(), categoryView);
                        }
                    }
                });
                // Assumes the host activity is ActivityMain; with any other host this cast fails
                // when delete is tapped.
                dialogMessage.show(((ActivityMain)activity).getSupportFragmentManager(), "dialogMessage");
            }
        });

        // The row is appended last, after all its listeners are attached, and returned so
        // setCategories can link it to its model.
        ui.layoutCategoryContainer.addView(categoryView);

        return categoryView;
    }

    private void removeCategoryWebservice(int productCategoryId, final View categoryView) {

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // Delete identifies the user by the stored mobile number, defaulting to an empty string.
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        WebModule.removeProductCategory(deviceId, marketId, mobile, productCategoryId, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                categoriesChanged = true;
                Common.showSnack(view, G.resources.getString(R.string.success_remove_product_category));
                // Removing a row shifts the ones below it, so the stripes are recomputed.
                ui.layoutCategoryContainer.removeView(categoryView);
                updateBackgroundColor();
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                Common.showSnack(view, ErrorMessages.failure.getValue());
                ImageView imgDelete = (ImageView) categoryView.findViewById(R.id.imgDelete);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                // On failure the delete icon comes back, so the user can confirm the delete again.
                imgDelete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, String url) {
                Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
                ImageView imgDelete = (ImageView) categoryView.findViewById(R.id.imgDelete);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                imgDelete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void updateCategoryWebservice(String title, int productCategoryId, final View categoryView) {

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        // Sends the row's current text under the id from its tag. The tag itself is not changed,
        // so its id stays usable for later edits.
        WebModule.updateProductCategory(deviceId, marketId, mobile, productCategoryId, title, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                categoriesChanged = true;
                Common.showSnack(view, G.resources.getString(R.string.success_update_product_category));
                ImageView imgDelete = (ImageView) categoryView.findViewById(R.id.imgDelete);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                // Success returns the row to its saved state; editing the text again flips it back
                // to edit mode through the watcher.
                imgDelete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                Common.showSnack(view, ErrorMessages.failure.getValue());
                ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                // The submit icon returns with the edited text still in the field, so the same
                // update can be retried.
                imgSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, String url) {
                Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
                ImageView imgSubmit = (ImageView) categoryView.findViewById(R.id.imgSubmit);
                ProgressBar progressBar = (ProgressBar) categoryView.findViewById(R.id.progressBar);
                imgSubmit.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /*------------------------------------- Inner Classes --------------------------------------*/

    public class UI extends UIHelper {

        public CustomFlatButton btnSubmit, btnCancel;
        public MaterialRippleLayout rippleAddCategory;
        public LinearLayout layoutCategoryContainer;

        public UI(Context context, View rootView) {
            super(context, rootView);
        }
    }

    public interface OnCategoriesChange {
        /**
         * status is the categoriesChanged flag: true once at least one create, update or delete
         * has succeeded while the dialog was open.
         */
        void onChanged(boolean status);
    }

}
