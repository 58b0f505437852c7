/*
 * Connects a barcode scanner to the client's alternate input channel, choosing between two paths
 * by whether the device brand is exactly "Honeywell". On such devices, a key listener on the
 * screen-set activity starts the capture activity. Its result carries barcode data extras, and a
 * success or failure sound is played. On other devices, a shared scanfob receiver pushes each scan
 * straight to the client UI manager, and activity results are read from the "SCAN_RESULT" extra.
 * scannerCreated and shutdownChannel must be called in pairs: they keep a reference count that
 * decides when the Honeywell key listener is removed.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import com.google.zxing.client.android.CaptureActivity;
import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelAdapter;
import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelModel;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.BaseScreenSetActivity;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;

/**
 * Implements the platform's alternate input channel adapter, so the platform drives initialize,
 * parseActivityResult and shutdownChannel, while the activity calls scannerCreated and
 * scannerReady.
 */
public class BarcodeScannerHelper implements AlternateInputChannelAdapter {

	public static final String TAG = "AgentryAndroidClient.Barcode";
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	/**
	 * Set only by initialize; isChannelAvailable dereferences it, so initialize must run first.
	 */
	private AlternateInputChannelModel _model;
	/**
	 * Created on the first serialMagicRef call and reused for every later ref and unref.
	 */
	private ScanfobReceiver _scanfobReceiver;
    /**
     * Both sound notifications are created lazily on first play and then reused.
     */
    AgentrySoundNotification _notifyFailure;
    AgentrySoundNotification _notifySuccess;
    
    // Needed for --Honeywell only-- version
    // This should really be a list of hardware devices
    // that want to be used for barcode scanenrs
    int _honeywellRef;
    /**
     * A null value means the brand has not been checked yet; after the first check it holds the
     * cached answer.
     */
    private Boolean _onHoneywellDevice;
    
    final String HONEYWELL_BRAND_NAME = "Honeywell";
	final int HONEYWELL_SCAN_RESULT_SUCCEEDED = 0x0000D8F1;
	final String HONEYWELL_EXTRA_RESULT_BARCODE_DATA = "barcode_data";
	final String HONEYWELL_EXTRA_RESULT_BARCODE_FORMAT = "barcode_format";
	final int HONEYWELL_SCAN_MODE_RESULT_AS_URI = 5;
	/**
	 * Compared against the hardware scan code of KEYCODE_UNKNOWN key events, not against the key
	 * code.
	 */
	final int HONEYWELL_SCANKEY = 148;
	
    final int SOUND_FAILURE = R.raw.beep_error;
    final int SOUND_SUCCESS = R.raw.beep_success;

    /**
     * Request code used for the platform-launched scan UI on devices other than Honeywell.
     */
    final int SCAN_REQUEST_CODE = 1000;

