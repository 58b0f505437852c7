/*
 * Checks how BarcodeScannerHelper.parseActivityResult reads a scan result on a device of the brand
 * ShadowBuild sets, and which beep each outcome plays. The code is read from the "barcode_data"
 * extra only under the device scanner's own result code; Activity.RESULT_OK gives null. Every
 * MediaPlayer the app creates is recorded in order, so after the script the test can see one
 * success beep followed by one error beep.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.standin.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** How a Honeywell device's scanner result is read, with its beeps (the ZXing scanner's: CaptureJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerResultTest {
    /**
     * Shadows of the players created during the test, in creation order; the first parse call's
     * beep comes first.
     */
    private final List<ShadowMediaPlayer> _played = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void sounds() {
        // Gives every data source media info, so the shadow player accepts whatever beep resource
        // the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> _played.add(shadow));
    }

    @Test
    public void aHoneywellScanBeepsSuccessWithItsCodeAndErrorWithout() throws Exception {
        ShadowBuild.setBrand("Honeywell");
        new Host(null, null).run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // The beeps play in the app's front activity.
                host.launch();
                BarcodeScannerHelper scanner = new BarcodeScannerHelper();
                assertEquals("A-17", host.onMain(() -> scanner.parseActivityResult(5, 0xD8F1,
                        new Intent().putExtra("barcode_data", "A-17"))));
                // Activity.RESULT_OK is not the Honeywell scanner's success.
                assertNull(host.onMain(() -> scanner.parseActivityResult(5, Activity.RESULT_OK,
                        new Intent().putExtra("barcode_data", "A-17"))));
            }
        });
        // Two players means one beep per parse call: success for the read code, error for the
        // refused one.
        assertEquals(2, _played.size());
        assertEquals(R.raw.beep_success, _played.get(0).getSourceResId());
        assertEquals(R.raw.beep_error, _played.get(1).getSourceResId());
    }
}
