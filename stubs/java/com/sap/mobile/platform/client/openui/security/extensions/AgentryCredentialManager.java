package com.sap.mobile.platform.client.openui.security.extensions;

import android.content.Context;

import com.sap.mobile.platform.client.openui.security.CredentialManagerAdapter;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

/**
 * An example of a customer's credential manager (the product ships none), under the name the client
 * loads: when the server challenges a request for HTTP authentication, the user is asked for
 * credentials in AgentryCredentialActivity.
 */
public class AgentryCredentialManager extends CredentialManagerAdapter {
    private Context _context;

    @Override
    public void initialize(Context context) {
        _context = context;
    }

    /**
     * A challenge (count above zero) needs the user's credentials.
     */
    @Override
    public boolean requiresActivityForHttpAuthentication(LastClientAuthenticationResult authenticationResult,
                                                         int challengeCount, HttpHeader[] responseHeaders) {
        return challengeCount > 0;
    }
}
