package com.pelrolio.agentry.client.android.ui.builtin;

import static com.pelrolio.agentry.standin.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.AgentryAndroidCredentialManager;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.pelrolio.agentry.standin.StandInServer;
import com.pelrolio.agentry.standin.TransmitController;
import com.sap.mobile.platform.client.openui.security.extensions.AgentryCredentialActivity;
import com.sap.mobile.platform.client.openui.security.extensions.AgentryCredentialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * The credential manager during a transmit: the stand-in server asks for HTTP credentials, the
 * example adapter wants a screen, the user enters them in the example AgentryCredentialActivity
 * and the transmit goes on with them.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialJobsTest {
    /**
     * One host is shared by both scripts of this class; each test runs its script on it.
     */
    private final Host _host = new Host(null, null);
    private StandInServer _server;

    @Before
    public void serve() throws Exception {
        // Set before anything starts, so the client run by the script loads the transmit example
        // definition.
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/examples/transmit.json");
        // The first argument 0 leaves the port choice to the server, and port() reads it back
        // below. The last argument is the user and password pair the server accepts, which the
        // first test types in.
        _server = new StandInServer(0, "localhost", 0, "anna:secret");
        // The transmit connects to the port named by this property, so it must be the port the
        // server actually bound.
        System.setProperty(TransmitController.PORT_PROPERTY, Integer.toString(_server.port()));
    }

    @After
    public void stopServer() throws Exception {
        // Clearing both properties keeps this definition and port from carrying into later tests
        // in the same JVM; closing the server frees its port.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
        System.clearProperty(TransmitController.PORT_PROPERTY);
        _server.close();
    }

    /** Logs in as anna, starts a transmit and waits for the credential screen, which names the user. */
    private static void transmitUntilAsked(Host host) throws Exception {
        host.logIn("anna");
        host.tap("Transmit");
        // A null earlier screen means any credential activity in front is enough.
        waitForCredentialScreen(host, null);
        // The credential screen is expected to come prefilled with the user ID that logged in.
        assertEquals("anna", text(host, "UserIdEditText"));
    }

    /** Waits for a credential screen other than the one given. */
    private static void waitForCredentialScreen(Host host, Activity before) throws Exception {
        // Polls at most 100 times with 100 ms waits, about ten seconds in all, and stops as soon
        // as a credential activity other than the given one is in front.
        for (int i = 0; i < 100 && !isNew(host.frontActivity(), before); i++) {
            host.waitFor(100);
        }
        // The loop alone would fall through silently on a timeout; this assertion turns the
        // timeout into a failure.
        assertTrue(isNew(host.frontActivity(), before));
    }

    private static boolean isNew(Activity activity, Activity before) {
        // The identity check matters after a refused password: the earlier credential activity
        // would still pass the instanceof test, so only a different instance counts as the new
        // prompt.
        return activity instanceof AgentryCredentialActivity && activity != before;
    }

    @Test
    public void theServerAsksForCredentialsTheTransmitGoesOnWithThemAndTheyServeTheNextWithTheAdaptersOwnKeyManagers() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                transmitUntilAsked(host);
                // With the right password the server accepts the request, and the acknowledgement
                // below names the default client certificate.
                host.type("PasswordEditText", "secret");
                host.tap("OK_button");
                host.waitFor("Transmit complete: the server acknowledged user=anna from CN=agentry-client.");
                assertTrue(host.frontActivity() instanceof TransmitActivity);
                // Exactly one value reached the server, so the credential exchange itself sent
                // nothing extra.
                assertEquals(Arrays.asList("user=anna"), _server.received());
                // Closes the transmit dialog so the next Transmit tap starts a new transmit from
                // the menu.
                host.tap("OK");
                // An adapter with key managers of its own: the server's "localhost" key pair (signed by the CA).
                host.onMain(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The private adapter field is overwritten directly. The replacement only
                        // overrides getClientKeyManagers, so all other behaviour comes from the
                        // base class.
                        Field adapter = AgentryAndroidCredentialManager.class.getDeclaredField("_adapter");
                        adapter.setAccessible(true);
                        adapter.set(AgentryAndroidClient.getInstance().getAgentryCredentialManager(), new AgentryCredentialManager() {
                            @Override
                            public KeyManager[] getClientKeyManagers() {
                                return keyManagers("localhost");
                            }
                        });
                        return null;
                    }
                });
                // No credential screen is awaited this time: the transmit must complete with the
                // credentials entered before. The acknowledgement naming the server's own
                // certificate shows that the adapter's key managers were used.
                host.tap("Transmit");
                host.waitFor("Transmit complete: the server acknowledged user=anna from CN=localhost.");
            }
        });
    }

    private static KeyManager[] keyManagers(String alias) {
        try (InputStream in = new FileInputStream(StandInServer.KEYSTORE)) {
            char[] password = "standin".toCharArray();
            KeyStore all = KeyStore.getInstance("PKCS12");
            all.load(in, password);
            KeyStore one = KeyStore.getInstance("PKCS12");
            // Loading with null initializes an empty store; setKeyEntry would throw on a store
            // that was never loaded.
            one.load(null, null);
            // The entry is stored under the same password the factory is initialized with below,
            // so the factory can unlock the key.
            one.setKeyEntry(alias, all.getKey(alias, password), password, all.getCertificateChain(alias));
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(one, password);
            return factory.getKeyManagers();
        } catch (Exception e) {
            // Wraps every checked failure, so the anonymous override that calls this helper needs
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void wrongCredentialsAreAskedForAgainAndCancelFailsTheTransmit() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                transmitUntilAsked(host);
                // A password the server refuses, so it asks again.
                host.type("PasswordEditText", "guess");
                // The first credential screen is kept so the wait below only accepts a new prompt.
                Activity first = host.frontActivity();
                host.tap("OK_button");
                waitForCredentialScreen(host, first);
                host.tap("Cancel_button");
                // The Retry button appears only when the transmit has failed.
                host.waitFor("Retry");
                assertTrue(host.frontActivity() instanceof TransmitActivity);
                String message = text(host, "message");
                assertTrue(message, message.contains("The server refused the request: 401 Unauthorized"));
                // Neither attempt was accepted, so the server recorded no values.
                assertEquals(Collections.emptyList(), _server.received());
                // The transmit dialog, back in front, shows the failure once.
                assertEquals(Integer.valueOf(1), host.onMain(() -> (int) ShadowDialog.getShownDialogs().stream()
                        .filter(d -> d instanceof android.app.AlertDialog && d.isShowing()).count()));
            }
        });
    }
}
