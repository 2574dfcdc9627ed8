/*
 * Runs the app's home screen: a flippable stack of city posters, a category pager, a list of the
 * city's top-ten shops and a floating search menu. `init` builds the views, asks for a city when
 * none is stored, and then calls `handlePosters` and `handleTopTen`. Each handler shows what the
 * local database holds for the city and asks the server for rows newer than the stored last-update
 * value. Server callbacks insert or remove rows, save the greatest `created_at` as the new
 * last-update value, re-read the database and redraw. The `posters` and `topTens` fields and the
 * static `ui` are shared by all of these steps, so `setUi` must run before `init`. `onResume` also
 * checks the result of a payment gateway visit.
 */
package com.syretor.address.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.adapter.AdapterPagerHomeCategory;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.FlippableStackView.FlippableStackView;
import com.syretor.address.custom_view.FlippableStackView.ImageContainerFragment;
import com.syretor.address.custom_view.FlippableStackView.StackPageTransformer;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.dialog.DialogSelectCity;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.map.FragmentSearchResultOnMap;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.fragment.search.FragmentProSearch;
import com.syretor.address.fragment.search.FragmentSearchMyMarket;
import com.syretor.address.fragment.search.FragmentSearchText;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.Poster;
import com.syretor.address.model.TopTen;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment built on `FragmentBase`, whose `setResourceId`, `setToolbar`, `Log`, `showSnack`
 * and dialog helpers it calls; its views are reached only through the `ui` holder.
 */
public class FragmentHome extends FragmentBase {


    private static final int NUMBER_OF_FRAGMENTS = 9;
    /**
     * Copy of the base class's user type, written only by `updateUserType`; `init` passes it to
     * the navigation drawer, so it must be refreshed first.
     */
    private static Enums.UserType userType = Enums.UserType.GUEST;
    /**
     * The three search sub-buttons, created in `setFAB` and added to `ui.fabSearch`; public so
     * other screens can reach them.
     */
    public FloatingActionButton fabText;
    public FloatingActionButton fabPro;
    public FloatingActionButton fabMap;
    /**
     * Static so the static `updateUserType` can reach the views; each `setUi` call replaces it
     * with a holder for the newest view.
     */
    static UI ui;
    /**
     * Created in `init` with this fragment and read by `AdapterShop` for the device position used
     * in distance labels.
     */
    GetLocation getLocation;
    /**
     * Top-ten rows for the current city. Each load assigns a new list instead of filling this one,
     * so `showTopTens` must build a new adapter to show it.
     */
    ArrayList<TopTen> topTens;
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    AdapterShop adapterShop;
    /**
     * When true, `onResume` runs the two-step gateway check and then calls `getGetwayResponse`
     * with `factorId`.
     */
    boolean fromGetway;
    int factorId;
    /**
     * Starts true; the first resume after `fromGetway` is set turns it false, and the next resume
     * triggers the query.
     */
    boolean isBeforePay = true;

    /**
     * Called before the payment gateway is opened, so that the following resumes check the
     * payment.
     */
    public void setFromGetway(boolean fromGetway) {
        this.fromGetway = fromGetway;
    }

