package com.pelrolio.agentry.core.mvc.screensets;

/** Model of an overlay screen set: a single screen shown in a window over the current one. */
public interface OverlayScreenSetModelController extends ScreenSetModelController {

    /**
     * @return the window width in percent of the device's landscape width.
     */
    int getWidth();

    /**
     * @return the window height in percent of the device's landscape height.
     */
    int getHeight();
}
