/*
 * Robolectric routes AgentryCore's initialize, start and exit calls to StandInCore; initializeCore
 * drops its directory and config-path arguments.
 */
package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.AgentryCore;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientOSManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in core's entry points (AgentryCore's natives). */
@Implements(value = AgentryCore.class, isInAndroidSdk = false)
public class ShadowAgentryCore {
    @Implementation
    protected static void initializeCore(Class<? extends ClientOSManagerInterop> osManager,
            Class<? extends ClientAppManagerInterop> appManager, Class<? extends ClientUIManagerInterop> uiManager,
            String resourcesDir, String dataDir, String assetsDir, String logDir, String configDataPath) {
        StandInCore.initialize(osManager, appManager, uiManager);
    }

    @Implementation
    protected static void startCore() {
        StandInCore.start();
    }

    @Implementation
    protected static void exitCore() {
        StandInCore.exit();
    }
}
