package com.pelrolio.agentry.client.android;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrolio.agentry.core.ClientAppManagerInterop;

/**
 * Receives the push service's tokens and messages: a new token is stored for the core, which asks
 * for it (getFcmToken), and once the client has started the core it is handed to the core too; a
 * message is handed to the core as a remote notification, once the client has started the core.
 */
public class AgentryMessagingService extends FirebaseMessagingService {
	@Override
	public void onNewToken(String token) {
		AgentryAndroidClient.getInstance().setFcmToken(token);
		if (AgentryAndroidClient.getInstance().getStartedCore()) {
			ClientAppManagerInterop.getInstance().processFcmToken(token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Before the client has started its core there is no core to tell.
		if (AgentryAndroidClient.getInstance().getStartedCore()) {
			AgentryAndroidClient.handleRemoteNotification();
		}
	}
}
