package com.pelrolio.agentry.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The push service's tokens and messages, and the device's connectivity changes, as the client hands them to the core. */
@RunWith(RobolectricTestRunner.class)
public class PushAndConnectivityJobsTest {
    private final Host _host = new Host(null, null);

    @Test
    public void aNewPushTokenIsTheOneTheCoreGets() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.pushToken("token-1");
                host.logIn("anna");
                // Once the core has started, a new token reaches it at once.
                host.pushToken("token-2");
                assertEquals(Arrays.asList("push token token-1", "push token token-2"), StandInCore.received());
            }
        });
    }

    @Test
    public void aPushMessageReachesTheCoreAndItsNotificationLeadsBackToTheClient() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // Before the core has started, a message has no core to reach.
                host.launch();
                host.pushMessage("Early");
                host.logIn("anna");
                host.pushMessage("Orders changed");
                assertEquals("a remote notification", StandInCore.received().get(1));
                // In the background the push service shows the message; its tap opens the "firebase" action.
                host.home();
                host.pushMessage("New order");
                host.tapNotification();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                assertEquals(Lifecycle.State.RESUMED, ((AppCompatActivity) host.frontActivity()).getLifecycle().getCurrentState());
            }
        });
    }

    @Test
    public void connectivityChangesReachTheCore() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.network(false);
                host.network(true);
                assertEquals(Arrays.asList("push token ", "connectivity off", "connectivity on"), StandInCore.received());
            }
        });
    }
}
