package com.sap.mobile.platform.client.openui.security;

import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

import javax.net.ssl.KeyManager;

/**
 * The interface to communicate with Agentry core.
 */
public interface CredentialManagerModel
{
    /**
     * Register the login activity. This is called by the activity itself when it is created.
     * 
     * @param activity The login activity.
     */
    public void registerActivity(CredentialManagerActivity activity);

    /**
     * Return to Agentry core.
     */
    public void complete();
    
    /**
     * Returns the challenge count of the current authentication, an int like the challengeCount
     * that CredentialManagerAdapter receives.
     */
    public int getCurrentChallengeCount();
    
    /**
     * Returns the current authentication type.
     * @return One of the enumerated authentication type values.
     */
    public AuthType getCurrentAuthType();
    
    /**
     * Get the user name that the user provides.
     * 
     * @return The user name that the user provides.
     */
    public String getAgentryUserName();

    /**
     * Get the password that the user provides.
     * 
     * @return The password that the user provides.
     */
    public String getAgentryUserPassword();

    /**
     * Get the authentication result of the last client authentication request.
     * 
     * @return The authentication result of the last client authentication request.
     */
    public LastClientAuthenticationResult getLastClientAuthenticationResult();

    /**
     * Get the next request headers for HTTP(S) authentication.
     * 
     * @return The next request headers for HTTP(S) authentication.
     */
    public HttpHeader[] getNextRequestHeaders();
    
    /**
     * Set the next request header for HTTP(S) authentication.
     * 
     * @param headers The next request header.
     */
    public void setNextRequestHeaders(HttpHeader[] headers);
    
    /**
     * Set whether transmission should continue.
     * @param continueXmit
     */
    public void setContinueXmit(boolean continueXmit);

    /**
     * Get the response headers from the last request.
     *
     * @return Array of headers for last request as received from target endpoint.
     */
    public HttpHeader[] getLastResponseHeaders();
    
    /**
     * Set the client keys for authentication.
     * 
     * @param keyManagers
     *            The client keys for authentication.
     */
    public void setClientKeyManagers(KeyManager[] keyManagers);
}
