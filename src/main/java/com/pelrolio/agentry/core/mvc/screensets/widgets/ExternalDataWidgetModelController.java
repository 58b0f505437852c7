package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/** Model of a widget whose value is the path of a file the user picks. */
public interface ExternalDataWidgetModelController extends WidgetModelController {

    String browserButtonTitle();

    String valueAsStringForDisplay();

    ProcessInputReturn processInput(String path);
}
