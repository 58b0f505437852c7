package com.pelrolio.agentry.core;

import com.pelrolio.agentry.internal.AgentryManagedObject;

import java.util.GregorianCalendar;

/**
 * Class with abstract functions for implementing a native-to-Java wrapper
 * for the client OS manager.
 */
public abstract class ClientOSManagerInterop extends AgentryManagedObject {
	
	/**
	 * Set once by the constructor. A second construction throws, so this always refers to the
	 * first subclass instance created.
	 */
	private static ClientOSManagerInterop _instance;
	
	protected ClientOSManagerInterop() { 
		super();
		
		if( _instance != null )
		{
			throw new IllegalStateException( "Can't make two of these, it's a singleton!" );
		}
			
		// Assigned before any subclass constructor body runs, so getInstance can return an object
		// whose subclass fields are not yet initialised.
		_instance = this;
	}

	/**
	 * Throws IllegalStateException until a subclass has been constructed. The message names
	 * AndroidOSManager, but the check covers any subclass.
	 */
	public synchronized static ClientOSManagerInterop getInstance() {
		if ( _instance == null ) {
			throw new IllegalStateException("Can't access AndroidOSManager instance before core has created it");
		}
		
		return _instance;
	}
	
	/**
	 * User name, password and date for accessible password support.
	 */
	public class UserInfo {
		/**
		 * UserInfo is an inner, not static, class. Each instance holds a reference to its
		 * enclosing manager and must be created through one, as in manager.new UserInfo(...).
		 */
		private String _userName;
		private String _passwd;
		private GregorianCalendar _gc;

		public UserInfo(String userName, String passwd, GregorianCalendar gc) {
			_userName = userName;
			_passwd = passwd;
			_gc = gc;
		}

		/**
		 * The calendar is stored and later returned without copying, so later changes the caller
		 * makes to it show through getDate.
		 */
		public void setDate(GregorianCalendar gc) {
			_gc = gc;
		}

		public void setName(String userName) {
			_userName = userName;
		}

		public void setPasswd(String passwd) {
			_passwd = passwd;
		}

		public GregorianCalendar getDate() {
			return _gc;
		}

		public String getName() {
			return _userName;
		}

		public String getPasswd() {
			return _passwd;
		}
	}

	/**
	 * Information about the current timezone.
	 */
	public class TimeZoneInfo {
		/**
		 * TimeZoneInfo is also an inner class tied to a manager instance. Its fields are set only
		 * in the constructor and have no setters, so a value never changes after creation.
		 */
		private String _timeZoneName;
		private boolean _isDayLightSaving;

		public TimeZoneInfo(String timeZoneName, boolean isDayLightSaving) {
			super();
			this._timeZoneName = timeZoneName;
			this._isDayLightSaving = isDayLightSaving;
		}

		public String getTimeZoneName() {
			return _timeZoneName;
		}

		public boolean isDayLightSaving() {
			return _isDayLightSaving;
		}

	}
	
	public abstract boolean isRunningInUIThread();
	
	/**
	 * Gets a new JavaClientTCPSocketInterface implementation.
	 * 
	 * @param proxy the interop object the socket reports to.
	 * @return a new JavaClientTCPSocketInterface implementation
	 */
	protected abstract JavaClientTCPSocketInterface createJavaClientTCPSocket(JavaClientTCPSocketInterop proxy);
	
	/**
	 * Saves some data using a keystore implementation.
	 * 
	 * @param key the key under which the data should be stored
	 * @param value the value to store
	 */
	protected abstract void storeValueToKeystore(String key, byte[] value);
	
	/**
	 * Gets the length of the data stored for a key using a keystore implementation.
	 * 
	 * @param key the key under which the data is stored
	 * @return the length of the stored data
	 */
	protected abstract int getKeystoreValueLength(String key);
	
	/**
	 * Retrieves some data using a keystore implementation.
	 * 
	 * @param key the key under which to look for a value
	 * @return the stored value, if present. Otherwise, null.
	 */
	protected abstract String[] retrieveValueFromKeystore(String key);
	
	/**
	 * Delete a given key from the keystore.
	 * 
	 * @param key the key under which to delete the value.
	 * @return true if the operation did not fail
	 */
	protected abstract boolean deleteValueFromKeystore(String key);
	
	/**
	 * Gets the directory containing the database export file.
	 */
	protected abstract String getDatabaseExportDirectory();
	
	/**
	 * Gets a new GPSDeviceInterface implementation.
	 * 
	 * @return a new GPSDeviceInterface implementation, or null if not supported.
	 */
	protected abstract GPSDeviceInterface createGPSDevice();
	
	/**
	 * Gets the current time zone information from OS config.
	 */
	protected abstract TimeZoneInfo getTimeZone();
	
	/**
	 * Gets platform information about the current device.
	 */
	protected abstract PlatformInformation getPlatformInformation();
	
	/**
	 * Gets the current accessible password.
	 * 
	 * @return the current accessible password, or null if one could not be found.
	 */
	protected abstract UserInfo getAccessiblePassword();
	
	/**
	 * Deletes the accessible password and the date associated with it.
	 */
	protected abstract void deleteAccessiblePassword();
	
	/**
	 * Requests to remove all keys from the keystore.
	 */
	protected abstract void resetKeystore();
	
	/**
	 * Stores a new password as the accessible password.
	 * 
	 * @return true if successfully stored, false otherwise.
	 */
	protected abstract boolean storeAccessiblePassword(String userName, String passwordToStore);
	
	/**
	 * Returns the default path that contains the client's external data.
	 */
	protected abstract ExternalDataBasePath getDefaultExternalDataBasePath();
	
	/**
	 * Returns the base path for the type of external data.
	 * 
	 * @param in the external data base path
	 * @return base path for external data
	 */
	protected abstract String getBasePathForExternalData(ExternalDataBasePath in);
	
	/**
	 * Gets the full path to a client certificate.
	 * 
	 * @return full path to the client certificate, or empty string if none has been configured.
	 */
	public abstract String getClientCertificatePath();
	
	/**
	 * Gets the localized string of the given type.
	 * 
	 * @param in the enum setting of the desired string
	 * @return the specified string
	 */
	public abstract String getLocalizedString(LocalizedStringTypes in);

	/**
	 * Saves the localized string of the given type.
	 * 
	 * @param in the enum setting of the desired string
	 * @param stringToSave the string value to save
	 */
	public abstract void saveLocalizedString(LocalizedStringTypes in, String stringToSave);
	
	/**
	 * Stores the device ID which the server uses to identify the device.
	 * 
	 * @param deviceIDToCache the server-assigned device id
	 */
	public abstract void setDeviceID(String deviceIDToCache);

	/**
	 * Gets the device ID which the server uses to identify the device.
	 * 
	 * @return the server-assigned device id, or empty string
	 */
	public abstract String getDeviceID();
	
	/**
	 * Opens a URL.
	 * 
	 * @param urlToOpen the URL to open
	 * @return true on success, false on failure
	 */
	public abstract boolean openURL(String urlToOpen);
}
