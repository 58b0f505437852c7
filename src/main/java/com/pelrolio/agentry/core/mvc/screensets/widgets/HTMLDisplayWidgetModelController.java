package com.pelrolio.agentry.core.mvc.screensets.widgets;

/** Model of a web view showing HTML text or a URL. */
public interface HTMLDisplayWidgetModelController extends WidgetModelController {

    boolean showNavigationBar();

    boolean canMoveBack();

    boolean canMoveForward();

    /**
     * @return true when the last URL passed to gotoURL is blocked.
     */
    boolean isBlockedURL();

    String blockingURL();

    boolean isDisplayValueHTML();

    String valueAsStringForDisplay();

    void moveBack();

    void moveForward();

    /**
     * Reports a navigation of the web view.
     * @return false when the URL is blocked.
     */
    boolean gotoURL(String url);

    String getWebsiteIsBlockedText();
}
