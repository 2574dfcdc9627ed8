/*
 * Loads, shows and edits one market's weekly working hours inside a tab. Unless the not-buy flag
 * is set, init requests the hours for marketId. The response handler turns the "Data" array into
 * the shared days list and calls setWorkingHours, which draws one row per day; getPartsTime splits
 * each day's interval string into hour and minute fields and display text. The edit button opens
 * DialogWorkingHours on that list, rebuilds each returned day's interval string and sends the list
 * to the save service. The save reply goes through the same handler, so the rows are redrawn from
 * it.
 */
package com.syretor.address.fragment.market.edit.tab_working_hours;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.dialog.DialogWorkingHours;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.DayItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabWorkingHours extends FragmentBase {

    /**
     * Used by both the load and the save request. It must be set before init runs, because init
     * may send the load request straight away.
     */
    private int marketId;

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    private UI ui;
    /**
     * Shared by parsing, rendering and the edit dialog. Each response handler replaces it with a
     * new list.
     */
    private ArrayList<DayItem> days = new ArrayList<>();

    /**
     * Fixed Saturday-first order, used only to build the seven placeholder days when the server
     * returns fewer than seven.
     */
    private Enums.WeekEng[] DAYS = {Enums.WeekEng.SAT,
            Enums.WeekEng.SUN, Enums.WeekEng.MON, Enums.WeekEng.TUE, Enums.WeekEng.WED, Enums.WeekEng.THR
            , Enums.WeekEng.FRI};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_tab_working_hours);
    }

    public void setNotBuy(boolean notBuy) {
        this.notBuy = notBuy;
    }
    /**
     * Read once in init: when true, the fragment loads nothing and hides the edit button, so it
     * must be set before init.
     */
    boolean notBuy;

    private void getWorkingHours() {
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        WebModule.getWorkingHours(deviceId,
                marketId, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        if (dialogLoading != null)
            dissmisDialogLoading();
        if (layoutProgress != null)
            layoutProgress.setVisibility(View.GONE);
        if (layoutContent != null)
            layoutContent.setVisibility(View.VISIBLE);
        // Without a "Data" array, the catch below runs and restores the previous days. The
        // list is then not redrawn.
        ArrayList<DayItem> previousDays = new ArrayList<>(days);
        days.clear();
        try {
            JSONArray adsArr = result.getJSONArray("Data");
            days = new ArrayList<>();
            for (int i = 0; i < adsArr.length(); i++) {
                JSONObject adObject = adsArr.getJSONObject(i);
                DayItem item = new DayItem();
                // Null fields get defaults: id 0, Saturday, VACATION mode and an empty interval.
                // An empty interval later renders as "-" in both columns.
                item.setId(adObject.isNull("id") ? 0 : adObject.getInt("id"));
                item.setDay(adObject.isNull("day") ? Enums.WeekEng.SAT
                        : Common.getWeekEng(adObject.getString("day")));
                item.setMode(adObject.isNull("type") ? Enums.WorkingHourMode.VACATION
                        : Common.getWorkingHourMode(adObject.getString("type")));
                item.setTimeInterval(adObject.isNull("time_interval") ? "" : adObject.getString("time_interval"));
                days.add(item);
                // If several entries are FULL_TIME, fullTimeDay keeps the last one's value. Each
                // call shows the full-time layout and hides the hour list.
                if (item.getMode() == Enums.WorkingHourMode.FULL_TIME) {
                    fullTimeDay = item.getDay().getValue();
                    setFullTime();
                }
                Log.d("LOG", "DAY: " + adObject.optString("day"));
            }
            // Any short list, even six valid days, is dropped whole. Seven TWO_PART days with
            // empty intervals replace it, so every row shows "-".
            if (days.size() < 7) {
                days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    DayItem item = new DayItem();
                    item.setMode(Enums.WorkingHourMode.TWO_PART);
                    item.setDay(DAYS[i]);
                    item.setTimeInterval("");
                    days.add(item);
                }
            }
            setWorkingHours();
        } catch (JSONException e) {
            e.printStackTrace();
            days = previousDays;
        }
    }

    boolean isFullTime = false;

    /**
     * Nothing here clears isFullTime. Only preCallService does, so a full-time state stays until
     * the next save request.
     */
    private void setFullTime() {
        isFullTime = true;
        ui.layoutFullTime.setVisibility(View.VISIBLE);
        ui.scrollWorkingHour.setVisibility(View.GONE);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutRoot;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;
        setOnClicks();
        if(notBuy)
            setNotBuyMode();
        else
            getWorkingHours();
    }

    @Override
    public void setNotBuyMode() {
        super.setNotBuyMode();
        ui.fabEdit.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows from scratch on each call. getPartsTime must run first for each index,
     * because the row text comes from the first and second parts it sets.
     */
    private void setWorkingHours() {
        ui.layoutDayContainer.removeAllViews();
        int whiteColor = G.resources.getColor(R.color.colorWhite);
        int grayColor = G.resources.getColor(R.color.colorDivider);
        // Colours alternate starting with the divider colour, so the first, third, fifth and
        // seventh rows are gray and the others white.
        boolean white = false;
        for (int i = 0; i < days.size(); i++) {
            getPartsTime(i);
            View view = G.inflater.inflate(R.layout.layout_item_day, ui.layoutDayContainer, false);
            LinearLayout layoutRoot = view.findViewById(R.id.layoutRoot);
            CustomTextView txtFirstPart = view.findViewById(R.id.txtFirstPart);
            CustomTextView txtSecondPart = view.findViewById(R.id.txtSecondPart);
            CustomTextView txtDay = view.findViewById(R.id.txtDay);

            txtFirstPart.setText(days.get(i).getFirstPart());
            txtSecondPart.setText(days.get(i).getSecondPart());
            txtDay.setText(Common.getWeekDay(days.get(i).getDay()));
            // The second part equals the vacation string only when getPartsTime saw the interval
            // "0". Those rows use the primary colour.
            if (days.get(i).getSecondPart().equals(G.resources.getString(R.string.vacation)))
                txtSecondPart.setTextColor(G.resources.getColor(R.color.colorPrimary));
            else
                txtSecondPart.setTextColor(G.resources.getColor(R.color.textColorGray));
            if (white)
                layoutRoot.setBackgroundColor(whiteColor);
            else
                layoutRoot.setBackgroundColor(grayColor);
            if (!white)
                white = true;
            else
                white = false;
            ui.layoutDayContainer.addView(view);
        }
        // When a full-time day was parsed, the full-time layout stays shown and the rows are built
        // but stay hidden.
        if (!isFullTime) {
            ui.layoutFullTime.setVisibility(View.GONE);
            ui.scrollWorkingHour.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles four cases. An interval of "0" means vacation. "HH:MM-HH:MM/HH:MM-HH:MM" fills the
     * two-part fields. A single "HH:MM-HH:MM" fills the one-part fields. Null or empty shows "-"
     * twice. The item is changed in place, and the return value goes unused by setWorkingHours.
     */
    private DayItem getPartsTime(int i) {
        String strTime = days.get(i).getTimeInterval();
        if (strTime != null && !strTime.isEmpty()) {
            if (strTime.equals("0")) {
                days.get(i).setFirstPart("");
                days.get(i).setSecondPart(G.resources.getString(R.string.vacation));
            } else if (strTime.contains("/")) {
                // For example, "08:00-12:30/16:00-20:00" gives Fp1h 8, Fp1m 0, Tp1h 12, Tp1m 30,
                // Fp2h 16, Fp2m 0, Tp2h 20 and Tp2m 0, with the two halves shown as the first and
                // second parts.
                String[] part = strTime.split("\\/");
                if (part.length == 2) {
                    days.get(i).setFp1h(Integer.parseInt(part[0].split("-")[0].split(":")[0]));
                    days.get(i).setFp1m(Integer.parseInt(part[0].split("-")[0].split(":")[1]));
                    days.get(i).setTp1h(Integer.parseInt(part[0].split("-")[1].split(":")[0]));
                    days.get(i).setTp1m(Integer.parseInt(part[0].split("-")[1].split(":")[1]));

                    days.get(i).setFp2h(Integer.parseInt(part[1].split("-")[0].split(":")[0]));
                    days.get(i).setFp2m(Integer.parseInt(part[1].split("-")[0].split(":")[1]));
                    days.get(i).setTp2h(Integer.parseInt(part[1].split("-")[1].split(":")[0]));
                    days.get(i).setTp2m(Integer.parseInt(part[1].split("-")[1].split(":")[1]));
                    days.get(i).setFirstPart(part[0]);
                    days.get(i).setSecondPart(part[1]);
                } else if (part.length == 1) {
                    days.get(i).setFirstPart("-");
                    days.get(i).setSecondPart("-");
                }
            } else {
                // For example, "09:00-17:30" gives O_fp1h 9, O_fp1m 0, O_tp1h 17 and O_tp1m 30.
                // The first part shows the whole string and the second shows "-".
                days.get(i).setO_fp1h(Integer.parseInt(strTime.split("-")[0].split(":")[0]));
                days.get(i).setO_fp1m(Integer.parseInt(strTime.split("-")[0].split(":")[1]));
                days.get(i).setO_tp1h(Integer.parseInt(strTime.split("-")[1].split(":")[0]));
                days.get(i).setO_tp1m(Integer.parseInt(strTime.split("-")[1].split(":")[1]));
                days.get(i).setFirstPart(strTime);
                days.get(i).setSecondPart("-");
            }
        } else {
            days.get(i).setFirstPart("-");
            days.get(i).setSecondPart("-");
        }
        return days.get(i);
    }

    private void setOnClicks() {
        ui.fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWorkingHours dialog = new DialogWorkingHours();
                dialog.setDays(days);
                // Passes the current full-time day and flag so the dialog opens showing the state
                // last parsed from the server.
                dialog.setFullTimeDay(fullTimeDay, isFullTime);
                dialog.setOnSubmitClickListener(new DialogWorkingHours.OnSubmitClickListener() {
                    @Override
                    public void onSubmit(String fullDay, ArrayList<DayItem> days) {
                        // Walks the list the dialog hands back (its parameter hides the field of
                        // the same name) and rewrites each interval in the format getPartsTime
                        // parses.
                        for (DayItem item : days) {
                            //change vacation
                            if (fullDay.isEmpty() && item.getMode() == Enums.WorkingHourMode.FULL_TIME)
                                item.setMode(Enums.WorkingHourMode.VACATION);
                            //full time
                            if (!fullDay.isEmpty() && item.getDay().getValue().equals(fullDay)) {
                                // The full-time day is stored with the same "0" interval as a
                                // vacation; its FULL_TIME mode is what tells the two apart when
                                // the reply is parsed.
                                item.setTimeInterval("0");
                                item.setMode(Enums.WorkingHourMode.FULL_TIME);
                            }
                            //one part
                            else if (item.getMode() == Enums.WorkingHourMode.ONE_PART) {
                                // Zero-padded so the string matches the one-part format: hours 9,
                                // 0, 17 and 30 become "09:00-17:30".
                                String t = String.format("%02d", item.getO_fp1h()) + ":" +
                                        String.format("%02d", item.getO_fp1m()) + "-" +
                                        String.format("%02d", item.getO_tp1h()) + ":" +
                                        String.format("%02d", item.getO_tp1m());
                                item.setTimeInterval(t);
                            }
                            //two part
                            else if (item.getMode() == Enums.WorkingHourMode.TWO_PART) {
                                // Joins the two ranges with "/": 8:0-12:30 and 16:0-20:0 become
                                // "08:00-12:30/16:00-20:00".
                                String t = String.format("%02d", item.getFp1h()) + ":" +
                                        String.format("%02d", item.getFp1m()) + "-" +
                                        String.format("%02d", item.getTp1h()) + ":" +
                                        String.format("%02d", item.getTp1m()) + "/" +
                                        String.format("%02d", item.getFp2h()) + ":" +
                                        String.format("%02d", item.getFp2m()) + "-" +
                                        String.format("%02d", item.getTp2h()) + ":" +
                                        String.format("%02d", item.getTp2m());
                                item.setTimeInterval(t);
                            }
                            //vacation
                            else if (item.getMode() == Enums.WorkingHourMode.VACATION)
                                item.setTimeInterval("0");
                        }
                        // Runs before the request, so full-time state is cleared and only the
                        // reply can set it again.
                        preCallService();
                        WebModule.setWorkingHours(
                                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                                marketId,
                                AppPreferences.get(Enums.PreferencesKey.USER_ID, -1),
                                days, OnSetDayResult);
                    }
                });
                dialog.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogWorkingHours");
            }
        });
    }

    @Override
    protected void preCallService() {
        super.preCallService();
        // Reset because onSuccessfullyServiceResponse only ever sets these, never clears them.
        fullTimeDay = "";
        isFullTime = false;
    }

    /**
     * Holds a day's value string, not an index. The submit handler compares it with each DayItem's
     * day value, and an empty string means no full-time day.
     */
    String fullTimeDay = "";


    /**
     * Listener for the save request. Its three callbacks pass straight to the fragment's handlers,
     * so a successful save reply is parsed and drawn exactly like the initial load.
     */
    OnResultListener OnSetDayResult = new OnResultListener() {
        @Override
        public void onSuccessfullyResponse(JSONObject result, String url) {
            onSuccessfullyServiceResponse(result, url);
        }

        @Override
        public void onFailureResponse(JSONObject result, String url) {
            onFailureServiceResponse(result, url);
        }

        @Override
        public void onError(String message, String url) {
            onServiceError(message, url);
        }
    };

    /**
     * Holds the views this fragment reads. init gives the progress, root, message and progress-bar
     * views to the base class, and the rest switch between the full-time panel, the scrolling row
     * list and the edit button.
     */
    public class UI extends UIHelper {


        public LinearLayout layoutProgressbar;
        public LinearLayout layoutRoot;
        public ProgressBar progress;

        public CustomTextView txtMessage;

        public LinearLayout layoutFullTime;
        public ScrollView scrollWorkingHour;
        public LinearLayout layoutDayContainer;
        public FloatingActionButton fabEdit;


        public UI(Context context, View view) {
            super(context, view);
        }
    }

}
