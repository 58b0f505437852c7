package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

import javax.net.ssl.KeyManager;

/**
 * This interface defines the controller/adapter pattern portion of the CredentialManager.
 * This is the portion for the controller/adapter injected into the view.
 */
public interface CredentialManagerView extends View
{
    /**
     * Gets the current (valid) client key manager objects to use for HTTPS communication.
     *
     * @return an array of the current client key manager objects to use for communication.
     */
    public KeyManager[] getClientKeyManagers();

    /**
     * Gets the default set of key managers.
     *
     * @return the default set of key managers.
     */
    public KeyManager[] getDefaultClientKeyManagers();

    /**
     * Creates a subset of request headers from the total set of last response headers.
     *
     * @param currentChallengeCount the number of prior authentication failures.
     * @param lastResponseHeaders   the complete set of headers received in response to the last request.
     * @return the next set of request headers to use for the next authentication attempt.
     */
    public HttpHeader[] createNextRequestHeaders(int currentChallengeCount, HttpHeader[] lastResponseHeaders);

    /**
     * Determines whether or not the client should continue transmitting the next authentication request.
     *
     * @param currentChallengeCount the number of prior authentication failures.
     * @param lastResponseHeaders   the complete set of headers received in response to the last request.
     * @return true to continue transmission using the next authentication request. false, otherwise.
     */
    public boolean determineContinueXmit(int currentChallengeCount, HttpHeader[] lastResponseHeaders);

    /**
     * Explicitly tells the application credential adapter to display any UI.
     */
    public void createUI();

    /**
     * Creates the application credential manager adapter.
     */
    public void createCredentialManagerAdapter();

    /**
     * Determines whether or not UI must be displayed to process a prior failed client authentication attempt.
     *
     * @param clientResultDetail the successfully loaded result object (which may indicate a prior authentication failure)
     *                           for prior client authentication requests.
     * @return true if the current credentials must display UI screen(s) to update its credential values, false, otherwise.
     */
    public boolean requiresScreenUIForClientCertificateAuthentication(LastClientAuthenticationResult clientResultDetail);

    /**
     * Determines whether or not UI must be displayed to process a prior failed HTTP authentication attempt.
     *
     * @param clientResultDetail    the successfully loaded result object (which may indicate a prior authentication failure)
     *                              for prior client authentication requests.
     * @param currentChallengeCount the count of previously failed 401 authentication challenges.
     * @param lastResponseHeaders   the complete set of headers received in response to the last request.
     * @return true if the current credentials must display UI screen(s) to update its credential values, false, otherwise.
     */
    public boolean requiresScreenUIForHttpAuthentication(LastClientAuthenticationResult clientResultDetail, int currentChallengeCount, HttpHeader[] lastResponseHeaders);
}
