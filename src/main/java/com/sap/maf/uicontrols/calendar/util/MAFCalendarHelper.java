/*
 * Turns resource names into ids and strings through ResourceIdResolver, so the calendar controls
 * can find their layouts, view ids and texts by name. An id of 0 means the resource is missing;
 * getString turns that into null, and its three-argument form into the given default.
 * getListFromSet copies a set into a new list in the set's iteration order.
 */
package com.sap.maf.uicontrols.calendar.util;

import android.content.Context;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Resource look-ups by name for the calendar controls.
 */
public class MAFCalendarHelper {

    public static int getLayout(Context context, String name) {
        return ResourceIdResolver.getResourceId(context, ResourceGroupEnum.layout, name);
    }

    public static int getId(Context context, String name) {
        return ResourceIdResolver.getResourceId(context, ResourceGroupEnum.id, name);
    }

    /**
     * @return the string resource of that name, or null if there is none
     */
    public static String getString(Context context, String name) {
        // Returns null on id 0 instead of passing an invalid id to Context.getString, which would
        // throw.
        int id = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.string, name);
        return id == 0 ? null : context.getString(id);
    }

    /**
     * For example, getString(context, "dv_header_week_label", "Week") yields "Week" when the app
     * defines no such string.
     */
    public static String getString(Context context, String name, String defaultValue) {
        String value = getString(context, name);
        return value == null ? defaultValue : value;
    }

    public static <T> List<T> getListFromSet(Set<T> set) {
        return new ArrayList<T>(set);
    }
}
