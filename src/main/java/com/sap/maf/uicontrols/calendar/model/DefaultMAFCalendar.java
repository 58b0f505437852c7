package com.sap.maf.uicontrols.calendar.model;

import android.graphics.Color;

/**
 * A calendar with an id, a name and a colour; its border colour is a darker shade of the colour.
 */
public class DefaultMAFCalendar implements IMAFCalendar {
    private final String _id;
    private final String _name;
    private final int _color;

    public DefaultMAFCalendar(String id, String name, int color) {
        _id = id;
        _name = name;
        _color = color;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public int getColor() {
        return _color;
    }

    @Override
    public int getBorderColor() {
        return Color.argb(Color.alpha(_color), Color.red(_color) * 3 / 4, Color.green(_color) * 3 / 4,
                Color.blue(_color) * 3 / 4);
    }

    @Override
    public String toString() {
        return _id;
    }
}
