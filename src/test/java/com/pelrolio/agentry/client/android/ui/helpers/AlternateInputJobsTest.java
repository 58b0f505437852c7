/*
 * Runs the client with Values naming an alternate input channel class and checks where scanned
 * codes land in the scan-enabled text field. useChannel swaps the class name in and runs the
 * application's onCreate again. The @After method restores the first value useChannel replaced and
 * clears the definition property set in @Before. In each test, scan logs in, opens the module and
 * taps the scan button. The code then comes from the channel's scanner app, from its broadcasts or
 * from ZXing's built-in CaptureActivity.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.sap.mobile.platform.client.openui.extensions.BroadcastScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The alternate input channel that alt_input_channel_class_name names: its scanner app's result and
 * its broadcasts reach the field; a missing or wrong class falls back to the built-in scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class AlternateInputJobsTest {
    /**
     * Id of the edit field the scan button fills; text(host, FIELD) reads it after each result.
     */
    private static final String FIELD = "edit_text_for_string_integer_decimal";
    private final Host _host = new Host(null, null);
    private String _configured;

    @Before
    public void definition() {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/extensions.json");
    }

    @After
    public void defaults() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
        if (_configured != null) {
            Values.getInstance(RuntimeEnvironment.getApplication())._alternateInputChannelClassName = _configured;
        }
    }

    /** The client starts with Values naming this class, as if AgentryClient.properties did. */
    private void useChannel(String className) {
        Application app = RuntimeEnvironment.getApplication();
        Values values = Values.getInstance(app);
        // Only the first call records the old name, so a second call in the same test cannot
        // overwrite it with a name the test itself set.
        if (_configured == null) {
            _configured = values._alternateInputChannelClassName;
        }
        values._alternateInputChannelClassName = className;
        // onCreate runs again after the field changes, so the startup work reads the new channel
        // class.
        app.onCreate();
    }

    /** Launch, log in, open the module with the scan-enabled field and tap its scan button. */
    private static void scan(Host host) throws Exception {
        host.logIn("anna");
        host.tap("Delivery");
        host.tap("barcode_scan");
    }

    private static void broadcast(Host host, String code) throws Exception {
        // Sent the way the channel's scanner sends a code, with the code in the EXTRA_DATA extra;
        // the host is settled before the caller checks the field.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastScanner.ACTION_SCAN).putExtra(BroadcastScanner.EXTRA_DATA, code));
        host.settle();
    }

    @Test
    public void theChannelsScannerAppAndBroadcastsFillTheField() throws Exception {
        useChannel(BroadcastScanner.class.getName());
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                scan(host);
                // The channel's scanner app is started by an intent, so the newest entry in
                // otherApps is the one the scan button sent.
                Intent ui = host.otherApps().get(host.otherApps().size() - 1);
                assertEquals(BroadcastScanner.ACTION_SCAN_UI, ui.getAction());
                host.result("SN-0815");
                assertEquals("SN-0815", text(host, FIELD));
                // While the screen is shown, a broadcast still reaches the field after the app's
                // result and replaces the earlier code.
                broadcast(host, "SN-4711");
                assertEquals("SN-4711", text(host, FIELD));
            }
        });
    }

    @Test
    public void aBroadcastAfterTheScreenIsGoneReachesNothing() throws Exception {
        useChannel(BroadcastScanner.class.getName());
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                scan(host);
                host.result("SN-0815");
                // Leaving the screen with Back must unregister the channel's receiver: none of the
                // receivers still registered with the application may be a BroadcastScanner.
                host.back();
                for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                    assertFalse(receiver.broadcastReceiver instanceof BroadcastScanner);
                }
            }
        });
    }

    /** The scan button opens the built-in scanner, whose result fills the field. */
    @Test
    public void anUnknownClassFallsBackToTheBuiltInScanner() throws Exception {
        // A name that matches no class makes the scan button open ZXing's CaptureActivity instead
        // of a channel app.
        useChannel("com.example.NoSuchScanner");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                scan(host);
                assertEquals(CaptureActivity.class, host.frontActivity().getClass());
                host.result("SN-1");
                assertEquals("SN-1", text(host, FIELD));
            }
        });
    }
}
