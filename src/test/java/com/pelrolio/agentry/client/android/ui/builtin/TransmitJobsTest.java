package com.pelrolio.agentry.client.android.ui.builtin;

import static com.pelrolio.agentry.standin.Helpers.text;
import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.AndroidTCPSocket;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterop;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.pelrolio.agentry.standin.StandInServer;
import com.pelrolio.agentry.standin.TransmitController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Transmit through the program: the full and the reduced transmit dialogs send what the user
 * changed over the client's TLS socket (AndroidTCPSocket) to the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitJobsTest {
    /**
     * Four modules: Transmit runs the full transmit, Inventory is a one-screen wizard whose
     * Quantity starts at 10, Quick Transmit runs the reduced dialog, and Pick Transmit offers two
     * configurations whose labels appear as menu items. The idle timeout of 900 seconds gives the
     * client an idle waiter, which the stop test checks.
     */
    private static final String DEFINITION = "{\"modules\":[{\"name\":\"Transmit\",\"action\":\"transmit\"},"
            + "{\"name\":\"Inventory\",\"screenSet\":{\"kind\":\"wizard\",\"screens\":[{\"caption\":\"Count\","
            + "\"widgets\":[{\"label\":\"Quantity\",\"value\":\"10\"}]}]}},"
            + "{\"name\":\"Quick Transmit\",\"action\":\"quick\"},{\"name\":\"Pick Transmit\",\"action\":\"pick\"}],"
            + "\"idleTimeoutSecs\":900,\"actions\":{\"transmit\":{\"kind\":\"transmit\"},"
            + "\"quick\":{\"kind\":\"transmit\",\"reduced\":true},"
            + "\"pick\":{\"kind\":\"transmit\",\"configs\":{\"all\":\"All data\",\"changes\":\"Changes only\"}}}}";
    /**
     * The acknowledgement when only the user value is sent under the default client certificate;
     * tests that change no data wait for this text.
     */
    private static final String DONE = "Transmit complete: the server acknowledged user=anna from CN=agentry-client.";
    private final Host _host = new Host(null, null);
    private StandInServer _server;

    @Before
    public void definition() throws Exception {
        // Runs before each test, before its server is started, so every script sees these four
        // modules.
        useDefinition(DEFINITION);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
        System.clearProperty(TransmitController.PORT_PROPERTY);
        // Null if serve never completed in this test.
        if (_server != null) {
            _server.close();
        }
    }

    /** Starts the stand-in server with that key pair and points the client at it. */
    private void serve(String key, long answerDelayMillis) throws Exception {
        // The key names the server's certificate: trusted for localhost, untrusted, or issued for
        // another host. The delay holds back the answer so a script can act while the transmit is
        // waiting.
        _server = new StandInServer(0, key, answerDelayMillis);
        // Overwrites any earlier port, so a Retry after a restart connects to the new server.
        System.setProperty(TransmitController.PORT_PROPERTY, Integer.toString(_server.port()));
    }

    @Test
    public void fullTransmitSendsTheChangesAndShowsTheAcknowledgement() throws Exception {
        serve("localhost", 0);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Inventory");
                // Changes the Quantity from 10 to 5; finishing the wizard keeps the change for the
                // transmit.
                host.type("edit_text_for_string_integer_decimal", "5");
                host.tap("wizard_screen_finish_button");
                host.tap("Transmit");
                assertTrue(host.frontActivity() instanceof TransmitActivity);
                host.waitFor("Transmit complete: the server acknowledged user=anna, Quantity=5 from CN=agentry-client.");
                // The user value comes first, followed by the changed field as label=value.
                assertEquals(Arrays.asList("user=anna", "Quantity=5"), _server.received());
                assertTrue(host.find("OK").isEnabled());
                // Once the transmit is done, only OK is enabled; Start stays disabled so the same
                // transmit cannot run twice.
                assertFalse(host.find("Start").isEnabled());
                host.tap("OK");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // What the server acknowledged is not sent again.
                host.tap("Transmit");
                host.waitFor(DONE);
                // The second transmit adds only the user value, three entries in all, because
                // Quantity=5 was already acknowledged.
                assertEquals(Arrays.asList("user=anna", "Quantity=5", "user=anna"), _server.received());
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reducedTransmitRunsInTheCompactDialogOverTheFrontActivity() throws Exception {
        serve("localhost", 0);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Quick Transmit");
                host.waitFor(DONE);
                // The reduced dialog runs over the module menu instead of opening the transmit
                // activity.
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // The status and the buttons fit: the status's lines all within its height, one line a button.
                TextView status = (TextView) host.find("loading_text");
                // The text layout's height must fit inside the view's height minus its top and
                // bottom padding, so no status line is cut off.
                assertTrue(status.getLayout().getHeight() <= status.getHeight() - status.getTotalPaddingTop() - status.getTotalPaddingBottom());
                for (String button : new String[] {"startButton", "stopButton", "cancelButton", "okButton"}) {
                    assertEquals(1, ((TextView) host.find(button)).getLineCount());
                }
                host.tap("okButton");
                // The reduced transmit sent only the user value, since nothing was changed.
                assertEquals(Arrays.asList("user=anna"), _server.received());
                host.find("Quick Transmit");
            }
        });
    }

    @Test
    public void theTransmitWaitsForTheChosenConfigurationAndOfflineIsKept() throws Exception {
        serve("localhost", 0);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Pick Transmit");
                // Start stays disabled until a configuration is chosen.
                assertFalse(host.find("Start").isEnabled());
                host.tap("Offline");
                // Choosing the configuration from the menu starts the transmit at once, and the
                // configuration key is sent as a value before the user.
                host.menu("Changes only");
                host.waitFor("Transmit complete: the server acknowledged config=changes, user=anna from CN=agentry-client.");
                // The Offline choice made before the configuration is still checked after the
                // transmit.
                assertTrue(((RadioButton) host.find("offline")).isChecked());
            }
        });
    }

    @Test
    public void stopCancelsTheTransmitUnderWayAndTheIdleWaiterRestarts() throws Exception {
        // The five-second answer delay keeps the transmit waiting after it has sent, so Stop lands
        // mid-transmit.
        serve("localhost", 5000);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Transmit");
                host.waitFor("Connected. Sending 1 values...");
                assertEquals(View.VISIBLE, host.find("StatusProgressBar").getVisibility());
                // The idle waiter is off while a transmit runs, and the check after Stop shows it
                // armed again.
                assertFalse(idleWaiterRuns());
                host.tap("Stop");
                host.waitFor("Retry");
                assertTrue(text(host, "message").contains("Transmit stopped."));
                assertTrue(idleWaiterRuns());
                host.tap("OK");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void aRefusedConnectionFailsWithItsCodeAndRetryTransmits() throws Exception {
        serve("localhost", 0);
        // Closing the server before the transmit makes the connection refused.
        _server.close();
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Transmit");
                host.waitFor("Retry");
                String message = text(host, "message");
                // The message carries the error code text and the refusal reason, and ends with
                // the failure line.
                assertTrue(message, message.contains("Error 51 (ENETUNREACH)") && message.contains("Connection refused"));
                assertTrue(message, message.endsWith("Transmit failed."));
                // A new server on a new port, set in the property, shows that Retry connects
                // afresh instead of reusing the failed attempt.
                serve("localhost", 0);
                host.tap("Retry");
                host.waitFor(DONE);
            }
        });
    }

    @Test
    public void anUntrustedCertificateOrAnotherHostNameIsRefused() throws Exception {
        serve("untrusted", 0);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Transmit");
                host.waitFor("Retry");
                // The certificate signed by an unknown authority fails path validation.
                assertTrue(text(host, "message"), text(host, "message").contains("Trust anchor for certification path not found"));
                host.tap("OK");
                // serve overwrites the server field, so the first server must be closed here or
                // teardown would leave it open.
                _server.close();
                serve("wronghost", 0);
                host.tap("Transmit");
                host.waitFor("Retry");
                assertTrue(text(host, "message"), text(host, "message").contains("Server certificate does not match host localhost"));
                // Neither refused handshake let a value reach the server.
                assertTrue(_server.received().isEmpty());
            }
        });
    }

    @Test
    public void theServerClosingBeforeItAnswersFailsTheTransmit() throws Exception {
        serve("localhost", 5000);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Transmit");
                host.waitFor("Connected. Sending 1 values...");
                // The server is closed while its answer is still held back, so the client sees the
                // connection end with no reply.
                _server.close();
                host.waitFor("Retry");
                assertTrue(text(host, "message"), text(host, "message").contains("The server closed the connection before it answered."));
            }
        });
    }

    @Test
    public void aConnectionResetWhileReadingIsReportedWithItsCode() throws Exception {
        serve("localhost", 5000);
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Transmit");
                host.waitFor("Connected. Sending 1 values...");
                // A reset while the client waits for the answer is reported with its error code.
                _server.reset();
                host.waitFor("Retry");
                assertTrue(text(host, "message"), text(host, "message").contains("Error 24 (EMFILE)"));
                // Apart from the transmit: a socket closed by the client reports no error; a failed
                // read is reported once and closes the socket; a close issued while it connects closes it.
                _server.close();
                // A server with no delay for the direct socket checks that follow.
                serve("localhost", 0);
                JavaClientTCPSocketInterop closed = connect(false);
                until(host, () -> events(closed).equals("[connected]"));
                // The close runs on the main thread, like the socket's connect.
                host.onMain(() -> { closed.close(); return null; });
                // One second is allowed for any late event; none may follow a close made by the
                // client itself.
                host.waitFor(1000);
                assertEquals("[connected]", events(closed));
                JavaClientTCPSocketInterop reset = connect(false);
                until(host, () -> events(reset).equals("[connected]"));
                _server.reset();
                // The reset yields exactly one error, followed by the closed event.
                until(host, () -> events(reset).equals("[connected, error, closed]"));
                assertEquals("[connected, error, closed]", events(reset));
                JavaClientTCPSocketInterop early = connect(true);
                // Waits until the early-closed socket reports some event and its Android socket
                // has let go of the underlying socket.
                until(host, () -> !events(early).equals("[]") && socketOf(early) == null);
                assertNull(socketOf(early));
            }
        });
    }

    /** A socket of the stand-in core (its events kept), connecting to the server and closed at once if asked. */
    private JavaClientTCPSocketInterop connect(final boolean close) throws Exception {
        // The core's socket class is nested in the transmit controller and reached by name. Its
        // no-argument constructor is made accessible so it can be built outside its class.
        final Constructor<?> make = Class.forName(TransmitController.class.getName() + "$Socket").getDeclaredConstructor();
        make.setAccessible(true);
        // Built and connected on the main thread. With close set, close follows connect at once,
        // while the connection is still being made.
        return _host.onMain(new Callable<JavaClientTCPSocketInterop>() {
            @Override
            public JavaClientTCPSocketInterop call() throws Exception {
                JavaClientTCPSocketInterop socket = (JavaClientTCPSocketInterop) make.newInstance();
                socket.connect("localhost", _server.port());
                if (close) {
                    socket.close();
                }
                return socket;
            }
        });
    }

    /** Waits up to ten seconds until the condition holds. */
    private static void until(Host host, Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times with 100 ms waits and does not assert; callers assert after it,
        // so a timeout shows up as a failed check.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            host.waitFor(100);
        }
    }

    private static Object socketOf(JavaClientTCPSocketInterop socket) throws Exception {
        // Reads the interop's _instance, an AndroidTCPSocket, and then that socket's _socket
        // field; null means the Android socket no longer holds an underlying socket.
        return field(field(socket, JavaClientTCPSocketInterop.class, "_instance"), AndroidTCPSocket.class, "_socket");
    }

    /** The kinds of the socket's events so far, e.g. [connected, error]. */
    private static String events(JavaClientTCPSocketInterop socket) throws Exception {
        List<String> kinds = new ArrayList<String>();
        // The events field holds arrays whose first element is the kind; joining the kinds makes a
        // list that is easy to compare as a string.
        for (Object event : (Collection<?>) field(socket, socket.getClass(), "events")) {
            kinds.add((String) ((Object[]) event)[0]);
        }
        return kinds.toString();
    }

    private static Object field(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField does not search superclasses, so the type passed must be the class that
        // declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The client's idle-timeout waiter (it shows the re-login when the user is idle) is armed. */
    private boolean idleWaiterRuns() throws Exception {
        return _host.onMain(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field field = AgentryAndroidClient.class.getDeclaredField("_idleTimeoutWaiter");
                field.setAccessible(true);
                // A non-null waiter means the idle timeout is armed.
                return field.get(AgentryAndroidClient.getInstance()) != null;
            }
        });
    }
}
