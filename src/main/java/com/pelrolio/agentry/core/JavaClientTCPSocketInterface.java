package com.pelrolio.agentry.core;

/**
 * Interface defining TCP socket operations for the client. Instances are
 * created by ClientOSManagerInterop.createJavaClientTCPSocket and used by
 * JavaClientTCPSocketInterop.
 */
public interface JavaClientTCPSocketInterface {

	/**
	 * Connects to the server.
	 *
	 *@param host the IP address or host name of the server to connect to
	 *@param port the port to use on the server
	 */
	public void connect(String host, int port);
	
	/**
	 * Sends some data to the server.
	 *
	 * @param data the data to write
	 * @param length number of bytes to write
	 */
	public void write(byte[] data, int length);
	
	/**
	 * Closes the socket.
	 */
	public void close();
}
