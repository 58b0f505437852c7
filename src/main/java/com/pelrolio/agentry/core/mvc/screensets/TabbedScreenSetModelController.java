package com.pelrolio.agentry.core.mvc.screensets;

/** Model of a tabbed screen set (also of a tile screen set). */
public interface TabbedScreenSetModelController extends ScreenSetModelController {

    String getCaption();

    boolean isNavigationDrawerEnabled();
}
