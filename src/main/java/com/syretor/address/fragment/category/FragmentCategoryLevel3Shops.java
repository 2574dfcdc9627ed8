/*
 * Lists the shops of one category as an endlessly paged card list, with a strip of top shops above
 * it, and lets the user narrow the list to one subcategory. init reads the category and its
 * subcategories from the local database, then requests the first page and the top shops. Scrolling
 * to the end requests further pages. pageListener drops responses from superseded searches, and
 * the success hook appends each page to the markets list, which the adapter holds by reference.
 * Each card flips between a front and a back face. Taps open an edit, view or inactive-shop screen
 * depending on who owns the shop.
 */
package com.syretor.address.fragment.category;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogSelectCategoryLevel1;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryLevel3Shops extends FragmentBase {

    UI ui;
    AdapterMarket adapterMarkets;
    GetLocation getLocation;
    CategoryItem category;
    /**
     * Page last requested, where 0 is the first page. It is raised before each scroll request and
     * lowered again when that request fails. So after a failed first page it reads -1, and the
     * next scroll asks for page 0 again.
     */
    int pageIndex = 0;
    /**
     * True while a page request is out, so the scroll listener sends at most one at a time. The
     * success, failure and error hooks and getMarkets all clear it.
     */
    private boolean loading = false;
    /**
     * Set when a page returns fewer than 10 rows or page 20 has arrived. It stops further scroll
     * requests and hides the last card's progress bar. getMarkets resets it.
     */
    private boolean endOfData = false;
    /**
     * Counts the searches started by getMarkets. Each request's listener keeps the value current
     * when it was made and ignores its response once a newer search has begun.
     */
    private int searchGeneration = 0;

    /**
     * The single list of loaded shops. The adapter holds this same object, so adding or clearing
     * here changes what it counts and binds.
     */
    ArrayList<MarketItem> markets = new ArrayList<>();

    /**
     * Must be set through setCategoryId before init runs, because init looks the category up by
     * this id.
     */
    int categoryId;

    /**
     * Subcategories sent with every search. It starts as all subcategories of the category and
     * becomes a single id-only item when the filter picks one.
     */
    ArrayList<CategoryItem> selectedSubCategories = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_category_level3_shops);
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void setUi() {
        // The progress and content layouts, message text and progress bar go into the inherited
        // fields of the same role.
        ui = new UI(context, view);

        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();
        // The category and its subcategories are read synchronously, before the toolbar title or
        // any search uses them, and the helper is closed right after.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        category = dataBaseHelper.getCategory(categoryId);
        selectedSubCategories = dataBaseHelper.getSubCategories(category.id);
        dataBaseHelper.close();

        // Created before getMarkets, which reads its latitude and longitude for the first request.
        getLocation = new GetLocation(this);

        setOnClicks();
        setToolbar(ui.toolbar, category.title, Enums.ToolbarMode.BACK);

        ui.recyclerShop.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        ui.recyclerShop.setLayoutManager(linearLayoutManager);
        // Loads the next page when a downward scroll reaches the end. With 20 items, the first
        // visible at position 14 and 6 visible, 14 + 6 >= 20 triggers a request. Upward or zero
        // scrolls never load.
        ui.recyclerShop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if (!endOfData) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = true;

                                // Same query as getMarkets except for the page number. The
                                // listener carries the current generation, so this page is dropped
                                // if the filter started a new search in the meantime.
                                WebModule.proSearch(
                                        ++pageIndex,
                                        AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                                        "",
                                        "",
                                        "" + getLocation.getLatitude(),
                                        "" + getLocation.getLongitude(),
                                        AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1),
                                        selectedSubCategories,
                                        Enums.SearchFilter.ALL.getValue(),
                                        pageListener(searchGeneration));
                            }
                        }
                    }
                }
            }
        });
        // The adapter is built on the same, still empty, list that the responses fill.
        adapterMarkets = new AdapterMarket(markets);
        ui.recyclerShop.setAdapter(adapterMarkets);

        // The paged list and the top-shop strip are requested independently, and neither waits for
        // the other.
        getMarkets();
        getTopTens();
    }

    /**
     * The strip is hidden first and shown only after a non-empty answer. Each entry becomes an
     * inflated logo view appended to the container. A JSON error ends the loop before the strip is
     * shown, though views already added stay in the container. A failed or errored response leaves
     * the strip hidden.
     */
    private void getTopTens() {
        ui.layoutTopTen.setVisibility(View.GONE);
        WebModule.getCategoryTopShop(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), category.id, AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1), new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                try {
                    JSONArray data = result.getJSONArray("Data");
                    for (int i = 0; i < data.length(); i++) {
                        View view = G.inflater.inflate(R.layout.layout_category_top_ten, null);

                        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
                        String logo = data.getJSONObject(i).getJSONObject("shop").getString("logo");
                        int userId;
                        // A null user_id becomes -1, which the click handler treats as a shop with
                        // no owner.
                        if (data.getJSONObject(i).getJSONObject("shop").isNull("user_id"))
                            userId = -1;
                        else
                            userId = data.getJSONObject(i).getJSONObject("shop").getInt("user_id");
                        final int id = data.getJSONObject(i).getInt("shop_id");
                        // Without a logo URL the default picture is set directly instead of going
                        // through Picasso.
                        if (logo != null && !logo.equals("")) {
                            Picasso.with(G.context)
                                    .load(logo)
                                    .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                                    .into(imgLogo);
                        } else {
                            imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
                        }
                        final int finalUserId = userId;
                        imgLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Three outcomes. If the shop's owner id is positive, the user is
                                // logged in and USER_ID equals that owner, the editor opens. Any
                                // other positive owner id opens the public profile. An owner id of
                                // 0 or -1 opens the inactive-shop screen. For example, user_id 42
                                // with USER_ID 42 edits, and user_id 42 with USER_ID 7 views.
                                if (finalUserId > 0 && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) && AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == finalUserId) {
                                    //MY MARKET
                                    FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                                    fragmentEditMarketProfile.setMarketId(id);
                                    ActivityMain.openFragment(fragmentEditMarketProfile, true);
                                } else {
                                    if (finalUserId > 0) {
                                        //MARKET
                                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                                        fragmentViewMarketProfile.setMarketId(id);
                                        ActivityMain.openFragment(fragmentViewMarketProfile, true);
                                    } else {
                                        //FREE MARKET
                                        FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                                        fragmentDeActiveMarket.setShopId(id);
                                        ActivityMain.openFragment(fragmentDeActiveMarket, true);
                                    }
                                }
                            }
                        });
                        ui.layoutTopTenContainer.addView(view);
                    }
                    // The strip is made visible and animated in only when at least one entry came
                    // back.
                    if (data.length() > 0) {
                        ui.layoutTopTen.setVisibility(View.VISIBLE);
                        ui.layoutTopTen.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.enter_from_top));
                    }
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
    protected void preCallService() {
        super.preCallService();
        markets.clear();
    }

    /**
     * Starts a new search from page 0 with the current subcategories. Raising searchGeneration
     * before the request makes any page still out from an earlier search be ignored on return.
     * Clearing loading lets scrolling resume even though that old page will never be handled.
     */
    private void getMarkets() {
        preCallService();
        // a fresh search starts paging again from the first page
        pageIndex = 0;
        endOfData = false;
        loading = false;
        searchGeneration++;
        WebModule.proSearch(0,
                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                "",
                "",
                "" + getLocation.getLatitude(),
                "" + getLocation.getLongitude(),
                AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1),
                selectedSubCategories,
                Enums.SearchFilter.ALL.getValue(),
                pageListener(searchGeneration));
    }

    /**
     * Wraps the inherited onResultListener so that a response is forwarded only while its search
     * is still the latest. Stale responses are dropped whole, so they change neither loading nor
     * pageIndex.
     */
    private OnResultListener pageListener(final int generation) {
        return new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                if (generation == searchGeneration)
                    onResultListener.onSuccessfullyResponse(result, url);
            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                if (generation == searchGeneration)
                    onResultListener.onFailureResponse(result, url);
            }

            @Override
            public void onError(String message, String url) {
                if (generation == searchGeneration)
                    onResultListener.onError(message, url);
            }
        };
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);
        // The failed page is asked for again on the next scroll.
        loading = false;
        pageIndex--;
    }

    @Override
    protected void onServiceError(String message, String url) {
        super.onServiceError(message, url);
        loading = false;
        pageIndex--;
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        loading = false;

        try {
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                MarketItem market = new MarketItem();
                market.setId(object.getInt("id"));
                market.setUserId((object.isNull("user_id")) ? -1 : object.getInt("user_id"));
                market.setFastCall((object.isNull("fast_call")) ? "" : object.getString("fast_call"));
                market.setTitle(object.getString("title"));
                market.setLatitude(object.getString("latitude"));
                market.setLongitude(object.getString("longitude"));
                market.setDistance(object.getInt("distance"));
                market.setHasOff((object.isNull("has_off")) ? 0 : object.getInt("has_off"));
                market.setSpecialStatus(object.getString("special_status"));
                market.setLogo((object.isNull("logo")) ? "" : object.getString("logo"));
                markets.add(market);
            }
            // An empty list shows the content layout and makes the recycler invisible while
            // keeping its space.
            if (markets.size() == 0) {
                Common.Log("Loading", "A1");
                ui.layoutContent.setVisibility(View.VISIBLE);
                ui.recyclerShop.setVisibility(View.INVISIBLE);
            } else {
                Common.Log("Loading", "A2");
                ui.recyclerShop.setVisibility(View.VISIBLE);
            }
            // Fewer than 10 rows means no further pages. Page 20 is the last one asked for, so a
            // search loads at most 21 pages, numbered 0 to 20. For instance, pages of 10, 10 and 7
            // rows set the flag after the third.
            if (data.length() < 10 || pageIndex == 20) {
                endOfData = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapterMarkets.notifyDataSetChanged();
    }

    /**
     * The filter opens the subcategory dialog for this category. A subcategory is preselected only
     * when exactly one is currently selected.
     */
    private void setOnClicks() {
        ui.layoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectCategoryLevel1 dialogSelectCategoryLevel1 = new DialogSelectCategoryLevel1();
                dialogSelectCategoryLevel1.setSubCategoryMode(category.id);

                if (selectedSubCategories.size() == 1) {
                    dialogSelectCategoryLevel1.setSelectedCategoryId(selectedSubCategories.get(0).id);
                }
                dialogSelectCategoryLevel1.setOnSelectCategory(new DialogSelectCategoryLevel1.OnSelectCategory() {
                    @Override
                    public void onSelect(int categoryId, String categoryTitle) {
                        selectedSubCategories.clear();
                        // The dialog's -1 means all subcategories. The list was just cleared, so
                        // the full set is read again from the database.
                        if (categoryId == -1) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                            dataBaseHelper.open();
                            selectedSubCategories.addAll(dataBaseHelper.getSubCategories(category.id));
                            dataBaseHelper.close();
                        } else {
                            // Only the id comes back from the dialog, so the item is built from it
                            // alone.
                            selectedSubCategories.add(new CategoryItem(categoryId));
                        }
                        // Any choice restarts the search from page 0 through getMarkets, which
                        // also drops pages still in flight.
                        getMarkets();
                    }
                });

                dialogSelectCategoryLevel1.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogSelectCategoryLevel1");

            }
        });
    }

    /**
     * Scratch values of the scroll listener, recomputed on every downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    /**
     * View holder for the fragment's layout, built in setUi from the root view.
     */
    public class UI extends UIHelper {

        public Toolbar toolbar;
        public LinearLayout layoutProgress;
        public LinearLayout layoutContent;

        public RecyclerView recyclerShop;

        public LinearLayout layoutFilter;

        public FrameLayout layoutTopTen;
        public LinearLayout layoutTopTenContainer;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Binds each MarketItem to a card with a front and a back face. One shared pair of
     * AnimatorSets flips whichever card is tapped. isBackVisible tracks per position whether the
     * back is showing, and ViewHolder.backShown tracks it per recycled view.
     */
    public class AdapterMarket extends RecyclerView.Adapter<AdapterMarket.ViewHolder> {

        /**
         * Titles longer than this many characters get the two-line text size and regular font, and
         * shorter ones the one-line size and light font.
         */
        private static final int TITLE_LINE_MAX_CHAR = 26;
        ArrayList<MarketItem> data;

        /**
         * One pair serves all cards. Each flip retargets both sets at the tapped card's frames, so
         * a flip started on another card moves them to that card.
         */
        private AnimatorSet setRightOut;
        private AnimatorSet setLeftIn;
        /**
         * Sized to the list when the adapter is built. The list is empty at that point, so the
         * array is rebuilt on the first bind.
         */
        private boolean[] isBackVisible;

        public AdapterMarket(ArrayList<MarketItem> data) {
            this.data = data;
            setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
            setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);
            isBackVisible = new boolean[data.size()];
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_shop_double, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // When the list size differs from the array length, a new all-false array replaces it,
            // so every position reads as front-facing again. For example, this happens when a page
            // grows the list from 10 to 20.
            if (isBackVisible.length != data.size())
                isBackVisible = new boolean[data.size()];

            // A recycled holder left showing its back is snapped to the front. Starting and at
            // once ending both sets jumps them to their final values without playing the flip.
            // Clickability and visibility are then restored to the front-face state.
            if (holder.backShown) {
                setRightOut.setTarget(holder.backFrame);
                setLeftIn.setTarget(holder.frontFrame);
                setRightOut.start();
                setLeftIn.start();
                setRightOut.end();
                setLeftIn.end();
                holder.backShown = false;
                holder.frontFrame.setClickable(true);
                holder.frontFrame.setVisibility(View.VISIBLE);
                holder.backFrame.setClickable(false);
            }
            isBackVisible[position] = false;

            // The last card carries a progress bar while more pages may come. Once endOfData is
            // set, no card shows it.
            if (!endOfData) {
                if (position == data.size() - 1) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // For example, a 30-character title takes the two-line branch and a 20-character one
            // the one-line branch.
            if (data.get(position).getTitle().length() > TITLE_LINE_MAX_CHAR) {
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_two_line));
            } else {
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_one_line));
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);
            }

            holder.txtShopTitle.setText(data.get(position).getTitle());

            // The same logo, or the default picture, fills both the large and the small image
            // view.
            if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals("")) {
                Picasso.with(G.context)
                        .load(data.get(position).getLogo())
                        .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                        .into(holder.imgLogo);
            } else {
                holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals("")) {
                Picasso.with(G.context)
                        .load(data.get(position).getLogo())
                        .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                        .into(holder.imgLogoSmall);
            } else {
                holder.imgLogoSmall.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            // Special shops show their label in place of the distance. Others show the distance
            // when it can be worked out.
            if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())) {
                holder.txtSpecial.setVisibility(View.VISIBLE);
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.txtSpecial.setVisibility(View.GONE);
                holder.layoutDistance.setVisibility(View.VISIBLE);
                // A latitude or longitude of exactly 0 counts as no known location, and the
                // distance area is made invisible while keeping its space.
                if (getLocation.getLatitude() != 0 && getLocation.getLongitude() != 0) {
                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    float[] results;
                    // A coordinate string that does not parse leaves results empty, which the
                    // check below turns into an invisible distance area.
                    try {
                        results = new float[1];
                        Location.distanceBetween(getLocation.getLatitude(), getLocation.getLongitude(), Double.parseDouble(data.get(position).getLatitude()), Double.parseDouble(data.get(position).getLongitude()), results);
                    } catch (NumberFormatException e) {
                        results = new float[0];
                    }

                    if (results != null && results.length >= 1) {
                        float distance = results[0];
                        String strDistance = "";
                        // Location.distanceBetween gives metres. Under 1000 it is shown as whole
                        // metres with the first suffix, otherwise as truncated whole kilometres
                        // with the second. For example, 850.7 gives 850 and 2999 gives 2.
                        if ((distance / 1000) < 1) {
                            strDistance += (int) distance + " متری ";
                        } else {
                            strDistance += (int) (distance / 1000) + " کیلومتری ";
                        }
                        holder.layoutDistance.setVisibility(View.VISIBLE);
                        holder.txtDistance.setText(strDistance);
                    } else {
                        holder.layoutDistance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.layoutDistance.setVisibility(View.INVISIBLE);
                }
            }
            //has off
            if (data.get(position).getHasOff() > 0) {
                holder.imgOff.setVisibility(View.VISIBLE);
            } else {
                holder.imgOff.setVisibility(View.GONE);
            }
            //fast call
            if (data.get(position).getFastCall().isEmpty()) {
                holder.rippleFastCall.setEnabled(false);
            } else {
                holder.rippleFastCall.setEnabled(true);
            }
            //on ripple root click
            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (data.get(position).getUserId() > 0 && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) && AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId()) {
                        //MY MARKET

                        Common.Log("OWNERSHIP MARKET ID : " + data.get(position).getUserId());

                        FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                        fragmentEditMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentEditMarketProfile, true);

                    } else {
                        if (data.get(position).getUserId() > 0) {
                            //MARKET

                            Common.Log("ACTIVE MARKET ID : " + data.get(position).getUserId());

                            FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                            fragmentViewMarketProfile.setMarketId(data.get(position).getId());
                            ActivityMain.openFragment(fragmentViewMarketProfile, true);

                        } else {
                            //FREE MARKET

                            Common.Log("DEACTIVE MARKET ID : " + data.get(position).getUserId());

                            FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                            fragmentDeActiveMarket.setShopId(data.get(position).getId());
                            ActivityMain.openFragment(fragmentDeActiveMarket, true);
                        }
                    }
                }
            });

            // Flips to the back only if this position's flag says the front is showing, so
            // repeated taps do not restart the flip.
            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBackVisible[position]) {
                        setRightOut.setTarget(holder.frontFrame);
                        setLeftIn.setTarget(holder.backFrame);
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible[position] = true;
                        holder.backShown = true;

                        holder.frontFrame.setClickable(false);
                        // The front frame leaves the layout 510 ms after the flip starts, if the
                        // back still shows, rather than at once, so it is still drawn while the
                        // flip plays.
                        G.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips hiding when the card was turned back within the delay,
                                // because imgBack makes the front clickable again.
                                if (!holder.frontFrame.isClickable())
                                    holder.frontFrame.setVisibility(View.GONE);
                            }
                        }, 510);
                        holder.backFrame.setClickable(true);
                    }
                }
            });

            // Turns the card back without checking the flag, and makes the front visible at once
            // so it is drawn while the flip plays.
            holder.imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRightOut.setTarget(holder.backFrame);
                    setLeftIn.setTarget(holder.frontFrame);
                    setRightOut.start();
                    setLeftIn.start();
                    isBackVisible[position] = false;
                    holder.backShown = false;

                    holder.frontFrame.setClickable(true);
                    holder.frontFrame.setVisibility(View.VISIBLE);
                    holder.backFrame.setClickable(false);
                }
            });

            holder.rippleFastCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.callIntent(data.get(position).getFastCall());
                }
            });

            holder.rippleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.shareMarketIntent(data.get(position).getId());
                }
            });

            holder.rippleNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                    // If a coordinate does not parse, the navigation screen is not opened.
                    try {
                        fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
                        ActivityMain.openFragment(fragmentMapNavigation, true);
                    } catch (NumberFormatException e) {
                    }
                }
            });
        }

        /**
         * Counts the shared markets list, so it follows every add and clear made by the fragment.
         */
        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgLogo;
            ImageView imgLogoSmall;
            CustomTextView txtShopTitle;

            CardView cardFront;
            CardView cardBack;

            ImageView imgDetail;
            ImageView imgBack;

            MaterialRippleLayout rippleNavigation;
            MaterialRippleLayout rippleFastCall;
            MaterialRippleLayout rippleShare;
            MaterialRippleLayout rippleRoot;

            FrameLayout frontFrame;
            FrameLayout backFrame;

            CustomTextView txtDistance;
            CustomTextView txtSpecial;

            LinearLayout layoutDistance;

            ProgressBar progressBar;

            ImageView imgOff;

            /**
             * True while this view shows its back face. It stays with the view through recycling,
             * unlike the per-position flags, so onBindViewHolder can reset it for the new row.
             */
            boolean backShown;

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
}
