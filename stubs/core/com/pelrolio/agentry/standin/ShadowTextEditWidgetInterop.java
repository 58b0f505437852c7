package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The stand-in core's side of a text edit (TextEditWidgetInterop's natives): it keeps the typed
 * value (none for a read-only widget) and, as the core does, tells the widget whether the
 * definition's rule takes it.
 */
@Implements(value = TextEditWidgetInterop.class, isInAndroidSdk = false)
public class ShadowTextEditWidgetInterop extends ShadowWidgetInterop {
    @Implementation protected boolean getAllowsKeyboardInput(long ref) { return _model == null || !_model.definition.scanOnly; }
    @Implementation protected int getMaxLength(long ref) { return _model == null ? 0 : _model.definition.maxLength; }
    @Implementation protected boolean isPasswordInput(long ref) { return _model != null && _model.definition.password; }

    @Implementation
    protected ProcessInputReturn processInput(long ref, String input) {
        // A read-only widget takes no input: the field shows the model's value again.
        if (readonly(ref)) {
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    _real.update();
                }
            });
            return new ProcessInputReturn(false, false, false);
        }
        boolean changed = _model != null && !_model.value().equals(input);
        if (changed) {
            _model.typed = input;
            final boolean valid = _model.valid();
            // Afterwards, as the core hands its UI work to the UI thread.
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    _real.updateValidationMessage(valid, _model.definition.message);
                    _model.screen.statesChanged();
                }
            });
        }
        return new ProcessInputReturn(_model != null, changed, false);
    }

    @Implementation
    protected ProcessInputReturn processInputSpecialValue(long ref) {
        return processInput(ref, _model == null || _model.definition.specialValue == null ? "" : _model.definition.specialValue);
    }
}
