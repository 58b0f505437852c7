package com.pelrolio.agentry.core.mvc.screensets;

/** View of a tabbed screen set (an activity, or a tile screen set inside a widget). */
public interface TabbedScreenSetView extends ScreenSetView {
}
