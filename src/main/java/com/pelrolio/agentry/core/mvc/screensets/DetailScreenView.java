package com.pelrolio.agentry.core.mvc.screensets;

import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;

/** View of a detail screen: holds the widgets and buttons that the model creates on it. */
public interface DetailScreenView {

    DetailScreenModelController getModelController();

    void addWidget(WidgetView widget);

    AgentryButtonView createButton(AgentryButtonModelController button);

    /**
     * Called after the model has added all widgets and buttons.
     */
    void screenElementCreationComplete();

    /**
     * @param widgetID the widget's ID, or -1 to clear the focus.
     */
    void setFocusOnWidget(int widgetID, DetailScreenModelController.WidgetFocusReason reason);

    /**
     * @return the smallest row height in pixels the model may use to lay the widgets out.
     */
    int getMinimumLayoutRowHeight();
}
