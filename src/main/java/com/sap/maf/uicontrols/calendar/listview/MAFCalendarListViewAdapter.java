package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The rows of the list view: the appointments of [start, end) by start time, each day's under a
 * header row of that day (unless headers are off). An appointment that began before start is
 * listed under the first day. Without a data provider the list is empty.
 */
class MAFCalendarListViewAdapter extends BaseAdapter {
    private final IMAFCalendarDataProvider dataProvider;
    private final IMAFCalendarListViewProvider viewProvider;
    private final Date start;
    private final Date end;
    private boolean showDayHeaders = true;
    /** A Date stands for a header row, an IMAFAppointment for a cell. */
    private final List<Object> rows = new ArrayList<Object>();

    MAFCalendarListViewAdapter(Context context, IMAFCalendarDataProvider dataProvider,
                               IMAFCalendarListViewProvider viewProvider, Date start, Date end) {
        this.dataProvider = dataProvider;
        this.viewProvider = viewProvider;
        this.start = start;
        this.end = end;
        load();
    }

    private void load() {
        rows.clear();
        if (dataProvider == null || start == null || end == null) {
            return;
        }
        List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>(dataProvider.getAppointments(start, end));
        Collections.sort(apps, new Comparator<IMAFAppointment>() {
            @Override
            public int compare(IMAFAppointment a1, IMAFAppointment a2) {
                return a1.getStartDate().compareTo(a2.getStartDate());
            }
        });
        Date lastDay = null;
        for (IMAFAppointment app : apps) {
            Date day = MAFDateHelper.getDayBoundaryFloor(app.getStartDate().before(start) ? start : app.getStartDate());
            if (showDayHeaders && !day.equals(lastDay)) {
                rows.add(day);
            }
            lastDay = day;
            rows.add(app);
        }
    }

    void refresh() {
        load();
        notifyDataSetChanged();
    }

    void setShowDayHeaders(boolean show) {
        showDayHeaders = show;
        refresh();
    }

    /** @return the first row of the day or of the next listed day, or -1 outside the range */
    int getPositionForDay(Date day) {
        if (start == null || day.before(MAFDateHelper.getDayBoundaryFloor(start)) || !day.before(end)) {
            return -1;
        }
        Date floor = MAFDateHelper.getDayBoundaryFloor(day);
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            Date rowDay = row instanceof Date ? (Date) row : ((IMAFAppointment) row).getStartDate();
            if (rowDay.before(start)) {
                rowDay = start;
            }
            if (!rowDay.before(floor)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !showDayHeaders;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position) instanceof IMAFAppointment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof Date) {
            return viewProvider.getHeaderItem((Date) row);
        }
        IMAFAppointment app = (IMAFAppointment) row;
        MAFCalendarListCellView cell = viewProvider.getCellItem(app);
        Date day = MAFDateHelper.getDayBoundaryFloor(start);
        // Listed under the first day although it began before it: its time on that day.
        if (app.getStartDate().before(day)) {
            cell.setTime(day);
        }
        return cell;
    }
}
