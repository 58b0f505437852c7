package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Model of a read-only boolean widget drawn by an extension. */
public interface BooleanDisplayWidgetModelController extends WidgetModelController {

    boolean value();
}
