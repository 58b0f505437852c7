/*
 * Hosts a TransmitDialogFragment and forwards the model controller's view callbacks to it: status
 * text, state-change refreshes and configuration or resume refreshes. The fragment is created in
 * onCreate, and every forwarding method dereferences it, so none may run before onCreate. A back
 * press reports UI_CANCEL to the controller before finishing. Teardown reloads the client's
 * application styles.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.vallelia.retail.servicemanager.activity.TransmitDialogFragment;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.TransmitModelController;
import com.pelrolio.agentry.core.mvc.TransmitView;

public class TransmitActivity extends AgentryActivityWithModelController<TransmitModelController>
implements TransmitView {

    /**
     * Null until onCreate assigns it; a new fragment is created on every onCreate, including
     * recreation.
     */
    private TransmitDialogFragment dialogFragment ;


    public TextView getStatusTextView() {
		return dialogFragment.getStatusTextView();
	}

	@Override
    public void notifyTransmitStateChange() {
        // The controller may call from a non-UI thread, so the fragment refresh is run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	dialogFragment.updateUI();
            }
        });
    }


    @Override
    public TransmitModelController getModelController() {
        return _modelController;
    }

    /**
     * super.onBackPressed is not called, so the activity finishes itself after the cancel is
     * reported.
     */
    @Override
    public void onBackPressed() {
        // Indicate to the core that the user cancelled us
        _modelController.uiComplete(ScreenResult.UI_CANCEL);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

     // View is layout changing, call updateUI to refresh all the dynamic text.
		this.dialogFragment.updateUI();
    }

    @Override
    public void onCreate(Bundle inState) {

        super.onCreate(inState);
        final FragmentManager fm = getSupportFragmentManager();

       // Must be assigned before onResume, which calls updateUI on it right after onCreate.
       dialogFragment = new TransmitDialogFragment();
        dialogFragment.show(fm, "Transmit Fragment");

        this.setContentView(R.layout.web_activity_layout);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // View has been resumed, call updateUI to refresh all the dynamic text.
        this.dialogFragment.updateUI();

    }

    @Override
    public void updateTransmitStatus(String newValue) {
    	this.dialogFragment.updateTransmitStatus(newValue);

    }

	/**
	 * Styles are reloaded before super.onDestroy completes teardown.
	 */
	@Override
	public void onDestroy() {

        // Reload the application styles before going away
        AgentryAndroidClient.getInstance().loadApplicationStyles();
        super.onDestroy();
	}
}
