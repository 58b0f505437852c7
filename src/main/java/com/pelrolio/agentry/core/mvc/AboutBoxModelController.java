package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;

/**
 * The texts of the about box: the application's name and published version, the client's
 * version and the copyright line; the client-reset command and the end-to-end trace level
 * (AgentryE2ETraceManager's OFF to HIGH). uiComplete closes it.
 */
public interface AboutBoxModelController extends ModelController {

    String getTitle();

    String getAppName();

    String getAppPublishedVersion();

    String getAgentryVersion();

    String getCopyrightText();

    String getClientResetCommandText();

    /** Resets the client: the core forgets the user's data and starts again. */
    void resetClient();

    String getE2ETracingLevelLabelText();

    String getE2ETracingLevelPickText();

    /** @return the name of a trace level, OFF (0) to HIGH (3) */
    String getE2ETracingLevelText(int level);

    int getE2ETraceLevel();

    void setE2ETraceLevel(int level);

    void uiComplete(ScreenResult result);
}
