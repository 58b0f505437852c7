package com.sap.mobile.platform.client.openui.altinput;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The client's side of an alternate input channel (a scanner, for example). The adapter
 * describes its channel here and hands every input it receives to onReceivedAlternateInput.
 */
public interface AlternateInputChannelModel {

    void setAlternateInputChannelDeviceName(String name);

    /**
     * The activity to start when the user asks for input from the channel.
     */
    void setAlternateInputChannelUIIntent(Intent intent);

    void setAlternateInputChannelUIRequestCode(int requestCode);

    /**
     * The broadcast actions an adapter that is a BroadcastReceiver listens for.
     */
    void setIntentFilterActions(List<String> intentFilterActions);

    void onReceivedAlternateInput(String data);

    Context getApplicationContext();

    /**
     * @return the activity in front, or null
     */
    Context getCurrentContext();
}
