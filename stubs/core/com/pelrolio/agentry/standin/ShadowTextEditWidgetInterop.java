package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in core's side of a text edit (TextEditWidgetInterop's natives): it keeps the typed value. */
@Implements(value = TextEditWidgetInterop.class, isInAndroidSdk = false)
public class ShadowTextEditWidgetInterop extends ShadowWidgetInterop {
    @Implementation protected boolean getAllowsKeyboardInput(long ref) { return true; }

    @Implementation
    protected ProcessInputReturn processInput(long ref, String input) {
        boolean changed = _model != null && !_model.value().equals(input);
        if (changed) {
            _model.typed = input;
        }
        return new ProcessInputReturn(_model != null, changed, false);
    }
}
