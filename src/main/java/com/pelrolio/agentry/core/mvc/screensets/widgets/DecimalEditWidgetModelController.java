package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Model controller of a DecimalEditWidget: a text edit whose value is a signed decimal number. The view hands the
 * typed value to processInput(String) as a text edit does.
 */
public interface DecimalEditWidgetModelController extends TextEditWidgetModelController {
}
