/*
 * Connects credential handling between the core model controller and an adapter class that is
 * loaded by name at run time. Session state such as user name, password, challenge count, auth
 * type and request headers is read from and written to the model controller. Challenge decisions,
 * next-request headers and client key managers come from the adapter, so
 * createCredentialManagerAdapter must succeed before any of those calls. The credential manager
 * activity is held by the AgentryAndroidClient singleton: createUI asks the client to show it,
 * registerActivity records it, and destroyUI finishes and clears it.
 */
package com.pelrolio.agentry.client.android;

import com.sap.mobile.platform.client.openui.security.CredentialManagerActivity;
import com.sap.mobile.platform.client.openui.security.CredentialManagerAdapter;
import com.sap.mobile.platform.client.openui.security.CredentialManagerModel;
import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.mvc.CredentialManagerModelController;
import com.pelrolio.agentry.core.mvc.CredentialManagerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class AgentryAndroidCredentialManager implements CredentialManagerView,
		CredentialManagerModel {
	public static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	public static final String TAG = "AgentryAndroidCredentialManager";
	
	private CredentialManagerModelController _modelController;
	private CredentialManagerAdapter _adapter;
	private static final String CREDENTIAL_ADAPTER_CLASS= "com.sap.mobile.platform.client.openui.security.extensions.AgentryCredentialManager";
	
	public AgentryAndroidCredentialManager(CredentialManagerModelController modelController) {
		_modelController = modelController;
		// The instance is handed to the client singleton as soon as it is built, before any other
		// method on it has run.
		AgentryAndroidClient.getInstance().setAgentryCredentialManager(this);
	}

	@Override
	public void destroyUI() {
		// destroyUI only acts once an activity has been recorded through registerActivity.
		// Clearing the reference after finish makes a second call do nothing.
		if(AgentryAndroidClient.getInstance().getCredentialManagerActivity() != null) {
			AgentryAndroidClient.getInstance().getCredentialManagerActivity().finish();
			AgentryAndroidClient.getInstance().setCredentialManagerActivity(null);
		}
		
	}

	@Override
	public void createUI() {
		// createUI keeps no reference to the activity it shows; the activity reports itself back
		// through registerActivity.
		AgentryAndroidClient.getInstance().displayCredentialManagerActivity();
		
	}

	@Override
	public void setClientKeyManagers(KeyManager[] keyManagers) {
		_modelController.setClientKeyManagers(keyManagers);
	}

	@Override
	public void complete() {
		_modelController.complete();
	}

	@Override
	public LastClientAuthenticationResult getLastClientAuthenticationResult() {
		return _modelController.getLastClientAuthenticationResult();
	}

	@Override
	public void registerActivity(CredentialManagerActivity activity) {
		AgentryAndroidClient.getInstance().setCredentialManagerActivity(activity);

	}

	@Override
	public HttpHeader[] createNextRequestHeaders(int currentChallengeCount,
			HttpHeader[] lastResponseHeaders) {
		return _adapter.createNextRequestHeaders(currentChallengeCount, lastResponseHeaders);
	}

	@Override
	public boolean determineContinueXmit(int currentChallengeCount,
			HttpHeader[] lastResponseHeaders) {
		return _adapter.determineContinueXmit(currentChallengeCount, lastResponseHeaders);
	}

	@Override
	public boolean requiresScreenUIForClientCertificateAuthentication(
			LastClientAuthenticationResult lastAuthResult) {
		return _adapter.requiresActivityForClientCertificateAuthentication(lastAuthResult);
	}

	@Override
	public boolean requiresScreenUIForHttpAuthentication(
			LastClientAuthenticationResult lastAuthResult,
			int currentChallengeCount, HttpHeader[] lastResponseHeaders) {
		return _adapter.requiresActivityForHttpAuthentication(lastAuthResult, currentChallengeCount, lastResponseHeaders);
	}

	@Override
	public void createCredentialManagerAdapter() {
		try {
			// get an instance of the adapter via reflection
			_adapter = (CredentialManagerAdapter) Class.forName(CREDENTIAL_ADAPTER_CLASS).newInstance();
			_adapter.initialize(AgentryAndroidClient.getInstance().getBaseContext());
		} catch (InstantiationException e) {
			LOGGER.e(TAG, "The instance cannot be created", e);
		} catch(IllegalAccessException e) {
			LOGGER.e(TAG, "The default constructor is not visible", e);
		} catch(ClassNotFoundException e) {
			LOGGER.e(TAG, "The requested class cannot be found", e);
		}
	}

	@Override
	public void setNextRequestHeaders(HttpHeader[] headers) {
		_modelController.setNextRequestHeaders(headers);
	}

	@Override
	public HttpHeader[] getNextRequestHeaders() {
		return _modelController.getNextRequestHeaders();
	}

	@Override
	public String getAgentryUserName() {
		return _modelController.getAgentryUserName();
	}

	@Override
	public String getAgentryUserPassword() {
		return _modelController.getAgentryUserPassword();
	}

	@Override
	public void setContinueXmit(boolean cont) {
		_modelController.setContinueXmit(cont);
		
	}

	@Override
	public HttpHeader[] getLastResponseHeaders() {
		return _modelController.getLastResponseHeaders();
	}

	@Override
	public int getCurrentChallengeCount() {
		return _modelController.getCurrentChallengeCount();
	}

	@Override
	public AuthType getCurrentAuthType() {
		return _modelController.getCurrentAuthType();
	}
		
	@Override
	public KeyManager[] getClientKeyManagers() {
		// Key managers come from the adapter here, while getClientKeyManagersInternal reads the
		// model controller, which receives them through setClientKeyManagers.
		return this._adapter.getClientKeyManagers();
	}
	
	@Override
	public KeyManager[] getDefaultClientKeyManagers() {
		// No result is cached, so each call reads the certificate file again.
		return buildDefaultKeyManager();
	}
	
	public KeyManager[] getClientKeyManagersInternal() {
		return _modelController.getClientKeyManagersInternal();
	}
	
	/**
	 * Load the certificate (if it exists) to be used during an SSL authentication challenge
	 */
	private KeyManager[] buildDefaultKeyManager() 
	{
		// The client certificate is stored as a PKCS12 file at the client certificate path
		InputStream clientCertKsInputStream = null;

		try
		{
			// Every failure path returns null: no path, no file at that path, or any exception
			// while loading. Callers get null rather than an exception when no usable client
			// certificate exists.
			String certPath = (AgentryAndroidClient.getInstance()).getClientCertificatePath();

			if (certPath == null)
			{
				return null;
			}

			File clientCertificateFile = new File(certPath);

			if (!clientCertificateFile.exists())
			{
				return null;
			}
			
			clientCertKsInputStream = new FileInputStream(certPath);
			// The keystore type and key manager algorithm are fixed. Errors from getInstance, load
			// or init are checked exceptions that the general catch below logs.
			KeyStore clientCertificateKeystore = KeyStore.getInstance("pkcs12");
			clientCertificateKeystore.load(clientCertKsInputStream, "".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(clientCertificateKeystore, "".toCharArray());
			return kmf.getKeyManagers();
		}
		catch (IOException throwable)
		{
			// This IOException handler must come before the Exception handler, because Java
			// rejects a subclass catch placed after its superclass.
			LOGGER.e(TAG, "Unable to open certificate file", throwable);
			return null;
		}
		catch (Exception throwable)
		{
			LOGGER.e(TAG, "Unknown exception " + throwable.getClass().getSimpleName(), throwable);
			return null;
		}
		finally
		{
			// The stream is still null when the method returns early on a missing path or file,
			// and finally runs on those returns too. A failed close is only logged and does not
			// change the value returned.
			if (clientCertKsInputStream != null)
			{
				try
				{
					clientCertKsInputStream.close();
				}
				catch (IOException x)
				{
					LOGGER.e(TAG, "Unable to close input stream: " + x.getMessage());
				}
			}
		}
		
	}
}
