package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.SignatureCaptureWidget;
import com.pelrolio.agentry.core.SignatureEncodeFormat;
import com.pelrolio.agentry.core.mvc.screensets.widgets.SignatureCaptureWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The stand-in core's model controller of a signature capture widget (the first commit has no
 * interop class for it): it keeps the last signature sent and shows "Signed WIDTHxHEIGHT", the
 * bounds of its strokes, as the widget's value; unsigned, the button shows the placeholder.
 */
public class SignatureController extends WidgetInterop<WidgetView> implements SignatureCaptureWidgetModelController {
    private final WidgetModel _model = WidgetModel.creating;
    /** The signature's pixels (one byte a pixel, white 255) and their width. */
    byte[] _pixels;
    int _width;

    SignatureController(ScreenController screen) {
        super(screen, SignatureCaptureWidget.class);
    }

    private WidgetModel model() {
        return _model != null ? _model : WidgetModel.creating;
    }

    @Override public String captureWindowTitle() { return model().definition.label; }
    @Override public String clearButtonText() { return null; }
    @Override public String getPlaceholderText() { return model().definition.placeholder; }
    @Override public String signatureTextStamp() { return model().definition.stamp; }
    @Override public int signatureWindowMaxWidth() { return 0; }
    @Override public int signatureWindowMaxHeight() { return 0; }

    @Override
    public String signatureTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    @Override
    public ProcessInputReturn processInput(byte[] pixels, int width, int height, int signatureWidth, int signatureHeight,
            SignatureEncodeFormat format) {
        _pixels = pixels;
        _width = width;
        model().typed = signatureWidth == 0 ? "" : "Signed " + signatureWidth + "x" + signatureHeight;
        return new ProcessInputReturn(true, true, false);
    }
}
