/*
 * Shows a Persian-calendar date picker in a title-less dialog, starting at the date given by
 * setSelectedDate or today's Shamsi date. Submit passes the picker's short Persian date and the
 * same date as an epoch-millisecond string to an OnSelectDate listener, then dismisses; cancel
 * only dismisses. The date and title are read once when the view is built, while the listener is
 * read at click time.
 */
package com.syretor.address.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.PersianDatePicker;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.date_picker.PersianCalendarRoll;

import java.util.Calendar;
import java.util.Date;

public class DialogSelectDate extends DialogFragment {

    private Activity activity;
    private View view;
    private UI ui;
    private Date date;
    private OnSelectDate onSelectDate;
    private String title = "";

    public void setOnSelectDate(OnSelectDate onSelectDate) {
        this.onSelectDate = onSelectDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform title bar; the visible title is the layout's txtTitle,
        // filled from setTitle.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        initialize();
        return view;
    }

    /**
     * Has effect only before onCreateView, because initialize reads date once; null starts the
     * picker at today's Shamsi date.
     */
    public void setSelectedDate(Date date) {
        this.date = date;
    }

    private void initialize() {
        // Views are looked up from the freshly inflated view, so this must run after inflate in
        // onCreateView.
        ui = new UI(G.context, view);

        PersianCalendarRoll persianCalendar = new PersianCalendarRoll();
        if (date != null) {
            persianCalendar.setPersianDate(date.getYear(), date.getMonth(), date.getDate());
        } else {
            CalendarConvertor.SolarCalendar solarCalendar = CalendarConvertor.getCurrentShamsiDate();
            persianCalendar.setPersianDate(solarCalendar.year, solarCalendar.month, solarCalendar.date);
        }
        ui.persianDatePicker.setDisplayPersianDate(persianCalendar);

        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the submit only dismisses.
                if (onSelectDate != null) {
                    Date date = ui.persianDatePicker.getDisplayDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The picked instant as epoch milliseconds, turned into a decimal string by
                    // concatenation.
                    String dateMillis = calendar.getTimeInMillis() + "";
                    onSelectDate.onSelect(ui.persianDatePicker.getDisplayPersianDate().getPersianShortDate(), dateMillis);
                }
                dismiss();
            }
        });

        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Empty by default, so without setTitle the title view is blanked.
        ui.txtTitle.setText(title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public class UI extends UIHelper {

        public PersianDatePicker persianDatePicker;
        public CustomFlatButton btnCancel;
        public CustomFlatButton btnSubmit;
        public TextView txtTitle;

        public UI(Context context, View view) {
            super(context, view);
        }
    }

    /**
     * dateShort is the picker's short Persian date text; dateMillis is the matching epoch
     * milliseconds as a decimal string.
     */
    public interface OnSelectDate {
        void onSelect(String dateShort, String dateMillis);
    }
}
