/*
 * Lets the user build and edit the product list of one market category. getProducts fetches the
 * category's products into the shared products list, and AdapterProducts renders that list in a
 * RecyclerView. The FAB or a row's edit icon opens an inline panel (openManageLayout) whose submit
 * either sends an edit of a server product straight to updateProduct, or adds or changes a local
 * item flagged isNew. The imgSubmit icon later sends every isNew item in one setProduct call,
 * after a dialog chooses the notification flag. Each successful server call ends in getProducts,
 * which rebuilds the list and the adapter.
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
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomRaisedButtonMatchParent;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.OnCancel;
import com.syretor.address.utility.main.gallery.OnDelete;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.OnUploadProgress;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentManageProducts extends FragmentBase {

    private UI ui;

    /**
     * Set through the setters before the fragment runs init; marketId goes with every write call,
     * categoryId drives getProducts and is stamped on new items, and categoryTitle becomes the
     * toolbar title.
     */
    private int marketId;
    private int categoryId;
    private String categoryTitle;
    /**
     * One list shared by reference with AdapterProducts, mixing unsent items (isNew true) with
     * items loaded from the server; the GET_PRODUCTS branch replaces this reference, which is why
     * that branch calls setData to make a new adapter.
     */
    private ArrayList<Product> products = new ArrayList<>();

    /**
     * Made fresh on each press of the upload button; submit asks it whether an upload is still
     * running, and closeManageLayout calls finish on it.
     */
    private PickImageAndUpload uploadAdPhoto;
    /**
     * Photo URL for the item in the panel: loaded from the product being edited, set by a finished
     * upload, emptied by cancel or delete, and read by submit.
     */
    private String uploadedUrl = "";
    /**
     * Kept as fields so openManageLayout can detach the previous watcher before attaching a new
     * one, since the panel can be opened many times.
     */
    private TextWatcher priceWatcher, productWatcher;
    public CustomRaisedButton btnUpload;
    public LinearLayout layoutUploading;
    public ProgressBar progress;
    public ImageView imgCancel;
    public ImageView imageUploading;
    public LinearLayout layoutUploaded;
    public ImageView imgDelete;
    public ImageView imageUploaded;

    /**
     * Created in setData around the current products reference; replaced whenever setData runs
     * again.
     */
    AdapterProducts adapterProducts;

    public FragmentManageProducts() {
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /**
     * Shows the base class's loading state, then asks for this category's products; the reply
     * comes through onResultListener and is parsed in the GET_PRODUCTS branch of
     * onSuccessfullyServiceResponse.
     */
    private void getProducts() {
        preCallService();
        WebModule.getProducts(
                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                categoryId,
                onResultListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_manage_product);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // The base class's view fields are pointed at this layout's views; notifyDataSetChanged
        // later reads serviceProgress and txtServiceMessage through them.
        super.layoutProgress = ui.layoutProgressbar;
        super.layoutContent = ui.layoutContent;
        super.txtServiceMessage = ui.txtMessage;
        super.serviceProgress = ui.progress;
        setToolbar(ui.toolbar, categoryTitle, Enums.ToolbarMode.BACK);

        // The adapter exists before the first fetch; closeManageLayout starts the screen with the
        // panel hidden and the FAB shown.
        setOnClicks();
        setData();
        closeManageLayout();
        getProducts();
    }

    private void setData() {

        // Binds the RecyclerView to a new adapter over whatever list products refers to right now,
        // so it must run again after products is reassigned.
        ui.recyclerProducts.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerProducts.setLayoutManager(linearLayoutManager);

        adapterProducts = new AdapterProducts(products);
        ui.recyclerProducts.setAdapter(adapterProducts);
    }

    private void setOnClicks() {

        // Passing null opens the panel in add mode.
        ui.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManageLayout(null);
            }
        });
    }

    /**
     * Looks up the upload widgets inside layoutUpload and sets their starting visibility for the
     * given mode, then wires the upload button. It runs on every panel open, so each call re-arms
     * the listeners.
     */
    private void setUploadUI(Enums.UpdateProductMode updateAdMode) {
        btnUpload = (CustomRaisedButton) ui.layoutUpload.findViewById(R.id.btnUpload);
        layoutUploading = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploading);
        progress = (ProgressBar) ui.layoutUpload.findViewById(R.id.progress);
        imgCancel = (ImageView) ui.layoutUpload.findViewById(R.id.imgCancel);
        imageUploading = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploading);
        layoutUploaded = (LinearLayout) ui.layoutUpload.findViewById(R.id.layoutUploaded);
        imgDelete = (ImageView) ui.layoutUpload.findViewById(R.id.imgDelete);
        imageUploaded = (ImageView) ui.layoutUpload.findViewById(R.id.imageUploaded);

        // In add mode, and in edit mode when the product has no photo, only the upload button
        // shows.
        if (updateAdMode == Enums.UpdateProductMode.ADD) {
            layoutUploading.setVisibility(View.GONE);
            layoutUploaded.setVisibility(View.GONE);
            btnUpload.setVisibility(View.VISIBLE);
        } else {
            if (uploadedUrl != null && !uploadedUrl.equals("")) {
                setImagePicasso(imageUploaded, null, uploadedUrl);
                layoutUploaded.setVisibility(View.VISIBLE);
                imageUploaded.setVisibility(View.VISIBLE);
                layoutUploading.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so the hidden button keeps its place in the layout.
                btnUpload.setVisibility(View.INVISIBLE);

                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutUploaded.setVisibility(View.GONE);
                        btnUpload.setVisibility(View.VISIBLE);
                        // Only the preview is hidden here; the "emptyPhoto" string is what submit
                        // will send as the photo of an edited server product.
                        uploadedUrl = "emptyPhoto";
                    }
                });
            } else {
                layoutUploading.setVisibility(View.GONE);
                layoutUploaded.setVisibility(View.GONE);
                btnUpload.setVisibility(View.VISIBLE);
            }
        }

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press builds a new helper bound to the cancel, delete, action and progress
                // views, then launches the media picker; the callbacks below move the panel
                // between the button, uploading and uploaded states.
                uploadAdPhoto = new PickImageAndUpload(activity)
                        .finalFolder("Market")
                        .cancel(imgCancel, new OnCancel() {
                            @Override
                            public void onCancel() {
                                // Cancel and delete both return to the bare upload button and
                                // empty uploadedUrl, so submit sends no photo.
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
                        })
                        .action(btnUpload)
                        .progress(progress)
                        .setPreUpload(new PreUpload() {
                            @Override
                            public void preUpload(String localPath, String fileName) {
                                // Before the transfer starts, the local file is previewed in the
                                // uploading row and the button is hidden so a second pick cannot
                                // start.
                                layoutUploading.setVisibility(View.VISIBLE);
                                Common.setImageFromFile(localPath, imageUploading);
                                imageUploading.setVisibility(View.VISIBLE);
                                btnUpload.setVisibility(View.INVISIBLE);
                            }
                        })
                        .progressProcess(new OnUploadProgress() {
                            @Override
                            public void onUploadProgress(int percentage, String uploadPath, String localPath) {

                            }
                        })
                        .uploaded(new OnUploadComplete() {
                            @Override
                            public void onUploadComplete(String uploadPath, String localPath, String url, String fileName) {
                                layoutUploaded.setVisibility(View.VISIBLE);
                                layoutUploading.setVisibility(View.GONE);
                                Common.setImageFromFile(localPath, imageUploaded);
                                imageUploaded.setVisibility(View.VISIBLE);
                                // Only the server URL from the finished upload is kept for submit;
                                // the preview itself comes from the local file.
                                uploadedUrl = url;
                            }
                        })
                        .start(PickMode.MEDIA_PICKER);
            }
        });
    }

    /**
     * Shows the edit panel instead of the FAB. A non-null product fills the fields and its photo
     * for editing; null means add. The same product object is captured by the submit listener, so
     * it must be the instance held in products for indexOf to find it.
     */
    private void openManageLayout(Product product) {

        ui.fabAdd.setVisibility(View.GONE);
        ui.layoutManageProduct.setVisibility(View.VISIBLE);

        if (product != null) {
            // Must be set before setUploadUI, whose edit mode reads uploadedUrl to decide whether
            // to show the existing photo.
            uploadedUrl = product.getPhoto();
            setUploadUI(Enums.UpdateProductMode.EDIT);
            ui.edtProduct.setText(product.getTitle());
            ui.edtPrice.setText(product.getPrice());
        } else {
            setUploadUI(Enums.UpdateProductMode.ADD);
        }

        ui.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeManageLayout();
            }
        });

        // Checks run in order and only the first failing one reports: empty title, then empty
        // price, then an upload still in progress. Only input that passes all three is saved.
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ui.edtProduct.getText().toString().length() == 0)
                    ui.txtErrorTitle.setVisibility(View.VISIBLE);
                else if (ui.edtPrice.getText().toString().length() == 0)
                    ui.txtErrorPrice.setVisibility(View.VISIBLE);
                else if (uploadAdPhoto != null && uploadAdPhoto.isUploading())
                    showSnack(G.resources.getString(R.string.error_is_uploading));
                else {
                    Common.hideSoftKeyboard();
                    ui.txtErrorTitle.setVisibility(View.INVISIBLE);
                    ui.txtErrorPrice.setVisibility(View.INVISIBLE);

                    if (product != null) {
                        // A product already on the server is updated at once through the web
                        // service; a local isNew item is changed in place and waits for the batch
                        // send.
                        if (!product.isNew())
                            updateProductWebservice(
                                    ui.edtProduct.getText().toString(),
                                    ui.edtPrice.getText().toString(),
                                    uploadedUrl,
                                    product.getId(),
                                    categoryId);

                        else {
                            // indexOf matches the very object passed to openManageLayout, which
                            // came from this list through the adapter.
                            int index = products.indexOf(product);
                            products.get(index).setTitle(ui.edtProduct.getText().toString());
                            products.get(index).setPrice(ui.edtPrice.getText().toString());
                            products.get(index).setPhoto(uploadedUrl);

                            notifyDataSetChanged();

                            ui.edtProduct.setText("");
                            ui.edtPrice.setText("");
                            uploadedUrl = "";

                            closeManageLayout();
                        }

                    } else {
                        // Add mode: the new item gets the current category, is flagged isNew so
                        // only the batch send uploads it, and goes to index 0 so it shows at the
                        // top.
                        Product product = new Product();
                        product.setTitle(ui.edtProduct.getText().toString());
                        product.setPrice(ui.edtPrice.getText().toString());
                        product.setPhoto(uploadedUrl);
                        product.setProductCategoryId(categoryId);
                        product.setIsNew(true);

                        // The panel stays open with empty fields, so several items can be added in
                        // a row before closing.
                        products.add(0, product);
                        ui.edtProduct.setText("");
                        ui.edtPrice.setText("");
                        uploadedUrl = "";

                        notifyDataSetChanged();
                    }

                }
            }
        });

        // Confirms the batch send. Whatever boolean the dialog reports is passed on as the
        // notification flag, and setProductWebservice runs for either answer.
        ui.imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.setMessage(null,
                        G.resources.getString(R.string.dialog_notification_message),
                        G.resources.getString(R.string.dialog_notification_submit),
                        G.resources.getString(R.string.dialog_notification_cancel)
                );
                dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        setProductWebservice(result);
                    }
                });
                dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
            }
        });

        // The Done key on the price field only closes the keyboard; it does not submit.
        ui.edtPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Common.hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Without removing the old watcher, each panel open would stack one more listener on the
        // same field.
        if (priceWatcher != null) {
            ui.edtPrice.removeTextChangedListener(priceWatcher);
        }
        priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in a field hides that field's error label, which the submit checks had
                // shown.
                ui.txtErrorPrice.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ui.edtPrice.addTextChangedListener(priceWatcher);

        if (productWatcher != null) {
            ui.edtProduct.removeTextChangedListener(productWatcher);
        }
        productWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ui.txtErrorTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ui.edtProduct.addTextChangedListener(productWatcher);
    }

    /**
     * Switches between the empty message and the list before refreshing the adapter. With zero
     * items the progress layout is reused as a message area: its spinner is hidden and the no-data
     * text is shown.
     */
    private void notifyDataSetChanged() {
        if (products.size() == 0) {
            ui.layoutContent.setVisibility(View.INVISIBLE);
            ui.recyclerProducts.setVisibility(View.INVISIBLE);
            ui.layoutProgressbar.setVisibility(View.VISIBLE);
            serviceProgress.setVisibility(View.INVISIBLE);
            txtServiceMessage.setVisibility(View.VISIBLE);
            txtServiceMessage.setText(getString(R.string.success_no_data));

        } else {
            ui.layoutContent.setVisibility(View.VISIBLE);
            ui.recyclerProducts.setVisibility(View.VISIBLE);
            ui.layoutProgressbar.setVisibility(View.GONE);
        }

        // The adapter shares the products list, so this only redraws rows from changes already
        // made to it.
        adapterProducts.notifyDataSetChanged();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // After a successful batch send, the local isNew items are now on the server, so they are
        // dropped and the list is fetched again.
        if (url.equals(Url.SET_PRODUCT)) {
            showSnack(G.resources.getString(R.string.success_set_product));
            closeManageLayout();
            // Walks backward so a removal never shifts an index still to be visited: with items
            // [new, old, new], i=2 removes, i=1 keeps, i=0 removes, leaving [old].
            for (int i = products.size() - 1; i >= 0; i--)
                if (products.get(i).isNew())
                    products.remove(i);
            getProducts();

        } else if (url.equals(Url.GET_PRODUCTS)) {

            JSONArray data;
            try {
                // If "Data" is missing, the throw comes before products is reassigned, so the old
                // list stays and setData just rebinds it.
                data = result.getJSONArray("Data");

                Common.Log("data length : " + data.length());

                if (layoutProgress.getVisibility() == View.VISIBLE)
                    Common.Log("product : layout progress is visible");
                else Common.Log("product : layout progress is inVisible");

                // Unsent local items are carried over and server items are appended after them, so
                // a refresh never loses work waiting for the batch send.
                ArrayList<Product> localProducts = new ArrayList<>();
                for (Product localProduct : products)
                    if (localProduct.isNew())
                        localProducts.add(localProduct);
                products = localProducts;

                for (int i = 0; i < data.length(); i++) {

                    JSONObject productObject = data.getJSONObject(i);
                    Product product = new Product();
                    // Null JSON fields get defaults instead of throwing: id 0, empty title and
                    // photo, price "0", the ACTIVE state, and category -1.
                    product.setId(productObject.isNull("id") ? 0 : productObject.getInt("id"));
                    product.setTitle(productObject.isNull("title") ? "" : productObject.getString("title"));
                    product.setPhoto(productObject.isNull("photo") ? "" : productObject.getString("photo"));
                    product.setPrice(productObject.isNull("price") ? "0" : productObject.getString("price"));
                    product.setState(productObject.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : productObject.getString("state"));
                    product.setProductCategoryId(productObject.isNull("product_category_id") ? -1
                            : productObject.getInt("product_category_id"));
                    product.setIsNew(false);

                    products.add(product);
                }

            } catch (JSONException e) {
                // A parse error partway through leaves products holding the carried-over items
                // plus the rows read so far.
                e.printStackTrace();
            }

            // Needed because products now refers to a new list that the old adapter does not know
            // about.
            setData();
        }
    }

    /**
     * Sends every isNew item in one call, with a user id that falls back to -1 when none is
     * stored. If there are no new items, an empty list is still sent.
     */
    private void setProductWebservice(boolean sendNotif) {
        showDialogLoading();

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);

        ArrayList<Product> productWithNewStateChange = new ArrayList<>();
        for (Product product : products) {
            if (product.isNew())
                productWithNewStateChange.add(product);
        }

        // Uses the shared onResultListener, so success is handled by the SET_PRODUCT branch of
        // onSuccessfullyServiceResponse.
        WebModule.setProduct(deviceId, userId, marketId, productWithNewStateChange, sendNotif,
                onResultListener);
    }

    /**
     * Sends one edit of a server product. It uses its own listener rather than the shared one, so
     * it closes the loading dialog and reloads the list itself.
     */
    private void updateProductWebservice(String title, String price, String photo, int productId, int productCategoryId) {
        showDialogLoading();

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        WebModule.updateProduct(deviceId, mobile, marketId, productId,
                productCategoryId,
                title, price, photo,
                new OnResultListener() {
                    @Override
                    public void onSuccessfullyResponse(JSONObject result, String url) {
                        dissmisDialogLoading();
                        Common.showSnack(view, G.resources.getString(R.string.success_update_product));
                        // Reloading replaces the edited row with the server's copy.
                        getProducts();
                        closeManageLayout();
                    }

                    @Override
                    public void onFailureResponse(JSONObject result, String url) {
                        // Failure and network error only report the problem; the panel stays open
                        // with the user's input.
                        dissmisDialogLoading();
                        Common.showSnack(view, ErrorMessages.failure.getValue());
                    }

                    @Override
                    public void onError(String result, String url) {
                        dissmisDialogLoading();
                        Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
                    }
                });
    }

    /**
     * Deletes one server product through its own listener; on success the list is fetched again
     * instead of dropping the row locally.
     */
    private void removeProductWebservice(int productId, int productCategoryId) {
        showDialogLoading();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        WebModule.removeProduct(deviceId, mobile, marketId, productId, productCategoryId,
                new OnResultListener() {
                    @Override
                    public void onSuccessfullyResponse(JSONObject result, String url) {
                        dissmisDialogLoading();
                        Common.showSnack(view, G.resources.getString(R.string.success_remove_product));
                        getProducts();
                        closeManageLayout();
                    }

                    @Override
                    public void onFailureResponse(JSONObject result, String url) {
                        dissmisDialogLoading();
                        Common.showSnack(view, ErrorMessages.failure.getValue());
                    }

                    @Override
                    public void onError(String result, String url) {
                        dissmisDialogLoading();
                        Common.showSnack(view, ErrorMessages.noInternetAccess.getValue());
                    }
                });
    }

    /**
     * Ends any upload helper and resets the panel. The error labels are hidden directly because in
     * init this runs before any text watcher exists.
     */
    private void closeManageLayout() {

        if (uploadAdPhoto != null)
            uploadAdPhoto.finish();

        ui.fabAdd.setVisibility(View.VISIBLE);
        ui.layoutManageProduct.setVisibility(View.GONE);
        ui.edtProduct.setText("");
        ui.edtPrice.setText("");
        ui.txtErrorPrice.setVisibility(View.INVISIBLE);
        ui.txtErrorTitle.setVisibility(View.INVISIBLE);
    }

    public class AdapterProducts extends RecyclerView.Adapter<AdapterProducts.ViewHolder> {

        /**
         * The empty list from the initializer is replaced by the constructor, so the adapter and
         * the fragment edit the same list.
         */
        ArrayList<Product> products = new ArrayList<>();

        public AdapterProducts(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public AdapterProducts.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_manage_product, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The photo loads with a per-row progress view; the price is shown with the currency
            // string after it.
            setImagePicasso(holder.imgProduct, holder.imageProgress, products.get(position).getPhoto());
            holder.txtProductTitle.setText(products.get(position).getTitle());
            holder.txtProductPrice.setText(products.get(position).getPrice() + " " + G.resources.getString(R.string.currency));

            // Opens the panel with the row's own product object, which the isNew edit path then
            // finds by indexOf.
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openManageLayout(products.get(position));
                }
            });

            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.setMessage(null,
                            G.resources.getString(R.string.dialog_remove_product_message),
                            G.resources.getString(R.string.dialog_remove_product_submit),
                            G.resources.getString(R.string.dialog_remove_product_cancel)
                    );
                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            // After confirmation, a server product is removed through the web
                            // service, while an unsent local item is only taken out of the list.
                            if (result)
                                if (!products.get(position).isNew())
                                    removeProductWebservice(products.get(position).getId(), categoryId);
                                else {
                                    products.remove(position);
                                    // Qualified with the fragment because inside the adapter the
                                    // bare name would call RecyclerView.Adapter's own
                                    // notifyDataSetChanged, skipping the empty-state handling.
                                    FragmentManageProducts.this.notifyDataSetChanged();
                                }
                        }
                    });
                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Finds the row's views once, when the row is inflated, so binding only sets content and
         * listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            CustomTextView txtProductTitle;
            CustomTextView txtProductPrice;
            ProgressBar imageProgress;
            ImageView imgProduct;
            ImageView imgRemove;
            ImageView imgEdit;

            public ViewHolder(View v) {
                super(v);

                txtProductTitle = (CustomTextView) v.findViewById(R.id.txtProductTitle);
                txtProductPrice = (CustomTextView) v.findViewById(R.id.txtProductPrice);
                imageProgress = (ProgressBar) v.findViewById(R.id.imageProgress);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                imgRemove = (ImageView) v.findViewById(R.id.imgRemove);
                imgEdit = (ImageView) v.findViewById(R.id.imgEdit);
            }
        }
    }

    /**
     * ****************************************************************************************************
     * *************************************************ui*************************************************
     * ****************************************************************************************************
     */
    public class UI extends UIHelper {

        /**
         * View references for the fragment layout; setUi builds this object from the inflated
         * view, and init and the panel methods read its fields.
         */
        public Toolbar toolbar;
        public LinearLayout layoutUpload;
        public CustomEditText edtProduct;
        public CustomEditText edtPrice;
        public ImageView imgClose;
        public ImageView imgSubmit;
        public CustomTextView txtErrorTitle;
        public CustomTextView txtErrorPrice;
        public CustomRaisedButtonMatchParent btnSubmit;
        public FloatingActionButton fabAdd;
        public LinearLayout layoutManageProduct;
        public RecyclerView recyclerProducts;
        public LinearLayout layoutProgressbar;
        public LinearLayout layoutContent;
        public ProgressBar progress;
        public CustomTextView txtMessage;

        public UI(Context context, View root) {
            super(context, root);
        }
    }
}
