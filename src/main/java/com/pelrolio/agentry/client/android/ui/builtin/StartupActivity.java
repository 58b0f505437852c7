/*
 * Shows the startup splash, gets runtime permissions where the platform needs them, and then hands
 * the launching intent to processIntent. processIntent either finishes this activity or calls the
 * client's startup(). On API 23 and later, init (orientation lock plus intent routing) runs only
 * from onRequestPermissionsResult, and only when the first requested permission is granted. Once
 * granted, a flag on the AgentryAndroidClient singleton records it, so later launches request
 * permissions without the explanatory dialog. Intents delivered to an existing instance go through
 * onNewIntent into the same routing.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryDialogFragment;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.Values;

public class StartupActivity extends AppCompatActivity{
    /**
     * Intent action that marks a launch from a notification; processIntent compares it with
     * equals.
     */
    public static final String NOTIFICATION_STARTUP = "notify";

    final static String TAG = "StartupActivity";

    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    @Override
    public void onCreate(Bundle inState) {
        LOGGER.i(TAG, "StartupActivity.onCreate");
        super.onCreate(inState);
        
        // Only a fresh launch sets the layout and starts the permission or init path; a recreated
        // instance with saved state skips both.
        if (inState == null) {
            this.setContentView(R.layout.startup);
            
            // Below API 23 permissions are granted at install time, so init can run at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkForPermission();
            }else
                init();
        }

        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init(){
        Values values = Values.getInstance(this);
        if (values.isScreenOrientationLocked()) {
            this.setRequestedOrientation(values.getScreenOrientation());
        }

        // Process any notification we received on startup - keeping in mind that
        // the user could also have started us directly.
        Intent intent = getIntent();
        this.processIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reroutes a new intent without repeating the permission flow, so an instance that is
        // already running can finish or start up again.
        this.processIntent(intent);
    }

    private void checkForPermission() {

        final String[] permissions = {

                Manifest.permission
                        .ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.WAKE_LOCK};

        // Same list plus ACCESS_BACKGROUND_LOCATION, a permission that exists only from API 29
        // (Q); it is used only when that level is present.
        final String[] newpermissions = {

                Manifest.permission
                        .ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION};

        // The first time, an explanatory dialog is shown and the request is made from its OK
        // button. Once completion is recorded, the request goes out directly with the list that
        // has no background location, whatever the API level.
        if (!AgentryAndroidClient.getInstance().hasCompletedPermissionRequests()) {

            final AgentryDialogFragment dialog = new AgentryDialogFragment();

            // Inside the anonymous listener `this` is the listener, so the activity is captured
            // for requestPermissions.
            final StartupActivity startupActivity = this;
            dialog.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Request code 1 must match the case handled in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(startupActivity,
                                newpermissions, 1);
                    } else {
                        ActivityCompat.requestPermissions(startupActivity,
                                permissions, 1);
                    }

                }
            });

            dialog.setupDialog(getResources().getString(R.string.permission_request_title),
                    getResources().getString(R.string.permission_request_message),
                    getResources().getString(R.string.permission_ok), 0);
            dialog.show(getSupportFragmentManager(), "tag");
        }
        else {
            ActivityCompat.requestPermissions(this,
                    permissions, 1);
        }
    }

    /**
     * Only grantResults[0] is checked, which is ACCESS_FINE_LOCATION in both lists. A cancelled
     * request gives an empty array and takes the toast branch, where init is not called and the
     * client is not started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AgentryAndroidClient.getInstance().setCompletedPermissionRequests(true);
                   init();

                } else {
                    Toast.makeText(this, "Application won't work properly", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Routes by action. "notify" and "firebase" both finish when the module menu has been shown,
     * returning the user to whatever this activity covered. Any other case, including a null
     * intent or action, calls startup().
     */
    void processIntent(Intent intent)
    {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(NOTIFICATION_STARTUP)) {
            if (AgentryAndroidClient.getModuleMenuShown()) {
                // The user has seen the module menu and we're interrupting them.
                LOGGER.i(TAG, "Interrupted current activity, going back to it.");
                this.finish();
            } else {
                // Keep the splash screen and let the client continue starting up.
                LOGGER.i(TAG, "Module menu not yet seen. Keeping splash screen until CORE brings up login activity.");
                AgentryAndroidClient.getInstance().startup();
            }
        }

        else if (intent != null && intent.getAction() != null && intent.getAction().equals("firebase")) {
            if (AgentryAndroidClient.getModuleMenuShown()) {
                // The user has seen the module menu and we're interrupting them.
                LOGGER.i(TAG, "Interrupted current activity, going back to it.");
                this.finish();
            } else {
                // For a "firebase" launch before the module menu is shown, the client's activity
                // count decides: one or more means this activity finishes instead of starting the
                // client again.
                if (AgentryAndroidClient.getInstance().getActivityCount() > 0) {
                    this.finish();
                }else
                    AgentryAndroidClient.getInstance().startup();
            }
        }
        else {
            LOGGER.i(TAG, "Regular start of startup activity by user it is assumed.");
            AgentryAndroidClient.getInstance().startup();
        }

    }
}
