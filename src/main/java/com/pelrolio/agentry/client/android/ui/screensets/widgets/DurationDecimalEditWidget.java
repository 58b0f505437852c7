package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.widgets.DurationDecimalEditWidgetModelController;

/**
 * Edit field for a duration in decimal form: digits and one decimal separator, no sign (a
 * duration is never negative).
 */
public class DurationDecimalEditWidget extends NumericEditWidget<DurationDecimalEditWidgetModelController> {

    public DurationDecimalEditWidget(DurationDecimalEditWidgetModelController modelController) {
        super(modelController, false, true);
    }
}
