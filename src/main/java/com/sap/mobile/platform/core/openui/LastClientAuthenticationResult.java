package com.sap.mobile.platform.core.openui;

/**
 * How the previous authentication attempt of the client ended.
 */
public enum LastClientAuthenticationResult {
    No_Prior_Attempt,
    Authentication_Succeeded,
    Authentication_Failed
}
