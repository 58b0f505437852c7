/*
 * Android implementation of the client OS hooks. It resolves storage paths, gathers screen,
 * UI-mode and build details into a PlatformInformation, creates the GPS and TCP socket helpers,
 * and stores small values in shared preferences. Many methods fetch a Context from the
 * AgentryAndroidClient singleton on every call, so that singleton must exist first. Keystore
 * entries live in the default shared preferences, while the device ID and localized strings live
 * in the private "AGENTRY_PREFS" file. As a result, resetKeystore leaves the device ID and
 * localized strings untouched. Byte arrays are saved as Arrays.toString text and read back by
 * stripping the brackets and splitting on commas.
 */
package com.pelrolio.agentry.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.GetCurrentLocation;
import com.pelrolio.agentry.core.ClientOSManagerInterop;
import com.pelrolio.agentry.core.ExternalDataBasePath;
import com.pelrolio.agentry.core.GPSDeviceInterface;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterface;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterop;
import com.pelrolio.agentry.core.LocalizedStringTypes;
import com.pelrolio.agentry.core.PlatformInformation;
import com.pelrolio.agentry.core.mvc.LayoutSize;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AndroidOSManager extends ClientOSManagerInterop {

	/**
	 * Created lazily on the first resetSystemIdleTimer call and reused on every later call.
	 */
	private PowerManager.WakeLock _wakeLock;

	public static final String TAG = "AndroidOSManager";
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	@Override
	protected String getDatabaseExportDirectory() {
		String exportDir;
		// TOOO: Clean this up by moving this into the code that does (and
		// should) write the file
		// and/or getting state from environment
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// A read-only mount reports a different state than MEDIA_MOUNTED, so it counts as
		// unavailable here just like an unmounted card.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;

		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can not write
			mExternalStorageAvailable = false;

		}

		if (mExternalStorageAvailable) {
			// The result is the full path of the Agentry.db file in the external storage root, not
			// a bare directory.
			exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Agentry.db";
		} else
			exportDir = "";

		// Callers get an empty string whenever external storage is not writable.
		return exportDir;
	}

	@Override
	protected String getBasePathForExternalData(ExternalDataBasePath base){
		// Maps each base kind to an absolute directory; Path_Absolute yields an empty base rather
		// than a directory.
		switch(base){
		case Path_ApplicationDir:{
			final Context context = AgentryAndroidClient.getInstance().getBaseContext();
			return context.getFilesDir().getAbsolutePath();
		}
		case Path_Absolute: {
			return "";
		}
		case Path_ExternalStorage: {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		case Path_Downloads: {
			return Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		case Path_DCIM: {
			return Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath();
		}
		default:{
			//Since Path_ApplicationDir is both the default and
			// preferred path for Android, we will use it here.
			final Context context = AgentryAndroidClient.getInstance().getBaseContext();
			return context.getFilesDir().getAbsolutePath();
		}
		}
	}

	@Override
	protected ExternalDataBasePath getDefaultExternalDataBasePath() {
		return ExternalDataBasePath.Path_ApplicationDir;
	}

	@Override
	protected PlatformInformation getPlatformInformation() {
		PlatformInformation ret = new PlatformInformation();

		Context context = AgentryAndroidClient.getInstance();

		// The size bits of screenLayout pick the platform name. For example,
		// SCREENLAYOUT_SIZE_LARGE gives "Android_Large" with ScreenSize "large". An undefined or
		// unrecognised size falls through to "Android_Ginormous".
		Configuration configuration = context.getResources()
					.getConfiguration();

		//Organisation layout size
		switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL: {
				ret.setPlatformName("Android_Small");
				ret.addOtherInformation("ScreenSize", "small");
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
				ret.setPlatformName("Android_Normal");
				ret.addOtherInformation("ScreenSize", "normal");
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_LARGE: {
				ret.setPlatformName("Android_Large");
				ret.addOtherInformation("ScreenSize", "large");
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
				ret.setPlatformName("Android_XLarge");
				ret.addOtherInformation("ScreenSize", "xlarge");
				break;
			}
			default: {
				ret.setPlatformName("Android_Ginormous");
				ret.addOtherInformation("ScreenSize", "ginormous");
				break;
			}

		}

		//screen layout
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES) {
			ret.addOtherInformation("ScreenIsLong", "true");
		} else {
			ret.addOtherInformation("ScreenIsLong", "false");
		}

		// Metrics come from the front activity's window, so a front activity must be present when
		// this runs.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		AgentryAndroidClient.getInstance().getFrontActivity().getWindowManager()
				.getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Starts as the pixel size. It is replaced by the dp size below only if both dp fields can
		// be read.
		LayoutSize resolution = new LayoutSize(displayMetrics.widthPixels,
											   displayMetrics.heightPixels);
		ret.addOtherInformation("ScreenWidthPixels",
								Integer.toString(resolution.getWidth()));
		ret.addOtherInformation("ScreenHeightPixels",
								Integer.toString(resolution.getHeight()));
		ret.addOtherInformation("ScreenDensity",
								Integer.toString(displayMetrics.densityDpi));

		try
		{
			// screenWidthDp and screenHeightDp are read by reflection, so platforms lacking those
			// fields land in the catch blocks instead of failing. Both reads happen before either
			// entry is added. If only the height read fails, no DP entry is recorded and
			// resolution keeps its pixel value.
			int width = 0;
			int height = 0;
			width = Configuration.class.getField("screenWidthDp").getInt(configuration);
			height = Configuration.class.getField("screenHeightDp").getInt(configuration);
			ret.addOtherInformation("ScreenWidthDP", Integer.toString(width));
			ret.addOtherInformation("ScreenHeightDP", Integer.toString(height));
			resolution = new LayoutSize(width, height);
		}
		catch (NoSuchFieldException e)
		{
			LOGGER.e(TAG, "Either the width or height field cannot be found", e);
		}
		catch (IllegalAccessException e)
		{
			LOGGER.e(TAG, "This field is not accessible", e);
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.e(TAG, "The object is not compatible with the declaring class", e);
		}

		// Receives the dp size when reflection succeeded, otherwise the pixels; e.g. a failed
		// lookup on a 1080x1920 display stores 1080x1920.
		ret.setScreenSize(resolution);
		ret.addOtherInformation("FontScale",
							Float.toString(configuration.fontScale));

		//ui characteristics

		//ui mode
		switch (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) {
			// Only normal, desk and car are named; any other UI type, such as television, is
			// reported as "unknown".
			case Configuration.UI_MODE_TYPE_NORMAL:
				ret.addOtherInformation("UIType", "normal");
				break;
			case Configuration.UI_MODE_TYPE_DESK:
				ret.addOtherInformation("UIType", "desk");
				break;
			case Configuration.UI_MODE_TYPE_CAR:
				ret.addOtherInformation("UIType", "car");
				break;
			default:
				ret.addOtherInformation("UIType", "unknown");
				break;
		}

		//night mode
		if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			ret.addOtherInformation("UINightMode", "true");
		} else {
			ret.addOtherInformation("UINightMode", "false");
		}




		//get the hardware characteristics
		//manufacture
		ret.addOtherInformation("Manufacturer", Build.MANUFACTURER);

		//brand
		ret.addOtherInformation("Brand", Build.BRAND);

		//model
		ret.addOtherInformation("Model", Build.MODEL);

		//board
		ret.addOtherInformation("Board", Build.BOARD);

		//bootloader
		ret.addOtherInformation("Bootloader", Build.BOOTLOADER);

		//cpu abi
		ret.addOtherInformation("CPU_ABI", Build.CPU_ABI);
		//cpu abi2 - basically the second choice ABI
		ret.addOtherInformation("CPU_ABI2", Build.CPU_ABI2);


		//device
		ret.addOtherInformation("Device", Build.DEVICE);

		//build id display
		ret.addOtherInformation("Build ID Display", Build.DISPLAY);

		//build fingerprint
		ret.addOtherInformation("Build Fingerprint", Build.FINGERPRINT);

		//hardware
		ret.addOtherInformation("Hardware", Build.HARDWARE);

		//build host
		ret.addOtherInformation("Build Host", Build.HOST);

		//build id
		ret.addOtherInformation("Build ID", Build.ID);

		//product
		ret.addOtherInformation("Product", Build.PRODUCT);

		// radio
		try {
			// getRadioVersion is looked up and called reflectively; on any failure, including a
			// missing method or a bad cast, the value falls back to Build.RADIO.
			java.lang.reflect.Method method = Build.class.getMethod("getRadioVersion");
			Object o = method.invoke(null);
			ret.addOtherInformation("Radio", (String)o);
		} catch (Exception e) {
			LOGGER.e(TAG, "An error occurred while trying to call \"getRadioVersion\"", e);
			ret.addOtherInformation("Radio", Build.RADIO);
		}

		//build tags
		ret.addOtherInformation("Build Tags", Build.TAGS);

		//build type
		ret.addOtherInformation("Build Type", Build.TYPE);

		//android version
		ret.addOtherInformation("SDK", Build.VERSION.RELEASE);

		//android version code name
		ret.addOtherInformation("SDK Codename", Build.VERSION.CODENAME);


		return ret;
	}

	@Override
	public GPSDeviceInterface createGPSDevice() {
		return new GetCurrentLocation();
	}

	@Override
	public JavaClientTCPSocketInterface createJavaClientTCPSocket(JavaClientTCPSocketInterop baseInstance) {
		return new AndroidTCPSocket(baseInstance);
	}

	@Override
	protected boolean deleteValueFromKeystore(String name) {
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the read-back below sees the removal.
		settings.edit().remove(name).commit();
		// Success means nothing is left under the name. A stored empty array also reads back as
		// zero elements.
		return (retrieveValueFromKeystore(name).length == 0);
	}

	@Override
	public String getClientCertificatePath() {
		return AgentryAndroidClient.getInstance().getClientCertificatePath();
	}

	@Override
	public int getKeystoreValueLength(String name) {
		String ret = "";
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		ret = settings.getString(name, "");

		// A missing key gives "" and an empty array was stored as "[]", so any value of two
		// characters or fewer counts as zero bytes.
		if(ret.length() <= 2) return 0;

		// For example, "[1, -2, 3]" becomes "1, -2, 3", which splits into three pieces, giving a
		// length of 3.
		String[] byteStrings = ret.substring(1, ret.length() - 1).split(",");
		return byteStrings.length;
	}

	@Override
	public void storeValueToKeystore(String name, byte[]  val) {
		// Arrays.toString writes the bytes as signed decimals separated by ", " inside brackets,
		// e.g. "[1, -2, 3]".
		String encoded = Arrays.toString(val);
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, encoded);
		editor.commit();
	}

	@Override
	public String[] retrieveValueFromKeystore(String name) {
		String ret = "";
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		ret = settings.getString(name, "");

		// Same empty rule as getKeystoreValueLength, so both agree on when a key holds no bytes.
		if(ret.length() <= 2) return new String[0];

		String[] byteStrings = ret.substring(1, ret.length() - 1).split(",");

		for (int i = 0; i < byteStrings.length; i++) {
			// Splitting on "," leaves a leading space on every piece after the first, e.g. " -2",
			// so each piece is trimmed. The caller receives decimal strings, not bytes.
			byteStrings[i] = byteStrings[i].trim();
		}
		return byteStrings;
	}

	/**
	 * Key for the device ID inside the "AGENTRY_PREFS" file, kept apart from the default
	 * preferences that resetKeystore clears.
	 */
	private static final String Device_ID_Prefs ="AgentryDeviceID";

	@Override
	public String getDeviceID(){
		//get the stored value
		AgentryAndroidClient.getInstance();
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences  pref = context.getSharedPreferences("AGENTRY_PREFS",
															   Context.MODE_PRIVATE);
		// Returns null until setDeviceID has stored a value.
		return pref.getString(Device_ID_Prefs, null);
	}

	@Override
	public void setDeviceID(String newDeviceID){
		//store new device value
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences  pref = context.getSharedPreferences("AGENTRY_PREFS",
															   Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Device_ID_Prefs, newDeviceID);
		editor.commit();
	}

	@Override
	public String getLocalizedString(LocalizedStringTypes type){
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences  pref = context.getSharedPreferences("AGENTRY_PREFS",
															   Context.MODE_PRIVATE);
		// Each localized string is keyed by its enum constant name in the same file as the device
		// ID, so a constant named like that key would collide with it. Returns null when nothing
		// is saved.
		return pref.getString(type.name(), null);
	}

	@Override
	public void saveLocalizedString(LocalizedStringTypes type,String str){
		//store localized string
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences  pref = context.getSharedPreferences("AGENTRY_PREFS",
															   Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(type.name(), str);
		editor.commit();
	}

	@Override
	public boolean storeAccessiblePassword(String userName, String password) {
		// TODO IF/WHEN WE IMPLEMENT SECURITY FEATURE
		return false;
	}

	@Override
	public void deleteAccessiblePassword() {
		// TODO IF/WHEN WE IMPLEMENT SECURITY FEATURE
	}

	// Resets the keystore instance
	@Override
	public void resetKeystore() {
		// The permission-request flag is read before the clear and written back afterwards, so a
		// reset does not change what it reports.
		boolean wasCompletedPermissionRequests = AgentryAndroidClient.getInstance().hasCompletedPermissionRequests();

		// clear the preferences
		Context context = AgentryAndroidClient.getInstance().getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		// Clearing removes every default-preference entry, including all keystore values saved by
		// storeValueToKeystore.
		edit.clear();
		edit.commit();

		// restore if completed permissions
		AgentryAndroidClient.getInstance().setCompletedPermissionRequests(wasCompletedPermissionRequests);
	}

	@Override
	public UserInfo getAccessiblePassword() {
		// TODO IF/WHEN WE IMPLEMENT SECURITY FEATURE
		GregorianCalendar expiration = new GregorianCalendar();
		return new UserInfo("test", "pass", expiration);
	}

	public final void resetSystemIdleTimer() {
		// The PowerManager lookup and lock creation happen once; later calls only re-acquire the
		// existing lock.
		if (_wakeLock == null) {
			PowerManager pm = (PowerManager) AgentryAndroidClient.getInstance().getSystemService(Context.POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		}
		// A timed acquire releases itself after 15000 ms, so each call keeps the screen on,
		// dimmed, for at least 15 seconds from that call.
		this._wakeLock.acquire(15 * 1000);
	}

	@Override
	public boolean openURL(final String uri) {
		return AgentryAndroidClient.getInstance().openURL(uri);
	}

	@Override
	public boolean isRunningInUIThread() {
		return AgentryAndroidClient.getInstance().isRunningInUIThread();
	}

	@Override
	protected TimeZoneInfo getTimeZone() {
		boolean inDaylightTime = true;
		String tzName = "";
		TimeZone jTZ = java.util.TimeZone.getDefault();
		// The daylight flag is taken for the current instant and also selects the daylight or
		// standard display name below.
		inDaylightTime = jTZ.inDaylightTime(new java.util.Date());
		tzName = jTZ.getDisplayName(inDaylightTime, java.util.TimeZone.LONG);
		// The name is built as display name, then "|", then zone ID, for example "Central European
		// Summer Time|Europe/Berlin" while daylight time is in effect.
		tzName = tzName + '|' + java.util.Calendar.getInstance().getTimeZone().getID();
		return new TimeZoneInfo(tzName, inDaylightTime);
	}
}
