/*
 * Stops the ResQ location service when opened by a URI, then closes itself. It reads the same
 * query parameters as BeginJourneyActivity and builds the same JSON payload, and it warns through
 * a settings dialog when neither GPS nor network location is enabled. The stop request needs only
 * the application context. The askingForLocation flag decides whether the activity finishes right
 * away or when the dialog is dismissed.
 */
package com.vallelia.retail.servicemanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.jio.resqloclib.ResQLocationReceiver;
import com.vallelia.retail.servicemanagerv2.R;

public class EndJourneyActivity extends Activity {

        /**
         * Query parameter names looked up in the launching URI.
         */
        private static final String USERID="userid";
        private static final String OREDR_ID="orderid";
        private static final String RESQURL="url";
        private static final String APIKEY="apikey";
        private ResQLocationReceiver locationReceiver;
        private String userID=null;
        private String orderID=null;
        private String resQURL = null;
        private String payLoad=null;
        private Context mContext;
        private String apiKey = null;
        /**
         * Set when the location dialog is shown, so that callResqLocationService does not finish
         * the activity under the open dialog.
         */
        private boolean askingForLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filler);
        init();
    }

    private void init() {
        // initData must run first because checkLocationServices uses mContext and
        // callResqLocationService uses locationReceiver.
        initData();
        checkLocationServices();
        callResqLocationService();
    }

    private void initData(){
            mContext=getApplicationContext();
            String data=getIntent().getDataString();
            // Missing parameters give null fields; a launch with no data string makes Uri.parse
            // throw here.
            Uri uri=Uri.parse(data);
            orderID=uri.getQueryParameter(OREDR_ID);
            userID=uri.getQueryParameter(USERID);
            resQURL = uri.getQueryParameter(RESQURL);
            apiKey = uri.getQueryParameter(APIKEY);
            locationReceiver = new ResQLocationReceiver();
            // Gson writes the private field names as keys, such as {"userId":"u1","orderId":"o9"}.
            payLoad = new Gson().toJson(new DataObject(userID, orderID));
    }

    private void checkLocationServices() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // The dialog appears only when both providers report disabled or their checks threw.
        if(!gps_enabled && !network_enabled) {
            // notify user
            // The activity's context: a dialog needs a window token, and it finishes the activity when answered.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("ResQ requires your location").setMessage("Please enable GPS in Settings")
                    .setNegativeButton("Cancel",null)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
            // Non-blocking: the stop call in the next step runs while the dialog is still visible.
            dialog.create().show();
            askingForLocation = true;
        }
    }

    private void callResqLocationService(){
        // Stopping takes no ids, URL or key; only the application context is passed to the
        // receiver.
        locationReceiver.EndLocationService(getApplicationContext());

        // Finish now unless the dialog is showing, in which case its dismiss listener does it.
        if (!askingForLocation) {
            finish();
        }
    }

    /**
     * Payload shape; its field names become the JSON keys.
     */
    private class DataObject{
        private String userId;
        private String orderId;
        public DataObject(){}

        public DataObject(String userId, String orderId) {
            this.userId = userId;
            this.orderId = orderId;
        }
    }
}