    /**
     * Identifier sent to the server in `getGetwayResponse` to look up the payment status.
     */
    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }

    /**
     * Registers the home layout with the base class before the view is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_home);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The first resume after fromGetway is set only clears isBeforePay. The payment result is
        // queried on the next resume, i.e. after returning from the gateway, and both flags are
        // then reset.
        if (fromGetway) {
            if (!isBeforePay) {
                fromGetway = false;
                isBeforePay = true;
                // Both flags are cleared before the request, so a later resume does not query the
                // payment a second time.
                getGetwayResponse();
            } else {
                isBeforePay = false;
            }
        }
    }

    /**
     * Builds the view holder from the inflated view; `init`, `updateUserType` and every callback
     * read views through it.
     */
    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    /**
     * Pager adapter for the poster stack, replaced on each `createPosterAdapter` call.
     */
    private ImageFragmentAdapter mPageAdapter;
    /**
     * One page fragment per poster, in poster order; `createViewPagerFragments` assigns a new list
     * each time, so an adapter built earlier still holds the old list.
     */
    private List<ImageContainerFragment> mViewPagerFragments = new ArrayList<>();

    /**
     * Builds the three mini buttons with a themed context, gives each a label, icon and target
     * screen, and adds them to the search menu. It ends by installing the icon toggle animation.
     */
    private void setFAB() {


        // This local context shadows the fragment field so the buttons pick up the menu button
        // style.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.FabHomeSearchMenuButtonsStyle);


        fabText = new FloatingActionButton(context);
        fabText.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabText.setLabelText(G.resources.getString(R.string.fab_search_text));
        fabText.setImageResource(R.drawable.ic_text_format_black_24dp);
        fabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before the new screen opens, so it is not left open behind
                // it.
                ui.fabSearch.close(true);
                ActivityMain.openFragment(new FragmentSearchText(), true);
            }
        });

        fabPro = new FloatingActionButton(context);
        fabPro.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabPro.setLabelText(G.resources.getString(R.string.fab_search_pro));
        fabPro.setImageResource(R.drawable.ic_assignment_black_24dp);
        fabPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ui.fabSearch.close(true);
                ActivityMain.openFragment(new FragmentProSearch(), true);
            }
        });

        fabMap = new FloatingActionButton(context);
        fabMap.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabMap.setLabelText(G.resources.getString(R.string.fab_search_map));
        fabMap.setImageResource(R.drawable.ic_location_on_black_24dp);
        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ui.fabSearch.close(true);
                ActivityMain.openFragment(new FragmentSearchResultOnMap(), true);
            }
        });

        // Buttons appear in the menu in the order they are added here.
        ui.fabSearch.addMenuButton(fabText);
        ui.fabSearch.addMenuButton(fabPro);
        ui.fabSearch.addMenuButton(fabMap);

        // Needs `ui.fabSearch` from the holder; the animation targets its menu icon view.
        createCustomAnimation();


    }


    /**
     * Called on a touch-down inside the coordinator. With the behavior removed, the app bar no
     * longer collapses or expands with scrolling.
     */
    public void turnOffToolbarScrolling() {

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                ui.appBarLayout.getLayoutParams();
        params.setBehavior(null);
        // The params are set again so the changed behavior is applied to the view.
        ui.appBarLayout.setLayoutParams(params);


        setAppBarHeight();
    }

    /**
     * Puts a new `AppBarLayout.Behavior` back, so the toolbar collapses with scrolling again after
     * the touch-down ends.
     */
    public void turnOnToolbarScrolling() {

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                ui.appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayout.Behavior());
        ui.appBarLayout.setLayoutParams(params);

        // The fixed height is written again after the params change.
        setAppBarHeight();

    }

    /**
     * Sets up the screen in a fixed order. The shop list gets an adapter over an empty list before
     * any data exists. The user type is refreshed before the drawer is told about it. The search
     * menu exists before its animation is installed. Posters and top-ten load at once only if a
     * city is stored; otherwise they wait for the city dialog.
     */
    @Override
    public void init() {
        super.init();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment),
                Enums.ToolbarMode.NAVIGATION);

        getLocation = new GetLocation(this);

        topTens = new ArrayList<>();

        // The list gets an adapter at once; `showTopTens` replaces it when rows arrive.
        adapterShop = new AdapterShop(topTens);
        ui.recyclerShops.setAdapter(adapterShop);


        // Must run before the drawer notification below, which reads the static `userType` it
        // sets.
        updateUserType();

        FragmentNavigationDrawer.notifyNavigationItem(userType);

        setFAB();

        setOnClicks();

        // An ACTION_DOWN turns toolbar scrolling off; every later action of the gesture, such as
        // move or up, turns it back on. Returning false lets the touch continue to the views
        // below.
        ui.coordinateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log("APP BAR 1");
                if (v != ui.recyclerShops) {
                    Log("APP BAR 2");
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log("APP BAR 3");
                        turnOffToolbarScrolling();
                    } else {
                        Log("APP BAR 4");
                        turnOnToolbarScrolling();
                    }
                }
                return false;
            }
        });


        // A stored city id of 0 means no city has been chosen yet, so the city dialog opens before
        // any content loads.
        if (AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0) == 0) {

            DialogSelectCity dialogSelectCity = new DialogSelectCity();


            Bundle bundle = new Bundle();

            // Inside this branch the value passed is always 0.
            bundle.putInt("city_id", AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));

            dialogSelectCity.setArguments(bundle);

            // Runs when the dialog is submitted. If the city id is still 0, the activity is
            // finished, since the screen has nothing to show without a city. Otherwise posters and
            // top-ten load for the new city.
            dialogSelectCity.setOnButtonSubmitted(new DialogSelectCity.OnButtonSubmitted() {
                @Override
                public void onResult(int CityId) {
                    if (AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0) == 0) {
                        G.currentActivity.finish();
                    } else {
                        handlePosters();
                        handleTopTen();
                    }
                }
            });
            ActivityMain.openFragment(dialogSelectCity, true);
        } else {
            Common.Log("Poster", "" + AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));
            handlePosters();
            handleTopTen();
        }

        // Registered on the dialog class itself. On a city change, both cached tables are emptied,
        // so each handler takes its empty branch: it shows the progress bar and fetches from the
        // server.
        DialogSelectCity.setOnChangeCity(new DialogSelectCity.OnChangeCity() {
            @Override
            public void onChange() {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();
                dataBaseHelper.clearPoster();
                dataBaseHelper.clearTopTen();
                dataBaseHelper.close();

                handlePosters();
                handleTopTen();
                Common.Log("poster-debug", "ChangeCity CityId : " + AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1));
                Common.Log("poster-debug", "ChangeCity Posters : " + posters.size());
            }
        });


        // The list uses the default layout orientation of `LinearLayoutManager`, which is
        // vertical.
        ui.recyclerShops.setHasFixedSize(true);
        LinearLayoutManager llmHorizontal = new LinearLayoutManager(context);
        ui.recyclerShops.setLayoutManager(llmHorizontal);


        // Categories come straight from the local database; no server request is made for them
        // here.
        showCategories();


        // The app bar height is set to 40% of the screen height here and again each time toolbar
        // scrolling is toggled.
        setAppBarHeight();

    }


    private int getSelectedColor(float positionOffset) {
        int RPrimary = 214;
        int GPrimary = 0;
        int BPrimary = 0;

        return Color.argb((int) (1.0F - positionOffset), RPrimary, GPrimary, BPrimary);
    }

    /**
     * Does nothing below API 21. Otherwise the window is allowed to draw the system bar
     * background, which the status bar colour needs in order to show.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Writes 40% of the screen height into the app bar's current layout params object. For
     * example, a screen height of 1920 gives (int)(1920 * 0.4) = 768.
     */
    private void setAppBarHeight() {
        int heightDp = (int) (Common.getScreenHeight() * 0.4);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                ui.appBarLayout.getLayoutParams();
        lp.height = heightDp;
    }

    /**
     * Holder for the home screen's views, built in `setUi` from the inflated view and shared
     * through the static `ui` field.
     */
    public class UI extends UIHelper {

        public CollapsingToolbarLayout collapsing_toolbar;
        public Toolbar toolbar;
        public FlippableStackView flippableStackView;
        public ViewPager viewPager;
        public LinearLayout layoutRoot;
        public LinearLayout layoutAddMarket;
        public RecyclerView recyclerShops;
        public CustomTextView txtTopTenMessage;
        public ProgressBar progressBarPoster;
        public ProgressBar progressBarTopTens;
        public LinearLayout layoutIndicatorContainer;
        public AppBarLayout appBarLayout;
        public CoordinatorLayout coordinateLayout;
        public FloatingActionMenu fabSearch;

        /**
         * Overlay shown while the search menu is open and hidden again when it closes, as set in
         * `createCustomAnimation`.
         */
        public LinearLayout layoutBlur;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Draws one indicator per poster and installs a page listener that marks the selected one.
     * With no posters, nothing is changed. With exactly one poster, its single indicator is made
     * invisible but still takes space.
     */
    private void setIndicators() {

        if (posters.size() == 0) {
        } else {
            final ArrayList<ImageView> indicators = new ArrayList<>();

            // Cleared first, so repeated calls do not add indicators beside the old ones.
            ui.layoutIndicatorContainer.removeAllViews();

            for (int i = 0; i < posters.size(); i++) {
                ImageView indicator = (ImageView) G.inflater.inflate(R.layout.layout_item_indicator, ui.layoutIndicatorContainer, false);
                indicators.add(indicator);
                ui.layoutIndicatorContainer.addView(indicator);
                if (posters.size() == 1) {
                    indicator.setVisibility(View.INVISIBLE);
                }
            }

            // The last indicator starts as selected, to match the stack's starting page described
            // on `showPosters`.
            indicators.get(posters.size() - 1).setImageResource(R.drawable.ic_indicator);

            // Replaces any earlier listener; the new one holds this call's indicator list.
            ui.flippableStackView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every indicator is reset before the selected one is marked, so exactly one
                    // shows as selected.
                    for (int i = 0; i < indicators.size(); i++) {
                        indicators.get(i).setImageResource(R.drawable.ic_indicator_not_selected);
                    }
                    indicators.get(position).setImageResource(R.drawable.ic_indicator);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }


    /**
     * Shows a loading dialog and asks the server for the payment status, sending the stored device
     * id, the stored mobile number and `factorId`. Each of the three callbacks dismisses the
     * loading dialog.
     */
    private void getGetwayResponse() {
        showDialogLoading();
        WebModule.getGetwayResponse(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.MOBILE, ""), factorId, new OnResultListener() {

            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                dissmisDialogLoading();
                try {
                    DialogMessage dialogMessage = new DialogMessage();

                    // Only the first entry of `Data` is read. If `Data` is missing or empty, the
                    // exception is caught below and no message is shown.
                    JSONArray data = result.getJSONArray("Data");

                    JSONObject object = data.getJSONObject(0);

                    String status = object.getString("payment_status");
                    // Any `payment_status` other than the OK value, including an unknown one, gets
                    // the failure message.
                    if (status.equals(Enums.PaymentStatus.OK.getValue())) {
                        dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_success_payment_message), G.resources.getString(R.string.dialog_success_payment_submit), null);
                    } else {
                        dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_failure_payment_message), G.resources.getString(R.string.dialog_failure_payment_submit), null);
                    }


                    // a home screen replaced while it asked shows no answer
                    if (isAdded())
                        dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");

                } catch (Exception e) {
                    // A parse error is only printed; the loading dialog was already dismissed at
                    // the start of this callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                // On a failure or error response, no message is shown; the loading dialog is
                // simply closed.
                dissmisDialogLoading();
            }

            @Override
            public void onError(String error, String url) {
                dissmisDialogLoading();
            }
        });
    }

    /**
     * Builds the poster stack from `mViewPagerFragments`, so `createViewPagerFragments` must run
     * first. The stack is vertical in portrait and horizontal otherwise. The adapter uses the
     * child fragment manager because the pages live inside this fragment.
     */
    private void createPosterAdapter() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        ui.flippableStackView.initStack(4, isPortrait ? StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL);
        mPageAdapter = new ImageFragmentAdapter(getChildFragmentManager(), mViewPagerFragments);
        ui.flippableStackView.setAdapter(mPageAdapter);
        mPageAdapter.notifyDataSetChanged();
    }


    /**
     * Reads every category from the local database, shows them in the pager at page 0, and after
     * the first layout sets the pager height to a quarter of its width.
     */
    public void showCategories() {

        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();

        categories = dataBaseHelper.getCategories();

        dataBaseHelper.close();

        AdapterPagerHomeCategory adapterPagerHomeCategory = new AdapterPagerHomeCategory(G.context, this, categories);

        ui.viewPager.setAdapter(adapterPagerHomeCategory);

        ui.viewPager.setCurrentItem(0);


        ViewTreeObserver viewTreeObserver = ui.viewPager.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a pager 1080 pixels wide gets a height of (int)(1080 * 0.25) = 270.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                int viewPagerWidth = ui.viewPager.getWidth();
                float viewPagerHeight = (float) (viewPagerWidth * 0.25);

                layoutParams.width = viewPagerWidth;
                layoutParams.height = (int) viewPagerHeight;

                ui.viewPager.setLayoutParams(layoutParams);

                // The listener removes itself, so later layout passes do not reset the size again.
                ui.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Posters for the current city. It is null until `handlePosters` first runs and is replaced by
     * each database read; the indicators, page fragments and adapter all read it.
     */
    ArrayList<Poster> posters;

    /**
     * Shows the cached posters, or a progress bar when there are none, and decides whether to ask
     * the server for updates. The helper is closed before any server answer can arrive, so the
     * callback opens its own helper.
     */
    private void handlePosters() {

        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);

        dataBaseHelper.open();

        posters = dataBaseHelper.getPosters(AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1));

        Common.Log("poster-debug", "HandlePosters CityId : " + AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1));
        Common.Log("poster-debug", "HandlePosters Posters : " + posters.size());

        if (posters.size() == 0) {
            Common.Log("poster-debug", "HandlePosters : ShowPoster FALSE");
            showPosters(false);
            // With nothing cached, the server is always asked, passing the stored last-update
            // value for posters.
            getPostersFromServer(dataBaseHelper.getLastUpdate(Enums.UpdateTableName.POSTER));
        } else {
            Common.Log("poster-debug", "HandlePosters : ShowPoster TRUE");

            showPosters(true);

            // With posters cached, the server is asked again only when `ActivityMain` reports a
            // non-empty last-update value for posters; an empty value leaves the cached list as it
            // is.
            String posterLastUpdate = ActivityMain.getLastUpdate(Enums.UpdateTableName.POSTER);
            if (!posterLastUpdate.isEmpty()) {
                Common.Log("poster-debug", "HandlePosters : Get Last Update Posters");
                getPostersFromServer(dataBaseHelper.getLastUpdate(Enums.UpdateTableName.POSTER));
            }
        }


        dataBaseHelper.close();

    }

    /**
     * Does for top-ten what `handlePosters` does for posters: shows the cached rows or a progress
     * bar, and asks the server for rows newer than the stored last-update value.
     */
    private void handleTopTen() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);

        dataBaseHelper.open();

        topTens = dataBaseHelper.getTopTens(AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1));


        if (topTens.size() == 0) {
            showTopTens(false);
            getTopTenFromServer(dataBaseHelper.getLastUpdate(Enums.UpdateTableName.Top10));
        } else {
            showTopTens(true);
            String topTenLastUpdate = ActivityMain.getLastUpdate(Enums.UpdateTableName.Top10);
            if (!topTenLastUpdate.isEmpty()) {
                getTopTenFromServer(dataBaseHelper.getLastUpdate(Enums.UpdateTableName.Top10));
            }
        }

        dataBaseHelper.close();
    }

    /**
     * Each call rebuilds the page fragments and the adapter from the current posters. Indicators
     * are rebuilt before the new adapter selects its last page, so the page listener holds the
     * new list.
     */
    private void showPosters(boolean isShow) {
        if (isShow) {
            Common.Log("poster-debug", "CityId : " + AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1));


            Common.Log("poster-debug", "Posters : " + posters.size());
            createViewPagerFragments();
            setIndicators();
            createPosterAdapter();

            ui.progressBarPoster.setVisibility(View.INVISIBLE);
            ui.flippableStackView.setVisibility(View.VISIBLE);
        } else {
            ui.progressBarPoster.setVisibility(View.VISIBLE);
            ui.flippableStackView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True shows the list and hides the progress bar and message. False shows only the progress
     * bar. A new adapter is built each time because `topTens` is replaced, not updated, by every
     * load.
     */
    private void showTopTens(boolean isShow) {
        if (isShow) {
            ui.progressBarTopTens.setVisibility(View.INVISIBLE);
            ui.txtTopTenMessage.setVisibility(View.INVISIBLE);
            ui.recyclerShops.setVisibility(View.VISIBLE);
            adapterShop = new AdapterShop(topTens);
            ui.recyclerShops.setAdapter(adapterShop);
            adapterShop.notifyDataSetChanged();
        } else {
            ui.progressBarTopTens.setVisibility(View.VISIBLE);
            ui.txtTopTenMessage.setVisibility(View.INVISIBLE);
            ui.recyclerShops.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Asks the server for top-ten rows of the stored city newer than `lastUpdate`, then writes
     * them into the local database. On success, the list and the stored last-update value come
     * from the database. On failure or error, a message replaces the list.
     */
    private void getTopTenFromServer(String lastUpdate) {
        WebModule.getTopTen(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0), lastUpdate, new OnResultListener() {

            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {


                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();

                // Starts at "0"; each row whose `created_at` sorts higher as a String takes its
                // place. This tracks the latest row only while all values share one fixed-width
                // format.
                String maxLastUpdate = "0";


                try {
                    JSONArray data = result.getJSONArray("Data");

                    // An empty answer means nothing new. The stored last-update value is left
                    // unchanged, and the no-data message appears only if nothing is cached either.
                    if (data.length() == 0) {
                        dataBaseHelper.close();
                        ui.progressBarTopTens.setVisibility(View.INVISIBLE);
                        if (topTens.size() == 0) {
                            ui.recyclerShops.setVisibility(View.INVISIBLE);
                            ui.txtTopTenMessage.setVisibility(View.VISIBLE);
                            ui.txtTopTenMessage.setText(G.resources.getString(R.string.success_no_data));
                        }
                        return;
                    }

                    JSONObject object;

                    for (int i = 0; i < data.length(); i++) {
                        TopTen topTen = new TopTen();

                        object = data.getJSONObject(i);

                        topTen.setId(object.getInt("id"));
                        // A null owner becomes -1, which sends clicks on this shop to the
                        // deactivated market screen in `AdapterShop`.
                        topTen.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
                        topTen.setShopId(object.getInt("shop_id"));
                        topTen.setCityId(object.getInt("city_id"));
                        topTen.setShopTitle(object.getString("title"));
                        topTen.setLatitude(object.getString("latitude"));
                        topTen.setLongitude(object.getString("longitude"));
                        topTen.setPhoto(object.getString("logo"));
                        topTen.setState(object.getString("state"));
                        // A null number becomes "", which disables the fast-call button when the
                        // card is bound.
                        topTen.setFastCall(object.isNull("fast_call") ? "" : object.getString("fast_call"));
                        topTen.setCreatedAt(object.getString("created_at"));
                        // Reduced to a flag: null or 0 gives 0, and any other number gives 1.
                        topTen.setHasOff(object.isNull("has_off") ? 0 : (object.getInt("has_off") == 0 ? 0 : 1));

                        String special = object.getString("special_status");

                        // Only an exact match with EXPIRED or YES keeps that status; any other
                        // string becomes NO.
                        Enums.SpecialStatus ss = special.equals(Enums.SpecialStatus.EXPIRED.getValue()) ?
                                Enums.SpecialStatus.EXPIRED : special.equals(Enums.SpecialStatus.YES.getValue()) ?
                                Enums.SpecialStatus.YES : Enums.SpecialStatus.NO;


                        topTen.setSpecialStatus(ss);


                        // Rows marked INACTIVE are deleted from the cache rather than stored, so
                        // the server can withdraw shops in the same answer that adds others.
                        if (topTen.getState().equals(Enums.StateMode.INACTIVE.getValue())) {
                            dataBaseHelper.removeTopTen(topTen.getId());
                        } else {
                            dataBaseHelper.insertTopTen(topTen);
                        }

                        if (maxLastUpdate.compareTo(topTen.getCreatedAt()) < 0) {
                            maxLastUpdate = topTen.getCreatedAt();
                        }

                    }

                } catch (JSONException e) {
                    // A parse error stops the loop. Rows already written stay, and the greatest
                    // `created_at` seen so far is still saved below.
                    e.printStackTrace();
                }

                // Re-read from the database so the display includes earlier cached rows and drops
                // deleted ones.
                topTens = dataBaseHelper.getTopTens(AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));


                if (topTens.size() == 0) {
                    showTopTens(false);
                } else {
                    showTopTens(true);
                }


                // If `Data` itself could not be read, the value saved here is the starting "0".
                dataBaseHelper.setLastUpdate(Enums.UpdateTableName.Top10, maxLastUpdate);

                dataBaseHelper.close();
            }

            // The server answered with a failure: its text from `ErrorMessages` is shown in place
            // of the list.
            @Override
            public void onFailureResponse(JSONObject result, String url) {
                ui.progressBarTopTens.setVisibility(View.INVISIBLE);
                ui.recyclerShops.setVisibility(View.INVISIBLE);
                ui.txtTopTenMessage.setVisibility(View.VISIBLE);
                ui.txtTopTenMessage.setText(ErrorMessages.failure.getValue());
            }

            // The request did not complete: the internet connection message is shown in place of
            // the list.
            @Override
            public void onError(String error, String url) {
                ui.progressBarTopTens.setVisibility(View.INVISIBLE);
                ui.recyclerShops.setVisibility(View.INVISIBLE);
                ui.txtTopTenMessage.setVisibility(View.VISIBLE);
                ui.txtTopTenMessage.setText(G.resources.getString(R.string.error_internet_connection));
            }
        });
    }

    /**
     * Asks the server for posters of the stored city newer than `lastUpdate` and writes them into
     * the local database as `getTopTenFromServer` does. On an empty answer or any failure, only
     * the progress bar is hidden, so cached posters stay on screen.
     */
    private void getPostersFromServer(String lastUpdate) {
        WebModule.getPosters(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0), lastUpdate, new OnResultListener() {

            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {


                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();

                // Compared as Strings; a poster whose `created_at` was null becomes "", which
                // sorts below "0" and never replaces it.
                String maxLastUpdate = "0";


                try {
                    JSONArray data = result.getJSONArray("Data");

                    if (data.length() == 0) {
                        dataBaseHelper.close();
                        ui.progressBarPoster.setVisibility(View.INVISIBLE);
                        return;
                    }

                    JSONObject object;

                    for (int i = 0; i < data.length(); i++) {
                        Poster poster = new Poster();

                        object = data.getJSONObject(i);

                        poster.setId(object.getInt("id"));
                        poster.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
                        poster.setPhoto(object.isNull("photo") ? "" : object.getString("photo"));
                        poster.setUrl(object.isNull("url") ? "" : object.getString("url"));
                        poster.setCityId(object.getInt("city_id"));
                        poster.setUpdatedAt(object.isNull("updated_at") ? "" : object.getString("updated_at"));
                        poster.setCreatedAt(object.isNull("created_at") ? "" : object.getString("created_at"));
                        poster.setShopId(object.isNull("shop_id") ? -1 : object.getInt("shop_id"));
                        poster.setState(object.isNull("state") ? "" : object.getString("state"));


                        // Posters marked INACTIVE are deleted from the cache; all others are
                        // inserted.
                        if (poster.getState().equals(Enums.StateMode.INACTIVE.getValue())) {
                            dataBaseHelper.removePoster(poster.getId());
                        } else {
                            dataBaseHelper.insertPoster(poster);
                        }

                        if (maxLastUpdate.compareTo(poster.getCreatedAt()) < 0) {
                            maxLastUpdate = poster.getCreatedAt();
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                posters = dataBaseHelper.getPosters(AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));

                // When no posters remain for the city, the stack and the progress bar are both
                // hidden.
                if (posters.size() == 0) {
                    ui.progressBarPoster.setVisibility(View.INVISIBLE);
                    ui.flippableStackView.setVisibility(View.INVISIBLE);
                } else {
                    // Rebuilds the page fragments, indicators and adapter from the fresh list.
                    showPosters(true);
                }

                // Saved even after a parse error, with the greatest `created_at` read before it.
                dataBaseHelper.setLastUpdate(Enums.UpdateTableName.POSTER, maxLastUpdate);

                dataBaseHelper.close();
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                ui.progressBarPoster.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(String error, String url) {
                ui.progressBarPoster.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Guests get a sign-up message; every other user type opens the my-market search screen.
     */
    private void setOnClicks() {
        ui.layoutAddMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getUserType() == Enums.UserType.GUEST) {
                    showSnack(G.resources.getString(R.string.message_please_sign_up));

                } else {
                    ActivityMain.openFragment(new FragmentSearchMyMarket(), true);
                }
            }
        });
    }

    /**
     * Closes the search menu with its animation; public so other code can close it.
     */
    public void closeFab() {
        ui.fabSearch.close(true);
    }


    /**
     * Shows one two-sided card per top-ten shop. The front holds logo, title, distance or special
     * badge and the offer sticker. A detail button flips the card to its back, and a back button
     * flips it again. `isBackVisible` records which side each position shows.
     */
    public class AdapterShop extends RecyclerView.Adapter<AdapterShop.ViewHolder> {

        ArrayList<TopTen> data;

        /**
         * Loaded once per adapter and shared by all cards; each flip retargets them to the clicked
         * card's frames before starting.
         */
        private AnimatorSet setRightOut;
        private AnimatorSet setLeftIn;

        /**
         * One flag per position, true while that card shows its back; all start false, which is
         * the front.
         */
        private boolean[] isBackVisible;

        /**
         * Titles longer than this number of characters get the two-line text size and regular
         * font. A 30-character title takes that path, and a 20-character title keeps the one-line
         * size and light font.
         */
        private static final int TITLE_LINE_MAX_CHAR = 26;

        public AdapterShop(ArrayList<TopTen> data) {
            this.data = data;

            setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
            setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);

            // Sized to the list given here; `onBindViewHolder` resizes it if the list length
            // changes.
            isBackVisible = new boolean[data.size()];
        }


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // Not attached here, because the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_shop_double, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {


            // When the number of rows has changed, every card goes back to showing its front.
            if (isBackVisible.length != data.size()) {
                isBackVisible = new boolean[data.size()];
            }

            // Holders are reused, so each bound card is set to the face its flag records.
            showCardFace(holder.frontFrame, holder.backFrame, isBackVisible[position]);


            // A null or empty photo shows the default market logo; otherwise the logo is loaded
            // from its URL, with the default logo as placeholder.
            if (data.get(position).getPhoto() != null && !data.get(position).getPhoto().equals("")) {
                Picasso.with(G.context).load(data.get(position).getPhoto()).placeholder(G.DEFAULT_PIC_MARKET_LOGO).into(holder.imgLogo);
            } else {
                holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            // The small logo on the other face loads the same image in the same way.
            if (data.get(position).getPhoto() != null && !data.get(position).getPhoto().equals("")) {
                Picasso.with(G.context).load(data.get(position).getPhoto()).placeholder(G.DEFAULT_PIC_MARKET_LOGO).into(holder.imgLogoSmall);
            } else {
                holder.imgLogoSmall.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }


            //set title
            String text = data.get(position).getShopTitle();
            if (text.length() > TITLE_LINE_MAX_CHAR) {
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_two_line));
            } else {
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_one_line));
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);
            }
            holder.txtShopTitle.setText(text);


            // Special shops show the badge in place of a distance. For others, a latitude or
            // longitude of exactly 0 from `getLocation` counts as no position, and the distance
            // row is hidden but keeps its space.
            if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES)) {
                holder.txtSpecial.setVisibility(View.VISIBLE);
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.txtSpecial.setVisibility(View.GONE);
                holder.layoutDistance.setVisibility(View.VISIBLE);

                if (getLocation.getLatitude() == 0 || getLocation.getLongitude() == 0) {
                    holder.layoutDistance.setVisibility(View.INVISIBLE);
                } else {
                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    float[] results;

                    // Coordinates that cannot be parsed leave an empty results array, which hides
                    // the distance row below.
                    try {
                        results = new float[1];
                        Location.distanceBetween(getLocation.getLatitude(), getLocation.getLongitude(), Double.parseDouble(data.get(position).getLatitude()), Double.parseDouble(data.get(position).getLongitude()), results);
                    } catch (NumberFormatException e) {
                        results = new float[0];
                    }


                    if (results != null && results.length >= 1) {

                        float distance = results[0];

                        String strDistance = "";

                        // Distances under 1000 are shown in whole metres with the first unit
                        // suffix; longer ones are shown in whole kilometres, truncated, with the
                        // second suffix. For example, 850.7 shows 850, and 2400 shows 2.
                        if (distance / 1000 < 1) {
                            strDistance += (int) distance + " \u0645\u062a\u0631\u06cc ";
                        } else {
                            strDistance += (int) (distance / 1000) + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631\u06cc ";
                        }
                        holder.layoutDistance.setVisibility(View.VISIBLE);
                        holder.txtDistance.setText(strDistance);
                    } else {
                        holder.layoutDistance.setVisibility(View.INVISIBLE);
                    }
                }
            }


            // The offer sticker is cleared and removed from layout when the shop has no offer,
            // since a reused holder may still carry it.
            if (data.get(position).getHasOff() > 0) {
                holder.imgOff.setVisibility(View.VISIBLE);
                holder.imgOff.setImageDrawable(FragmentHome.this.getDrawableFromResources(R.drawable.offer_sticker));

            } else {
                holder.imgOff.setImageDrawable(null);
                holder.imgOff.setVisibility(View.GONE);
            }

            // An empty fast-call number disables the call button.
            if (data.get(position).getFastCall().isEmpty()) {
                holder.rippleFastCall.setEnabled(false);
            } else {
                holder.rippleFastCall.setEnabled(true);
            }


            // The shop's owner, when logged in, opens the edit screen. Any other viewer of a shop
            // that has an owner opens its profile. A shop whose owner id is 0 or less, such as the
            // -1 stored for a null owner, opens the deactivated market screen.
            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (data.get(position).getUserId() > 0 && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) && AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId()) {
                        FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                        fragmentEditMarketProfile.setMarketId(data.get(position).getShopId());
                        ActivityMain.openFragment(fragmentEditMarketProfile, true);
                    } else if (data.get(position).getUserId() > 0) {

                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();

                        fragmentViewMarketProfile.setMarketId(data.get(position).getShopId());

                        ActivityMain.openFragment(fragmentViewMarketProfile, true);
                    } else {
                        FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();

                        fragmentDeActiveMarket.setShopId(data.get(position).getShopId());

                        ActivityMain.openFragment(fragmentDeActiveMarket, true);
                    }

                }
            });


            // Flips only when the card shows its front. The front is made unclickable at once and
            // removed 510 ms later. The delayed check skips the removal if the back button
            // restored the front during that time.
            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!isBackVisible[position]) {

                        setRightOut.setTarget(holder.frontFrame);
                        setLeftIn.setTarget(holder.backFrame);
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible[position] = true;

                        holder.frontFrame.setClickable(false);

                        G.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!holder.frontFrame.isClickable())
                                    holder.frontFrame.setVisibility(View.GONE);
                            }
                        }, 510L);
                        holder.backFrame.setClickable(true);

                    }
                }
            });

            // Flips back whatever the flag says, making the front visible and clickable again at
            // once so it can take touches as it turns in.
            holder.imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setRightOut.setTarget(holder.backFrame);
                    setLeftIn.setTarget(holder.frontFrame);
                    setRightOut.start();
                    setLeftIn.start();
                    isBackVisible[position] = false;

                    holder.frontFrame.setClickable(true);
                    holder.frontFrame.setVisibility(View.VISIBLE);

                    holder.backFrame.setClickable(false);

                }
            });

            // Dials the shop's fast-call number through `Common.callIntent`.
            holder.rippleFastCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.callIntent(data.get(position).getFastCall());
                }
            });

            // Shares the shop by its id through `Common.shareMarketIntent`.
            holder.rippleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.shareMarketIntent(data.get(position).getShopId());
                }
            });

            // Opens map navigation to the shop's stored coordinates.
            holder.rippleNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();

                    try {

                        // If the coordinates cannot be parsed, the navigation screen is not opened.
                        fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
                        ActivityMain.openFragment(fragmentMapNavigation, true);
                    } catch (NumberFormatException e) {
                    }
                }
            });


        }


        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Follows the list given to the constructor; the flag array is resized in
            // `onBindViewHolder` when it differs.
            return data.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgLogo;
            ImageView imgLogoSmall;
            CustomTextView txtShopTitle;
            CustomTextView txtDistance;
            CustomTextView txtSpecial;

            CardView cardFront;
            CardView cardBack;
            ImageView imgDetail;
            ImageView imgBack;

            LinearLayout layoutDistance;

            FrameLayout frontFrame;
            FrameLayout backFrame;

            ProgressBar progressBar;

            MaterialRippleLayout rippleNavigation;
            MaterialRippleLayout rippleFastCall;
            MaterialRippleLayout rippleShare;
            MaterialRippleLayout rippleRoot;

            ImageView imgOff;

            /**
             * Looks up every child view once per holder, so binding only sets values and
             * listeners.
             */
            public ViewHolder(View v) {
                super(v);
                imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
                imgLogoSmall = (ImageView) v.findViewById(R.id.imgLogoSmall);
                txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);

                cardFront = (CardView) v.findViewById(R.id.cardFront);
                cardBack = (CardView) v.findViewById(R.id.cardBack);
                imgDetail = (ImageView) v.findViewById(R.id.imgDetail);
                imgBack = (ImageView) v.findViewById(R.id.imgBack);

                rippleNavigation = (MaterialRippleLayout) v.findViewById(R.id.rippleNavigation);
                rippleFastCall = (MaterialRippleLayout) v.findViewById(R.id.rippleFastCall);
                rippleShare = (MaterialRippleLayout) v.findViewById(R.id.rippleShare);
                rippleRoot = (MaterialRippleLayout) v.findViewById(R.id.rippleRoot);

                frontFrame = (FrameLayout) v.findViewById(R.id.frontFrame);
                backFrame = (FrameLayout) v.findViewById(R.id.backFrame);

                txtDistance = (CustomTextView) v.findViewById(R.id.txtDistance);
                txtSpecial = (CustomTextView) v.findViewById(R.id.txtSpecial);
                layoutDistance = (LinearLayout) v.findViewById(R.id.layoutDistance);

                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                imgOff = (ImageView) v.findViewById(R.id.imgOff);
            }

        }
    }

    /**
     * Copies the base class's user type into `userType`. For each of the three known types, the
     * add-market entry is shown; any other value leaves both unchanged. It needs `ui` to be set,
     * since it is static and reads the shared holder.
     */
    public static void updateUserType() {
        if (getUserType() == Enums.UserType.GUEST) {
            userType = Enums.UserType.GUEST;
            ui.layoutAddMarket.setVisibility(View.VISIBLE);
        } else if (getUserType() == Enums.UserType.SIGNED_IN) {
            userType = Enums.UserType.SIGNED_IN;
            ui.layoutAddMarket.setVisibility(View.VISIBLE);
        } else if (getUserType() == Enums.UserType.MANAGER) {
            userType = Enums.UserType.MANAGER;
            ui.layoutAddMarket.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the menu icon's toggle animation. The icon shrinks from 1.0 to 0.2 over 50 ms and
     * then grows back over 150 ms, with overshoot on both phases. At the start of the grow phase,
     * the icon and colours are swapped while the icon is smallest.
     */
    private void createCustomAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(ui.fabSearch.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(ui.fabSearch.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(ui.fabSearch.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(ui.fabSearch.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The look is chosen from `isOpened` at the moment the grow phase starts. When it
                // reports closed, the open look is applied: blur shown, drawer locked,
                // `ActivityMain.isFabOpened` set, clear icon tinted primary, white button.
                // Otherwise the closed look is restored.
                if (!ui.fabSearch.isOpened()) {

                    ui.layoutBlur.setVisibility(View.VISIBLE);
                    ActivityMain.lockNavigationDrawer();
                    ActivityMain.isFabOpened = true;
                    ui.fabSearch.getMenuIconView().setImageResource(R.drawable.ic_clear_black_24dp);
                    // The drawable is wrapped so the tint also applies on API levels without
                    // native drawable tinting.
                    Drawable wrappedDrawable = DrawableCompat.wrap(ui.fabSearch.getMenuIconView().getDrawable());
                    DrawableCompat.setTint(wrappedDrawable, G.resources.getColor(R.color.colorPrimary));
                    ui.fabSearch.getMenuIconView().setImageDrawable(wrappedDrawable);


                    ui.fabSearch.setMenuButtonColorNormal(G.resources.getColor(R.color.colorWhite));
                    ui.fabSearch.setMenuButtonColorPressed(G.resources.getColor(R.color.colorGreyLight));
                    ui.fabSearch.setMenuButtonColorRipple(G.resources.getColor(R.color.colorGreyLight));


                } else {
                    ui.layoutBlur.setVisibility(View.INVISIBLE);
                    ActivityMain.unlockNavigationDrawer();
                    ActivityMain.isFabOpened = false;
                    ui.fabSearch.getMenuIconView().setImageResource(R.drawable.ic_search_white_24dp);
                    ui.fabSearch.setMenuButtonColorNormal(G.resources.getColor(R.color.colorPrimary));
                    ui.fabSearch.setMenuButtonColorPressed(G.resources.getColor(R.color.colorPrimaryDark));
                    ui.fabSearch.setMenuButtonColorRipple(G.resources.getColor(R.color.colorPrimaryDark));

                }
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow phase starts only after the shrink on X ends; both axes run together in each
        // phase.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Set on the whole set, so every child animator uses the overshoot with tension 2.
        set.setInterpolator(new OvershootInterpolator(2));

        ui.fabSearch.setIconToggleAnimatorSet(set);
    }

    /**
     * Builds a new list with one page fragment per poster, in the same order as `posters`; only an
     * adapter built afterwards sees it.
     */
    private void createViewPagerFragments() {
        mViewPagerFragments = new ArrayList<>();
        for (int i = 0; i < posters.size(); i++) {
            ImageContainerFragment fragment = new ImageContainerFragment();
            fragment.setPoster(posters.get(i));
            mViewPagerFragments.add(fragment);
            Common.Log("poster-debug", "poster photo : " + mViewPagerFragments.get(i).getPoster().getPhoto());
        }
    }

    /**
     * Pager adapter over the poster page fragments, built with the child fragment manager.
     */
    private class ImageFragmentAdapter extends FragmentPagerAdapter {
        FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;

        private Fragment mCurrentPrimaryItem = null;
        private List<ImageContainerFragment> mFragments;
        private AppPreferences mSavedState;

        public ImageFragmentAdapter(FragmentManager fm, List<ImageContainerFragment> fragments) {
            super(fm);
            mFragments = fragments;
            mFragmentManager = fm;
        }

        /**
         * A page fragment missing from the current list returns POSITION_NONE, which tells the
         * pager to drop it when the data set changes; a fragment still in the list keeps its
         * index.
         */
        @Override
        public int getItemPosition(Object object) {
            ImageContainerFragment cf = (ImageContainerFragment) object;
            int position = this.mFragments.indexOf(cf);
            if (position < 0) {
                return POSITION_NONE;
            } else {
                return position;
            }
        }

        /**
         * `FragmentPagerAdapter` reuses a fragment already in the manager instead of calling
         * `getItem`. So when the manager holds one at this index, it is given the current poster
         * for the position if it holds a different object. This relies on the manager's fragment
         * order matching page positions.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            List<Fragment> adapterFragments = mFragmentManager.getFragments();

            if (adapterFragments != null && position <= adapterFragments.size() - 1) {
                ImageContainerFragment f = (ImageContainerFragment) adapterFragments.get(position);

                Poster poster = posters.get(position);

                if (poster != f.getPoster()) {
                    Common.Log("poster-debug", "adapter photo : new poster");
                    f.setPoster(poster);
                }

            }
            return super.instantiateItem(container, position);
        }

        /**
         * Called only when the manager has no fragment for the position, and returns the prebuilt
         * fragment at that index.
         */
        @Override
        public Fragment getItem(int position) {
            Common.Log("poster-debug", "adapter photo : " + mFragments.get(position).getPoster().getPhoto());
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count follows the fragment list given to this adapter, one page per poster at
            // the time it was built.
            return mFragments.size();
        }
    }

}
