package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.EmbeddedImageWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.LabelDisplayWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextDisplayWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * The stand-in core's model controller of the display widgets (text, multi-line text, label,
 * embedded image; the first commit has no interop class for them): they show the definition's
 * value, label or image; a widget with an action has a hyperlink that runs it.
 */
public class DisplayWidgetController extends WidgetInterop<WidgetView>
        implements TextDisplayWidgetModelController, LabelDisplayWidgetModelController, EmbeddedImageWidgetModelController {
    /** Set before the widget's view is built, which already asks for it. */
    private final Definition.Widget _definition = WidgetModel.creating.definition;

    DisplayWidgetController(DetailScreenBaseInterop screen, Class<? extends WidgetView> widgetClass) {
        super(screen, widgetClass);
    }

    private Definition.Widget definition() {
        return _definition != null ? _definition : WidgetModel.creating.definition;
    }

    /** As the core does, it enables a widget's hyperlink and styles it once the widget is built. */
    @Override
    public void initialize() {
        super.initialize();
        setHyperlinkEnabled(hasHyperlink());
        updateFieldStyle();
        updateLabelStyle();
    }

    @Override
    public boolean hasHyperlink() {
        return definition().action != null;
    }

    @Override
    public ActionResult executeHyperlinkAction() {
        return Actions.run(definition().action) ? ActionResult.Action_Complete : ActionResult.Action_Error;
    }

    @Override
    public AgentryImage getImage() {
        return Images.load(definition().image);
    }
}
