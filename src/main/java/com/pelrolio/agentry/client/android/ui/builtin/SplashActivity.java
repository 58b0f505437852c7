package com.pelrolio.agentry.client.android.ui.builtin;

import android.app.Activity;
import android.os.Bundle;

import com.pelrolio.agentry.client.android.R;

/**
 * Shown while the client restarts, until the core shows its first screen. The manifest declares
 * it noHistory, so it goes away as soon as another activity covers it.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
    }
}
