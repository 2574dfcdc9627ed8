package com.syretor.address.dialog;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syretor.address.R;
import com.syretor.address.app.Enums;
import com.syretor.address.app.Enums.WorkingHourMode;
import com.syretor.address.model.DayItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits a shop's working week. Either the shop is open full time (24 hours, every day), or each
 * day is one time range (ONE_PART, the o_ fields of DayItem), two ranges (TWO_PART, the fp/tp
 * fields) or a vacation. The dialog works on copies of the days it is given, so cancelling
 * changes nothing; submit hands the copies back with the full-time day: the day whose row
 * stands for the whole week being full time, or "" when the shop is not full time. The caller
 * turns modes and times back into time intervals.
 */
public class DialogWorkingHours extends DialogFragment {

    public interface OnSubmitClickListener {
        void onSubmit(String fullDay, ArrayList<DayItem> days);
    }

    /**
     * The time a button edits: the start or end of the first or second range of a day.
     */
    private static final int FIRST_FROM = 0;
    private static final int FIRST_TO = 1;
    private static final int SECOND_FROM = 2;
    private static final int SECOND_TO = 3;

    private View view;
    private ArrayList<DayItem> days = new ArrayList<>();
    private String fullTimeDay = "";
    private boolean isFullTime;
    private OnSubmitClickListener onSubmitClickListener;

    /**
     * Call before the dialog is shown. The dialog keeps copies, not the given items.
     */
    public void setDays(ArrayList<DayItem> days) {
        this.days = new ArrayList<>();
        for (DayItem day : days)
            this.days.add(copyOf(day));
    }

