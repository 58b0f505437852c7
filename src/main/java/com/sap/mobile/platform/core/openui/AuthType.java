package com.sap.mobile.platform.core.openui;

/**
 * The kind of authentication the server asks for: HTTP authentication (challenge headers) or a
 * client certificate.
 */
public enum AuthType {
    HTTP_AUTHENTICATION,
    SSL_CERTIFICATE
}
