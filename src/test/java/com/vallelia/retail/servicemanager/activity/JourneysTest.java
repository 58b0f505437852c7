package com.vallelia.retail.servicemanager.activity;

import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Journeys and documents through the program: an action of the definition opens a
 * servicemanager:// URL (AgentryAndroidClient.openURL, ACTION_VIEW), which reaches the activity
 * whose intent filter matches it; the location goes to a listener on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneysTest {
    /**
     * Host output, with auto-flush on so printed text is searchable at once. Tests look in it for
     * "no activity of the app handles Intent" lines.
     */
    private final ByteArrayOutputStream _printed = new ByteArrayOutputStream();
    private final Host _host = new Host(new PrintStream(_printed, true), null);
    /**
     * The handler thread adds and the test thread polls with a timeout, so a blocking queue hands
     * posts across threads.
     */
    private final BlockingQueue<String> _posts = new LinkedBlockingQueue<String>();
    private HttpServer _listener;

    @Before
    public void listen() throws IOException {
        // Port 0 takes a free port, which beginURL reads back; backlog 0 means the system default.
        _listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _listener.createContext("/location", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                // Each entry is the apikey header, a space, then the UTF-8 body. getFirst gives
                // null for a missing header, which would give "null ...".
                _posts.add(exchange.getRequestHeaders().getFirst("apikey") + " " + new String(body, StandardCharsets.UTF_8));
                // Status 200 with length -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        _listener.start();
    }

    @After
    public void stop() {
        _listener.stop(0);
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /**
     * Points the url parameter at this test's listener. The first test expects apikey "secret" to
     * arrive as the header that starts the post.
     */
    private String beginURL() {
        return "servicemanager://beginjourney?orderid=4711&userid=anna&url=http://localhost:"
                + _listener.getAddress().getPort() + "/location&apikey=secret";
    }

    /** Logs in with a definition whose module menu has entries "0", "1", ... that open these URLs (url actions). */
    private static void logIn(Host host, String... urls) throws Exception {
        // Builds the menu as "Work Orders" plus one entry per URL, with name and action both equal
        // to its index. For two URLs the actions are {"0":{...},"1":{...}}. URLs go into the JSON
        // unescaped, so they must hold no quote or backslash.
        StringBuilder modules = new StringBuilder("{\"name\":\"Work Orders\"}");
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < urls.length; i++) {
            modules.append(",{\"name\":\"").append(i).append("\",\"action\":\"").append(i).append("\"}");
            // A comma goes before every action except the first.
            actions.append(i == 0 ? "" : ",").append("\"").append(i).append("\":{\"kind\":\"url\",\"url\":\"").append(urls[i]).append("\"}");
        }
        useDefinition("{\"modules\":[" + modules + "],\"actions\":{" + actions + "}}");
        host.logIn("anna");
    }

    private static void runAction(Host host, int action) throws Exception {
        host.tap(String.valueOf(action));
    }

    /**
     * Counts the running services ActivityManager reports, at most 10.
     */
    private static int runningServices() {
        Context app = RuntimeEnvironment.getApplication();
        return ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(10).size();
    }

    @Test
    public void beginJourneySendsTheLocationWithUserAndOrder() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                logIn(host, beginURL());
                runAction(host, 0);
                // The post arrives from another thread, so this waits up to 20 seconds; a timeout
                // gives null and fails the next assertion.
                String post = _posts.poll(20, TimeUnit.SECONDS);
                assertNotNull(post);
                assertTrue(post, post.startsWith("secret {"));
                assertTrue(post, post.contains("\"userId\":\"anna\"") && post.contains("\"orderId\":\"4711\""));
                assertTrue(post, post.contains("\"latitude\":48.1372"));
                // After starting the journey, BeginJourneyActivity is not left in front.
                assertTrue(!(host.frontActivity() instanceof BeginJourneyActivity));
            }
        });
    }

    @Test
    public void beginJourneyWhileTheServiceRunsShowsTheToast() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                logIn(host, beginURL());
                runAction(host, 0);
                // A second begin while the service runs only shows the toast, and the service
                // count stays 1.
                runAction(host, 0);
                assertEquals("ResQ location service already running", ShadowToast.getTextOfLatestToast());
                assertEquals(1, runningServices());
            }
        });
    }

    @Test
    public void locationOffOffersTheLocationSettings() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                logIn(host, beginURL(), "servicemanager://endjourney?orderid=4711&userid=anna");
                // With location off, the dialog appears. Its Settings intent is unhandled and
                // shows in _printed, yet one service is counted running.
                host.location(false);
                runAction(host, 0);
                host.find("Please enable GPS in Settings");
                host.tap("Settings");
                assertTrue(_printed.toString(), _printed.toString().contains(
                        "(no activity of the app handles Intent { act=android.settings.LOCATION_SOURCE_SETTINGS"));
                assertEquals(1, runningServices());
                runAction(host, 1);
                assertTrue(host.frontActivity() instanceof EndJourneyActivity);
                // Cancel on the end screen closes it, and the service count drops to 0.
                host.tap("Cancel");
                assertTrue(!(host.frontActivity() instanceof EndJourneyActivity));
                assertEquals(0, runningServices());
            }
        });
    }

    @Test
    public void endJourneyStopsTheService() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                logIn(host, beginURL(), "servicemanager://endjourney?orderid=4711&userid=anna");
                runAction(host, 0);
                assertEquals(1, runningServices());
                runAction(host, 1);
                assertEquals(0, runningServices());
                assertTrue(!(host.frontActivity() instanceof EndJourneyActivity));
            }
        });
    }

    @Test
    public void externalDocumentOpensTheFileWithItsType() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                logIn(host, "servicemanager://externaldocument?DownLoadData=File&FileData=/sdcard/report.pdf&FileMimeType=application/pdf");
                // A File download opens a view intent with a file URI and the given MIME type; no
                // activity handles it, so it shows in _printed.
                runAction(host, 0);
                assertTrue(_printed.toString(), _printed.toString().contains(
                        "(no activity of the app handles Intent { act=android.intent.action.VIEW dat=file:///... typ=application/pdf flg=0x40000000 } file:///sdcard/report.pdf)"));
            }
        });
    }

    @Test
    public void externalDocumentOpensTheURLAndRefusesOtherKinds() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // Entry 0 is a URL document, entry 1 a File with an empty MIME type, and entry 2
                // the unknown kind Fax.
                logIn(host, "servicemanager://externaldocument?DownLoadData=URL&FileUrlData=https://example.org/manual.pdf",
                        "servicemanager://externaldocument?DownLoadData=File&FileData=/sdcard/report.pdf&FileMimeType=",
                        "servicemanager://externaldocument?DownLoadData=Fax");
                runAction(host, 0);
                assertTrue(_printed.toString(), _printed.toString().contains(
                        "(no activity of the app handles Intent { act=android.intent.action.VIEW dat=https://example.org/... flg=0x40000000 } https://example.org/manual.pdf)"));
                // An opened document keeps the activity; the person goes back.
                assertTrue(host.frontActivity() instanceof ExternalDocumentActivity);
                // The URL document leaves ExternalDocumentActivity in front, so the test goes back
                // before the next action.
                host.back();
                runAction(host, 1);
                // An empty MIME type gives this toast and closes the activity. An unknown
                // DownLoadData gives "Unsupported Document".
                assertEquals("Unsupported Document Type", ShadowToast.getTextOfLatestToast());
                assertFalse(host.frontActivity() instanceof ExternalDocumentActivity);
                runAction(host, 2);
                assertEquals("Unsupported Document", ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
