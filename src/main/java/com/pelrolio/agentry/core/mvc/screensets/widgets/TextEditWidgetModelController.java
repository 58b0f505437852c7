/*
 * Lets a view read input limits and the password flag, then pass typed text or a special value
 * back, with scan support inherited.
 */
package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/** Model of a single- or multi-line text edit. */
public interface TextEditWidgetModelController extends ScanEnabledWidgetModelController {

    boolean getAllowsKeyboardInput();

    int getMaxLength();

    int getMinLength();

    boolean isPasswordInput();

    ProcessInputReturn processInput(String input);

    ProcessInputReturn processInputSpecialValue();
}
