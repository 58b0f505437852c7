package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.core.SignatureEncodeFormat;

/** Model of a signature capture widget. */
public interface SignatureCaptureWidgetModelController extends WidgetModelController {

    String captureWindowTitle();

    String clearButtonText();

    String signatureTextStamp();

    String signatureTimestamp();

    /**
     * @return the largest width of the drawing window in pixels, 0 for no limit.
     */
    int signatureWindowMaxWidth();

    /**
     * @return the largest height of the drawing window in pixels, 0 for no limit.
     */
    int signatureWindowMaxHeight();

    /**
     * Sends a signature: width x height pixels of the given format, and the size of the box the
     * strokes span.
     */
    ProcessInputReturn processInput(byte[] pixels, int width, int height, int signatureWidth, int signatureHeight,
            SignatureEncodeFormat format);
}
