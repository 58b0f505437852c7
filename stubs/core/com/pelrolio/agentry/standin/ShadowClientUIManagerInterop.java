package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in core's side of the UI manager (ClientUIManagerInterop's natives). */
@Implements(value = ClientUIManagerInterop.class, isInAndroidSdk = false)
public class ShadowClientUIManagerInterop {
    @Implementation
    protected void endAllScreenSets(long ref) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                ModuleMenuController.endScreenSets();
            }
        });
    }

    /** The idle waiter fired: the core shows the re-login screen. */
    @Implementation
    protected void displayIdleTimeoutUI(long ref) {
        BuiltIns.showIdleTimeout();
    }

    /** A scan from the scanner app or a scanner device: the source, then the scanned code. */
    @Implementation
    protected void receiveAlternateInputScannerData(long ref, String source, String data) {
        ShadowWidgetInterop.receiveScan(data);
    }

    /** The application's styles: the definition's top-level tabStyle and headerStyle. */
    @Implementation
    protected String getApplicationTabStyleJSONString(long ref) {
        return ScreenSetController.style(null, StandInCore.definition().tabStyle);
    }

    @Implementation
    protected String getApplicationScreenSetHeaderStyleJSONString(long ref) {
        return ScreenSetController.style(null, StandInCore.definition().headerStyle);
    }
}
