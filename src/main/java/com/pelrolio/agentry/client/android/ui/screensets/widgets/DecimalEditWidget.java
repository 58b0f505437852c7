package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.widgets.DecimalEditWidgetModelController;

/**
 * Edit field for a decimal number: digits, one decimal separator and a leading sign.
 */
public class DecimalEditWidget extends NumericEditWidget<DecimalEditWidgetModelController> {

    public DecimalEditWidget(DecimalEditWidgetModelController modelController) {
        super(modelController, true, true);
    }
}