    /**
     * fullTimeDay is the day value (Enums.WeekEng) that marks the week full time, "" if none.
     */
    public void setFullTimeDay(String fullTimeDay, boolean isFullTime) {
        this.fullTimeDay = fullTimeDay == null ? "" : fullTimeDay;
        this.isFullTime = isFullTime;
    }

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_working_hours, container, false);
        initialize(inflater);
        return view;
    }

    private void initialize(LayoutInflater inflater) {
        CheckBox chkFullTime = (CheckBox) view.findViewById(R.id.chkWorkingHoursFullTime);
        final View scrollDays = view.findViewById(R.id.scrollWorkingHoursDays);
        LinearLayout layoutDays = (LinearLayout) view.findViewById(R.id.layoutWorkingHoursDays);
        Button btnSubmit = (Button) view.findViewById(R.id.btnWorkingHoursSubmit);
        Button btnCancel = (Button) view.findViewById(R.id.btnWorkingHoursCancel);

        // While the shop is full time the days do not apply and are hidden, as on the tab.
        chkFullTime.setText(R.string.working_hours_full_time);
        chkFullTime.setChecked(isFullTime);
        scrollDays.setVisibility(isFullTime ? View.GONE : View.VISIBLE);
        chkFullTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFullTime = isChecked;
                scrollDays.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        for (DayItem day : days)
            layoutDays.addView(createDayRow(inflater, layoutDays, day));

        btnSubmit.setText(R.string.dialog_working_hours_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSubmitClickListener != null)
                    onSubmitClickListener.onSubmit(getFullDay(), days);
            }
        });

        btnCancel.setText(R.string.dialog_working_hours_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The day kept as full-time marker is the one the caller gave, else the first day of the
     * list (Saturday on the tab).
     */
    private String getFullDay() {
        if (!isFullTime)
            return "";
        if (!fullTimeDay.isEmpty())
            return fullTimeDay;
        if (!days.isEmpty() && days.get(0).getDay() != null)
            return days.get(0).getDay().getValue();
        return Enums.WeekEng.SAT.getValue();
    }

    private View createDayRow(LayoutInflater inflater, ViewGroup parent, final DayItem day) {
        final View row = inflater.inflate(R.layout.dialog_working_hours_day, parent, false);
        TextView txtName = (TextView) row.findViewById(R.id.txtWorkingDayName);
        RadioGroup rgMode = (RadioGroup) row.findViewById(R.id.rgWorkingDayMode);

        // Week and WeekEng name the days alike; Week holds the shown text.
        if (day.getDay() != null)
            txtName.setText(Enums.Week.valueOf(day.getDay().name()).getValue());

        ((TextView) row.findViewById(R.id.rbWorkingDayOnePart)).setText(R.string.working_hours_one_part);
        ((TextView) row.findViewById(R.id.rbWorkingDayTwoPart)).setText(R.string.working_hours_two_part);
        ((TextView) row.findViewById(R.id.rbWorkingDayVacation)).setText(R.string.vacation);

        // A FULL_TIME day shows as vacation, which the caller makes of it when the week is no
        // longer full time; its mode changes only when another one is picked. EMPTY (and no mode)
        // checks nothing.
        WorkingHourMode mode = day.getMode();
        if (mode == WorkingHourMode.ONE_PART)
            rgMode.check(R.id.rbWorkingDayOnePart);
        else if (mode == WorkingHourMode.TWO_PART)
            rgMode.check(R.id.rbWorkingDayTwoPart);
        else if (mode == WorkingHourMode.VACATION || mode == WorkingHourMode.FULL_TIME)
            rgMode.check(R.id.rbWorkingDayVacation);

        rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbWorkingDayOnePart)
                    day.setMode(WorkingHourMode.ONE_PART);
                else if (checkedId == R.id.rbWorkingDayTwoPart)
                    day.setMode(WorkingHourMode.TWO_PART);
                else if (checkedId == R.id.rbWorkingDayVacation)
                    day.setMode(WorkingHourMode.VACATION);
                showRanges(row, day);
            }
        });

        bindTimeButton((Button) row.findViewById(R.id.btnWorkingDayFirstFrom), day, FIRST_FROM);
        bindTimeButton((Button) row.findViewById(R.id.btnWorkingDayFirstTo), day, FIRST_TO);
        bindTimeButton((Button) row.findViewById(R.id.btnWorkingDaySecondFrom), day, SECOND_FROM);
        bindTimeButton((Button) row.findViewById(R.id.btnWorkingDaySecondTo), day, SECOND_TO);

        showRanges(row, day);
        return row;
    }

    /**
     * One range for ONE_PART, two for TWO_PART, none otherwise; the buttons show the times of
     * the day's current mode.
     */
    private void showRanges(View row, DayItem day) {
        WorkingHourMode mode = day.getMode();
        boolean first = mode == WorkingHourMode.ONE_PART || mode == WorkingHourMode.TWO_PART;
        boolean second = mode == WorkingHourMode.TWO_PART;

        row.findViewById(R.id.layoutWorkingDayFirstRange).setVisibility(first ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.layoutWorkingDaySecondRange).setVisibility(second ? View.VISIBLE : View.GONE);

        if (first) {
            showTime((Button) row.findViewById(R.id.btnWorkingDayFirstFrom), day, FIRST_FROM);
            showTime((Button) row.findViewById(R.id.btnWorkingDayFirstTo), day, FIRST_TO);
        }
        if (second) {
            showTime((Button) row.findViewById(R.id.btnWorkingDaySecondFrom), day, SECOND_FROM);
            showTime((Button) row.findViewById(R.id.btnWorkingDaySecondTo), day, SECOND_TO);
        }
    }

    private void bindTimeButton(final Button button, final DayItem day, final int field) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] time = getTime(day, field);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        setTime(day, field, hour, minute);
                        showTime(button, day, field);
                    }
                }, time[0], time[1], true).show();
            }
        });
    }

    private static void showTime(Button button, DayItem day, int field) {
        int[] time = getTime(day, field);
        button.setText(String.format(Locale.US, "%02d:%02d", time[0], time[1]));
    }

    /**
     * Hour and minute of a field; a ONE_PART day has only the first range, in its o_ fields.
     */
    private static int[] getTime(DayItem day, int field) {
        if (day.getMode() == WorkingHourMode.ONE_PART) {
            if (field == FIRST_FROM)
                return new int[]{day.getO_fp1h(), day.getO_fp1m()};
            return new int[]{day.getO_tp1h(), day.getO_tp1m()};
        }
        switch (field) {
            case FIRST_FROM:
                return new int[]{day.getFp1h(), day.getFp1m()};
            case FIRST_TO:
                return new int[]{day.getTp1h(), day.getTp1m()};
            case SECOND_FROM:
                return new int[]{day.getFp2h(), day.getFp2m()};
            default:
                return new int[]{day.getTp2h(), day.getTp2m()};
        }
    }

    private static void setTime(DayItem day, int field, int hour, int minute) {
        if (day.getMode() == WorkingHourMode.ONE_PART) {
            if (field == FIRST_FROM) {
                day.setO_fp1h(hour);
                day.setO_fp1m(minute);
            } else {
                day.setO_tp1h(hour);
                day.setO_tp1m(minute);
            }
            return;
        }
        switch (field) {
            case FIRST_FROM:
                day.setFp1h(hour);
                day.setFp1m(minute);
                break;
            case FIRST_TO:
                day.setTp1h(hour);
                day.setTp1m(minute);
                break;
            case SECOND_FROM:
                day.setFp2h(hour);
                day.setFp2m(minute);
                break;
            default:
                day.setTp2h(hour);
                day.setTp2m(minute);
                break;
        }
    }

    private static DayItem copyOf(DayItem day) {
        DayItem copy = new DayItem();
        copy.setId(day.getId());
        copy.setDay(day.getDay());
        copy.setMode(day.getMode());
        copy.setTimeInterval(day.getTimeInterval());
        copy.setFirstPart(day.getFirstPart());
        copy.setSecondPart(day.getSecondPart());
        copy.setFp1h(day.getFp1h());
        copy.setFp1m(day.getFp1m());
        copy.setTp1h(day.getTp1h());
        copy.setTp1m(day.getTp1m());
        copy.setFp2h(day.getFp2h());
        copy.setFp2m(day.getFp2m());
        copy.setTp2h(day.getTp2h());
        copy.setTp2m(day.getTp2m());
        copy.setO_fp1h(day.getO_fp1h());
        copy.setO_fp1m(day.getO_fp1m());
        copy.setO_tp1h(day.getO_tp1h());
        copy.setO_tp1m(day.getO_tp1m());
        return copy;
    }
}
