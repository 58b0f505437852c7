package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Model of a widget that can take its value from a barcode scan. */
public interface ScanEnabledWidgetModelController extends WidgetModelController {

    boolean getAllowsScanButton();

    /**
     * Tells the model that the user pressed the scan button, before the scan starts.
     */
    void scanButtonClicked();
}
