package com.sap.mobile.platform.client.openui.extensions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelAdapter;
import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelModel;

import java.util.Collections;

/**
 * An example of a customer's alternate input channel (the product ships none): a scanner that
 * broadcasts each scan as {@link #ACTION_SCAN} with the text in {@link #EXTRA_DATA} (as zxing does), and whose
 * scanner app, started from a field's scan button by {@link #ACTION_SCAN_UI}, returns a scan the
 * same way. The client loads it when AgentryClient.properties names it:
 * alt_input_channel_class_name=com.sap.mobile.platform.client.openui.extensions.BroadcastScanner
 */
public class BroadcastScanner extends BroadcastReceiver implements AlternateInputChannelAdapter {
    public static final String ACTION_SCAN = "com.sap.mobile.platform.client.openui.extensions.SCAN";
    public static final String ACTION_SCAN_UI = "com.sap.mobile.platform.client.openui.extensions.SCAN_UI";
    public static final String EXTRA_DATA = "SCAN_RESULT";
    private static final int REQUEST_CODE = 0x5C;

    private AlternateInputChannelModel _model;

    @Override
    public void initialize(AlternateInputChannelModel model) {
        _model = model;
        model.setAlternateInputChannelDeviceName("Broadcast scanner");
        model.setIntentFilterActions(Collections.singletonList(ACTION_SCAN));
        model.setAlternateInputChannelUIIntent(new Intent(ACTION_SCAN_UI));
        model.setAlternateInputChannelUIRequestCode(REQUEST_CODE);
    }

    /** A scan broadcast while a screen with a scan-enabled field is in front. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(EXTRA_DATA);
        if (data != null) {
            _model.onReceivedAlternateInput(data);
        }
    }

    @Override
    public String parseActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(EXTRA_DATA) : null;
    }

    /** The scanner is always on; it needs no set-up per scan. */
    @Override
    public void initializeChannel() {
    }

    @Override
    public void shutdownChannel(Activity activity) {
    }

    @Override
    public boolean isChannelAvailable() {
        return true;
    }
}
