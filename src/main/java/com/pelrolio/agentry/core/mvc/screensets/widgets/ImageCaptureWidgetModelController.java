package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.core.ImageCaptureType;

/** Model of a widget whose value is a picture taken with the camera or picked from a file. */
public interface ImageCaptureWidgetModelController extends WidgetModelController {

    ImageCaptureType captureType();

    String actionSheetTitle();

    String browserButtonTitle();

    String cameraButtonTitle();

    String cancelButtonTitle();

    /**
     * @return the file name prefix for a new camera picture.
     */
    String imageNamePrefix();

    String imageLoadFailedMessage();

    /**
     * @return true to show the popup image at its actual size rather than fitted to the screen.
     */
    boolean displayPopupActualSize();

    /**
     * @return the path of the current image, or "" when there is none.
     */
    String valueAsStringForDisplay();

    /**
     * @param path the path of the new image, or "" to clear it.
     */
    ProcessInputReturn processInput(String path);
}
