package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ExternalDataWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ExternalDataWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The stand-in core's model controller of an external data widget (the first commit has no
 * interop class for it): the path of the picked file is the widget's value.
 */
public class ExternalDataController extends WidgetInterop<WidgetView> implements ExternalDataWidgetModelController {
    /** Set before the widget's view is built, which already asks for the button's title. */
    private final WidgetModel _model = WidgetModel.creating;

    ExternalDataController(ScreenController screen) {
        super(screen, ExternalDataWidget.class);
    }

    private WidgetModel model() {
        return _model != null ? _model : WidgetModel.creating;
    }

    @Override
    public String browserButtonTitle() {
        return model().definition.browse;
    }

    @Override
    public String valueAsStringForDisplay() {
        return model().value();
    }

    @Override
    public ProcessInputReturn processInput(String path) {
        boolean changed = !model().value().equals(path);
        if (changed) {
            model().typed = path;
        }
        return new ProcessInputReturn(true, changed, false);
    }
}
