package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Model of a drop-down list selection. */
public interface ListSelectionWidgetModelController extends ListWidgetModelController {
}
