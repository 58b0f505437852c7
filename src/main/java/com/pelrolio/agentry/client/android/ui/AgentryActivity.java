package com.pelrolio.agentry.client.android.ui;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.ClientAppManagerInterop;

/**
 * This is the central place for all the code that need to run on all Agentry
 * activity screens
 */
public class AgentryActivity extends AppCompatActivity {
    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    /**
     * FLAG_SECURE is set before super.onResume() so the window is already secure when it is shown.
     */
    @Override
    public void onResume() {
        // This is re-evaluated on every resume, and the else branch clears the flag. A change to
        // either setting takes effect the next time the activity resumes.
        if (ClientAppManagerInterop.getInstance().isEncryptDatabase() && !ClientAppManagerInterop.getInstance().allowScreenShare()) {
            LOGGER.i(getClass().getName(), "Client application is encrypt database and set windows secure flag.");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onResume();
        // Set the current activity as on top of the managed activity stack
        AgentryAndroidClient.getInstance().setActivityResume(this);
    }

    @Override
    public void onPause() {
        // The casts need the application context to be an AgentryAndroidClient, or they throw
        // ClassCastException.
        super.onPause();
        // Hide the toasts that are still displayed
        ((AgentryAndroidClient) getApplicationContext()).getToastManager().cancel();
        // Stop the tasks that are not complete
        ((AgentryAndroidClient) getApplicationContext()).getTaskManager().cancel();
        // The top managed activity is being paused. Not necessarily stopped.
        // It can be in a semi visible state (under an alert dialog).
    }

    /**
     * The orientation locked here is released by AgentryDialogFragment's OK and cancel clicks,
     * which request SCREEN_ORIENTATION_SENSOR.
     */
    public void showDialogFragment(DialogFragment newFragment) {
        // We lock the screen rotation when there's a dialog
        AgentryAndroidClient.getInstance().lockScreenOrientation(this);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back key pop this transaction, which removes the
        // dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment.show(ft, "Dialog");
    }
}
