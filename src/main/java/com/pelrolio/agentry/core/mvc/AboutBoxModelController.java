package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;

/**
 * The texts of the about box: the application's name and published version, the client's
 * version and the copyright line. uiComplete closes it.
 */
public interface AboutBoxModelController extends ModelController {

    String getTitle();

    String getAppName();

    String getAppPublishedVersion();

    String getAgentryVersion();

    String getCopyrightText();

    void uiComplete(ScreenResult result);
}
