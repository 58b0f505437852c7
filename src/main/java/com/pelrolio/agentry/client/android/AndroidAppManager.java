/*
 * Serves the core's application-level callbacks on Android: starting and exiting the core,
 * reporting whether a stop or exit is under way, and passing activity counts, lockout and token
 * queries to the AgentryAndroidClient singleton.
 */
package com.pelrolio.agentry.client.android;

import android.os.Process;

import com.pelrolio.agentry.client.android.ui.builtin.ServerSelectionActivity;
import com.pelrolio.agentry.core.AgentryCore;
import com.pelrolio.agentry.core.ClientAppManagerInterop;

import java.util.HashMap;
import java.util.Map;

/**
 * Allow C to call into the Android UI.
 */
public class AndroidAppManager extends ClientAppManagerInterop {
	/**
	 * exitCore sets this before calling AgentryCore.exitCore, so anything that asks during the
	 * exit already sees true. Only startCore sets it back to false.
	 */
	private boolean _stopOrExitCore;
	
	/**
	 * Image bytes are kept per image path with no size limit, and entries stay until they are
	 * removed one by one or all cleared.
	 */
	private Map<String, byte[]> _bitmapCache = new HashMap<String, byte[]>();

	@Override
	public void startCore() {
		_stopOrExitCore = false;
		AgentryCore.startCore();
	}

	@Override
	public void exitCore(boolean restartApplication) {
		_stopOrExitCore = true;
		AgentryCore.exitCore();

		// The restart path ends the process right after the core exits. Nothing in this method
		// starts the application again.
		if (restartApplication) {
			// kill the current process
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void completeResetClient() {
		ServerSelectionActivity.setLastServerURL("");
	}

	/**
	 * 
	 * @return the number of started activities.
	 */
	@Override
	public long getActivityCount() {
		AgentryAndroidClient andclient = AgentryAndroidClient
				.getInstance();
		long count = andclient.getActivityCount();
		return count;
	}

	@Override
	public boolean getStoppingOrExitingCore() {
		return _stopOrExitCore;
	}

	@Override
	public void removeCachedImage(String imagePath) {
		_bitmapCache.remove(imagePath);
	}

	@Override
	public void removeAllCachedImages() {
		_bitmapCache.clear();
	}

	@Override
	public byte[] getCachedBitmapData(String imagePath) {
		return _bitmapCache.get(imagePath);
	}

	@Override
	public void cacheBitmapData(String imagePath, byte[] bitmapData) {
		_bitmapCache.put(imagePath, bitmapData);
	}

	@Override
	public void setLockoutInProgress() {
		AgentryAndroidClient.getInstance()
				.setClientIsLockingOut(true);
	}
	
	@Override
	public String getFcmToken() {
		return AgentryAndroidClient.getInstance().getFcmToken();
	}
}