    @Override
    public void initialize(AlternateInputChannelModel model) {
        _model = model;

        // The Honeywell intent matches the one honeywellInitiateScan builds, so platform-started
        // and key-started scans return the same kind of result.
        if(isOnHoneywellDevice()) {
            Intent intent = new Intent(_model.getApplicationContext(), CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("scan_mode", HONEYWELL_SCAN_MODE_RESULT_AS_URI);
            _model.setAlternateInputChannelUIIntent(intent);

            // Honeywell scans use the same request code as honeywellInitiateScan
            _model.setAlternateInputChannelUIRequestCode(HONEYWELL_SCAN_MODE_RESULT_AS_URI);
        }
        else {
            Intent intent = new Intent(_model.getApplicationContext(), CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            _model.setAlternateInputChannelUIIntent(intent);
            _model.setAlternateInputChannelUIRequestCode(SCAN_REQUEST_CODE);
        }
    }

    @Override
    public void initializeChannel() {
        // We create a new scanfob receiver when the scanner is created
    }

    /**
     * Removes the Honeywell key listener once the reference count has fallen to zero or below; on
     * other devices it does nothing.
     */
    public void barcodeCheckRef(Activity activity)
    {
        if (isOnHoneywellDevice()) {
            if(_honeywellRef <= 0) {
                hideScanner(activity);
            }
        }
    }
    /**
     * Each call adds one reference, either to the Honeywell counter or to the scanfob receiver.
     */
    public void scannerCreated(Activity activity) {
        if(isOnHoneywellDevice()) {
            honeywellRef(activity);
        }
        else {
            serialMagicRef(activity);
        }
    }
    
    @Override
    public void shutdownChannel(Activity activity) {
        if(isOnHoneywellDevice()) {
            honeywellUnref(activity);
        }
        else {
            serialMagicUnref(activity);
        }
        // Runs after the unref, so the scanner's last shutdown removes the key listener.
        barcodeCheckRef(activity);
    }

    /**
     * Only a BaseScreenSetActivity carries the key listener; other activities and other devices
     * are left unchanged.
     */
    public void hideScanner(Activity activity) {
        if(isOnHoneywellDevice()) {
            LOGGER.i(TAG, "Honeywell keyboard listener removed.");
            if(activity instanceof BaseScreenSetActivity) {
                    ((BaseScreenSetActivity) activity).setOnKeyListener(null);
            }
        }
    }

    @Override
    public boolean isChannelAvailable() {
        // Availability depends only on the device reporting a camera, not on the Honeywell check.
        return _model.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    
    public BarcodeScannerHelper() { }


    /***
     * Parses the result of a scan activity.
     * @param requestCode the request code provided by onActivityResult
     * @param resultCode the result code provided by onActivityResult
     * @param data the result data provided by onActivityResult
     * @return The scanned text. Null if a scan hasn't happened.
     */
    @Override
    public String parseActivityResult(int requestCode, int resultCode, Intent data)
    {
        String result = null;
        // On Honeywell devices, success is judged by the result code alone, and data is then read
        // without a null check. Only this branch plays sounds.
        if (isOnHoneywellDevice()) 
        {
        	if (resultCode == HONEYWELL_SCAN_RESULT_SUCCEEDED) 
            {
        		String str = data.getStringExtra(HONEYWELL_EXTRA_RESULT_BARCODE_DATA);
        		// The format defaults to 0 when the extra is absent and is used only for logging.
        		int format = data.getIntExtra(HONEYWELL_EXTRA_RESULT_BARCODE_FORMAT, 0);
        		LOGGER.i(TAG, "Honeywell scanned: " + str + ", format=" + format);
        		result = str;
                playSoundSuccess();
			} 
            else 
            {
				LOGGER.e(TAG, "Honeywell scan failed.");
				playSoundFailure();
			}
	    }
        else if (resultCode == Activity.RESULT_OK) 
        {
            // Returns null when the extra is missing, which callers see the same as no scan.
            String str = data.getStringExtra("SCAN_RESULT");
            LOGGER.i(TAG, "SerialMagic scanned: " + str);
            result = str;
        } 
        else 
        {
        	LOGGER.e(TAG, "SerialMagic scan failed.");
        }
        return result;
    }

    /**
     * Only Honeywell devices with a BaseScreenSetActivity get a listener; other cases do nothing.
     */
    public void scannerReady(Activity activity, ResultCallback resultCallback) {
        if(isOnHoneywellDevice()) {
            if(activity instanceof BaseScreenSetActivity) {
                honeywellDetectKeyboard((BaseScreenSetActivity<? extends  ScreenSetModelController>)activity,  resultCallback);
            }
        }
    }

    void handleResult(String sourceDeviceName, String result) {
        // Scans go to the process-wide UI manager singleton rather than to an activity result
        // callback.
        ClientUIManagerInterop.getInstance().receiveAlternateInputScannerData(sourceDeviceName, result);
    }


    void honeywellDetectKeyboard(final BaseScreenSetActivity<? extends  ScreenSetModelController> activity, final ResultCallback resultCallback) {
        LOGGER.i(TAG, "Honeywell keyboard listener installed");
        activity.setOnKeyListener(new BaseScreenSetActivity.OnKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Enter always starts a scan. An unknown key starts one only for the three matched
                // scan codes, yet every unknown key is consumed. Returning false for all other
                // keys leaves them to the activity.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        honeywellInitiateScan(activity, resultCallback);
                        return true;
                    case KeyEvent.KEYCODE_UNKNOWN:
                        if (event.getScanCode() == HONEYWELL_SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                            honeywellInitiateScan(activity, resultCallback);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * The callback is registered before the launch, so the later activity result reaches it. A
     * plain Activity still launches the scan, but with no callback set.
     */
    void honeywellInitiateScan(Activity activity, ResultCallback resultCallback) {
        if(activity instanceof BaseScreenSetActivity) {
            ((BaseScreenSetActivity)activity).setOnActivityResult(resultCallback);
		}
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("scan_mode", HONEYWELL_SCAN_MODE_RESULT_AS_URI);
        // Uses the scan-mode value as the request code, the same value initialize registers for
        // Honeywell.
        activity.startActivityForResult(intent, HONEYWELL_SCAN_MODE_RESULT_AS_URI);
    }

    void honeywellRef(Activity activity) {
        // The activity argument is unused; only the shared count changes.
        _honeywellRef++;
     }
    void honeywellUnref(Activity activity) {
        _honeywellRef--;
    }
    
    boolean isOnHoneywellDevice() {
        if(_onHoneywellDevice == null) {
            // Build.BRAND is compared exactly and case-sensitively, so a brand such as "honeywell"
            // counts as another device.
            if(HONEYWELL_BRAND_NAME.equals(Build.BRAND)) {
                LOGGER.i(TAG, "Honeywell device detected");
                _onHoneywellDevice = true;
            } else {
                LOGGER.i(TAG, "Not on honeywell device: " + Build.BRAND);
                _onHoneywellDevice = false;
            }
        }
        return _onHoneywellDevice;
    }

    void playSoundFailure() {
        if(_notifyFailure == null) {
            _notifyFailure = new AgentrySoundNotification(SOUND_FAILURE);
        }
        LOGGER.i(TAG, "Playing failure sound...");
        _notifyFailure.playSound();
    }

    void playSoundSuccess() {
        if(_notifySuccess == null) {
            _notifySuccess = new AgentrySoundNotification(SOUND_SUCCESS);
        }
        LOGGER.i(TAG, "Playing success sound...");
        _notifySuccess.playSound();
    }

    /**
     * The receiver is built once. Each call then adds a reference for the given activity, and
     * serialMagicUnref releases it.
     */
    void serialMagicRef(Activity activity) {
        if(_scanfobReceiver == null) {
            _scanfobReceiver = new ScanfobReceiver() {
                @Override
                public void onReceivedScan(final String scan) {
                    LOGGER.i(TAG, "Scanfob scanned: " + scan);
                    // Uses the receiver's own device name as the source, so the UI manager can
                    // tell scans from different fobs apart.
                    handleResult(getDeviceName(), scan);
                }

                @Override
                protected void onReceivedState(ScanfobReceiver.State scanfobState, String serialNumber) {
                    // State changes are only logged and never forwarded.
                    LOGGER.i(TAG, "Scanfob state changed: " + scanfobState.toString() + " device: " + serialNumber);
                }
            };
        }
        _scanfobReceiver.ref(activity);
    }
    
    public void serialMagicUnref(Activity activity)
    {
        // This is a no-op if serialMagicRef was never called, because no receiver exists yet.
        if(_scanfobReceiver != null)
            _scanfobReceiver.unref(activity);
    }
}
