/*
 * Default behaviour for a credential manager. The checks for whether a login activity is needed
 * return false unless overridden, while header building and key managers throw until overridden,
 * and transmission continues by default. The client-certificate check falls back to the deprecated
 * requiresActivity, and the model comes from the client singleton when the adapter is constructed.
 */
package com.sap.mobile.platform.client.openui.security;

import android.content.Context;

import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;

import javax.net.ssl.KeyManager;

/**
 * An abstract class for credential manager that is designed to provide login credentials for
 * Agentry agent.
 */
public abstract class CredentialManagerAdapter
{
    
    public abstract void initialize(Context context);
    
    @Deprecated
    public boolean requiresActivity(LastClientAuthenticationResult authenticationResult)
    {
        return false;
    }
    
    public boolean requiresActivityForHttpAuthentication(LastClientAuthenticationResult authenticationResult, int challengeCount,
                                                         HttpHeader[] responseHeaders)
    {
        return false;
    }
    
    public boolean requiresActivityForClientCertificateAuthentication(LastClientAuthenticationResult authenticationResult)
    {
        // Delegates to the deprecated hook, so subclasses that only override requiresActivity
        // still decide client-certificate authentication.
        return requiresActivity(authenticationResult);
    }
    
    public HttpHeader[] createNextRequestHeaders(int nAuthAttempts, HttpHeader[] responseHeaders)
    {
        throw new UnsupportedOperationException("Please implement this method in AgentryCredentialManager if you want to use control request headers yourself.");
    }
    
    public CredentialManagerModel getModel()
    {
        return _model;
    }
    
    public KeyManager[] getClientKeyManagers()
    {
        throw new UnsupportedOperationException("Please implement this method in AgentryCredentialManager if you want to use key manager for authentication.");
    }
    
    public boolean determineContinueXmit(int challengeCount, HttpHeader[] responseHeaders)
    {
        // Returning false would stop further transmission, which the base class never does.
        return true;
    }

    /**
     * Fetched once per adapter, when it is constructed, and never reassigned.
     */
    private CredentialManagerModel _model = AgentryAndroidClient.getInstance().getAgentryCredentialManager();
}
