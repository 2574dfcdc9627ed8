/*
 * Shows offer notifications read from the local database in a list, then marks this user's offers
 * as seen. init loads the offers through getDataFromDatabase, which shows either the empty layout
 * or the recycler, then sets the toolbar, flags the offers seen for the stored user id and
 * refreshes the navigation drawer item. AdapterOff turns each NotificationItem into a row with
 * shop and offer text, start and end dates, two images, a description that folds to three lines, a
 * countdown until the offer ends and a discount label chosen by offer type. init and
 * getDataFromDatabase read their views from ui, which setUi assigns.
 */
package com.syretor.address.fragment.advertise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomCounter;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentOffers2 extends FragmentBase {

    private static final int HEADER_MODE_FOLLOWED = 0;
    private static final int HEADER_MODE_NOT_FOLLOWED = 1;
    private UI ui;
    /**
     * Holds the offers shown; getDataFromDatabase replaces it with a new list from the database,
     * and the adapter keeps that same list.
     */
    ArrayList<NotificationItem> notificationItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen in onCreate, before any view exists; the views UI exposes belong to
        // this layout.
        setResourceId(R.layout.fragment_recycler_offers);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // Loading runs before setOffersSeen below, so the list is read before this user's offers
        // are flagged seen.
        getDataFromDatabase();

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_offers), Enums.ToolbarMode.BACK);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        // Uses the user id stored in preferences, or -1 when none is stored.
        dataBaseHelper.setOffersSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
        dataBaseHelper.close();
        // Runs after the seen flags are written so the drawer item for this user type is refreshed
        // against the updated database.
        FragmentNavigationDrawer.notifyNavigationItem(getUserType());

    }

    /**
     * Opens the database only for the read and closes it right after, then shows the empty layout
     * for zero rows or sets up the recycler with a new AdapterOff otherwise.
     */
    private void getDataFromDatabase() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        notificationItems = dataBaseHelper.getNotificationOffers(getUserType());
        dataBaseHelper.close();

        if (notificationItems.size() == 0) {

            ui.layoutEmpty.setVisibility(View.VISIBLE);
            ui.recyclerOffers.setVisibility(View.GONE);
        } else {
            // Items never change after the adapter is set, so the recycler can skip resizing
            // itself when its content changes.
            ui.recyclerOffers.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            ui.recyclerOffers.setLayoutManager(linearLayoutManager);
            AdapterOff adapterAds = new AdapterOff(notificationItems);
            ui.recyclerOffers.setAdapter(adapterAds);

            ui.layoutEmpty.setVisibility(View.GONE);
            ui.recyclerOffers.setVisibility(View.VISIBLE);
        }
    }


    public class AdapterOff extends RecyclerView.Adapter<AdapterOff.ViewHolder> {

        ArrayList<NotificationItem> data;

        public AdapterOff(ArrayList<NotificationItem> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_offer, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final NotificationItem currentItem = data.get(position);

            holder.txtShopTitle.setText(currentItem.getShopTitle());
            holder.txtOffTitle.setText(currentItem.getOffTitle());
            // Rows are recycled, so a holder may still be capped at three lines from an earlier
            // item; lifting the cap first lets the line count below measure the full text.
            holder.txtOffDescription.setMaxLines(Integer.MAX_VALUE);
            holder.txtOffDescription.setText(currentItem.getOffDescription());
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, currentItem.getOffStartDate()));
            holder.txtDate2.setText(CalendarConvertor.getShamsiDate(false, currentItem.getOffEndDate()));
            setSimpleImagePicasso(holder.imgOffImage, currentItem.getOffPhoto(), 0);
            setSimpleImagePicasso(holder.imgShopLogo, currentItem.getShopLogo());
            final String currentMillis = CalendarConvertor.getCurrentMilliseconds();

            // Posted so the check runs after layout, when getLineCount reflects how the text
            // wrapped at the row's width.
            holder.txtOffDescription.post(new Runnable() {
                @Override
                public void run() {
                    // Three lines or fewer need no toggle; INVISIBLE keeps the arrow's space so
                    // the row keeps the same shape.
                    if (holder.txtOffDescription.getLineCount() <= 3) {
                        holder.imgMore.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgMore.setVisibility(View.VISIBLE);
                        holder.txtOffDescription.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A max of three lines marks the folded state, so each tap switches between
                    // three lines and unlimited lines and swaps the arrow to match.
                    if (holder.txtOffDescription.getMaxLines() == 3) {
                        holder.txtOffDescription.setMaxLines(Integer.MAX_VALUE);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    } else {
                        holder.txtOffDescription.setMaxLines(3);
                        holder.imgMore.setImageDrawable(G.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }
                }
            });

            // The two millisecond values are compared as strings; a positive result means now
            // sorts after the end time, so the offer is over and the counter is hidden.
            if (currentMillis.compareTo(currentItem.getOffEndDate()) > 0) {
                holder.customCounter.setVisibility(View.GONE);
            } else {
                holder.customCounter.setVisibility(View.VISIBLE);

                try {
                    // The counter gets the remaining time in milliseconds as text, e.g. end
                    // "1000500" minus now "1000000" gives "500"; if either value is not a number
                    // the counter is hidden instead.
                    holder.customCounter.setTimer("" + (Long.parseLong(currentItem.getOffEndDate()) - Long.parseLong(currentMillis)));
                } catch (Exception e) {
                    holder.customCounter.setVisibility(View.GONE);
                }
            }

            // ALL shows the percentage without the "up to" label, CATEGORY shows it with that
            // label, e.g. CATEGORY with discount 20 shows "20%" plus both labels; a zero discount,
            // or any other type, hides all three views.
            if (currentItem.getOffType().equals(Enums.OfferMode.ALL.getValue())) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscountLabel.setVisibility(View.VISIBLE);
                holder.txtUpToLabel.setVisibility(View.GONE);
                if (currentItem.getOffDiscount() != 0) {
                    holder.txtDiscount.setText(currentItem.getOffDiscount() + "%");
                } else {
                    holder.txtDiscount.setVisibility(View.GONE);
                    holder.txtDiscountLabel.setVisibility(View.GONE);
                    holder.txtUpToLabel.setVisibility(View.GONE);
                }
            } else if (currentItem.getOffType().equals(Enums.OfferMode.CATEGORY.getValue())) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscountLabel.setVisibility(View.VISIBLE);
                holder.txtUpToLabel.setVisibility(View.VISIBLE);
                if (currentItem.getOffDiscount() != 0) {
                    holder.txtDiscount.setText(currentItem.getOffDiscount() + "%");
                } else {
                    holder.txtDiscount.setVisibility(View.GONE);
                    holder.txtDiscountLabel.setVisibility(View.GONE);
                    holder.txtUpToLabel.setVisibility(View.GONE);
                }
            } else {
                holder.txtDiscount.setVisibility(View.GONE);
                holder.txtDiscountLabel.setVisibility(View.GONE);
                holder.txtUpToLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Finds the row's views once when the row is inflated so binding does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView txtShopTitle;
            TextView txtOffTitle;
            TextView txtOffDescription;
            TextView txtDate;
            TextView txtDate2;
            ImageView imgShopLogo;
            ImageView imgOffImage;
            ImageView imgMore;
            TextView txtDiscount;
            TextView txtDiscountLabel;
            TextView txtUpToLabel;
            CustomCounter customCounter;

            public ViewHolder(View v) {
                super(v);

                txtShopTitle = (TextView) v.findViewById(R.id.txtShopTitle);
                imgShopLogo = (ImageView) v.findViewById(R.id.imgShopLogo);
                txtOffTitle = (TextView) v.findViewById(R.id.txtOffTitle);
                imgOffImage = (ImageView) v.findViewById(R.id.imgOffImage);
                imgMore = (ImageView) v.findViewById(R.id.imgMore);
                txtOffDescription = (TextView) v.findViewById(R.id.txtOffDescription);
                txtDate = (TextView) v.findViewById(R.id.txtDate);
                txtDate2 = (TextView) v.findViewById(R.id.txtDate2);
                txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
                txtDiscountLabel = (TextView) v.findViewById(R.id.txtDiscountLabel);
                txtUpToLabel = (TextView) v.findViewById(R.id.txtUpToLabel);
                customCounter = (CustomCounter) v.findViewById(R.id.customCounter);
            }
        }
    }

    /**
     * Holds this fragment's toolbar, empty layout and offers recycler for init and
     * getDataFromDatabase.
     */
    public class UI extends UIHelper {

        public Toolbar toolbar;
        public LinearLayout layoutEmpty;
        public RecyclerView recyclerOffers;

        public UI(Context context, View layout) {
            super(context, layout);
        }

    }
}
