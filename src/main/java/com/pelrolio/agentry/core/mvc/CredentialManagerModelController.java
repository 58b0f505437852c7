package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

import javax.net.ssl.KeyManager;

/**
 * This interface defines the controller/adapter pattern portion of the CredentialManager.
 * This is the portion for the controller/adapter injected into the view. The other portion
 * of the controller is a native class.
 */
public interface CredentialManagerModelController
{
    /**
     * Explicitly tells the application credential manager to complete.
     */
    public void complete();

    /**
     * Gets the complete result object for the last Agentry client authentication attempt.
     *
     * @return the LastClientAuthenticationResult for the last client authentication attempt.
     */
    public LastClientAuthenticationResult getLastClientAuthenticationResult();

    /**
     * Creates a new set of key managers and stores them in the credentials
     */
    public void createClientKeyManagers();

    /**
     * Restores a set of default key managers on the credentials
     */
    public void useDefaultClientKeyManagers();

    /**
     * Stores a copy of the given key managers; null or empty clears them.
     *
     * @param clientKeyManagers the key managers to store.
     */
    public void setClientKeyManagers(KeyManager[] clientKeyManagers);

    /**
     * Gets the client managers defined for the current credential manager.
     *
     * @return the key managers that can be used for client authentication.
     */
    public KeyManager[] getClientKeyManagersInternal();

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
     * Explicitly tells the application credential adapter to destroy any UI.
     */
    public void destroyUI();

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

    /**
     * Sets the request headers to be used for the next request attempt.
     */
    public void setNextRequestHeaders(HttpHeader[] headers);

    /**
     * Gets the currently set request headers to be used for the next request.
     * @return the request headers to use for the next request.
     */
    public HttpHeader[] getNextRequestHeaders();

    /**
     * Gets the current (valid) user name to use for communication.
     * @return the user name to use for communication.
     */
    public String getAgentryUserName();

    /**
     * Gets the current (valid) password to use for communication.
     * @return the password to use for communication.
     */
    public String getAgentryUserPassword();

    /**
     * Sets whether or not the client should continue transmitting the next authentication request.
     */
    public void setContinueXmit( boolean setToState );

    /**
     * Gets the last receive response headers.
     * @return the last received response headers.
     */
    public HttpHeader[] getLastResponseHeaders();

    /**
     * Gets the number of previous authentication challenges encountered for the current connection.
     * @return the number of previous authentication challenges encountered.
     */
    public int getCurrentChallengeCount();

    /**
     * Gets the current authentication type used for connection processing.
     * @return the authentication type used for connection processing.
     */
    public AuthType getCurrentAuthType();
}
