package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientAppManagerInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in core's side of the app manager (ClientAppManagerInterop's natives). */
@Implements(value = ClientAppManagerInterop.class, isInAndroidSdk = false)
public class ShadowClientAppManagerInterop {
    @Implementation protected String getGenericErrorMessage(long ref) { return "An error occurred."; }
    @Implementation protected boolean allowExecuteLoginModuleAction(long ref) { return false; }
    @Implementation protected boolean allowScreenShare(long ref) { return true; }
    @Implementation protected boolean blockingTransactionActive(long ref) { return false; }
    @Implementation protected String getCancelButtonText(long ref) { return StandInCore.definition().logout.cancelText; }
    @Implementation protected int getIdleTimeoutValueSecs(long ref) { return StandInCore.definition().idleTimeoutSecs; }
    @Implementation protected String getLogoutButtonText(long ref) { return StandInCore.definition().logout.okText; }
    @Implementation protected String getLogoutPromptMessage(long ref) { return StandInCore.definition().logout.message; }
    @Implementation protected String getTimeZoneDialogTitle(long ref) { return StandInCore.definition().logout.title; }
    @Implementation protected String getPassword(long ref) { return StandInCore.password(); }
    @Implementation protected String getUserID(long ref) { return StandInCore.userID(); }
    @Implementation protected boolean isDevelopmentMode(long ref) { return false; }
    @Implementation protected boolean isEncryptDatabase(long ref) { return false; }

    @Implementation
    protected void shutDown(long ref) {
        StandInCore.shutDown();
    }
}
