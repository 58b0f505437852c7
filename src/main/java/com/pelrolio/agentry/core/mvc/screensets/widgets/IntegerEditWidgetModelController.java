package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Model controller of a IntegerEditWidget: a text edit whose value is a signed whole number. The view hands the
 * typed value to processInput(String) as a text edit does.
 */
public interface IntegerEditWidgetModelController extends TextEditWidgetModelController {
}
