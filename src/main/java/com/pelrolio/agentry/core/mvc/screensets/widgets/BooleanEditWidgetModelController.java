package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/** Model of an editable boolean widget drawn by an extension. */
public interface BooleanEditWidgetModelController extends WidgetModelController {

    boolean value();

    ProcessInputReturn processInput(boolean value);
}
