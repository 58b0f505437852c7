package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.widgets.BooleanDisplayWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.BooleanEditWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The stand-in core's model controller of a boolean display or edit drawn by an extension (the
 * first commit has no interop class for them): the value is "true" or "false" in its
 * {@link WidgetModel}; a height the adapter asks for lays the screen out again.
 */
class ExtensionWidgetController extends WidgetInterop<WidgetView>
        implements BooleanDisplayWidgetModelController, BooleanEditWidgetModelController {
    private final WidgetModel _model = WidgetModel.creating;
    private final ScreenController _screen;

    ExtensionWidgetController(ScreenController screen, Class<? extends WidgetView> widgetClass) {
        super(screen, widgetClass);
        _screen = screen;
    }

    @Override
    public boolean value() {
        return Boolean.parseBoolean(_model.value());
    }

    @Override
    public ProcessInputReturn processInput(boolean value) {
        boolean changed = value != value();
        if (changed) {
            _model.typed = String.valueOf(value);
        }
        return new ProcessInputReturn(true, changed, false);
    }

    @Override
    public void requestLayoutHeight(int height) {
        if (canAutoSize()) {
            _screen.layOut(this, height);
        }
    }
}
