/*
 * Fetches a market's weekly working hours from the web service and draws one row per day in a tab.
 * The caller sets marketId and the notBuy flag before init runs. init points the base class's
 * progress and content fields at this tab's views, then either enters not-buy mode or sends the
 * request. The response handler parses the "Data" array into days. A FULL_TIME entry switches to
 * the full-time panel. Otherwise the days are handed to setWorkingHours, and getPartsTime splits
 * each day's interval into two display texts.
 */
package com.syretor.address.fragment.market.view.tab_working_hours;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.DayItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabWorkingHours extends FragmentBase {
    private UI ui;

    /**
     * Read only in init, so it must be set before init runs or the web request is sent anyway.
     */
    boolean notBuy;

    /**
     * Sent with the request. If setMarketId is never called, the request goes out with 0.
     */
    private int marketId;

    private ArrayList<DayItem> days = new ArrayList<>();

    /**
     * Labels for the placeholder week in the response handler: index 0 is SAT through index 6 is
     * FRI.
     */
    private Enums.WeekEng[] DAYS = {Enums.WeekEng.SAT, Enums.WeekEng.SUN, Enums.WeekEng.MON, Enums.WeekEng.TUE,Enums.WeekEng.WED,Enums.WeekEng.THR,Enums.WeekEng.FRI};

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_working_hours);
    }

    public  void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }

    private void getWorkingHours() {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // The reply is delivered through onResultListener to onSuccessfullyServiceResponse.
        WebModule.getWorkingHours(deviceId, marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        // Each view is null-checked before it is hidden or shown. The loading state ends before
        // parsing starts, so a parse failure still leaves the content layout visible.
        if (dialogLoading != null)
            dissmisDialogLoading();

        if (layoutProgress != null)
            layoutProgress.setVisibility(View.GONE);

        if (layoutContent != null)
            layoutContent.setVisibility(View.VISIBLE);

        days.clear();

        try {
            JSONArray data = result.getJSONArray("Data");
            days = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject adObject = data.getJSONObject(i);
                DayItem day = new DayItem();

                // Absent or JSON-null fields get defaults: id 0, day SAT, mode VACATION and an
                // empty interval.
                day.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                day.setDay(adObject.isNull("day") ? Enums.WeekEng.SAT : Common.getWeekEng(adObject.getString("day")));
                day.setMode(adObject.isNull("type") ? Enums.WorkingHourMode.VACATION : Common.getWorkingHourMode(adObject.getString("type")));
                day.setTimeInterval(adObject.isNull("time_interval") ? "" : adObject.getString("time_interval"));

                days.add(day);

                // The first FULL_TIME entry stops parsing at once, and setWorkingHours is never
                // reached. For example, if the second of three entries is FULL_TIME, days keeps
                // two items, no day rows are drawn and the third entry is never read.
                if (day.getMode() == Enums.WorkingHourMode.FULL_TIME) {
                    setFullTime();
                    return;
                } else {
                    Log.d("LOG", "DAY: " + adObject.optString("day"));
                }
            }

            // An incomplete week is replaced by seven empty days
            if (days.size() < 7) {
                // Every parsed entry is dropped here. For example, five parsed days become seven
                // TWO_PART days from SAT to FRI. Each has an empty interval, so getPartsTime
                // renders both of its parts as "-".
                days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    DayItem dayItem = new DayItem();
                    dayItem.setMode(Enums.WorkingHourMode.TWO_PART);
                    dayItem.setDay(DAYS[i]);
                    dayItem.setTimeInterval("");
                    days.add(dayItem);
                }
            }

            setWorkingHours();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setFullTime() {
        // Only toggles the two panels. The day container is left as it is.
        ui.layoutFullTime.setVisibility(View.VISIBLE);
        ui.scrollWorkingHour.setVisibility(View.GONE);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        // Reads ui fields, so setUi must already have built ui.
        super.init();
        isMarketProfile = true;

        // These are base-class fields, so the shared service handling shows and hides this tab's
        // own views.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        ui.fabEdit.setVisibility(View.GONE);

        setOnClicks();

        if (notBuy) {
            setNotBuyMode();
        } else {
            getWorkingHours();
        }
    }

    /**
     * Appends one inflated row per day to layoutDayContainer, in list order: SAT..FRI for the
     * placeholder week, otherwise server order.
     */
    private void setWorkingHours() {
        ui.layoutFullTime.setVisibility(View.GONE);
        ui.scrollWorkingHour.setVisibility(View.VISIBLE);

        int colorSimple = G.resources.getColor(R.color.colorWhite);
        int colorGray = G.resources.getColor(R.color.colorDivider);

        // Starts false, so the first row gets colorDivider and the second gets colorWhite,
        // alternating from there. For example, seven days give four divider-colored rows and three
        // white ones.
        boolean drawGray = false;

        for (DayItem day: days) {
            // Fills firstPart and secondPart in place before they are read below.
            day = getPartsTime(day);

            View dayView = G.inflater.inflate(R.layout.layout_item_day, ui.layoutDayContainer, false);
            LinearLayout layoutRoot = (LinearLayout) dayView.findViewById(R.id.layoutRoot);
            CustomTextView txtFirstPart = (CustomTextView) dayView.findViewById(R.id.txtFirstPart);
            CustomTextView txtSecondPart = (CustomTextView) dayView.findViewById(R.id.txtSecondPart);
            CustomTextView txtDay = (CustomTextView) dayView.findViewById(R.id.txtDay);

            txtFirstPart.setText(day.getFirstPart());
            txtSecondPart.setText(day.getSecondPart());
            txtDay.setText(Common.getWeekDay(day.getDay()));

            // Only an interval of "0" sets the second part to the vacation text, and that text is
            // colored with the primary color.
            if (day.getSecondPart().equals(G.resources.getString(R.string.vacation)))
                txtSecondPart.setTextColor(G.resources.getColor(R.color.colorPrimary));
            else
                txtSecondPart.setTextColor(G.resources.getColor(R.color.textColorGray));

            if (drawGray)
                layoutRoot.setBackgroundColor(colorSimple);
            else
                layoutRoot.setBackgroundColor(colorGray);

            drawGray = !drawGray;

            ui.layoutDayContainer.addView(dayView);
        }
    }

    /**
     * Turns timeInterval into two display texts. Null or empty gives "-" and "-". "0" gives "" and
     * the vacation string. "a/b" gives "a" and "b". A value with no slash, such as "08-20", gives
     * "08-20" and "-". "08-12/" splits into one part because Java drops trailing empty strings, so
     * it shows "-" and "-".
     */
    private DayItem getPartsTime(DayItem day) {

        String strTime = day.getTimeInterval();
        if (strTime == null || strTime.isEmpty()) {
            day.setFirstPart("-");
            day.setSecondPart("-");

        } else if (strTime.equals("0")) {
            day.setFirstPart("");
            day.setSecondPart(G.resources.getString(R.string.vacation));

        } else if (strTime.contains("/")) {
            String[] part = strTime.split("\\/");
            if (part.length == 2) {
                day.setFirstPart(part[0]);
                day.setSecondPart(part[1]);
            } else if (part.length == 1) {
                day.setFirstPart("-");
                day.setSecondPart("-");
            }

        } else {
            day.setFirstPart(strTime);
            day.setSecondPart("-");
        }
        return day;
    }

    private void setOnClicks() {

        ui.fabEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Holds the views that init, setFullTime and setWorkingHours read. The fields are built
     * through the UIHelper constructor from the inflated view.
     */
    public class UI extends UIHelper {
        public LinearLayout layoutProgressbar;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public LinearLayout layoutRoot;

        public LinearLayout layoutFullTime;
        public LinearLayout layoutDayContainer;
        public ScrollView scrollWorkingHour;

        public FloatingActionButton fabEdit;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
