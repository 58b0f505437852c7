/*
 * Bridges a native credential-manager object and an application view. The CredentialManagerView
 * built for this object makes the view-side decisions: the next request headers, whether to keep
 * transmitting, whether screen UI is needed, and which key managers to use. Connection state is
 * read and written through private native methods: completion, headers, user name, password,
 * challenge count and auth type. Each native-backed method opens a native call and checks that the
 * native object is still valid. If it is not, the method returns a fixed fallback, and the call is
 * closed in a finally block. The client key managers are the only state kept on the Java side.
 */
package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.internal.AgentryManagedObject;

import javax.net.ssl.KeyManager;

/**
 * This is the model controller for the CredentialManagerView.
 */
public class CredentialManagerInterop extends AgentryManagedObject implements CredentialManagerModelController
{
    /**
     * Built during construction, after the superclass constructor, and given this controller.
     * Every view-delegating method below uses this one instance.
     */
    CredentialManagerView _view = ClientUIManagerInterop.getInstance().createCredentialManagerView(this);
    /**
     * Null means no key managers are stored. setClientKeyManagers never leaves an empty array
     * here, but setClientKeyManagersInternal can.
     */
    KeyManager [] _keyManagers;

    /**
     * See interface documentation for details.
     */
    public void setClientKeyManagers(KeyManager[] clientKeyManagers)
    {
        // Cleared first so that null or empty input leaves null: passing new KeyManager[0] makes
        // getClientKeyManagersInternal return null, not an empty array.
        _keyManagers = null;

        if (clientKeyManagers != null && clientKeyManagers.length > 0)
        {
            // clone copies the array but not the KeyManager objects, so later changes to the
            // caller's array do not alter the stored set.
            _keyManagers = clientKeyManagers.clone();
        }
    }

    @Override
    public void complete()
    {
      try
      {
         // The call is opened before the validity check so that the check and the native call
         // share one begin/end pair. The finally block closes it on the early return and on any
         // exception.
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // If the native object is no longer valid, completion is silently skipped.
            return;
         }
         
         complete(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }

    /**
     * See interface documentation for details.
     */
    public LastClientAuthenticationResult getLastClientAuthenticationResult()
    {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Fallback when no valid native object exists, so this path never reaches native code.
            return LastClientAuthenticationResult.No_Prior_Attempt;
         }
         
         return getLastClientAuthenticationResult(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

    /**
     * See interface documentation for details.
     */
    public void createClientKeyManagers()
    {
        // Routes the view's array through setClientKeyManagers, so it is copied and an empty
        // result is stored as null.
        setClientKeyManagers(_view.getClientKeyManagers());
    }

    /**
     * See interface documentation for details.
     */
    public void useDefaultClientKeyManagers()
    {
        setClientKeyManagers(_view.getDefaultClientKeyManagers());
    }

    /**
     * See interface documentation for details.
     */
    public KeyManager[] getClientKeyManagersInternal()
    {
        return _keyManagers;
    }

    /**
     * Replaces the stored key managers without copying the array.
     */
    public void setClientKeyManagersInternal(KeyManager[] keyManagers)
    {
        // Stores the reference as given, so an empty array stays empty and later edits to the
        // caller's array show up here.
        _keyManagers = keyManagers;
    }

    /**
     * See interface documentation for details.
     */
    public HttpHeader[] createNextRequestHeaders(int currentChallengeCount, HttpHeader[] lastResponseHeaders)
    {
        // Only delegates to the view. The result is not stored; setNextRequestHeaders is the
        // method that hands headers to the native object.
        return _view.createNextRequestHeaders(currentChallengeCount, lastResponseHeaders);
    }

    /**
     * See interface documentation for details.
     */
    public boolean determineContinueXmit(int currentChallengeCount, HttpHeader[] lastResponseHeaders)
    {
        return _view.determineContinueXmit(currentChallengeCount, lastResponseHeaders);
    }

    /**
     * See interface documentation for details.
     */
    public void createUI()
    {
        _view.createUI();
    }

    /**
     * See interface documentation for details.
     */
    public void destroyUI()
    {
        _view.destroyUI();
    }

    /**
     * See interface documentation for details.
     */
    public void createCredentialManagerAdapter()
    {
        _view.createCredentialManagerAdapter();
    }

    /**
     * See interface documentation for details.
     */
    public boolean requiresScreenUIForClientCertificateAuthentication(LastClientAuthenticationResult result)
    {
        return _view.requiresScreenUIForClientCertificateAuthentication(result);
   }
   
    /**
     * See interface documentation for details.
     */
    public boolean requiresScreenUIForHttpAuthentication(LastClientAuthenticationResult result, int authChallengeCount, HttpHeader[] lastResponseHeaders)
    {
        return _view.requiresScreenUIForHttpAuthentication(result, authChallengeCount, lastResponseHeaders);
    }

    @Override
    public void setNextRequestHeaders(HttpHeader[] headers)
    {
      try
      {
         beginNativeMethodCall();
         // Without a valid native object the headers are dropped.
         if (!isNativeObjectValid())return;
         setNextRequestHeaders(getNativeObjectReference(), headers);
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public HttpHeader[] getNextRequestHeaders()
    {
      try
      {
         beginNativeMethodCall();
         // Returns a fresh empty array rather than null, so on this path the result can be
         // iterated without a null check.
         if (!isNativeObjectValid())return new HttpHeader[0];
         return getNextRequestHeaders(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public String getAgentryUserName()
    {
      try
      {
         beginNativeMethodCall();
         // Returns an empty user name, not null, once the native object is invalid; the password
         // getter below does the same.
         if (!isNativeObjectValid())return "";
         return getAgentryUserName(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public String getAgentryUserPassword()
    {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid())return "";
         return getAgentryUserPassword(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public void setContinueXmit( boolean setToState )
    {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid())return;
         setContinueXmit(getNativeObjectReference(), setToState);
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public HttpHeader[] getLastResponseHeaders()
    {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid())return new HttpHeader[0];
         return getLastResponseHeaders(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public int getCurrentChallengeCount()
    {
      try
      {
         beginNativeMethodCall();
         // Zero challenges is reported when the native object is invalid.
         if (!isNativeObjectValid())return 0;
         return getCurrentChallengeCount(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    @Override
    public AuthType getCurrentAuthType()
    {
      try
      {
         beginNativeMethodCall();
         // SSL_CERTIFICATE is the auth type reported when no valid native object exists.
         if (!isNativeObjectValid())return AuthType.SSL_CERTIFICATE;
         return getCurrentAuthType((getNativeObjectReference()));
      }
      finally
      {
         endNativeMethodCall();
      }
    }
    
    /**
     * Each native method receives the handle from getNativeObjectReference and is only reached
     * after isNativeObjectValid returned true.
     */
    private native void complete(long nativeObjReference);
    private native LastClientAuthenticationResult getLastClientAuthenticationResult(long nativeObjReference);
    private native void setNextRequestHeaders(long nativeObjReference,HttpHeader[] headers);
    private native HttpHeader[] getNextRequestHeaders(long nativeObjReference);
    private native String getAgentryUserName(long nativeObjReference);
    private native String getAgentryUserPassword(long nativeObjReference);
    private native void setContinueXmit(long nativeObjReference,boolean setToState);
    private native HttpHeader[] getLastResponseHeaders(long nativeObjReference);
    private native int getCurrentChallengeCount(long nativeObjReference);
    private native AuthType getCurrentAuthType(long nativeObjReference);
}
