package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.CredentialManagerInterop;
import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The stand-in core's side of the credential manager (CredentialManagerInterop's natives): what
 * the transmit tells of the server's challenge, and what the credential screen answers; complete()
 * hands the answer to the transmit that waits for it. The user name and password to use for
 * communication are those of the Agentry login.
 */
@Implements(value = CredentialManagerInterop.class, isInAndroidSdk = false)
public class ShadowCredentialManagerInterop {
    volatile LastClientAuthenticationResult result = LastClientAuthenticationResult.No_Prior_Attempt;
    volatile AuthType authType = AuthType.HTTP_AUTHENTICATION;
    volatile int challengeCount;
    volatile HttpHeader[] lastResponseHeaders = new HttpHeader[0];
    volatile HttpHeader[] nextRequestHeaders = new HttpHeader[0];
    volatile boolean continueXmit;

    @Implementation
    protected void complete(long ref) {
        TransmitController.credentialsComplete();
    }

    @Implementation protected LastClientAuthenticationResult getLastClientAuthenticationResult(long ref) { return result; }
    @Implementation protected HttpHeader[] getNextRequestHeaders(long ref) { return nextRequestHeaders; }
    @Implementation protected String getAgentryUserName(long ref) { return StandInCore.userID(); }
    @Implementation protected String getAgentryUserPassword(long ref) { return StandInCore.password(); }
    @Implementation protected void setContinueXmit(long ref, boolean setToState) { continueXmit = setToState; }
    @Implementation protected HttpHeader[] getLastResponseHeaders(long ref) { return lastResponseHeaders; }
    @Implementation protected int getCurrentChallengeCount(long ref) { return challengeCount; }
    @Implementation protected AuthType getCurrentAuthType(long ref) { return authType; }

    @Implementation
    protected void setNextRequestHeaders(long ref, HttpHeader[] headers) {
        nextRequestHeaders = headers == null ? new HttpHeader[0] : headers;
    }
}
