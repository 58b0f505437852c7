package com.pelrolio.agentry.core;

import com.pelrolio.agentry.internal.AgentryManagedObject;

/**
 * Interop for a TCP socket. Socket operations are delegated to a
 * JavaClientTCPSocketInterface created by the ClientOSManagerInterop; socket
 * events are passed on to native code.
 */
public class JavaClientTCPSocketInterop extends AgentryManagedObject {
	
	/**
	 * Package-private and assigned once in the constructor; every socket operation below delegates
	 * to it.
	 */
	JavaClientTCPSocketInterface _instance;
	
	/**
	 * Creates the socket implementation through the OS manager.
	 */
	protected JavaClientTCPSocketInterop() { 
		super();
		
		synchronized (this) {
			// Needs the OS manager singleton to exist; otherwise getInstance throws
			// IllegalStateException and construction fails. this is passed to the factory before
			// the constructor returns, so the factory sees a partly constructed object.
			_instance = ClientOSManagerInterop.getInstance().createJavaClientTCPSocket(this);
		}
	}

	public void connect(String host, int port) {
		// No validity bracket here: these calls go to the Java socket implementation, not to the
		// native reference.
		_instance.connect(host, port);
	}
	
	public void write(byte[] data, int length) {
		_instance.write(data, length);
	}
	
	public void close() {
		_instance.close();
	}
	
	/**
	 * Called back when the socket has been connected.
	 */
	public final void notifySocketConnected() {
		try {
			beginNativeMethodCall();
			if (!isNativeObjectValid()) {
				return;
			}
			notifySocketConnected(getNativeObjectReference());
		} finally {
			endNativeMethodCall();
		}
	}
	
	/**
	 * Called back when the socket has been closed.
	 */
	public final void notifySocketClosed() {
		try {
			beginNativeMethodCall();
			if (!isNativeObjectValid()) {
				return;
			}
			notifySocketClosed(getNativeObjectReference());
		} finally {
			endNativeMethodCall();
		}
	}
	
	/**
	 * Called back when an error interacting with the client socket is detected.
	 */
	public final void notifySocketError(int responseCode, String statusLine, String headerString, String bodyString, String lastConnectFailure, int remoteAddress) {
		try {
			beginNativeMethodCall();
			if (!isNativeObjectValid()) {
				return;
			}
			notifySocketError(getNativeObjectReference(), responseCode, statusLine, headerString, bodyString, lastConnectFailure, remoteAddress);
		} finally {
			endNativeMethodCall();
		}
	}
	
	/**
	 * Receive some data.
	 * 
	 * @param dataToCopy the data received.
	 * @param numBytesReceived number of bytes of data received.
	 */
	public final void socketReceivedData(byte[] dataToCopy, int numBytesReceived) {
		// The byte count is passed separately from the array, so the array may be longer than the
		// data received.
		try {
			beginNativeMethodCall();
			if (!isNativeObjectValid()) {
				return;
			}
			socketReceivedData(getNativeObjectReference(), dataToCopy, numBytesReceived);
		} finally {
			endNativeMethodCall();
		}
	}

	private native void notifySocketClosed(long nativeObjectReference);

	private native void notifySocketConnected(long nativeObjectReference);

	private native void notifySocketError(long nativeObjectReference, int responseCode, String statusLine, String headerString, String bodyString, String lastConnectFailure, int remoteAddress);

	private native void socketReceivedData(long nativeObjectReference, byte[] dataToCopy, int numBytesReceived);
}
