/*
 * Shows paged results of an advanced market search and lets the user narrow it by removing filter
 * chips. init turns the ProSearchTerm handed over through setProSearchTerm into parent categories
 * read from the local database, then into KeywordText entries and chip views, and starts the first
 * request through searchMarket. Each reply reaches onSuccessfullyServiceResponse, which appends
 * MarketItem objects to the markets list that AdapterMarket holds by reference. Scrolling near the
 * end asks for the next page, and removing a chip edits the term and restarts from page zero. The
 * loading, endOfData and pageIndex fields coordinate these requests.
 */
package com.syretor.address.fragment.search;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syretor.address.custom_view.FlowLayout;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.map.FragmentMarketOnMap;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProSearchResult extends FragmentBase {

    /**
     * View references for this screen, built in setUi and read by init, the response handlers and
     * the adapter.
     */
    private UI ui;
    /**
     * Created in init and read while binding each card to work out the distance from the device to
     * a market.
     */
    GetLocation getLocation;

    /**
     * Chip views for the search filters.
     */
    private ArrayList<View> keywords = new ArrayList<>();
    /**
     * Distinct parent categories of the selected subcategories, filled in init and used both for
     * category chips and for matching which subcategories a removed chip takes away.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();

    /**
     * Results loaded so far, in arrival order. The adapter reads this same list object, and the
     * map button passes it on, so it is cleared and appended to rather than replaced.
     */
    ArrayList<MarketItem> markets = new ArrayList<>();

    /**
     * Scroll measurements refreshed on each downward scroll and compared to decide when the next
     * page is due.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Page requested most recently: 0 for a fresh search, raised by one for each scroll request
     * and lowered again when a request fails.
     */
    int pageIndex = 0;

    /**
     * True while a page request is pending, so further scroll events do not send duplicate
     * requests.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back short or the page limit is reached, and cleared by preCallService
     * for a new search.
     */
    private boolean endOfData = false;

    AdapterMarket adapterMarkets;

    /**
     * Current search filters. Chip removal edits this object in place before the search is re-run.
     */
    ProSearchTerm proSearchTerm;
    /**
     * Filters shown as chips, in the order title, mobile number, categories, city.
     */
    ArrayList<KeywordText> keywordTexts = new ArrayList<>();
    Random random = new Random();


    /**
     * Must be called before the fragment's init runs, because init reads the term without a null
     * check before its later one.
     */
    public void setProSearchTerm(ProSearchTerm proSearchTerm) {
        this.proSearchTerm = proSearchTerm;
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_pro_search_result);
    }

    @Override
    public void setUi() {
        // setUi runs before init, so the views bound here are ready when init configures the
        // toolbar, list and chips.
        ui = new UI(context, view);
        // Hands the progress and content layouts, and the message and progress views inside the
        // progress layout, to fields inherited from FragmentBase.
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment),
                Enums.ToolbarMode.BACK_GRAY);

        // Passing this fragment lets GetLocation work with it; the adapter later reads its
        // latitude and longitude.
        getLocation = new GetLocation(this);





        // The helper is opened only for the category lookups below and closed right after them.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();

        ///////////////////// CATEGORY IDs /////////////////////////////
        if (proSearchTerm.subCategories != null) {
            for (int i = 0; i < proSearchTerm.subCategories.size(); i++) {
                boolean isRepeated = false;
                for (CategoryItem categoryItem : categories) {
                    // The scan of already collected parents stops at the first match, so no parent
                    // is fetched or added twice.
                    if (categoryItem.id == proSearchTerm.subCategories.get(i).parentId) {
                        isRepeated = true;
                        break;
                    }
                }
                if (!isRepeated) {
                    categories.add(dataBaseHelper.getCategory(proSearchTerm.subCategories.get(i).parentId));
                }
            }

        }


        dataBaseHelper.close();

        // Order matters: the category chips are built from categories, which is filled just above,
        // and setKeywords inflates views for the list generateKeyWords produces.
        generateKeyWords();
        setKeywords();

        ////////////////////init recycler///////////////////////////////
        ui.recyclerMarkets.setHasFixedSize(true);

        // Kept final so the scroll listener can read positions from the same layout manager.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        ui.recyclerMarkets.setLayoutManager(linearLayoutManager);

        // The adapter is constructed while markets is still empty, so its flip flags start with
        // length zero and are resized in onBindViewHolder.
        adapterMarkets = new AdapterMarket(markets);
        ui.recyclerMarkets.setAdapter(adapterMarkets);
        ui.recyclerMarkets.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward scrolls (negative dy) and layout passes with dy of zero never trigger
                // loading.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading && !endOfData) {
                        // Loads when the last item is on screen. With 10 items, 4 visible and the
                        // first visible at position 6, 4 + 6 = 10 reaches 10 and the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            // pageIndex is raised before the call, so the first scroll request
                            // after a fresh search asks for page 1. Every other filter matches
                            // searchMarket's call.
                            WebModule.proSearch(++pageIndex, AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                                    proSearchTerm.marketTitle,
                                    proSearchTerm.mobileNumber,
                                    proSearchTerm.latitude,
                                    proSearchTerm.longitude,
                                    proSearchTerm.cityId,
                                    proSearchTerm.subCategories,
                                    null,
                                    onResultListener);
                        }
                    }
                }
            }
        });

        // The map screen gets the markets loaded so far, not every possible result.
        ui.fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMarketOnMap fragmentMarketOnMap = new FragmentMarketOnMap();
                fragmentMarketOnMap.setMarketItems(markets);
                ActivityMain.openFragment(fragmentMarketOnMap, true);
            }
        });

        // The first request is sent only after the adapter and scroll listener are in place, so
        // its reply has somewhere to go.
        if (proSearchTerm != null) {
            searchMarket();
        }

    }

    /**
     * Starts a search from scratch: preCallService resets paging and empties the list, then page 0
     * is requested with the current filters. Used both on first display and after a chip is
     * removed.
     */
    private void searchMarket() {
        preCallService();
        WebModule.proSearch(0, AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),

                proSearchTerm.marketTitle,
                proSearchTerm.mobileNumber,
                proSearchTerm.latitude,
                proSearchTerm.longitude,
                proSearchTerm.cityId,
                proSearchTerm.subCategories,
                null,
                onResultListener);
    }

    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);
        // The failed page is asked for again on the next scroll.
        loading = false;
        // Lowering pageIndex means the next scroll request, which raises it first, asks for the
        // same page number again.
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
        // Cleared first, so a parse error below still leaves scrolling able to request more.
        loading = false;
        try {

            // Each array element becomes one MarketItem. Null user_id, fast_call, has_off and logo
            // become -1, an empty string, 0 and an empty string, which the adapter treats as no
            // owner, no fast call, no discount and the default logo.
            JSONArray data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                MarketItem market = new MarketItem();
                market.setId(object.getInt("id"));
                market.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
                market.setFastCall(object.isNull("fast_call") ? "" : object.getString("fast_call"));
                market.setTitle(object.getString("title"));
                market.setLatitude(object.getString("latitude"));
                market.setLongitude(object.getString("longitude"));
                market.setDistance(object.getInt("distance"));
                market.setHasOff(object.isNull("has_off") ? 0 : object.getInt("has_off"));
                market.setSpecialStatus(object.getString("special_status"));
                market.setLogo(object.isNull("logo") ? "" : object.getString("logo"));
                markets.add(market);

            }
            // markets holds every page loaded so far, so this tests the whole list, not just this
            // page. An empty result makes the content layout visible; otherwise the list is shown.
            if (markets.size() == 0) {
                Common.Log("Loading", "A1");
                ui.layoutContent.setVisibility(View.VISIBLE);

            } else {
                Common.Log("Loading", "A2");
                ui.recyclerMarkets.setVisibility(View.VISIBLE);
            }
            // A page with fewer than 10 entries, or the page at index 20 (the 21st page counting
            // from 0), is treated as the last. For example, 10 entries on page 3 keep paging on,
            // while 7 entries end it.
            if (data.length() < 10 || pageIndex == 20) {
                endOfData = true;
            }


        } catch (JSONException e) {
            // If a field is missing, parsing stops at that element; markets added before it stay
            // in the list and are still shown by the refresh below.
            e.printStackTrace();
        }
        // Runs on success and on a parse error alike, so the list and the last card's progress bar
        // always match the data.
        adapterMarkets.notifyDataSetChanged();
    }

    @Override
    protected void preCallService() {
        super.preCallService();
        // Resets paging and clears results before each fresh search so results from earlier
        // filters do not mix in.
        pageIndex = 0;
        endOfData = false;
        loading = false;
        markets.clear();
    }

    ///////////////////////////////////////// KEYWORDS ////////////////////////////////////////////////
    private void generateKeyWords() {
        // Rebuilt from scratch each call. marketTitle and mobileNumber must not be null here
        // because isEmpty is called on them directly; an empty string means no filter.
        keywordTexts.clear();
        if (proSearchTerm != null) {
            if (!proSearchTerm.marketTitle.isEmpty()) {
                KeywordText keywordText = new KeywordText();
                keywordText.title = proSearchTerm.marketTitle;
                keywordText.keywordTag = KeywordTag.title;
                keywordTexts.add(keywordText);
            }
            if (!proSearchTerm.mobileNumber.isEmpty()) {
                KeywordText keywordText = new KeywordText();
                keywordText.title = proSearchTerm.mobileNumber;
                keywordText.keywordTag = KeywordTag.number;
                keywordTexts.add(keywordText);

            }
            // Category chips come from the collected parent categories, not from each subcategory,
            // and each keeps the category id as text in tag so its removal can be matched later.
            if (proSearchTerm.subCategories != null && proSearchTerm.subCategories.size() != 0) {
                for (CategoryItem categoryItem : categories) {
                    KeywordText keywordText = new KeywordText();
                    keywordText.title = categoryItem.title;
                    keywordText.keywordTag = KeywordTag.category;
                    keywordText.tag = categoryItem.id + "";
                    keywordTexts.add(keywordText);
                }

            }
            // A cityId of -1 means no city filter. The city name is looked up in the local
            // database, so the helper is opened only for this branch.
            if (proSearchTerm.cityId != -1) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();
                KeywordText keywordText = new KeywordText();
                keywordText.title = dataBaseHelper.getCityTitle(proSearchTerm.cityId);
                keywordText.keywordTag = KeywordTag.city;
                keywordTexts.add(keywordText);
                dataBaseHelper.close();
            }


        }
    }

    /**
     * Inflates one chip per KeywordText and wires its removal. Every value the click handler needs
     * is copied into final locals first, because the anonymous listener can only capture final
     * variables.
     */
    private void setKeywords() {

        for (int i = 0; i < keywordTexts.size(); i++) {
            final KeywordText keywordText = keywordTexts.get(i);

            final String keyword = keywordTexts.get(i).title;
            final KeywordTag keywordTag = keywordTexts.get(i).keywordTag;
            final String tag = keywordTexts.get(i).tag;

            final View keywordView = G.inflater.inflate(R.layout.layout_item_keyword,
                    ui.layoutKeywordContainer, false);
            final LinearLayout layoutKeyword = (LinearLayout) keywordView.findViewById(R.id.layoutKeyword);


            CustomTextView txtKeyword = (CustomTextView) keywordView.findViewById(R.id.txtKeyword);

            txtKeyword.setText(keyword);
            ///////////////////////////////////
            GradientDrawable bgShape = (GradientDrawable) layoutKeyword.getBackground().mutate();
            bgShape.setColor(getKeywordColor());
            Log.d("LOG", "COLORS: " + getKeywordColor());

            layoutKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining chip cannot be removed, so a search is never re-run with
                    // every filter cleared.
                    if (keywordTexts.size() > 1) {
                        ui.layoutKeywordContainer.removeView(keywordView);
                        keywordTexts.remove(keywordText);

                        if (keywordTag == KeywordTag.title) {
                            proSearchTerm.marketTitle = "";
                        }
                        if (keywordTag == KeywordTag.number) {
                            proSearchTerm.mobileNumber = "";
                        }

                        // Removing a category chip drops that parent from categories and every
                        // subcategory whose parentId equals the chip's tag. For a tag of "5",
                        // subcategories with parent 5 are removed while those with parent 7 stay.
                        if (keywordTag == KeywordTag.category) {
                            ArrayList<CategoryItem> removedItems = new ArrayList<>();
                            for (CategoryItem categoryItem : categories) {
                                if ((categoryItem.id + "").equals(tag)) {
                                    // The loop breaks right after the removal, because going on
                                    // iterating a list after changing it would throw.
                                    categories.remove(categoryItem);
                                    break;
                                }
                            }
                            // Matches are gathered first and removed in one removeAll call after
                            // the loop, since removing during the for-each would throw.
                            for (CategoryItem subCategoryItem : proSearchTerm.subCategories) {
                                if ((subCategoryItem.parentId + "").equals(tag)) {
                                    removedItems.add(subCategoryItem);
                                }
                            }
                            proSearchTerm.subCategories.removeAll(removedItems);

                        }

                        if (keywordTag == KeywordTag.city) {
                            proSearchTerm.cityId = -1;
                        }

                        // Re-runs the search from page 0 with the edited term. The chip list
                        // itself is not rebuilt; only the clicked view is taken out.
                        searchMarket();
                    }
                }
            });

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(4, 4);
            ui.layoutKeywordContainer.addView(keywordView, params);
        }
    }


    /**
     * Returns one of four chip colors. nextInt(4) + 1 yields 1 to 4, one for each case, so the
     * initial value is only a fallback the switch always overwrites.
     */
    public int getKeywordColor() {
        int color = G.resources.getColor(R.color.keywordColor1);

        int number = random.nextInt(4) + 1;
        switch (number) {
            case 1:
                color = G.resources.getColor(R.color.keywordColor1);
                break;
            case 2:
                color = G.resources.getColor(R.color.keywordColor2);
                break;
            case 3:
                color = G.resources.getColor(R.color.keywordColor3);
                break;
            case 4:
                color = G.resources.getColor(R.color.keywordColor4);
                break;
        }
        return color;
    }

    /**
     * Binds each market to a two-sided card with a front and a back face. The data list is the
     * fragment's markets object itself, and isBackVisible records per position which face is
     * showing.
     */
    public class AdapterMarket extends RecyclerView.Adapter<AdapterMarket.ViewHolder> {
        ArrayList<MarketItem> data;
        /**
         * One pair of animator sets is shared by every card, so each flip retargets them at the
         * clicked card's frames before starting them.
         */
        private AnimatorSet setRightOut;
        private AnimatorSet setLeftIn;

        /**
         * Titles longer than this many characters get the smaller two-line text size and the
         * regular font.
         */
        private static final int TITLE_LINE_MAX_CHAR = 26;
        private boolean[] isBackVisible;


        // Provide a suitable constructor (depends on the kind of dataset)
        public AdapterMarket(ArrayList<MarketItem> data) {
            this.data = data;
            setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
            setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);
            // Sized to the list at construction; onBindViewHolder replaces it whenever the list
            // size differs.
            isBackVisible = new boolean[data.size()];
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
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
             * Looks up every child view once per holder so binding does not repeat the lookups.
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

        // Create new views (invoked by the layout manager)
        @Override
        public AdapterMarket.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_shop_double, parent, false);

            // Every row uses the same two-faced card layout, so viewType is not used.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element

            if (isBackVisible.length != data.size()) {
                // A new array is all false, so when the list grows or shrinks, every card goes
                // back to its front face.
                isBackVisible = new boolean[data.size()];
            }

            // Holders are reused, so each bound card is set to the face its flag records.
            showCardFace(holder.frontFrame, holder.backFrame, isBackVisible[position]);

            // The progress bar shows only on the last card while more pages may still come,
            // signalling the next load.
            if (!endOfData && position == data.size() - 1) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // Example: a 30-character title exceeds 26 and gets the two-line size with the regular
            // font; a 20-character one gets the one-line size with the light font.
            if (data.get(position).getTitle().length() > TITLE_LINE_MAX_CHAR) {
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getDimenFromResources(R.dimen.text_size_card_title_two_line));
            } else {
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getDimenFromResources(R.dimen.text_size_card_title_one_line));
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);

            }
            holder.txtShopTitle.setText(data.get(position).getTitle());


            // The logo goes into both the large and the small image views, with the default market
            // picture shown while loading or when no logo URL exists.
            if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals("")) {
                Picasso.with(G.context).load(data.get(position).getLogo())
                        .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                        .into(holder.imgLogo);
            } else {
                holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals("")) {
                Picasso.with(G.context).load(data.get(position).getLogo())
                        .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                        .into(holder.imgLogoSmall);
            } else {
                holder.imgLogoSmall.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            // Special markets show their special label in place of the distance row.
            if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())) {
                holder.txtSpecial.setVisibility(View.VISIBLE);
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.txtSpecial.setVisibility(View.GONE);
                holder.layoutDistance.setVisibility(View.VISIBLE);


                // A zero latitude or longitude is treated as no device fix, and the distance row
                // is kept in place but hidden.
                if (getLocation.getLatitude() != 0 && getLocation.getLongitude() != 0) {

                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    float[] results = new float[1];

                    try {
                        // distanceBetween writes the distance in metres into results[0].
                        Location.distanceBetween(
                                getLocation.getLatitude(), getLocation.getLongitude(),
                                Double.parseDouble(data.get(position).getLatitude()),
                                Double.parseDouble(data.get(position).getLongitude()), results);
                    } catch (NumberFormatException e) {
                        // A coordinate that cannot be parsed leaves an empty array, which hides
                        // the distance below.
                        results = new float[0];
                    }
                    if (results != null && results.length >= 1) {
                        float distance = results[0];
                        String strDistance = "";
                        // Under 1000 m the text shows whole metres with one suffix; otherwise
                        // whole kilometres, truncated, with another. For example, 850 m shows 850
                        // and 2600 m shows 2.
                        if (distance / 1000 < 1) {
                            strDistance = strDistance + (int) (distance) + " متری ";
                        } else {
                            strDistance = strDistance + (int) (distance / 1000) + " کیلومتری ";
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

            if (data.get(position).getHasOff() > 0) {
                holder.imgOff.setVisibility(View.VISIBLE);
            } else {
                holder.imgOff.setVisibility(View.GONE);
            }
            // Markets without a fast-call number get a disabled call button; the empty string
            // comes from a null fast_call in the response.
            if (data.get(position).getFastCall().isEmpty()) {
                holder.rippleFastCall.setEnabled(false);
            } else {
                holder.rippleFastCall.setEnabled(true);
            }
            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner of the market, logged in with the matching stored user id, gets
                    // the edit screen. Other markets with a user id above 0 open the public
                    // profile, and the rest, including the -1 used for a null owner, open the
                    // deactivated-market screen.
                    if (data.get(position).getUserId() >= 0 && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) &&
                            AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId()) {
                        FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                        fragmentEditMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentEditMarketProfile, true);

                    } else if (data.get(position).getUserId() > 0) {
                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                        fragmentViewMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentViewMarketProfile, true);

                    } else {

                        Common.Log("DEACTIVE MARKET ID : " + data.get(position).getUserId());
                        FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                        fragmentDeActiveMarket.setShopId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentDeActiveMarket, true);
                    }

                }
            });

            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping to the back only happens from the front, so repeated taps while the
                    // back is showing do nothing.
                    if (!isBackVisible[position]) {

                        setRightOut.setTarget(holder.frontFrame);
                        setLeftIn.setTarget(holder.backFrame);
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible[position] = true;
                        holder.frontFrame.setClickable(false);
                        // After 510 ms the front is hidden, but only if it is still unclickable,
                        // so a flip back started in the meantime keeps it visible.
                        G.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!holder.frontFrame.isClickable())
                                    holder.frontFrame.setVisibility(View.GONE);
                            }
                        }, 510);
                        holder.backFrame.setClickable(true);


                    }
                }
            });

            holder.imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Reverse flip: the front is made visible at once so it can animate in, and
                    // the flag for this position goes back to false.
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

            holder.rippleFastCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a call for the market's fast-call number; the button is disabled above
                    // when there is none.
                    Common.callIntent(data.get(position).getFastCall());
                }
            });

            holder.rippleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the market through its id only.
                    Common.shareMarketIntent(data.get(position).getId());
                }
            });

            holder.rippleNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both coordinates are parsed before the screen opens, so a failure on either
                    // one means it is never shown.
                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                    try {
                        // If either coordinate fails to parse, the navigation screen is not opened.
                        fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
                        ActivityMain.openFragment(fragmentMapNavigation, true);
                    } catch (NumberFormatException e) {
                    }
                }
            });


        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the shared markets list, so it grows as pages are appended.
            return data.size();
        }


    }

    /**
     * Filters for one advanced search, passed to the service on every page request. A cityId of -1
     * means no city, subCategories may be null, and the title and number fields use an empty
     * string for not set.
     */
    public static class ProSearchTerm {
        public String marketTitle;
        public String mobileNumber;
        public String latitude;
        public String longitude;
        public ArrayList<CategoryItem> subCategories;
        public int cityId;

    }

    // Keyword shown as a removable search filter
    private static class KeywordText {
        String title;
        KeywordTag keywordTag;
        /**
         * Set only for category chips, where it holds the category id as text.
         */
        String tag;
    }

    /**
     * Which filter a chip stands for, and so which field of the term its removal clears.
     */
    private enum KeywordTag {
        city, category, title, number;
    }

    /**
     * Groups this screen's views; the constructor hands the context and root view to UIHelper.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;

        public LinearLayout layoutContent;
        public LinearLayout layoutProgress;
        public FloatingActionButton fabMap;
        public FlowLayout layoutKeywordContainer;
        public RecyclerView recyclerMarkets;

        public UI(Context context, View view) {
            super(context, view);
        }

    }
}
