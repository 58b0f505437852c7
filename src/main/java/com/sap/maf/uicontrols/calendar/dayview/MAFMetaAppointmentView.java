package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Holds overlapping appointment views side by side, from the earliest start to the latest end of
 * them. Touches on its empty parts go to the day or week view that made it.
 */
public class MAFMetaAppointmentView extends MAFAppointmentView {
    private final List<MAFAppointmentView> appointmentViews;

    /**
     * @param owner the day or week view, which handles the touches
     * @param views the appointment views sorted by start; they must have no parent
     */
    public MAFMetaAppointmentView(View.OnTouchListener owner, Context context, float startTime, float endTime,
                                  List<MAFAppointmentView> views) {
        super(context, startTime, endTime);
        appointmentViews = views;
        setOnTouchListener(owner);
        for (MAFAppointmentView view : views) {
            view.setMetaAppointment(this);
            addView(view);
        }
    }

    /** @return the held views; removing one from this list does not detach it */
    public List<MAFAppointmentView> getAppointmentViews() {
        return appointmentViews;
    }
}
