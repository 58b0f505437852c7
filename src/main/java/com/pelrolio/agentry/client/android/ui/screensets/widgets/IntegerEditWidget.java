package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.widgets.IntegerEditWidgetModelController;

/**
 * Edit field for a whole number: digits and a leading sign.
 */
public class IntegerEditWidget extends NumericEditWidget<IntegerEditWidgetModelController> {

    public IntegerEditWidget(IntegerEditWidgetModelController modelController) {
        super(modelController, true, false);
    }
}
