/*
 * Serves as the shared base for the app's screens. Each screen's layout is inflated from
 * resourceId, then initialize, setUi and init run in that order. Web service callbacks arrive
 * through onResultListener and are passed to overridable handlers. Those handlers switch between a
 * loading panel (spinner and message) and the content layout, and show errors inline or as a
 * snackbar. The class also configures the toolbar by mode, locking or unlocking the navigation
 * drawer. It loads images with Picasso, trying the cache first and then the network, and can size
 * an image's height to the view's width.
 */
package com.syretor.address.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.analytic.AnalayticFragment;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.dialog.DialogLoading;
import com.syretor.address.gallery.FragmentFullScreenImage;
import com.syretor.address.gallery.ImageItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.webservice.ErrorCodes;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement setUi and call setResourceId before the view is created; the four
 * loading-panel views are optional and every method checks each one for null before touching it.
 */
public abstract class FragmentBase extends AnalayticFragment {

    private final static String EXTRA_GALLERY_KEY = "co.com.atd.gallery";

    /**
     * Created anew by each showDialogLoading call, so dissmisDialogLoading only closes the most
     * recently created dialog.
     */
    public DialogLoading dialogLoading;
    /**
     * Root view inflated in onCreateView; showSnack and setNextFocusDownView depend on it, so they
     * work only after inflation.
     */
    protected View view;
    /**
     * Layout inflated in onCreateView; it must hold a valid id by then, set through setResourceId.
     */
    protected int resourceId;
    protected Activity activity;
    protected Context context;
    protected Toolbar toolbar;
    /**
     * Chooses which empty-data text onSuccessfullyServiceResponse shows when the response's Data
     * array is empty.
     */
    protected boolean isMarketProfile;

    /**
     * Together with the next three fields, forms the loading panel: layoutProgress is shown while
     * loading or for messages, and layoutContent once data is available.
     */
    protected ProgressBar serviceProgress;
    protected TextView txtServiceMessage;
    protected LinearLayout layoutProgress;
    protected LinearLayout layoutContent;

    protected boolean isLoading = false;

