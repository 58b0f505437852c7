package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Model controller of a TextDisplayWidget: a read-only single-line field showing getDisplayText().
 */
public interface TextDisplayWidgetModelController extends WidgetModelController {
}
