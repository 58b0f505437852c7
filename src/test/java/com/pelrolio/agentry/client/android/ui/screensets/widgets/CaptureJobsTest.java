package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelrolio.agentry.client.android.AgentryAndroidAlternateInputChannelManager;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.TabbedScreenSetActivity;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.IntentFilterActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/**
 * Capture widgets on the "Capture" screen of stubs/definitions/capture.json: external data
 * (Document), a text edit with a scan button (Serial), a location value (Position), a signature
 * capture (Customer signature), and the
 * Manual menu entry that opens a URL. The other apps (file picker, scanner) are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/capture.json");
    }

    @After
    public void defaultDefinition() {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** Launch and log in: the only module's screen opens. */
    private static void open(Host host) throws Exception {
        host.logIn("anna");
    }

    /** The text of the field of the widget at that place on the screen (0: Document, 1: Serial, 2: Position). */
    private static String field(Host host, int widget) throws Exception {
        View view = ((ViewGroup) host.find("widgetContainer")).getChildAt(widget);
        View text = view.findViewById(widget == 0 ? R.id.external_data_path : R.id.edit_text_for_string_integer_decimal);
        return ((TextView) text).getText().toString();
    }

    @Test
    public void browsePicksAFileOfAnAcceptedTypeAndRefusesAnother() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host);
                host.tap("Browse");
                assertTrue(host.frontActivity() instanceof IntentFilterActivity);
                host.result("/sdcard/Download/Site Plan.PDF");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                assertEquals("/sdcard/Download/Site Plan.PDF", field(host, 0));
                // The picker starts in the folder of the current file.
                host.tap("Browse");
                assertEquals(Uri.fromFile(new java.io.File("/sdcard/Download/Site Plan.PDF")), host.frontActivity().getIntent().getData());
                host.result("/sdcard/Download/notes.txt");
                assertEquals("File type not allowed", ShadowToast.getTextOfLatestToast());
                assertEquals("/sdcard/Download/Site Plan.PDF", field(host, 0));
                // Back in the picker: nothing is picked, the value stays.
                host.tap("Browse");
                host.back();
                assertEquals("/sdcard/Download/Site Plan.PDF", field(host, 0));
            }
        });
    }

    @Test
    public void theScanButtonStartsTheScannerAndTheCodeLandsInTheField() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host);
                host.tap("barcode_scan");
                assertTrue(host.frontActivity() instanceof CaptureActivity);
                host.type("input", "4006381333931");
                host.tap("button1");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                assertEquals("4006381333931", field(host, 1));
                // A scan given up (Back in the scanner) changes nothing.
                host.tap("barcode_scan");
                host.back();
                assertEquals("4006381333931", field(host, 1));
            }
        });
    }

    @Test
    public void aScannerDeviceScanGoesToTheFieldWhoseScanButtonWasTappedAndIsDroppedWithoutOne() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host);
                final AgentryAndroidAlternateInputChannelManager device = new AgentryAndroidAlternateInputChannelManager();
                device.setAlternateInputChannelDeviceName("Scanfob");
                host.onMain(() -> { device.onReceivedAlternateInput("111"); return null; });
                host.settle();
                assertEquals("", field(host, 1));
                host.tap("barcode_scan");
                host.back();
                host.onMain(() -> { device.onReceivedAlternateInput("222"); return null; });
                host.settle();
                assertEquals("222", field(host, 1));
            }
        });
    }

    @Test
    public void theLocationValueShowsTheLastKnownFixInDegreesAndMinutes() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // The host's default fix: 48.1372, 11.5756.
                open(host);
                assertEquals("N 48\u00B0 8.232' E 11\u00B0 34.536'", field(host, 2));
            }
        });
    }

    @Test
    public void withTheLocationOffThereIsNoLocationValue() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.location(false);
                host.tap("dialog_ok");
                host.type("UserIdEditText", "anna");
                host.tap("OK_button");
                assertEquals("", field(host, 2));
            }
        });
    }

    /** Draws a stroke on the open signature dialog, from (x0, y0) to (x1, y1). */
    private static void draw(Host host, float x0, float y0, float x1, float y1) throws Exception {
        final View paint = ((ViewGroup) host.find("signature_dialog_title").getRootView().findViewById(R.id.content)).getChildAt(0);
        host.onMain(() -> {
            long now = android.os.SystemClock.uptimeMillis();
            paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
            paint.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
            paint.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
            return null;
        });
        host.settle();
    }

    /** Shakes the device: three strong accelerometer readings in a row. */
    private static void shake(Host host) throws Exception {
        host.onMain(() -> {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            for (int i = 0; i < 3; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                        sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {30f, 0f, 0f}).build());
            }
            return null;
        });
        host.settle();
    }

    @Test
    public void aSignatureDrawnAndDoneIsSentWithItsBoundsAndClearShakeAndCancelSendNothing() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host);
                host.tap("Sign here");
                assertEquals("Customer signature", ((TextView) host.find("signature_dialog_title")).getText().toString());
                assertEquals("Order 1001", ((TextView) host.find("signature_text_stamp")).getText().toString());
                assertTrue(((TextView) host.find("signature_time_stamp")).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
                // Cancel: nothing is sent.
                draw(host, 10, 10, 50, 30);
                host.tap("cancel");
                host.find("Sign here");
                // Clear and a shake erase: only the last stroke is sent.
                host.tap("Sign here");
                draw(host, 10, 10, 90, 60);
                host.tap("clear");
                draw(host, 20, 20, 60, 40);
                host.tap("done");
                host.find("Signed 41x21");
                host.tap("Signed 41x21");
                draw(host, 10, 10, 90, 60);
                shake(host);
                draw(host, 5, 5, 15, 25);
                host.tap("done");
                host.find("Signed 11x21");
            }
        });
    }

    @Test
    public void openURLStartsTheBrowserWhereOneIsInstalledElseShowsAToast() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                open(host);
                host.menu("Manual");
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_not_available),
                        ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "com.example.browser";
                browser.activityInfo.name = "com.example.browser.BrowserActivity";
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/manual")), browser);
                host.menu("Manual");
                Intent started = host.otherApps().get(host.otherApps().size() - 1);
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("https://example.com/manual", started.getDataString());
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
