/*
 * Reads the device's last known position and returns it as an AgentryLocation for the
 * GPSDeviceInterface contract. The constructor calls getLocation once, so the fields are filled as
 * soon as the object is built. Each later call picks the provider again from current connectivity,
 * queries LocationManager and replaces the cached AgentryLocation only when a fix comes back.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.sap.mobile.platform.core.openui.AgentryLocation;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.GPSDeviceInterface;
import com.pelrolio.agentry.internal.AgentryManagedObject;

public class GetCurrentLocation extends AgentryManagedObject implements GPSDeviceInterface
{
	String _provider;
	LocationManager _locationManager;
	Location _location;
	AgentryLocation _aLocation;

	static final String TAG = "GetCurrentLocation";
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	
	public GetCurrentLocation() 
    {
    	getLocation();
    }
	
	@Override
	public AgentryLocation getLocation() 
	{
		Context context = AgentryAndroidClient.getInstance().getApplicationContext();
		// Connectivity is used only to choose the provider below; it does not gate the lookup.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);;

		// Prefer the network provider when a connection is available, otherwise fall back to GPS
		if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting())
		{
			_provider = LocationManager.NETWORK_PROVIDER;
		}
		else
		{
			_provider = LocationManager.GPS_PROVIDER;
		}
		
		_locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		try 
		{
			// Returns a cached fix without requesting a new one, and may return null when the
			// provider has none.
			_location = _locationManager.getLastKnownLocation(_provider);
		} 
		catch (SecurityException localSecurityException)
		{
			// On a permission failure _location keeps its value from an earlier call (null on the
			// first call), and the client is told about the error before the warning is logged.
			AgentryAndroidClient.getInstance().permissionError(localSecurityException.getLocalizedMessage());
			LOGGER.w(TAG, "GPS Permission Issue", localSecurityException);
		}

		if(null != _location)
		{
			// The fourth argument is fixed at 0; accuracy comes from the fix itself.
			_aLocation = new AgentryLocation(true, _location.getLatitude(), _location.getLongitude(), 0, _location.getAccuracy());	
		}
		// Can be null if no fix was ever found, or the previous call's location if this call found
		// none.
		return _aLocation;
	}
}
