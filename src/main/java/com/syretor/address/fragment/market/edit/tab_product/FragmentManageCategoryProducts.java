/*
 * Lists one market's product categories and lets the user add, rename or remove them through web
 * calls, with an inline edit panel that swaps places with the add button. The caller supplies the
 * market id, the starting list and a change listener through the setters. Adding and fetching
 * report through the base class's shared result listener and are told apart by url in
 * onSuccessfullyServiceResponse. Update and remove use their own callbacks. On success, each of
 * the three changes shows a snack, refetches the list and closes the panel, and every fetch
 * rebuilds the adapter over a freshly parsed list.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentManageCategoryProducts extends FragmentBase {
    private UI ui;
    /**
     * Sent with every web call and handed on to the product screen. It stays 0 if setMarketId is
     * never called.
     */
    private int marketId;
    /**
     * Backing list for the adapter. setCategories swaps the reference, and each successful fetch
     * replaces it with a new list, which is why setData builds a new adapter instead of notifying
     * the old one.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<>();
    /**
     * Package-private so it can be set without the setter; it is only read in onDestroy.
     */
    OnChangeListener onChangeListener;
    /**
     * Kept so the next openManageLayout can remove it before adding a new one; otherwise each open
     * would stack another watcher on the same field.
     */
    private TextWatcher categoryWatcher;

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * Call this before init so setData shows the given list; later calls are not seen until the
     * next setData.
     */
    public void setCategories(ArrayList<ProductCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_manage_category_product);
    }

    @Override
    public void setUi() {
        // Must run before init, because init and every other method read their views from ui.
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        // Hands the progress, content and message views to the inherited base class fields.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        setToolbar(ui.toolbar, G.resources.getString(R.string.toolbar_title_fragment_manage_categories), Enums.ToolbarMode.BACK);
        setOnClicks();
        setData();
        // The screen starts with the panel hidden, the button shown and the text field empty.
        closeManageLayout();
    }


    /**
     * The result goes to the shared listener and is parsed in the GET_PRODUCT_CATEGORY branch of
     * onSuccessfullyServiceResponse. The device id falls back to an empty string when it was never
     * stored.
     */
    private void getProductCategories() {
        preCallService();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getProductCategories(deviceId, marketId, onResultListener);
    }

    /**
     * Called from init and after each fetch. The new adapter wraps whatever list categories points
     * to at that moment.
     */
    private void setData() {
        ui.recyclerCategories.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerCategories.setLayoutManager(linearLayoutManager);

        AdapterCategories adapterCategories = new AdapterCategories(categories);
        ui.recyclerCategories.setAdapter(adapterCategories);
    }


    private void setOnClicks() {
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageLayout(null);
            }
        });
    }

    /**
     * A null category means add and a non-null one means edit. Every listener is rebound on each
     * open, so the submit click uses the category from this call. For example, tapping edit on a
     * category with id 7 fills in its title, and submit then calls updateCategoryWebservice with
     * id 7; the add button passes null and submit calls setCategoryWebservice.
     */
    private void openManageLayout(final ProductCategory category) {
        ui.fabAdd.setVisibility(View.GONE);
        ui.layoutManageCategory.setVisibility(View.VISIBLE);

        // With null the text is left as is; closeManageLayout has already cleared it.
        if (category != null) {
            ui.edtCategory.setText(category.getTitle());
        }
        ui.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeManageLayout();
            }
        });
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; a title of spaces passes and is sent.
                if (ui.edtCategory.getText().toString().length() == 0) {
                    ui.txtError.setVisibility(View.VISIBLE);
                } else {
                    Common.hideSoftKeyboard();
                    ui.txtError.setVisibility(View.INVISIBLE);

                    if (category != null) {
                        updateCategoryWebservice(ui.edtCategory.getText().toString(), category.getId());
                    } else {
                        setCategoryWebservice(ui.edtCategory.getText().toString());
                    }
                }
            }
        });
        ui.edtCategory.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the Done action is consumed; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Common.hideSoftKeyboard();
                    result = true;
                }
                return result;
            }
        });
        if (categoryWatcher != null) {
            ui.edtCategory.removeTextChangedListener(categoryWatcher);
        }
        categoryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the empty-title error shown by submit.
                ui.txtError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ui.edtCategory.addTextChangedListener(categoryWatcher);
    }


    /**
     * Uses the shared listener, so success lands in the SET_PRODUCT_CATEGORY branch. The user id
     * falls back to -1 when it was never stored.
     */
    private void setCategoryWebservice(String title) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        WebModule.setProductCategory(deviceId, marketId, userId, title, onResultListener);
    }


    /**
     * Unlike adding, this sends the stored mobile number rather than a user id, and it handles its
     * result in its own callback.
     */
    private void updateCategoryWebservice(String title, int productCategoryId) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.updateProductCategory(deviceId, marketId, mobile, productCategoryId, title, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                // Each of the three paths dismisses the loading dialog before it does anything
                // else.
                dissmisDialogLoading();
                Common.showSnack(view, G.resources.getString(R.string.success_update_product_category));
                // The panel closes right away while the refetch runs.
                getProductCategories();
                closeManageLayout();
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                // The failure path is for a response the server marks as failed. onError shows the
                // no-internet text whatever message it receives.
                Common.showSnack(view, ErrorMessages.failure.getValue());
            }

            @Override
            public void onError(String message, String url) {
                dissmisDialogLoading();
                Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
            }
        });

    }


    /**
     * Runs only after the user confirms the dialog in the adapter, and handles its result in its
     * own callback.
     */
    private void removeCategoryWebservice(int productCategoryId) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        WebModule.removeProductCategory(deviceId, marketId, mobile, productCategoryId, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                Common.showSnack(view, G.resources.getString(R.string.success_remove_product_category));
                getProductCategories();
                // Also closes the panel in case an edit was open when the item was removed.
                closeManageLayout();

            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                Common.showSnack(view, ErrorMessages.failure.getValue());
            }

            @Override
            public void onError(String message, String url) {
                dissmisDialogLoading();
                Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
            }
        });

    }





    /**
     * Matches by exact url equality; any other url is handled only by the base class.
     */
    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        if (url.equals(Url.SET_PRODUCT_CATEGORY)) {
            showSnack(G.resources.getString(R.string.success_set_product_category));
            getProductCategories();
            closeManageLayout();
        } else if (url.equals(Url.GET_PRODUCT_CATEGORY)) {
            try {
                // If "Data" is missing, the exception is thrown before categories is replaced, so
                // the old list stays on screen.
                JSONArray data = result.getJSONArray("Data");
                categories = new ArrayList<>();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject categoryObject = data.getJSONObject(i);
                    ProductCategory category = new ProductCategory();
                    // Null fields fall back to defaults: id 0, empty title, shop id -1, empty
                    // created time, the active state and discount "0". So
                    // {"id":3,"title":"Tea","discount":null} becomes id 3, title "Tea", discount
                    // "0".
                    category.setId(categoryObject.isNull("id") ? 0 : categoryObject.getInt("id"));
                    category.setTitle(categoryObject.isNull("title") ? "" : categoryObject.getString("title"));
                    category.setShopId(categoryObject.isNull("shop_id") ? -1 : categoryObject.getInt("shop_id"));
                    category.setCreatedAt(categoryObject.isNull("created_at") ? "" : categoryObject.getString("created_at"));
                    category.setState(categoryObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : categoryObject.getString("state"));
                    category.setDiscount(categoryObject.isNull("discount") ? "0": categoryObject.getString("discount"));
                    categories.add(category);
                    Log.d("LOG", "CATEGORIES: " + categories.size());
                }
                // Rebinds the view only after every item has parsed; an exception part way through
                // skips this call.
                setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting the text to empty fires any attached watcher, which only hides the error again.
     */
    private void closeManageLayout() {
        ui.fabAdd.setVisibility(View.VISIBLE);
        ui.layoutManageCategory.setVisibility(View.GONE);
        ui.edtCategory.setText("");
        ui.txtError.setVisibility(View.INVISIBLE);
    }


    /**
     * Holds the same list reference it was given, so it reads the fragment's list as it was at
     * setData time.
     */
    public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.ViewHolder> {

        ArrayList<ProductCategory> categories = new ArrayList<>();

        public AdapterCategories(ArrayList<ProductCategory> categories) {
            this.categories = categories;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_product_category, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;

        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position is captured final, so each click uses the index from bind time. This holds
            // because the list changes only through setData, which rebuilds the adapter.
            holder.txtCategoryTitle.setText(categories.get(position).getTitle());

            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openManageLayout(categories.get(position));
                }
            });

            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only a true result starts the removal.
                    DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_remove_product_category_message),
                            G.resources.getString(R.string.dialog_remove_product_category_submit),
                            G.resources.getString(R.string.dialog_remove_product_category_cancel));
                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                removeCategoryWebservice(categories.get(position).getId());
                            }
                        }
                    });
                    // The cast requires the host activity to be an ActivityMain.
                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");

                }
            });

            holder.rippleCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product screen for the tapped category, passing the market id, the
                    // category title and the category id.
                    FragmentManageProducts fragmentManageProducts = new FragmentManageProducts();
                    fragmentManageProducts.setMarketId(marketId);
                    fragmentManageProducts.setCategoryTitle(categories.get(position).getTitle());
                    fragmentManageProducts.setCategoryId(categories.get(position).getId());
                    ActivityMain.openFragment(fragmentManageProducts, true);
                }
            });
        }


        @Override
        public int getItemCount() {
            return categories.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            CustomTextView txtCategoryTitle;
            MaterialRippleLayout rippleCategory;
            ImageView imgRemove, imgEdit;

            /**
             * Looks up the four item views once per holder so binding does not search the layout
             * again.
             */
            public ViewHolder(View v) {
                super(v);
                txtCategoryTitle = (CustomTextView) v.findViewById(R.id.txtCategoryTitle);
                rippleCategory = (MaterialRippleLayout) v.findViewById(R.id.rippleCategory);
                imgRemove = (ImageView) v.findViewById(R.id.imgRemove);
                imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies on every destroy, whether or not any category actually changed.
        if (onChangeListener != null)
            onChangeListener.onChange();
    }

    public interface OnChangeListener {
        void onChange();
    }


    /**
     * Assigns none of its fields itself; the constructor only forwards the context and root view
     * to UIHelper.
     */
    public class UI extends UIHelper {
        public RecyclerView recyclerCategories;
        public FloatingActionButton fabAdd;
        public Toolbar toolbar;
        public LinearLayout layoutManageCategory;
        public ImageView imgClose;
        public CustomEditText edtCategory;
        public CustomTextView txtError;
        public CustomRaisedButtonMatchParent btnSubmit;
        public CustomTextView txtMessage;
        public ProgressBar progress;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutContent;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
