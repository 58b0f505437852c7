package com.pelrolio.agentry.client.android.ui.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the broadcasts of a Bluetooth scan fob (a paired scanner whose service broadcasts each
 * scan and each connection change). It is registered with an activity while that activity holds
 * at least one reference (ref/unref), so scans reach whichever screen is showing a scanner.
 */
public abstract class ScanfobReceiver extends BroadcastReceiver {
    public static final String ACTION_SCAN = "com.pelrolio.agentry.client.android.scanfob.SCAN";
    public static final String ACTION_STATE = "com.pelrolio.agentry.client.android.scanfob.STATE";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SERIAL_NUMBER = "serial_number";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    public enum State {
        Disconnected, Connecting, Connected
    }

    private final Map<Activity, Integer> _refs = new HashMap<Activity, Integer>();
    private String _deviceName = "Scanfob";

    public abstract void onReceivedScan(String scan);

    protected abstract void onReceivedState(State scanfobState, String serialNumber);

    /**
     * The name of the fob that sent the last broadcast.
     */
    public String getDeviceName() {
        return _deviceName;
    }

    /**
     * The first reference of an activity registers the receiver with it.
     */
    public void ref(Activity activity) {
        Integer count = _refs.get(activity);
        if (count == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SCAN);
            filter.addAction(ACTION_STATE);
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(this, filter);
            }
            count = 0;
        }
        _refs.put(activity, count + 1);
    }

    /**
     * The last reference of an activity unregisters the receiver from it.
     */
    public void unref(Activity activity) {
        Integer count = _refs.get(activity);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            _refs.remove(activity);
            activity.unregisterReceiver(this);
        } else {
            _refs.put(activity, count - 1);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
        if (name != null) {
            _deviceName = name;
        }
        if (ACTION_SCAN.equals(intent.getAction())) {
            String data = intent.getStringExtra(EXTRA_DATA);
            if (data != null) {
                onReceivedScan(data);
            }
        } else if (ACTION_STATE.equals(intent.getAction())) {
            State state;
            try {
                state = State.valueOf(intent.getStringExtra(EXTRA_STATE));
            } catch (RuntimeException e) {
                state = State.Disconnected;
            }
            onReceivedState(state, intent.getStringExtra(EXTRA_SERIAL_NUMBER));
        }
    }
}
