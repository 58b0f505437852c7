/*
 * Checks the capture widgets of the Capture screen in the capture definition by driving them
 * through a Host script and reading what lands in their fields. Each action that starts another
 * app (browse, scan, image) is followed by host.result with a path or code, which the widget then
 * takes. Helper methods read a widget's field by position, draw signature strokes, shake the
 * device through the accelerometer shadow, write PNG files and count list rows. @Before and @After
 * set and clear the definition property around each test.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static com.pelrolio.agentry.standin.Helpers.find;
import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelrolio.agentry.client.android.AgentryAndroidAlternateInputChannelManager;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.TabbedScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ImageCapturePopUpFullSize;
import com.pelrolio.agentry.standin.Helpers;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Capture widgets on the "Capture" screen of stubs/definitions/capture.json: external data
 * (Document), a text edit with a scan button (Serial), a location value (Position), a signature
 * capture (Customer signature), an image capture (Site photo; Pump photo on the wizard its menu
 * entry opens), lists with scan buttons (the Stock tab) and the Manual menu entry that opens a URL.
 * The other apps (file picker, scanner, camera, gallery) are the stand-ins or the host's part.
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

    /** The text of the field of the widget at that place on the screen (0: Document, 1: Serial, 2: Position). */
    private static String field(Host host, int widget) throws Exception {
        // The widget's root view is the container's child at that index; the external data widget
        // keeps its path under a different view id from the text fields.
        View view = ((ViewGroup) host.find("widgetContainer")).getChildAt(widget);
        return text(view.findViewById(widget == 0 ? R.id.external_data_path : R.id.edit_text_for_string_integer_decimal));
    }

    @Test
    public void browsePicksAFileOfAnAcceptedTypeAndRefusesAnother() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Browse");
                // Browse brings the file picker activity in front of the screen set.
                assertTrue(host.frontActivity() instanceof IntentFilterActivity);
                // An upper-case extension and a space in the name still pass the type check.
                host.result("/sdcard/Download/Site Plan.PDF");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                assertEquals("/sdcard/Download/Site Plan.PDF", field(host, 0));
                // The picker starts in the folder of the current file.
                host.tap("Browse");
                // The picker's intent data is the Uri of the current file.
                assertEquals(Uri.fromFile(new java.io.File("/sdcard/Download/Site Plan.PDF")), host.frontActivity().getIntent().getData());
                host.result("/sdcard/Download/notes.txt");
                // The refused pick shows the toast and leaves the earlier path in the field.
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
                host.logIn("anna");
                // A scan-only field takes no typing; a plain one does.
                assertFalse(Helpers.field(host, 1).isFocusable());
                assertTrue(Helpers.field(host, 5).isFocusable());
                host.tap("barcode_scan");
                assertTrue(host.frontActivity() instanceof CaptureActivity);
                // The code is typed into the scanner screen's input and confirmed with its
                // button1.
                host.type("input", "4006381333931");
                host.tap("button1");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                // Back on the tabbed screen, the confirmed code is in the serial field.
                assertEquals("4006381333931", field(host, 1));
                // A scan given up (Back in the scanner) changes nothing.
                host.tap("barcode_scan");
                host.back();
                assertEquals("4006381333931", field(host, 1));
            }
        });
    }

    @Test
    public void aValueTypedBeforeAnotherFieldsScanButtonIsHandedIn() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                // Index 5, read through its model so the test sees what was handed in, not just
                // what the view shows.
                final Widget<?> remark = (Widget<?>) ((ViewGroup) host.find("widgetContainer")).getChildAt(5);
                final TextView text = Helpers.field(host, 5);
                // Focus stays on the field, so only the scan button tap can hand the value in.
                host.onMain(() -> { text.requestFocus(); text.setText("Alpha"); return null; });
                host.tap("barcode_scan");
                host.result("4006381333931");
                assertEquals("4006381333931", field(host, 1));
                // The typed value reached the remark's model, not only its view.
                assertEquals("Alpha", remark._modelController.getDisplayText());
                // The same for a field inside a tile edit: its value opens the tile's transaction.
                final TextView mobile = Helpers.field(host, 6);
                // Typed into the tile edit's field and, again, left focused.
                host.onMain(() -> { mobile.requestFocus(); mobile.setText("0799"); return null; });
                host.tap("barcode_scan");
                host.result("4006381333932");
                View tileEdit = ((ViewGroup) host.find("widgetContainer")).getChildAt(6);
                // The first widget inside the tile edit's own widget container.
                Widget<?> tile = (Widget<?>) ((ViewGroup) tileEdit.findViewById(R.id.container).findViewById(R.id.widgetContainer)).getChildAt(0);
                assertEquals("0799", tile._modelController.getDisplayText());
                // The tile's navbar is shown once its transaction is open.
                assertEquals(View.VISIBLE, tileEdit.findViewById(R.id.navbar).getVisibility());
            }
        });
    }

    @Test
    public void aScannerDeviceScanGoesToTheFieldWhoseScanButtonWasTappedAndIsDroppedWithoutOne() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                // Built directly rather than through the client's startup, and given a device name
                // before any input arrives.
                final AgentryAndroidAlternateInputChannelManager device = new AgentryAndroidAlternateInputChannelManager();
                device.setAlternateInputChannelDeviceName("Scanfob");
                host.onMain(() -> { device.onReceivedAlternateInput("111"); return null; });
                host.settle();
                // No scan button has been tapped yet, so the device's code is dropped and the
                // serial field stays empty.
                assertEquals("", field(host, 1));
                host.tap("barcode_scan");
                // The scan is given up, yet the tap has already made the serial field the target
                // for device input.
                host.back();
                host.onMain(() -> { device.onReceivedAlternateInput("222"); return null; });
                host.settle();
                // The device code now reaches the serial field.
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
                host.logIn("anna");
                // Minutes are the fraction of a degree times 60: 0.1372 * 60 = 8.232 and 0.5756 *
                // 60 = 34.536. N and E mark a positive latitude and longitude.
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
                // Switched off after launch and before login, so the location value is never
                // filled in.
                host.location(false);
                host.tap("dialog_ok");
                host.type("UserIdEditText", "anna");
                host.tap("OK_button");
                // Without a fix the field is empty.
                assertEquals("", field(host, 2));
            }
        });
    }

    /** Draws a stroke on the open signature dialog, from (x0, y0) to (x1, y1). */
    private static void draw(Host host, float x0, float y0, float x1, float y1) throws Exception {
        // The drawing view is the first child of the content view in the window that holds the
        // dialog's title.
        final View paint = ((ViewGroup) host.find("signature_dialog_title").getRootView().findViewById(R.id.content)).getChildAt(0);
        host.onMain(() -> {
            long now = android.os.SystemClock.uptimeMillis();
            // A down, one move and an up, 50 ms apart, form one straight stroke from the first
            // point to the second.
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
            // Three readings of 30 on the x axis, sent one after another to every registered
            // listener.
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
                host.logIn("anna");
                host.tap("Sign here");
                // The dialog shows the widget's label, a text stamp and a time stamp.
                assertEquals("Customer signature", text(host, "signature_dialog_title"));
                assertEquals("Order 1001", text(host, "signature_text_stamp"));
                // The time stamp's form: four-digit year, month, day, hour and minute.
                assertTrue(text(host, "signature_time_stamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
                // Cancel: nothing is sent.
                draw(host, 10, 10, 50, 30);
                // Cancel closes the dialog, and the button still shows the placeholder.
                host.tap("cancel");
                host.find("Sign here");
                // Clear and a shake erase: only the last stroke is sent.
                host.tap("Sign here");
                draw(host, 10, 10, 90, 60);
                host.tap("clear");
                // Clear erased the first stroke, so the bounds come from this stroke alone.
                draw(host, 20, 20, 60, 40);
                host.tap("done");
                // Bounds count the pixels at both ends: 60 - 20 + 1 = 41 wide and 40 - 20 + 1 = 21
                // high.
                host.find("Signed 41x21");
                host.tap("Signed 41x21");
                draw(host, 10, 10, 90, 60);
                // The shake erases the stroke drawn just before it.
                shake(host);
                draw(host, 5, 5, 15, 25);
                host.tap("done");
                // From the stroke after the shake: 15 - 5 + 1 = 11 wide and 25 - 5 + 1 = 21 high.
                host.find("Signed 11x21");
                // Done with nothing drawn: the button shows the placeholder.
                host.tap("Signed 11x21");
                host.tap("done");
                // Done with no strokes puts the placeholder back on the button.
                host.find("Sign here");
                // Back closes the dialog and stops the shake sensor.
                host.tap("Sign here");
                host.back();
                host.find("Sign here");
                SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
                // No sensor listener is left once the dialog is gone.
                assertTrue(shadowOf(sensors).getListeners().isEmpty());
            }
        });
    }

    @Test
    public void openURLStartsTheBrowserWhereOneIsInstalledElseShowsAToast() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.menu("Manual");
                // No activity resolves the view intent yet, so the app shows its not-available
                // string.
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_not_available),
                        ShadowToast.getTextOfLatestToast());
                // Cleared so that the null check at the end shows the second tap raised no toast.
                ShadowToast.reset();
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "com.example.browser";
                browser.activityInfo.name = "com.example.browser.BrowserActivity";
                // Registered for exactly the intent the menu entry sends, with the manual's
                // address as its data.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/manual")), browser);
                host.menu("Manual");
                // The browser's start is the newest intent in otherApps.
                Intent started = host.otherApps().get(host.otherApps().size() - 1);
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("https://example.com/manual", started.getDataString());
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A picture file of that size. */
    private static File picture(String name, int width, int height) throws IOException {
        // Written to the app's cache directory; an existing file of the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the decoded size is width
            // by height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture shown by the image view with that id, on the front window first. */
    private static Bitmap shown(Host host, String id) {
        // Fails with a ClassCastException if the view shows something other than a bitmap.
        return ((BitmapDrawable) ((ImageView) host.find(id)).getDrawable()).getBitmap();
    }

    @Test
    public void onATabbedScreenTheImageButtonGoesToTheGalleryWhosePictureIsShownAndATapShowsItInAPopup() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // An 80 x 60 picture, whose sizes the test looks for after the pick.
                File site = picture("site.png", 80, 60);
                host.logIn("anna");
                host.find("No photo");
                // A tabbed screen set allows no camera: the gallery is the only source.
                host.tap("Image");
                // The app starts a chooser; the request inside it, under EXTRA_INTENT, is the
                // gallery's ACTION_GET_CONTENT.
                Intent asked = host.otherApps().get(host.otherApps().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
                // The picked file's path comes back as the result.
                host.result(site.getPath());
                // Shown at its full 80-pixel width.
                assertEquals(80, shown(host, "image_capture_image_view").getWidth());
                View placeholder = ((View) host.find("image_capture_image_view").getParent()).findViewById(R.id.image_capture_place_holder_text);
                // With a picture shown, the placeholder text is gone.
                assertEquals(View.GONE, placeholder.getVisibility());
                host.tap("image_capture_image_view");
                // The popup shows the same picture at its 60-pixel height.
                assertEquals(60, shown(host, "image_capture_popup_image_view").getHeight());
            }
        });
    }

    @Test
    public void aCameraPictureIsNamedWithThePrefixAndTheNextFreeNumberAndShownAtActualSize() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // The public Pictures directory, where the camera pictures are saved.
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                host.logIn("anna");
                // The menu entry opens a wizard whose image capture allows both camera and
                // gallery.
                host.menu("Pump photo");
                for (String name : new String[] {"pump.jpg", "pump1.jpg"}) {
                    // Camera and gallery are allowed: the chooser offers both.
                    host.tap("Image");
                    host.tap("Camera");
                    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.otherApps().get(host.otherApps().size() - 1).getAction());
                    // A 40 x 30 picture serves as the camera's result.
                    host.result(picture("pump-" + name, 40, 30).getPath());
                    // The first picture takes the prefix alone; the second takes the prefix with
                    // 1, the next free number.
                    assertTrue(new File(pictures, name).exists());
                }
                // Shown at its actual 40-pixel width.
                assertEquals(40, shown(host, "image_capture_image_view").getWidth());
                host.tap("image_capture_image_view");
                // The popup holds an ImageCapturePopUpFullSize view.
                assertTrue(find(host.find("Cancel").getRootView(), ImageCapturePopUpFullSize.class) != null);
            }
        });
    }

    @Test
    public void aPictureThatFailsToLoadShowsTheFailureMessageAndNoPicture() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
                // Text bytes saved under a picture's file name.
                java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
                // As Android's decoder does, Robolectric's answers no picture for a file that is none.
                ShadowBitmapFactory.setAllowInvalidImageData(false);
                host.logIn("anna");
                host.tap("Image");
                host.result(notes.getPath());
                // The failure toast appears, and the image view has no drawable.
                assertEquals("The picture cannot be shown", ShadowToast.getTextOfLatestToast());
                assertNull(((ImageView) host.find("image_capture_image_view")).getDrawable());
            }
        });
    }

    /** The rows the list with that id shows. */
    private static int rows(Host host, String id) {
        // Counts through the adapter, so rows scrolled out of view count too.
        return ((android.widget.AdapterView<?>) host.find(id)).getAdapter().getCount();
    }

    @Test
    public void aScanFromAListsScanButtonFiltersThatListAndClearingTheFilterShowsAllRows() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Stock");
                // The list's scan button opens the built-in scanner.
                host.tap("list_view_barcode_scan");
                assertTrue(host.frontActivity() instanceof CaptureActivity);
                host.result("4006381333931");
                // Two of the three rows match the scanned code.
                assertEquals(2, rows(host, "list_view_widget_listview"));
                // The filter text shows the scanned code.
                assertEquals("4006381333931", text(host, "list_view_scan_filter_text"));
                host.tap("list_view_clear_scan_filter");
                // Clearing the filter shows all three rows again.
                assertEquals(3, rows(host, "list_view_widget_listview"));
                // The list tile's scan button, on its toolbar.
                final ListTileWidget tiles = (ListTileWidget) find(host.find("listview").getRootView(), ListTileWidget.class);
                // Clicked on the main thread through the widget's package-visible field, then
                // settled.
                host.onMain(() -> tiles._barcodeScan.performClick());
                host.settle();
                host.result("TL-2");
                assertEquals("TL-2", text(host, "scanFilter"));
                // One row matches the tile's filter.
                assertEquals(1, rows(host, "listview"));
                host.tap("clearScanFilter");
                // Clearing the tile's filter shows all three rows again.
                assertEquals(3, rows(host, "listview"));
            }
        });
    }
}
