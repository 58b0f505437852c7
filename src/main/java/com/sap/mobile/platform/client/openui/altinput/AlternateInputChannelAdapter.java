package com.sap.mobile.platform.client.openui.altinput;

import android.app.Activity;
import android.content.Intent;

/**
 * An alternate input channel. The client creates it by class name (a public no-arg
 * constructor is needed), initializes it with its model, then opens the channel for each
 * activity and shuts it down when the activity goes. An adapter that is also a
 * BroadcastReceiver is registered for the model's intent filter actions.
 */
public interface AlternateInputChannelAdapter {

    void initialize(AlternateInputChannelModel model);

    void initializeChannel();

    void shutdownChannel(Activity activity);

    boolean isChannelAvailable();

    /**
     * @return the input read from the result of the channel's activity, or null when there is none
     */
    String parseActivityResult(int requestCode, int resultCode, Intent data);
}
