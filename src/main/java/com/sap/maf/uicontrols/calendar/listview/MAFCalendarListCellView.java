package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The list row of one appointment: its calendar colour, start time and title. A tap selects it
 * through the list view; a long press goes to the list's item long-click handling.
 */
public class MAFCalendarListCellView extends LinearLayout {
    private final TextView hourLabel;
    private final TextView periodLabel;
    private final TextView titleLabel;
    private final View calendarBar;
    private IMAFAppointment appointment;

    public MAFCalendarListCellView(Context context, final MAFCalendarListView listView, String flavor) {
        super(context);
        LayoutInflater.from(context).inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_listview_cellview"), this);
        hourLabel = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellHourLabel"));
        periodLabel = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellHourPeriodLabel"));
        titleLabel = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellTitleLabel"));
        calendarBar = findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellCalendarBar"));
        setBackgroundColor(MAFColorPalette.getInstance().getCalendarListViewCellBackgroundColor(flavor != null ? flavor : "Default"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onItemClicked(v);
            }
        });
        // Without a listener of its own, a long press asks the ListView, which calls its item
        // long-click listener.
        setLongClickable(true);
    }

    public IMAFAppointment getAppointment() {
        return appointment;
    }

    /** Shows the time the appointment is listed at: its start, or the start of a later day that it runs on. */
    public void setTime(Date time) {
        boolean is24 = DateFormat.is24HourFormat(getContext());
        hourLabel.setText(new SimpleDateFormat(is24 ? "H:mm" : "h:mm").format(time));
        periodLabel.setText(is24 ? "" : new SimpleDateFormat("a").format(time));
    }

    public void setAppointment(IMAFAppointment appointment) {
        this.appointment = appointment;
        setTime(appointment.getStartDate());
        titleLabel.setText(appointment.getTitle());
        IMAFCalendar calendar = appointment.getCalendar();
        if (calendar != null) {
            calendarBar.setBackgroundColor(calendar.getColor());
        }
    }
}
