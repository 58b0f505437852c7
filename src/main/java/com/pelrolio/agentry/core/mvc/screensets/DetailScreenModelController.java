package com.pelrolio.agentry.core.mvc.screensets;

import com.sap.mobile.platform.core.openui.AgentryImage;

/** Model behind one detail screen of a screen set, or behind a tile. */
public interface DetailScreenModelController {

    /** Why the model moves the focus to a widget. */
    enum WidgetFocusReason {
        /** The screen was shown and its first widget takes the focus on its own. */
        WidgetFocusAuto,
        /** An action or rule asked for the widget. */
        WidgetFocusAction
    }

    DetailScreenView getUI();

    /**
     * @return the ID, unique within the parent screen set.
     */
    int getID();

    String getInternalName();

    String getCaption();

    AgentryImage getImage();

    boolean isEnabled();

    AgentryImage getBackgroundImage();

    boolean backgroundImageObscuredByControls();

    boolean isLabelPositionTop();

    boolean allowRecordNavigation();

    /**
     * Moves to the previous record.
     * @return whether a previous record is still available afterwards.
     */
    boolean recordNavigationPrevious();

    /**
     * Moves to the next record.
     * @return whether a next record is still available afterwards.
     */
    boolean recordNavigationNext();

    boolean recordNavigationPreviousEnabled();

    boolean recordNavigationNextEnabled();

    /**
     * Called once a tile screen is shown; true asks the model to set the focus on it.
     */
    void tileDetailScreenPostActivate(boolean setFocus);

    /**
     * Asks the model to push its current values to the screen's widgets again.
     */
    void uiRedraw();
}
