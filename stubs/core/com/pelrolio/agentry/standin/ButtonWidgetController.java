package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ButtonDisplayWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ButtonType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ButtonWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

/**
 * The stand-in core's model controller of a button widget (the first commit has no interop class
 * for it): a tap runs the definition's action; a checkbox toggles its value, a radio button sets
 * it; the core then has the widget show the new state.
 */
public class ButtonWidgetController extends WidgetInterop<WidgetView> implements ButtonWidgetModelController {
    /** Set before the widget's view is built, which already asks for it. */
    private final WidgetModel _model = WidgetModel.creating;

    ButtonWidgetController(ScreenController screen) {
        super(screen, ButtonDisplayWidget.class);
    }

    private WidgetModel model() {
        return _model != null ? _model : WidgetModel.creating;
    }

    /** The label is the button's text, not a caption beside it. */
    @Override
    public boolean hasCaption() {
        return false;
    }

    @Override
    public ButtonType getButtonType() {
        String type = model().definition.buttonType;
        return "checkbox".equals(type) ? ButtonType.ButtonStyleCheckbox
                : "radio".equals(type) ? ButtonType.ButtonStyleRadio : ButtonType.ButtonStylePush;
    }

    /** An image button has no text. */
    @Override
    public String getButtonText() {
        return "image".equals(model().definition.buttonType) ? "" : model().definition.label;
    }

    @Override
    public AgentryImage getButtonImage() {
        return Images.load(model().definition.image);
    }

    @Override
    public boolean isSelected() {
        return "true".equals(model().value());
    }

    @Override
    public boolean supportsAction() {
        return model().definition.action != null;
    }

    @Override
    public ProcessInputReturn processInput() {
        String type = model().definition.buttonType;
        boolean changed = "checkbox".equals(type) || ("radio".equals(type) && !isSelected());
        if (changed) {
            model().typed = String.valueOf(!isSelected());
        }
        if (supportsAction()) {
            Actions.run(model().definition.action);
        }
        update();
        if (changed) {
            model().screen.statesChanged();
        }
        return new ProcessInputReturn(true, changed, false);
    }
}
