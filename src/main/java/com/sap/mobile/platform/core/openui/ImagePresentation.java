package com.sap.mobile.platform.core.openui;

/**
 * How an image is sized to the area it is drawn in.
 */
public enum ImagePresentation {
    ImagePresentation_NoPresentation,
    ImagePresentation_FitToRatio,
    ImagePresentation_FitToView,
    ImagePresentation_CropToFit,
    ImagePresentation_LockAspectRatio
}