    /**
     * Forwards each callback and its requestUID unchanged to an overridable method, so subclasses
     * customise handling by overriding those methods rather than supplying their own listener.
     */
    public OnResultListener onResultListener = new OnResultListener() {

        @Override
        public void onSuccessfullyResponse(JSONObject result, String requestUID) {
            onSuccessfullyServiceResponse(result, requestUID);
        }

        @Override
        public void onFailureResponse(JSONObject result, String requestUID) {
            // The request id is passed into the handler's second parameter, which is named
            // message.
            onFailureServiceResponse(result, requestUID);
        }

        @Override
        public void onError(String message, String requestUID) {
            onServiceError(message, requestUID);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Records this fragment in the shared G state on every resume, so the most recently
        // resumed fragment is the one stored.
        G.currentFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view itself.
        view = inflater.inflate(resourceId, container, false);

        // initialize runs before onReadyView, so anything it prepares is ready when setUi and init
        // run.
        initialize();
        onReadyView();

        return view;
    }

    public void showDialogLoading() {
        dialogLoading = new DialogLoading();
        dialogLoading.setMessage(G.resources.getString(R.string.message_please_wait));
        // Shown through ActivityMain's shared fragment manager instead of this fragment's child
        // manager.
        dialogLoading.show(ActivityMain.fragmentManager, "dialogLoading");
    }

    public void dissmisDialogLoading() {
        // Any exception thrown by dismiss is swallowed, so the response handlers can call this
        // whatever state the dialog or its host is in.
        try {
            if (dialogLoading != null)
                dialogLoading.dismiss();
        } catch (Exception e) {
        }
    }


    public void handleBack() {
        // Pops synchronously; subclasses override this to intercept the back arrow in BACK mode.
        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    /**
     * Runs when the navigation icon is tapped in CLEAR_GRAY mode; it does nothing unless a
     * subclass overrides it.
     */
    public void OnClearSearchClickListener() {}

    /**
     * Hook that runs right after inflation, before setUi; the view field is already set when it is
     * called.
     */
    public void initialize() {
    }

    /**
     * The toolbar's own title is blanked because the visible title is drawn in the txtTitle child
     * view. The menu listener returns false, so no item click is consumed here. Every mode except
     * NAVIGATION locks the drawer. A mode outside the five listed sets no icon and makes clicks do
     * nothing.
     */
    public void setToolbar(Toolbar toolbar, final String title, final Enums.ToolbarMode mode) {
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        if (mode == Enums.ToolbarMode.BACK) {
            ActivityMain.lockNavigationDrawer();
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        } else if (mode == Enums.ToolbarMode.NAVIGATION) {
            ActivityMain.unlockNavigationDrawer();
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        } else if (mode == Enums.ToolbarMode.CLOSE_FULL_SCREEN) {
            ActivityMain.lockNavigationDrawer();
            toolbar.setNavigationIcon(R.drawable.minimize_gallery_24dp);
        } else if (mode == Enums.ToolbarMode.BACK_GRAY) {
            ActivityMain.lockNavigationDrawer();
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        } else if (mode == Enums.ToolbarMode.CLEAR_GRAY) {
            ActivityMain.lockNavigationDrawer();
            toolbar.setNavigationIcon(R.drawable.ic_clear_gray_24dp);
        }

        // Only BACK goes through the overridable handleBack; CLOSE_FULL_SCREEN and BACK_GRAY pop
        // the back stack directly, so an override of handleBack does not affect them.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == Enums.ToolbarMode.BACK) {
                    handleBack();
                } else if (mode == Enums.ToolbarMode.NAVIGATION) {
                    ActivityMain.toggleDrawer();
                } else if (mode == Enums.ToolbarMode.CLOSE_FULL_SCREEN) {
                    ActivityMain.fragmentManager.popBackStackImmediate();
                } else if (mode == Enums.ToolbarMode.BACK_GRAY) {
                    ActivityMain.fragmentManager.popBackStackImmediate();
                } else if (mode == Enums.ToolbarMode.CLEAR_GRAY) {
                    OnClearSearchClickListener();
                }
            }
        });

        setToolbarTitle(toolbar, title);

        // Stored last; the setter overloads without a toolbar parameter use this field, so they
        // need setToolbar to have been called first.
        this.toolbar = toolbar;
    }

    public void setToolbarTitle(Toolbar toolbar, String title) {
        // The toolbar layout must contain a TextView with id txtTitle.
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
    }

    public void setNavigationIconTintColor(Toolbar toolbar, int color) {
        // The icon is wrapped so DrawableCompat can tint it on all API levels; a navigation icon
        // must already be set, which happens through a setToolbar mode.
        Drawable drawable = toolbar.getNavigationIcon();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        toolbar.setNavigationIcon(drawable);
    }

    public void setToolbarBackground(Toolbar toolbar, int color) {
        toolbar.setBackgroundColor(color);
    }

    /**
     * Same as the overload above, but applied to the toolbar stored by setToolbar.
     */
    public void setToolbarTitle(String title) {
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
    }

    public void setNavigationIconTintColor(int color) {
        Drawable drawable = toolbar.getNavigationIcon();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        toolbar.setNavigationIcon(drawable);
    }

    public void setToolbarBackground(int color) {
        toolbar.setBackgroundColor(color);
    }

    /**
     * Must be called before onCreateView runs, for example from the subclass constructor or
     * onCreate.
     */
    protected void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host as an Activity; the Context overload below fills context separately.
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onReadyView() {
        // setUi runs before init; the default init hides the soft keyboard, so overrides of init
        // call super to keep that.
        setUi();
        init();
    }

    public abstract void setUi();

    public void init() {

        Common.hideSoftKeyboard();

    }

    public String getStringFromResources(int strResId) {
        // Reads from the shared G.resources, not from this fragment's context.
        return G.resources.getString(strResId);
    }

    public Drawable getDrawableFromResources(int drawableResId) {
        return G.resources.getDrawable(drawableResId);
    }

    public float getDimenFromResources(int dimenResId) {
        // Returns the raw size in pixels as a float, for example 1.5 rather than a rounded value.
        return G.resources.getDimension(dimenResId);
    }

    public int getColorFromResources(int colorResId) {
        return G.resources.getColor(colorResId);
    }

    public int getDimenPixelFromResources(int dimenResId) {
        // Unlike getDimenFromResources, this rounds to a whole pixel count, and a non-zero
        // dimension never yields 0.
        return G.resources.getDimensionPixelSize(dimenResId);
    }

    public void Log() {
        Common.Log();
    }

    public void Log(String text) {
        Common.Log(text);
    }

    public void showSnack(String text) {
        // Anchored on the fragment's root view, so it must not be called before onCreateView.
        Common.showSnack(view, text);
    }

    /**
     * Puts the screen into loading state before a request: spinner visible, please-wait text set,
     * panel shown and content hidden. The response handlers below reverse this.
     */
    protected void preCallService() {
        if (serviceProgress != null)
            serviceProgress.setVisibility(View.VISIBLE);

        if (txtServiceMessage != null)
            txtServiceMessage.setText(G.resources.getString(R.string.message_please_wait));

        if (layoutProgress != null)
            layoutProgress.setVisibility(View.VISIBLE);

        if (layoutContent != null)
            layoutContent.setVisibility(View.GONE);
    }

    /**
     * An empty Data array keeps the panel visible with a no-data text and the content hidden. A
     * non-empty array, or a missing or non-array Data (the JSONException is only printed), hides
     * the panel and shows the content. For example, {"Data":[]} leaves the message on screen and
     * {"Data":[{}]} reveals the content.
     */
    protected void onSuccessfullyServiceResponse(JSONObject result, String requestUID) {
        if (dialogLoading != null)
            dissmisDialogLoading();

        try {
            if (result.getJSONArray("Data").length() == 0) {
                if (serviceProgress != null)
                    serviceProgress.setVisibility(View.GONE);

                if (txtServiceMessage != null) {
                    if (isMarketProfile)
                        txtServiceMessage.setText(G.resources.getString(R.string.success_no_market_data));
                    else
                        txtServiceMessage.setText(G.resources.getString(R.string.success_no_data));
                }
                // Returns early so the content layout stays hidden when there is nothing to show.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (layoutProgress != null)
            layoutProgress.setVisibility(View.GONE);

        if (layoutContent != null)
            layoutContent.setVisibility(View.VISIBLE);

    }

    /**
     * Maps the server's ErrorCode to a message. noSuchDeviceID and any code not listed both show
     * the generic failure text. If ErrorCode is missing, the exception is only printed and no
     * message is shown, while layoutProgress keeps whatever visibility it had.
     */
    protected void onFailureServiceResponse(JSONObject result, String message) {

        if (dialogLoading != null)
            dissmisDialogLoading();

        if (serviceProgress != null)
            serviceProgress.setVisibility(View.GONE);

        try {
            if (result.getInt("ErrorCode") == ErrorCodes.repeatedPhoneNumber.getValue())
                showError(ErrorMessages.repeatedPhoneNumber.getValue());
            else if (result.getInt("ErrorCode") == ErrorCodes.noSuchDeviceID.getValue())
                showError(ErrorMessages.failure.getValue());
            else if (result.getInt("ErrorCode") == ErrorCodes.invalidVerificationCode.getValue())
                showError(ErrorMessages.invalidVerificationCode.getValue());
            else if (result.getInt("ErrorCode") == ErrorCodes.invalidUserPass.getValue())
                showError(ErrorMessages.invalidUserPass.getValue());
            else if (result.getInt("ErrorCode") == ErrorCodes.inactiveMarket.getValue())
                showError(ErrorMessages.inactiveMarket.getValue());
            else
                showError(ErrorMessages.failure.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the inline message view; when the fragment has none, the text goes to a snackbar on
     * the root view.
     */
    private void showError(String errorMessage) {
        if (txtServiceMessage != null)
            txtServiceMessage.setText(errorMessage);
        else
            showSnack(errorMessage);
    }

    /**
     * The message argument is not shown; every transport error is reported to the user as missing
     * internet access.
     */
    protected void onServiceError(String message, String requestUID) {

        if (dialogLoading != null)
            dissmisDialogLoading();

        if (serviceProgress != null)
            serviceProgress.setVisibility(View.GONE);

        showError(ErrorMessages.noInternetAccess.getValue());
    }

    /**
     * Login is checked first, so a stored HAS_MARKET flag is ignored for a logged-out user. The
     * user is GUEST when logged out, MANAGER when logged in with a market, and SIGNED_IN
     * otherwise.
     */
    protected static Enums.UserType getUserType() {
        if (!AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false)) {
            return Enums.UserType.GUEST;
        } else if (AppPreferences.get(Enums.PreferencesKey.HAS_MARKET, false)) {
            return Enums.UserType.MANAGER;
        } else {
            return Enums.UserType.SIGNED_IN;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the fragment stops, so it does not stay open over the
        // next screen.
        Common.hideSoftKeyboard();
    }

    /**
     * @param value
     * @param txtView
     * @param parentView if value is not valid (null, empty or "null"),
     *                   parentView will be hidden.
     */
    public void setValue(String value, TextView txtView, View parentView) {
        // Only hiding is done here: a valid value sets the text but leaves parentView's visibility
        // unchanged, so a parent hidden earlier stays hidden.
        if (value == null || value.isEmpty() || value.equals("null"))
            parentView.setVisibility(View.GONE);
        else
            txtView.setText(value);
    }

    public String valueOf(String value) {
        // Applies the same validity rule as setValue; for example, valueOf("null") returns "" and
        // valueOf("Shop") returns "Shop".
        if (value == null || value.isEmpty() || value.equals("null"))
            return "";
        else
            return value;
    }

    /**
     * Sets a reused flip card to the face its flag records, undoing the alpha and rotation that a
     * flip animation leaves behind.
     */
    protected static void showCardFace(View frontFrame, View backFrame, boolean back) {
        // With back true, the front is gone and unclickable while the back is opaque and
        // clickable. With back false, the back stays in layout but fully transparent and
        // unclickable. Both rotations are reset to 0 either way.
        frontFrame.setVisibility(back ? View.GONE : View.VISIBLE);
        frontFrame.setClickable(!back);
        backFrame.setClickable(back);
        frontFrame.setAlpha(1f);
        frontFrame.setRotationY(0f);
        backFrame.setAlpha(back ? 1f : 0f);
        backFrame.setRotationY(0f);
    }

    /**
     * A price as the server sent it, as a number; text that is not a number counts as 0.
     */
    protected static float getFloatPrice(String price) {
        try {
            // For example, "12.5" gives 12.5f and "12,5" or "abc" gives 0f.
            return Float.parseFloat(price);
        } catch (NumberFormatException nfe) {
            return 0f;
        }
    }

    protected boolean hasValue(String text) {
        // Unlike valueOf, the literal text "null" counts as a value here.
        return text != null && !text.equals("");
    }

    public void setImageDynamicHeight(final ImageView imageView, final Bitmap source) {
        // Waits for layout so the view's width is known, then scales the bitmap to that width
        // while keeping its aspect ratio.
        imageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the scaling runs only once, on the
                        // first layout pass.
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (source != null) {
                            int targetWidth = imageView.getWidth();
                            double aspectRatio =
                                    (double) source.getHeight() / source.getWidth();
                            // For example, a 400×300 source in an 800-pixel-wide view gives a
                            // ratio of 0.75 and a height of 600.
                            int targetHeight = (int) (targetWidth * aspectRatio);
                            Bitmap result =
                                    Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                            Common.Log("Gallery-Test","position");
                            imageView.setImageBitmap(result);
                        }
                    }
                });
    }

    /**
     * Shows the panel with the no-data text and hides the content. The spinner becomes INVISIBLE,
     * so it still takes up space, unlike setNotBuyMode, which uses GONE.
     */
    public void showEmptyMode() {
        if (layoutContent != null)
            layoutContent.setVisibility(View.GONE);

        if (layoutProgress != null)
            layoutProgress.setVisibility(View.VISIBLE);

        if (txtServiceMessage != null) {
            txtServiceMessage.setVisibility(View.VISIBLE);
            txtServiceMessage.setText(getString(R.string.success_no_data));
        }

        if (serviceProgress != null)
            serviceProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads an image, using the default market logo as placeholder.
     *
     * @param imgView ImageView instance.
     * @param url     Url of the picture.
     */
    public void setSimpleImagePicasso(ImageView imgView, String url) {
        Common.Log("Category URL is : " + url);

        // A null or empty URL skips Picasso and shows the default market logo directly.
        if (url != null && !url.equals("")) {
            Picasso
                    .with(G.context)
                    .load(url)
                    .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                    .into(imgView);
        } else {
            imgView.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
        }

    }

    public void setSimpleImagePicassoWithDefault(ImageView imgView, String url, int defaultPic) {
        Common.Log("Category URL is : " + url);

        if (url != null && !url.equals("")) {
            Picasso
                    .with(G.context)
                    .load(url)
                    .placeholder(defaultPic)
                    .into(imgView);
        } else {
            imgView.setImageResource(defaultPic);
        }

    }

    /**
     * The default image is shown immediately. Picasso first tries a cache-only load
     * (NetworkPolicy.OFFLINE), and only when that fails does it fetch from the network. Spaces
     * become %20 in both attempts. RGB_565 uses 2 bytes per pixel instead of 4. If both attempts
     * fail, the default image is restored. A null or empty URL leaves just the default image.
     */
    public void setSimpleImagePicassoWithDefaultWithCash(final ImageView imgView, final Drawable placeholder, final String url, final int defaultPic) {

        final int imgDefault = defaultPic;

        imgView.setImageDrawable(G.resources.getDrawable(imgDefault));

        if (url != null && !url.isEmpty()) {
            Picasso
                    .with(G.context)
                    .load(url.replace(" ", "%20"))
                    .placeholder(placeholder)
                    .config(Bitmap.Config.RGB_565)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imgView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("Picasso", "A");
                        }

                        @Override
                        public void onError() {
                            Log.d("Picasso", "B");
                            Picasso
                                    .with(G.context)
                                    .load(url.replace(" ", "%20"))
                                    .placeholder(placeholder)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(imgView, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            Log.v("Picasso", "Could not fetch image");
                                            imgView.setImageDrawable(G.resources.getDrawable(imgDefault));
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * With onlyScaleDown, images larger than resizeWidth by resizeHeight are shrunk and smaller
     * ones are never enlarged. Any exception thrown while building the request falls back to
     * defaultPic.
     */
    public void setSimpleImagePicassoWithDefault(ImageView imgView, String url, int defaultPic, int resizeWidth, int resizeHeight) {
        Common.Log("Category URL is : " + url);

        if (url != null && !url.equals("")) {
            try {
                Picasso
                        .with(G.context)
                        .load(url)
                        .resize(resizeWidth, resizeHeight).onlyScaleDown()
                        .placeholder(defaultPic)
                        .into(imgView);
            } catch (Exception e) {
                imgView.setImageResource(defaultPic);
            }
        } else {
            imgView.setImageResource(defaultPic);
        }

    }

    public void setSimpleImagePicasso(ImageView imgView, String url, int holder) {

        Common.Log("Category URL is : " + url);
        // A holder of 0 means no placeholder was given, so the market-logo overload is used
        // instead.
        if (holder == 0)
            setSimpleImagePicasso(imgView, url);
        else {
            if (url != null && !url.equals("")) {
                Picasso
                        .with(G.context)
                        .load(url)
                        .placeholder(holder)
                        .into(imgView);
            } else {
                imgView.setImageResource(holder);
            }
        }
    }

    /**
     * Shows the progress bar, then loads the image scaled to the view's width with its aspect
     * ratio kept. The first attempt uses the URL as given, with the transformation. On failure,
     * the default background is shown and the image is fetched again with spaces encoded and
     * without scaling. If that also fails, the market logo is shown.
     */
    public static void setImagePicassoDynamicHeight(final ImageView imageView, final ProgressBar progress, final String url) {

        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = imageView.getWidth();
                // The view has no width before layout, so the bitmap is returned unscaled rather
                // than scaled to zero.
                if (targetWidth <= 0)
                    return source;

                double aspectRatio = (double) source.getHeight() / source.getWidth();
                // For example, a 1000×500 source in a 360-pixel-wide view gives a ratio of 0.5 and
                // a height of 180.
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso requires the source to be recycled when a new bitmap is returned. When
                // createScaledBitmap returns the same instance, recycling it would destroy the
                // result.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // The current width is part of the cache key, so the same URL scaled for different
                // widths is cached separately.
                return "transformation" + " desiredWidth" + imageView.getWidth();
            }
        };

        if (url.equals("")) {
            if (progress != null)
                progress.setVisibility(View.GONE);
            imageView.setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_MARKET_LOGO));
        } else {
            // First call
            Picasso.with(G.context)
                    .load(url)
                    .transform(transformation)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progress != null)
                                progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (progress != null)
                                progress.setVisibility(View.GONE);
                            imageView.setImageDrawable(G.resources.getDrawable(R.drawable.background_default_image));

                            Picasso.with(G.context)
                                    .load(url.replace(" ", "%20"))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (progress != null)
                                                progress.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            if (progress != null)
                                                progress.setVisibility(View.GONE);
                                            imageView.setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_MARKET_LOGO));
                                            Log.v("Picasso", "Could not fetch image");
                                        }
                                    });

                        }
                    });

        }

    }

    /**
     * Like the overload above, but with a caller-chosen default image. It tries the cache first
     * (OFFLINE) with fit and centerCrop, then the network with spaces encoded and the
     * transformation applied. If both fail, defaultPic is shown.
     */
    public static void setImagePicassoDynamicHeight(final ImageView imageView, final ProgressBar progress, final String url, final int defaultPic) {
        Common.Log("Gallery-Test","A");
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
        Common.Log("Gallery-Test","B");

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = imageView.getWidth();

                double aspectRatio = (double) source.getHeight() / source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    source.recycle();
                }
                Common.Log("Gallery-Test","E");
                return result;
            }

            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };


        final int imgDefault = defaultPic;

        Common.Log("Gallery-Test","C");
        // A null URL is not handled here; only the empty string takes the default-image path.
        if (url.equals("")) {
            if (progress != null)
                progress.setVisibility(View.GONE);
            imageView.setImageDrawable(G.resources.getDrawable(imgDefault));
        } else {
            // First call
            Common.Log("Gallery-Test","D");
            Picasso.with(G.context)
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(imgDefault)
                    .centerCrop()
                    .fit()
                    .transform(transformation)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progress != null)
                                progress.setVisibility(View.GONE);
                            Common.Log("Gallery-Test","F");
                        }

                        @Override
                        public void onError() {
                            if (progress != null)
                                progress.setVisibility(View.GONE);

                            Picasso.with(G.context)
                                    .load(url.replace(" ", "%20"))
                                    .placeholder(imgDefault)
                                    .transform(transformation)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (progress != null)
                                                progress.setVisibility(View.GONE);
                                            Common.Log("Gallery-Test","G");
                                        }

                                        @Override
                                        public void onError() {
                                            if (progress != null)
                                                progress.setVisibility(View.GONE);
                                            imageView.setImageDrawable(G.resources.getDrawable(imgDefault));
                                            Log.v("Gallery-Test", "Could not fetch image");
                                        }
                                    });
                        }
                    });

        }

    }

    /**
     * Loads the image with spaces encoded, fitted and center-cropped over the default background.
     * On error, the same request is made again. The progress bar is hidden only after an attempt
     * succeeds or the second attempt fails, so it keeps spinning during the retry. If both fail,
     * the market logo is shown.
     */
    public void setImagePicasso(final ImageView imageView, final ProgressBar progressBar, final String url) {


        if (url.equals("")) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_MARKET_LOGO));
        } else {
            // First call
            Log.d("LOG", "PHOTO2: " + url);
            Picasso.with(G.context)
                    .load(url.replace(" ", "%20"))
                    .placeholder(R.drawable.background_default_image)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("Picasso", "A");
                            Log.d("LOG", "PHOTO3");
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            Log.d("LOG", "PHOTO4");
                            Log.d("Picasso", "B");
                            Picasso.with(G.context)
                                    .load(url.replace(" ", "%20"))
                                    .placeholder(R.drawable.background_default_image)
                                    .fit()
                                    .centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (progressBar != null)
                                                progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            if (progressBar != null)
                                                progressBar.setVisibility(View.GONE);
                                            imageView.setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_MARKET_LOGO));
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * Both inputs receive the fragment's root view, and then focus moving down from thisView is
     * pointed at nextView's edit text id.
     */
    public void setNextFocusDownView(CustomViewInputText thisView, CustomViewInputText nextView) {
        thisView.setParentView(view);
        nextView.setParentView(view);
        thisView.setNextFocusDownId(nextView.getEditTextId());
    }

    /**
     * Shows the panel with the inactive-feature text and hides both the content and the spinner.
     * Used when hasFeature reports that a feature belongs to a plan the market has not bought.
     */
    public void setNotBuyMode() {

        if (layoutContent != null)
            layoutContent.setVisibility(View.GONE);

        if (layoutProgress != null)
            layoutProgress.setVisibility(View.VISIBLE);

        if (serviceProgress != null)
            serviceProgress.setVisibility(View.GONE);

        if (txtServiceMessage != null) {
            txtServiceMessage.setVisibility(View.VISIBLE);
            txtServiceMessage.setText(ErrorMessages.inactiveFeature.getValue());
        }
    }

    /**
     * A NORMAL plan gives BUY if the feature is in the normal list, and NOT_BUY if it is only in
     * the advance list. An ADVANCE plan gives BUY if the feature is in the advance list.
     * Everything else gives NOT_EXIST. For example, an ADVANCE market whose feature appears only
     * in the normal list gets NOT_EXIST.
     */
    public static Enums.FeatureView hasFeature(MarketItem market, String feature) {
        if (market.getPlanType().equals(Enums.PlanType.NORMAL.getValue()) &&
                market.getNormalFeatures().contains(feature)) {
            return Enums.FeatureView.BUY;
        } else if (market.getPlanType().equals(Enums.PlanType.NORMAL.getValue()) &&
                !market.getNormalFeatures().contains(feature) &&
                market.getAdvanceFeatures().contains(feature)) {
            return Enums.FeatureView.NOT_BUY;

        } else if (market.getPlanType().equals(Enums.PlanType.ADVANCE.getValue()) &&
                market.getAdvanceFeatures().contains(feature)) {
            return Enums.FeatureView.BUY;
        } else {
            return Enums.FeatureView.NOT_EXIST;
        }
    }

    public void showFullScreenPicture(ImageView imgView, String url) {

        // An empty URL does nothing. Otherwise the URL is wrapped in a one-item gallery list,
        // marked as not a video, and the full-screen gallery opens at index 0.
        if (!url.isEmpty()) {

            ArrayList<ImageItem> picData = new ArrayList<>();

            ImageItem imageItem = new ImageItem();
            imageItem.setName("");
            imageItem.setVideoUrl(url);
            imageItem.setUrl(url);
            imageItem.setVideo(false);

            picData.add(imageItem);

            FragmentFullScreenImage fragmentFullScreenImage = new FragmentFullScreenImage();
            fragmentFullScreenImage.setImages(picData);
            fragmentFullScreenImage.setCurrentItem(0);

            ActivityMain.openFragment(fragmentFullScreenImage, true);

        }
    }
}
