/*
 * Answers about-box texts from the definition's about map by LocalizedStringTypes name, with a
 * fixed fallback, each through BuiltIns.tr. Trace level and client reset go to BuiltIns. createUI
 * adds the controller to a static list, which uiComplete removes it from and closeAll empties.
 */
package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.LocalizedStringTypes;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.AboutBoxModelController;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's about box model controller (the first commit has no interop class for it):
 * the texts the definition's "about" gives by LocalizedStringTypes name, the client reset and the
 * trace level that the client's AgentryE2ETraceManager keeps.
 */
public class AboutBoxController extends StandInModelController implements AboutBoxModelController {
    private static final List<AboutBoxController> _open = new ArrayList<AboutBoxController>();
    private static final LocalizedStringTypes[] LEVELS = {LocalizedStringTypes.AboutBox_E2ETracingLevelOffText,
            LocalizedStringTypes.AboutBox_E2ETracingLevelLowText, LocalizedStringTypes.AboutBox_E2ETracingLevelMediumText,
            LocalizedStringTypes.AboutBox_E2ETracingLevelHighText};

    public void createUI() {
        _open.add(this);
        ClientUIManagerInterop.getInstance().createAboutBoxUI(this);
    }

    static void closeAll() {
        for (AboutBoxController controller : new ArrayList<AboutBoxController>(_open)) {
            controller.destroyUI();
        }
        _open.clear();
    }

    private static String text(LocalizedStringTypes type, String fallback) {
        String text = StandInCore.definition().about.get(type.name());
        return BuiltIns.tr(text == null ? fallback : text);
    }

    @Override public String getTitle() { return text(LocalizedStringTypes.AboutBox_Title, "About"); }
    @Override public String getAppName() { return text(LocalizedStringTypes.AboutBox_AppName, StandInCore.definition().login.caption); }
    @Override public String getAppPublishedVersion() { return text(LocalizedStringTypes.AboutBox_AppPublishedVersion, "1.0"); }
    @Override public String getAgentryVersion() { return text(LocalizedStringTypes.AboutBox_AgentryVersion, "Client (stand-in core)"); }
    @Override public String getCopyrightText() { return text(LocalizedStringTypes.AboutBox_CopyrightText, ""); }
    @Override public String getClientResetCommandText() { return text(LocalizedStringTypes.AboutBox_ClientResetCommandText, "Reset Client"); }
    @Override public String getE2ETracingLevelLabelText() { return text(LocalizedStringTypes.AboutBox_E2ETracingLevelLabelText, "Trace level"); }
    @Override public String getE2ETracingLevelPickText() { return text(LocalizedStringTypes.AboutBox_E2ETracingLevelPickText, "Choose a trace level"); }

    @Override
    public String getE2ETracingLevelText(int level) {
        String[] fallback = {"Off", "Low", "Medium", "High"};
        return text(LEVELS[level], fallback[level]);
    }

    @Override
    public int getE2ETraceLevel() {
        return BuiltIns.traceManager().getTraceLevel();
    }

    @Override
    public void setE2ETraceLevel(int level) {
        BuiltIns.traceManager().setTraceLevel(level);
    }

    @Override
    public void resetClient() {
        BuiltIns.resetClient();
    }

    @Override
    public void uiComplete(ScreenResult result) {
        _open.remove(this);
    }
}
