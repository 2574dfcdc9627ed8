/*
 * Shows the results of an advanced market search as a paged list, with a row of removable keyword
 * chips above it built from the search term. setProSearchTerm must be called before init, which
 * loads each selected sub-category's parent category, builds the chips, wires the list and
 * requests page 0. Scrolling to the end asks for the next page, and the service response overrides
 * append parsed markets to the list the adapter shares. Removing a chip edits the shared
 * ProSearchTerm and restarts the search from page 0. The paging flags loading, endOfData and
 * pageIndex are shared by the scroll listener, the response handlers and the adapter.
 */
package com.syretor.address.fragment.search;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.FlowLayout;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.market.FragmentAddNewMarket;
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

public class FragmentSearchMyMarketResult extends FragmentBase {


    private UI ui;
    /**
     * Declared but never read or written in this class; the chips are tracked through keywordTexts
     * and the container view instead.
     */
    private ArrayList<View> keywords = new ArrayList<>();

    /**
     * Parent categories of the selected sub-categories, one entry per distinct parent id; each
     * becomes one category chip.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();

    /**
     * Shared with adapterMarkets by reference, so appending here and calling notifyDataSetChanged
     * is how new rows reach the list.
     */
    ArrayList<MarketItem> markets = new ArrayList<>();
    AdapterMarket adapterMarkets;
    /**
     * Index of the last page requested: 0 for the first call, incremented before each
     * scroll-triggered request and decremented when that request fails.
     */
    int pageIndex = 0;

    /**
     * True while a scroll-triggered page request is outstanding, so further scroll events do not
     * send duplicate requests.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back short or the page cap is reached; it stops further requests and
     * hides the progress bar on the last row.
     */
    private boolean endOfData = false;

    /**
     * Search criteria shared with the chip click handlers, which clear fields in place before
     * searching again.
     */
    ProSearchTerm proSearchTerm;

    /**
     * Chip models in display order: title, number, categories, then city.
     */
    ArrayList<KeywordText> keywordTexts = new ArrayList<>();

    Random random = new Random();

    /**
     * Must be called before the fragment's init runs, since init reads the term's sub-categories
     * without a null check.
     */
    public void setProSearchTerm(ProSearchTerm proSearchTerm) {
        this.proSearchTerm = proSearchTerm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout resource id for the view the base class hands to setUi.
        setResourceId(R.layout.fragment_search_my_market_result);
    }

