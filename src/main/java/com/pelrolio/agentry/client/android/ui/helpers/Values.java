/*
 * Reads key=value settings once from a properties file in the app's assets and keeps them in a
 * lazily built singleton. getInstance creates the instance and runs load on the first call only.
 * load fills in the server name, the alternate input channel class name, the security update
 * bypass flag and a screen orientation. It picks the tablet or the phone orientation key by asking
 * the client whether the device is a tablet. getScreenOrientation returns the Android constant
 * held by the orientation enum, and isScreenOrientationLocked reports whether a usable orientation
 * was configured.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Loads configuration values from AgentryClient.properties (in the assets directory).
 */
public class Values
{
        public static final String TAG = "AgentryAndroidClient";
        static final String VALUES_FILE = "AgentryClient.properties";

        private static final String SERVER_NAME = "server_name";
        private static final String ALT_INPUT_CHANNEL_CLASS_NAME = "alt_input_channel_class_name";

        private static final String KEY_PHONE_SCREEN_ORIENTATION = "screen_orientation_phone";
        private static final String KEY_TABLET_SCREEN_ORIENTATION = "screen_orientation_tablet";
        private static final String GOOGLE_PLAY_SECURITY_UPDATE_BYPASS = "google_play_security_update_bypass";

        /**
         * Integer constants referencing Android orientation constants.
         */
        private enum Orientation
        {
                LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
                /**
                 * Below Gingerbread the reverse orientations map to the plain ones, so
                 * REVERSE_LANDSCAPE falls back to plain landscape there.
                 */
                REVERSE_LANDSCAPE((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE),
                PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
                REVERSE_PORTRAIT((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
                /**
                 * INVALID and NOT_SET share -1, so code that needs to tell them apart from real
                 * orientations switches on the enum constant, not on this number.
                 */
                INVALID(-1), // Will result in orientation not being locked.
                NOT_SET(-1); // Will result in orientation not being locked.

                private int _androidValue;

                Orientation(int androidValue)
                {
                        _androidValue = androidValue;
                }

                int getAndroidValue()
                {
                        return _androidValue;
                }
        }
        private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

        private static Values _instance;

        String _alternateInputChannelClassName;
        String _serverName;

        /**
         * Stays NOT_SET when the file cannot be read or has no orientation key for this device
         * type.
         */
        private Orientation _screenOrientation = Orientation.NOT_SET;

        boolean _googlePlaySecurityUpdateBypass = false;


        public static Values getInstance(Context context)
        {
                // Only the first call reads the file; a later call with a different Context gets
                // the values already loaded.
                if (_instance == null)
                {
                        _instance = new Values();
                        _instance.load(context);
                }

                return _instance;
        }

        void load(Context context)
        {
                String key;
                String value;
                AgentryAndroidClient agentry = AgentryAndroidClient.getInstance();
                // Decides which of the two orientation keys applies; a line with the other key
                // falls through to the unknown-key branch below.
                boolean isDeviceTablet = agentry.isDeviceTablet();

                try
                {
                        InputStream stream = context.getAssets().open(VALUES_FILE);
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream));

                        String line = null;
                        while ((line = br.readLine()) != null)
                        {
                                line = line.trim();

                                // Lines are trimmed before this test, so an indented '#' still
                                // marks a comment.
                                if (line.length() == 0 || line.charAt(0) == '#')
                                {
                                        // This is a blank or comment line.
                                        continue;
                                }

                                int index = line.indexOf('=');
                                // Requiring index > 0 rejects an empty key, so '=x' is skipped. A
                                // line such as 'a=b=c' splits at the first '=' into key 'a' and
                                // value 'b=c'.
                                if (index > 0)
                                {
                                        key = line.substring(0, index);
                                        value = line.substring(index + 1);

                                        key = key.trim();
                                        value = value.trim();

                                        LOGGER.i(TAG, key + "=" + value + ".");

                                        // This test runs before the key is matched, so
                                        // 'server_name=' leaves any earlier server name unchanged.
                                        // A repeated key that does carry a value overwrites the
                                        // earlier one.
                                        if( value.length() == 0 )
                                        {
                                            LOGGER.e(TAG, "Skipping blank value.");
                                        }
                                        else if( SERVER_NAME.equals(key) )
                                        {
                                            _serverName = value;
                                        }
                                        else if( ALT_INPUT_CHANNEL_CLASS_NAME.equals(key))
                                        {
                                            _alternateInputChannelClassName = value;
                                        }
                                        else if ((KEY_TABLET_SCREEN_ORIENTATION.equals(key) && isDeviceTablet)
                                                || (KEY_PHONE_SCREEN_ORIENTATION.equals(key) && !isDeviceTablet))
                                        {
                                                _screenOrientation = parseOrientation(value);
                                        }
                                        else if (GOOGLE_PLAY_SECURITY_UPDATE_BYPASS.equals(key))
                                        {
                                                // Boolean.valueOf gives true only for 'true' in any
                                                // letter case; 'yes' or '1' give false.
                                                _googlePlaySecurityUpdateBypass = Boolean.valueOf(value);
                                        }
                                        else
                                        {
                                                LOGGER.e(TAG, "Skipping unknown key: " + key);
                                        }
                                }
                                else
                                {
                                    LOGGER.e(TAG, "Skipping line: " + line);
                                }
                        }

                        // If reading throws, the catch below is reached with these closes skipped,
                        // and fields set by earlier lines keep their values.
                        br.close();
                        stream.close();
                }
                catch (Exception e)
                {
                        // Typically if no configuration file is found, will see java.io.FileNotFoundException here.

                        LOGGER.e(TAG, e.getMessage(), e);
                }
        }

        public String getServerName()
        {
                return _serverName;
        }

        public String getAlternateInputChannelClassName()
        {
            return _alternateInputChannelClassName;
        }

        public boolean getGooglePlaySecurityUpdateBypassFlag() { return _googlePlaySecurityUpdateBypass; }

        private Orientation parseOrientation(String key)
        {
           Orientation toReturn = Orientation.INVALID;
           try
           {
              // Matches the value to an enum name regardless of case, so 'reverse_portrait'
              // becomes REVERSE_PORTRAIT and 'not_set' becomes NOT_SET. An unknown word such as
              // 'sideways' is logged and yields INVALID.
              toReturn = Orientation.valueOf(key.toUpperCase(Locale.ROOT));
           }
           catch (IllegalArgumentException iae)
           {
              LOGGER.e(TAG, "Invalid orientation value: " + key, iae);
           }

           return toReturn;
        }

        public boolean isScreenOrientationLocked()
        {
           // Only the four real orientations lock the screen; INVALID and NOT_SET both return
           // false.
           switch (_screenOrientation)
           {
              case INVALID:
              case NOT_SET:
                 return false;
              default:
                 return true;
           }
        }

        public int getScreenOrientation()
        {
                // Gives -1 for INVALID or NOT_SET, the same value as
                // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so callers should check
                // isScreenOrientationLocked first.
                return _screenOrientation.getAndroidValue();
        }
}
