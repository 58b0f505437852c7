package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** A row within a section of a list tile widget. */
public class ListControlSectionPosition {
    private final int _section;
    private final int _row;

    public ListControlSectionPosition(int section, int row) {
        _section = section;
        _row = row;
    }

    public int getSection() {
        return _section;
    }

    public int getRow() {
        return _row;
    }
}
