package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Model controller of a DurationDecimalEditWidget: a text edit whose value is a duration as a decimal number (never negative). The view hands the
 * typed value to processInput(String) as a text edit does.
 */
public interface DurationDecimalEditWidgetModelController extends TextEditWidgetModelController {
}
