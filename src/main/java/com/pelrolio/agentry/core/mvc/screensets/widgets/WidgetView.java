package com.pelrolio.agentry.core.mvc.screensets.widgets;

/**
 * Platform view of a widget. The model pushes state changes through these calls; the view reads
 * the values themselves back from its WidgetModelController in update().
 */
public interface WidgetView {

    /**
     * Builds the content of the view; called once after construction.
     */
    void initialize();

    void detach();

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    void setLabel(String label);

    void setHyperlinkEnabled(boolean enabled);

    void update();

    void updateValidationMessage(boolean isValid, String validationMessage);

    void updateFieldStyle();

    void updateLabelStyle();

    void updateHyperlinkStyle();

    /**
     * Places the widget at an absolute position in its screen, in pixels.
     */
    void updateLayout(int left, int top, int width, int height);

    /**
     * @return the height the content needs at the given width, for autosizing.
     */
    int getContentHeightForAutosizing(int width);

    /**
     * Called when a blocking transaction starts or ends.
     */
    void updateBlockingLogItemChange();

    String getExtensionString(String name);
}