    @Override
    public void setUi() {
        // Hands the progress and content layouts and the service message and progress views to the
        // fields FragmentBase uses to show request state.
        ui = new UI(context, view);
        layoutProgress = ui.layoutProgress;
        layoutContent = ui.layoutContent;
        txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
        serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment), Enums.ToolbarMode.BACK_GRAY);
        // Created before the adapter binds rows, because onBindViewHolder reads the device
        // position from it to compute distances.
        getLocation = new GetLocation(this);
        setOnClicks();

        // Collects parent categories with no duplicates: for sub-categories whose parent ids are
        // 3, 3 and 5, categories ends up holding category 3 and category 5, each read once from
        // the database.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        if (proSearchTerm.subCategories != null) {
            for (int i = 0; i < proSearchTerm.subCategories.size(); i++) {
                boolean isRepeated = false;
                for (CategoryItem ci : categories) {
                    if (ci.id == proSearchTerm.subCategories.get(i).parentId) {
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

        // Chips are generated only after categories is filled, since each category chip comes from
        // that list.
        generateKeyWords();
        setKeywords();

        ui.recyclerMarkets.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        ui.recyclerMarkets.setLayoutManager(linearLayoutManager);
        ui.recyclerMarkets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward scrolls never
                // trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading && !endOfData) {
                        // Loads when the last visible row reaches the end: with 10 items, the
                        // first visible at position 6 and 4 rows showing, 4 + 6 >= 10 asks for
                        // page pageIndex + 1.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            WebModule.proSearch(++pageIndex, AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), proSearchTerm.marketTitle, proSearchTerm.mobileNumber, proSearchTerm.latitude, proSearchTerm.longitude, proSearchTerm.cityId, proSearchTerm.subCategories, proSearchTerm.searchType, onResultListener);
                        }
                    }
                }
            }
        });
        adapterMarkets = new AdapterMarket(markets);
        ui.recyclerMarkets.setAdapter(adapterMarkets);

        // Starts the first search; later pages come only from the scroll listener.
        if (proSearchTerm != null) searchMarket();
    }

    private void searchMarket() {
        // Clears the list and paging state first, so a repeated search after a chip is removed
        // replaces the results instead of appending to them.
        preCallService();
        // Always asks for page 0 with the current term; the remaining fields are sent as they
        // stand, so cleared chips go out as an empty string or -1.
        WebModule.proSearch(
                0,
                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                proSearchTerm.marketTitle,
                proSearchTerm.mobileNumber,
                proSearchTerm.latitude,
                proSearchTerm.longitude,
                proSearchTerm.cityId,
                proSearchTerm.subCategories,
                proSearchTerm.searchType,
                onResultListener
        );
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
        // Undoes the page increment from the scroll listener, as the failure handler does, and
        // lets scrolling request again.
        super.onServiceError(message, url);
        loading = false;
        pageIndex--;
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // Cleared before parsing so a JSON error still leaves scrolling able to request more.
        loading = false;

        try {
            JSONArray data;
            // Fields that may be null fall back to -1 for user_id, 0 for has_off and an empty
            // string for fast_call and logo; the other keys are required, and a missing one throws
            // and stops parsing that page partway.
            data = result.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                MarketItem market = new MarketItem();
                market.setId(object.getInt("id"));
                market.setUserId(object.isNull("user_id")?-1:object.getInt("user_id"));
                market.setFastCall(object.isNull("fast_call")?"":object.getString("fast_call"));
                market.setTitle(object.getString("title"));
                market.setLatitude(object.getString("latitude"));
                market.setLongitude(object.getString("longitude"));
                market.setDistance(object.getInt("distance"));
                market.setHasOff(object.isNull("has_off")?0:object.getInt("has_off"));
                market.setSpecialStatus(object.getString("special_status"));
                market.setLogo(object.isNull("logo")?"":object.getString("logo"));
                markets.add(market);
            }

            // Checks the whole accumulated list, not this page, so the empty state shows only when
            // the first page had no markets.
            if (markets.size() == 0) {
                Common.Log("Loading", "A1");
                ui.layoutContent.setVisibility(View.VISIBLE);
                ui.recyclerMarkets.setVisibility(View.INVISIBLE);
            } else {
                Common.Log("Loading", "A2");
                ui.recyclerMarkets.setVisibility(View.VISIBLE);
            }

            // A page shorter than 10 items means the server has nothing more; with a full page,
            // paging still stops after page 20, so 7 items on page 3 or 10 items on page 20 both
            // end the list.
            if (data.length() < 10 || pageIndex == 20) {
                endOfData = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so rows added before the failing entry are still shown.
        adapterMarkets.notifyDataSetChanged();

    }

    @Override
    protected void preCallService() {
        super.preCallService();
        // Resets paging for a fresh search; the list is cleared here while the adapter is notified
        // only once the new response arrives.
        pageIndex = 0;
        endOfData = false;
        loading = false;
        markets.clear();
    }


    /**
     * One chip: its shown text, which search field it stands for, and for category chips the
     * category id as a string.
     */
    private static class KeywordText {
        String title;
        KeywordTag keywordTag;
        String tag;
    }

    private enum KeywordTag {
        city, category, title, number
    }

    /**
     * Adds a chip for each criterion that is set: non-empty title, non-empty mobile number, each
     * parent category when sub-categories exist, and the city when cityId is not -1. marketTitle
     * and mobileNumber must be non-null for the isEmpty checks.
     */
    private void generateKeyWords() {

        keywordTexts.clear();

        if (proSearchTerm != null) {
            if(!proSearchTerm.marketTitle.isEmpty()){
                KeywordText keywordText = new KeywordText();
                keywordText.title = proSearchTerm.marketTitle;
                keywordText.keywordTag = KeywordTag.title;
                keywordTexts.add(keywordText);
            }

            if(!proSearchTerm.mobileNumber.isEmpty()){
                KeywordText keywordText = new KeywordText();
                keywordText.title = proSearchTerm.mobileNumber;
                keywordText.keywordTag = KeywordTag.number;
                keywordTexts.add(keywordText);
            }

            if (proSearchTerm.subCategories != null && proSearchTerm.subCategories.size() != 0) {
                for (CategoryItem categoryItem : categories) {
                    KeywordText keywordText = new KeywordText();
                    keywordText.title = categoryItem.title;
                    keywordText.keywordTag = KeywordTag.category;
                    keywordText.tag = categoryItem.id + "";
                    keywordTexts.add(keywordText);
                }
            }


            if (proSearchTerm.cityId != -1) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                dataBaseHelper.open();
                KeywordText keywordText = new KeywordText();
                // The city chip's text is the city title read from the local database for cityId;
                // the chip carries no tag because removing it only resets cityId.
                keywordText.title = dataBaseHelper.getCityTitle(proSearchTerm.cityId);
                keywordText.keywordTag = KeywordTag.city;
                keywordTexts.add(keywordText);
                dataBaseHelper.close();
            }

        }


    }

    /**
     * Inflates one chip view per KeywordText into the flow container, each with a random
     * background color and a click handler that removes that criterion.
     */
    private void setKeywords() {
        for (int i = 0; i < keywordTexts.size(); i++) {
            final KeywordText keywordText = keywordTexts.get(i);
            String keyword = keywordTexts.get(i).title;
            final KeywordTag keywordTag = keywordTexts.get(i).keywordTag;
            final String tag = keywordTexts.get(i).tag;

            final View keywordView = G.inflater.inflate(R.layout.layout_item_keyword, ui.layoutKeywordContainer, false);
            LinearLayout layoutKeyword = (LinearLayout) keywordView.findViewById(R.id.layoutKeyword);
            CustomTextView txtKeyword = (CustomTextView) keywordView.findViewById(R.id.txtKeyword);

            txtKeyword.setText(keyword);

            // mutate gives this chip its own drawable state, so setting the color does not recolor
            // other chips that were inflated from the same background.
            GradientDrawable bgShape = (GradientDrawable) layoutKeyword.getBackground().mutate();
            bgShape.setColor(getKeywordColor());
            Log.d("LOG", "COLORS: " + getKeywordColor());

            layoutKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining chip cannot be removed, so a search always keeps at least
                    // one criterion.
                    if (keywordTexts.size() > 1) {
                        ui.layoutKeywordContainer.removeView(keywordView);
                        keywordTexts.remove(keywordText);

                        if (keywordTag == KeywordTag.title) {
                            proSearchTerm.marketTitle = "";
                        }

                        if (keywordTag == KeywordTag.number) {
                            proSearchTerm.mobileNumber = "";
                        }

                        // A category chip drops its parent category and every selected
                        // sub-category whose parent id matches the chip's tag, so the next request
                        // no longer includes any of them.
                        if (keywordTag == KeywordTag.category) {
                            ArrayList<CategoryItem> removedItems = new ArrayList<CategoryItem>();

                            for (CategoryItem ci : categories) {
                                if ((ci.id + "").equals(tag)) {
                                    categories.remove(ci);
                                    break;
                                }
                            }
                            for (CategoryItem categoryItem : proSearchTerm.subCategories) {
                                if ((categoryItem.parentId + "").equals(tag)) {
                                    removedItems.add(categoryItem);
                                }
                            }
                            proSearchTerm.subCategories.removeAll(removedItems);
                        }

                        if (keywordTag == KeywordTag.city) {
                            proSearchTerm.cityId = -1;
                        }

                        // Reruns the search from page 0 with the edited term.
                        searchMarket();
                    }
                }
            });

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(4, 4);
            ui.layoutKeywordContainer.addView(keywordView, params);
        }
    }

    /**
     * nextInt(4) + 1 gives 1 to 4, picking one of four color resources; the initial value only
     * matters if no case matches, which that range rules out.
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
     * The new-market button opens the add-market screen and keeps this fragment on the back stack.
     */
    private void setOnClicks() {
        ui.btnNewMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.openFragment(new FragmentAddNewMarket(), true);
            }
        });
    }

    /**
     * Binds each MarketItem to a two-sided card: the front shows title, logos, distance or special
     * badge and an offer icon, and the back is reached by flipping with imgDetail.
     */
    public class AdapterMarket extends RecyclerView.Adapter<AdapterMarket.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgLogo;
            public ImageView imgLogoSmall;
            public CustomTextView txtShopTitle;
            public CardView cardFront;
            public CardView cardBack;
            public ImageView imgDetail;
            public ImageView imgBack;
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

        ArrayList<MarketItem> data;
        /**
         * These two animator sets are shared by every row; each flip retargets them to the tapped
         * row's frames before starting.
         */
        private AnimatorSet setRightOut;
        private AnimatorSet setLeftIn;

        /**
         * Which rows show their back face, indexed by adapter position.
         */
        private boolean[] isBackVisible;

        /**
         * Titles longer than this many characters get the smaller two-line text size and regular
         * font instead of the one-line size and light font.
         */
        private static final int TITLE_LINE_MAX_CHAR = 26;

        // Provide a suitable constructor (depends on the kind of dataset)
        public AdapterMarket(ArrayList<MarketItem> data) {
            this.data = data;
            this.setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
            setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);

            // Empty at construction because markets is still empty; onBindViewHolder resizes it
            // once rows exist.
            isBackVisible = new boolean[data.size()];
        }

        // Create new views (invoked by the layout manager)
        @Override
        public AdapterMarket.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_shop_double, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Reallocating clears all flip state, so whenever a page is appended or the list is
            // cleared every card is shown front side up again.
            if (isBackVisible.length != data.size()) {
                isBackVisible = new boolean[data.size()];
            }

            // The last row shows a spinner while more pages may still load.
            if(!endOfData && position == data.size() -1 ){
                holder.progressBar.setVisibility(View.VISIBLE);
            } else{
                holder.progressBar.setVisibility(View.GONE);
            }

            if (data.get(position).getTitle().length() > TITLE_LINE_MAX_CHAR) {
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_two_line));
            } else {
                holder.txtShopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_one_line));
                holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);
            }
            holder.txtShopTitle.setText(data.get(position).getTitle());

            // An empty logo, which the parser uses for a null logo, shows the default market
            // picture instead of a Picasso load.
            if(data.get(position).getLogo() !=null && !data.get(position).getLogo().equals("")){
                Picasso.with(G.context).load(data.get(position).getLogo()).placeholder(G.DEFAULT_PIC_MARKET_LOGO).into(holder.imgLogo);
            } else {
                holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }

            if(data.get(position).getLogo() !=null && !data.get(position).getLogo().equals("")){
                Picasso.with(G.context).load(data.get(position).getLogo()).placeholder(G.DEFAULT_PIC_MARKET_LOGO).into(holder.imgLogoSmall);
            } else {
                holder.imgLogoSmall.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
            }


            // Special markets show the special label in place of the distance.
            if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())) {
                holder.txtSpecial.setVisibility(View.VISIBLE);
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.txtSpecial.setVisibility(View.GONE);
                holder.layoutDistance.setVisibility(View.VISIBLE);
                // A latitude or longitude of exactly 0 is treated as no device fix yet, and the
                // distance area is left invisible.
                if (getLocation.getLatitude() != 0 && getLocation.getLongitude() != 0) {
                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    float[] results = new float[1];
                    try {
                        Location.distanceBetween(getLocation.getLatitude(), getLocation.getLongitude(), Double.parseDouble(data.get(position).getLatitude()), Double.parseDouble(data.get(position).getLongitude()), results);
                    } catch (NumberFormatException e) {
                        // An empty result array marks unparseable market coordinates so the check
                        // below hides the distance.
                        results = new float[0];
                    }
                    if (results == null || results.length < 1) {
                        holder.layoutDistance.setVisibility(View.INVISIBLE);
                    } else {
                        float distance = results[0];
                        String strDistance = "";
                        // Below 1000 the distance is shown in whole meters with the first literal
                        // suffix, otherwise in whole kilometers with the second: 850.7 becomes
                        // 850, and 2400 becomes 2.
                        if (distance / 1000 < 1) {
                            strDistance += (int) distance + " \u0645\u062a\u0631\u06cc ";
                        } else {
                            strDistance += (int) (distance / 1000) + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631\u06cc ";
                        }
                        holder.layoutDistance.setVisibility(View.VISIBLE);
                        holder.txtDistance.setText(strDistance);
                    }
                } else {
                    holder.layoutDistance.setVisibility(View.INVISIBLE);
                }
            }

            if(data.get(position).getHasOff()>0){
                holder.imgOff.setVisibility(View.VISIBLE);
            } else{
                holder.imgOff.setVisibility(View.GONE);
            }

            // An empty fast_call disables the call button.
            if (data.get(position).getFastCall().isEmpty()) {
                holder.rippleFastCall.setEnabled(false);
            } else {
                holder.rippleFastCall.setEnabled(true);
            }


            // Restores the face saved for this position, since a recycled holder may have been
            // flipped for another row.
            showCardFace(holder.frontFrame, holder.backFrame, isBackVisible[position]);

            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only when the front is showing; repeated taps during the flip do
                    // nothing.
                    if (!isBackVisible[position]) {

                        setRightOut.setTarget(holder.frontFrame);
                        setLeftIn.setTarget(holder.backFrame);
                        setRightOut.start();
                        setLeftIn.start();

                        isBackVisible[position] = true;
                        // frontFrame's clickable flag doubles as the marker the delayed task below
                        // checks.
                        holder.frontFrame.setClickable(false);
                        // The front frame stays visible for 510 ms after the animators start, and
                        // is then set GONE if the back still shows.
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
                    setRightOut.setTarget(holder.backFrame);
                    setLeftIn.setTarget(holder.frontFrame);
                    setRightOut.start();
                    setLeftIn.start();

                    isBackVisible[position] = false;
                    // Setting clickable back to true makes a still-pending hide task skip hiding
                    // the front, in case the user flips back within 510 ms.
                    holder.frontFrame.setClickable(true);
                    holder.frontFrame.setVisibility(View.VISIBLE);
                    holder.backFrame.setClickable(false);
                }
            });

            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Opens the edit screen when the market has an owner and that owner is the
                    // logged-in user, the profile view when it has any other owner, and the
                    // deactivated-market screen when userId is 0 or less, including the -1 used
                    // for a null user_id.
                    if (data.get(position).getUserId() > 0 && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false) && AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId()) {
                        FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
                        fragmentEditMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentEditMarketProfile, true);
                    }
                    else if(data.get(position).getUserId() > 0){
                        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
                        fragmentViewMarketProfile.setMarketId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentViewMarketProfile, true);
                    }
                    else {
                        Common.Log("DEACTIVE MARKET ID : " + data.get(position).getUserId());
                        FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                        fragmentDeActiveMarket.setShopId(data.get(position).getId());
                        ActivityMain.openFragment(fragmentDeActiveMarket, true);
                    }
                }
            });

            holder.rippleFastCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the stored fast_call value as given; the button is disabled when it is
                    // empty.
                    Common.callIntent(data.get(position).getFastCall());
                }
            });

            holder.rippleShare.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares by market id only.
                    Common.shareMarketIntent(data.get(position).getId());
                }
            }));

            holder.rippleNavigation.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                    // If either coordinate fails to parse, the navigation screen is not opened.
                    try {
                        fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
                        ActivityMain.openFragment(fragmentMapNavigation, true);
                    } catch (NumberFormatException e) {
                    }
                }
            }));

        }


        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    GetLocation getLocation;

    /**
     * Holds the fragment's views; setUi reads its progress and content layouts and the rest of the
     * fragment uses the others.
     */
    public class UI extends UIHelper {

        public Toolbar toolbar;
        public CustomRaisedButton btnNewMarket;
        public FlowLayout layoutKeywordContainer;
        public LinearLayout layoutRegisterMarket;
        public LinearLayout layoutProgress;
        public LinearLayout layoutContent;
        public RecyclerView recyclerMarkets;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * Search criteria: an empty marketTitle or mobileNumber means that field is unset, cityId -1
     * means no city, and subCategories may be null; the remaining fields are passed to the service
     * unchanged.
     */
    public static class ProSearchTerm {

        public String marketTitle;
        public ArrayList<CategoryItem> subCategories;
        public String mobileNumber;
        public int cityId;
        public String latitude;
        public String longitude;
        public String searchType;

    }

    /**
     * Scratch values filled in by the scroll listener on each downward scroll to decide whether
     * the end of the list is visible.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;


}
