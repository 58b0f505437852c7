package com.pelrolio.agentry.client.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelAdapter;
import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelModel;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.ui.screensets.BaseScreenSetActivity;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentryAndroidAlternateInputChannelManager implements
		AlternateInputChannelModel {
	private Intent _uiIntent;
	private int _requestCode;
	private AlternateInputChannelAdapter _adapter;
	private String _deviceName;
	private List<String> _intentFilterActions;
	/**
	 * Reference count per activity: the receiver is registered once per activity and unregistered
	 * only when the count drops back to zero.
	 */
	private Map<Activity, Integer> _registeredActivities = new HashMap<Activity, Integer>();

	@Override 
	public void setAlternateInputChannelDeviceName(String name) {
		_deviceName = name;
	}

	@Override
	public void setAlternateInputChannelUIIntent(Intent intent) {
		_uiIntent = intent;
	}

	@Override
	public void setAlternateInputChannelUIRequestCode(int requestCode) {
		_requestCode = requestCode;
	}

	@Override
	public void setIntentFilterActions(List<String> intentFilterActions) {
		_intentFilterActions = intentFilterActions;
	}

	@Override
	public void onReceivedAlternateInput(String scannerData) {
		ClientUIManagerInterop.getInstance().receiveAlternateInputScannerData(
				_deviceName, scannerData);
	}

	@Override
	public Context getApplicationContext() {
		return AgentryAndroidClient.getInstance().getApplicationContext();
	}

	@Override
	public Context getCurrentContext() {
		return AgentryAndroidClient.getInstance().getFrontActivity();
	}

	public Intent getAlternateInputChannelUIIntent() {
		return _uiIntent;
	}

	/**
	 * Set the Alternate Input Channel adapter
	 * 
	 * @param adapter
	 *            the channel adapter
	 */

	public void setAdapter(AlternateInputChannelAdapter adapter) {
		_adapter = adapter;
	}
	
	public AlternateInputChannelAdapter getAdapter() {
		return _adapter;
	}

	/**
	 * Initialize the adapter with this manager as its model
	 */
	public void initializeAdapter() {
		// setAdapter must be called first; this and the other adapter pass-throughs dereference
		// _adapter without a null check.
		_adapter.initialize(this);
	}	

	public void startAlternateInputChannelUI(BaseScreenSetActivity<? extends ScreenSetModelController> activity, ResultCallback resultCallback) {
		// register for the on activity result callback and then start the activity
		activity.setOnActivityResult(resultCallback);
		// The callback is set before the activity starts, so it is already in place when the
		// result arrives.
		activity.startActivityForResult(_uiIntent, _requestCode);
	}

	public void initializeChannel() {
		_adapter.initializeChannel();
	}

	public String parseActivityResult(int requestCode, int resultCode, Intent data) {
		return _adapter.parseActivityResult(requestCode, resultCode, data);		
	}

	public boolean isChannelAvailable() {
		return _adapter.isChannelAvailable();
	}

	/**
	 * Only register for receiving events for the activity if we've not already done it
	 */
	public void registerAlternateInputChannel(BroadcastReceiver broadcastReceiver, Activity activity){
		// With no filter actions set, nothing is registered or counted, so a later unregister for
		// the same activity finds no entry and does nothing.
		if(_intentFilterActions != null) {
			// Only register our intent with the current activity if we've not already done so
			if (_registeredActivities.containsKey(activity)) {
				// if we're already registered increment the reference count
				int refCount = _registeredActivities.get(activity);
				// A second register for the same activity moves the count from 1 to 2 without
				// registering the receiver again.
				_registeredActivities.put(activity, refCount + 1);
			} else {
				// if we haven't been registered for this activity, register us
				_registeredActivities.put(activity, 1);
				IntentFilter intentFilter = new IntentFilter();
				for(String action : this._intentFilterActions){
					intentFilter.addAction( action );
				}
				
				// Register ourself for the right intents
				activity.registerReceiver(broadcastReceiver, intentFilter);
			}
		 }
	}

	/**
	 * Counts are keyed by activity alone; the receiver passed here is the one unregistered when
	 * the count reaches zero.
	 */
	public void unregisterAlternateInputChannel(BroadcastReceiver broadcastReceiver, Activity activity){
		// Remove this activity from the list of activities we're currently registered for
		// we're only going to unregister our intent filter if no more activities are observing this
		// event
		if (_registeredActivities.containsKey(activity)) {
			// if we're in the list decrement the reference count
			int refCount = _registeredActivities.get(activity);
			refCount--;
			// A count of 2 becomes 1 and is kept. A count of 1 becomes 0, so the receiver is
			// unregistered and the entry removed, and the next register starts again at 1.
			if (refCount > 0){
				// simply update the count we're still in use
				_registeredActivities.put(activity, refCount);
			} else {
				// we're finished with the receiver so we can unregister
				activity.unregisterReceiver(broadcastReceiver);
				_registeredActivities.remove(activity);
			}
		}
	}
}
