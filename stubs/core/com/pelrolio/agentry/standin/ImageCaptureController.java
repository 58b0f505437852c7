package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ImageCaptureWidget;
import com.pelrolio.agentry.core.ImageCaptureType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ImageCaptureWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The stand-in core's model controller of an image capture widget (the first commit has no
 * interop class for it): the path of the picture taken or picked is the widget's value; the
 * definition gives the sources allowed, the camera picture's name prefix and the placeholder.
 */
public class ImageCaptureController extends WidgetInterop<WidgetView> implements ImageCaptureWidgetModelController {
    /** Set before the widget's view is built, which already asks for the sources and titles. */
    private final WidgetModel _model = WidgetModel.creating;

    ImageCaptureController(ScreenController screen) {
        super(screen, ImageCaptureWidget.class);
    }

    private WidgetModel model() {
        return _model != null ? _model : WidgetModel.creating;
    }

    @Override
    public ImageCaptureType captureType() {
        switch (model().definition.capture) {
            case "camera": return ImageCaptureType.allowCamera;
            case "gallery": return ImageCaptureType.allowFileBrowser;
            case "neither": return ImageCaptureType.allowNeither;
            default: return ImageCaptureType.allowBoth;
        }
    }

    @Override public String actionSheetTitle() { return model().definition.label; }
    @Override public String browserButtonTitle() { return "Gallery"; }
    @Override public String cameraButtonTitle() { return "Camera"; }
    @Override public String cancelButtonTitle() { return "Cancel"; }
    @Override public String imageNamePrefix() { return model().definition.prefix; }
    @Override public String imageLoadFailedMessage() { return "The picture cannot be shown"; }
    @Override public boolean displayPopupActualSize() { return model().definition.fullSize; }
    @Override public String getPlaceholderText() { return model().definition.placeholder; }
    @Override public String valueAsStringForDisplay() { return model().value(); }

    @Override
    public ProcessInputReturn processInput(String path) {
        String value = path == null ? "" : path;
        boolean changed = !model().value().equals(value);
        if (changed) {
            model().typed = value;
        }
        return new ProcessInputReturn(true, changed, false);
    }
}
