package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Model controller of a LabelDisplayWidget: static text, its getLabel(), optionally a hyperlink.
 */
public interface LabelDisplayWidgetModelController extends WidgetModelController {
}
