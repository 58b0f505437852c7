/*
 * Drives the HTML display widget through scripted Robolectric sessions. Each test points the
 * definition system property at the HTML definition before it runs and clears it afterwards. It
 * then opens a module and reads what the widget's WebView holds through the extracted shadow
 * engine. The helpers chain together: open finds the widget, widget takes the first child of the
 * widget container, page asks engine, and engine extracts the shadow of the widget's WebView
 * field. The assertions cover the page loaded, the navigation bar's visibility and button states,
 * history, blocked URLs and call links.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.standin.Helpers;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.ShadowWebEngine;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The HTML display on screens opened from the module menu, with the definition
 * stubs/definitions/html.json: Portal (a URL with the navigation bar and a blocked site), Help
 * (HTML with a link and a ?call link).
 */
@RunWith(RobolectricTestRunner.class)
public class HTMLDisplayWidgetJobsTest {
    /**
     * PORTAL is the first page the Portal module loads and the start of its history, which is why
     * Back starts disabled on it. NEWS is a second allowed page, used to build history and to
     * check that history holds.
     */
    private static final String PORTAL = "https://example.com/portal";
    private static final String NEWS = "https://example.com/news";

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own host and no
     * session state carries over. Both constructor arguments are passed as null.
     */
    private final Host _host = new Host(null, null);

    @Before
    public void definition() {
        // Runs before every test body, so the session that _host.run starts sees the HTML
        // definition in the system property.
        System.setProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/html.json");
    }

    @After
    public void defaultDefinition() {
        // Cleared after every test so that later tests in the run do not see this definition in
        // the system property.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    /** Launch, log in, open the module: its HTML widget. */
    private static HTMLDisplayWidget open(Host host, String module) throws Exception {
        Helpers.open(host, module);
        return widget(host);
    }

    private static HTMLDisplayWidget widget(Host host) {
        // Takes child 0 of the widget container. The screen must hold the HTML widget as its first
        // child, or the cast throws ClassCastException.
        return (HTMLDisplayWidget) ((ViewGroup) host.find("widgetContainer")).getChildAt(0);
    }

    /** The page the widget's WebView shows: its URL or its HTML. */
    private static String page(HTMLDisplayWidget widget) {
        return engine(widget).page();
    }

    private static ShadowWebEngine engine(HTMLDisplayWidget widget) {
        // Shadow.extract returns the Robolectric shadow attached to the widget's WebView. The cast
        // holds only if that shadow is a ShadowWebEngine in this run.
        return (ShadowWebEngine) Shadow.extract(widget._webView);
    }

    @Test
    public void theURLOrTheHTMLValueShowsInThePageWithTheBarWhereAsked() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                HTMLDisplayWidget portal = open(host, "Portal");
                assertEquals(PORTAL, page(portal));
                assertEquals(View.VISIBLE, host.find("NavigationLayout").getVisibility());
                // Only one page is in history, so there is nothing to go back to.
                assertFalse(host.find("back").isEnabled());
                // Leaves the Portal screen for one where the Help entry can be tapped.
                host.back();
                host.tap("Help");
                HTMLDisplayWidget help = widget(host);
                // Help holds an HTML value rather than a URL, so the page is its markup. Its
                // navigation layout is GONE, unlike Portal's.
                assertTrue(page(help).startsWith("<h1>Help</h1>"));
                assertEquals(View.GONE, help.findViewById(R.id.NavigationLayout).getVisibility());
            }
        });
    }

    @Test
    public void theNavigationBarGoesBackAndForwardReloadsAndStops() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                final HTMLDisplayWidget portal = open(host, "Portal");
                // Following a link pushes NEWS onto history, and that enables Back.
                host.link(NEWS);
                assertEquals(NEWS, page(portal));
                assertTrue(host.find("back").isEnabled());
                host.tap("back");
                assertEquals(PORTAL, page(portal));
                assertFalse(host.find("back").isEnabled());
                // After going back, NEWS lies ahead in history, so Next is enabled until NEWS is
                // reached again.
                assertTrue(host.find("next").isEnabled());
                host.tap("next");
                assertEquals(NEWS, page(portal));
                assertFalse(host.find("next").isEnabled());
                host.tap("reload");
                // Reload reaches the WebView once, as the Robolectric WebView shadow counts it,
                // and the page stays NEWS.
                assertEquals(1, shadowOf(portal._webView).getReloadInvocations());
                assertEquals(NEWS, page(portal));
                // A slow page: while it loads, Stop stops it.
                host.onMain(() -> {
                    // onPageStarted is called on the client by hand and no onPageFinished follows,
                    // so the widget is left with a load in progress for Stop to act on.
                    shadowOf(portal._webView).getWebViewClient().onPageStarted(portal._webView, "https://example.com/slow", null);
                    return null;
                });
                assertTrue(host.find("stop").isEnabled());
                host.tap("stop");
                // stops() counts the stop calls the engine got: one tap gives one stop.
                assertEquals(1, engine(portal).stops());
            }
        });
    }

    @Test
    public void aBlockedURLShowsTheBlockedTextAndStaysOutOfTheHistoryAnAllowedOneLoads() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                HTMLDisplayWidget portal = open(host, "Portal");
                // This host matches the definition's blocked site, so the widget shows the blocked
                // text in place of the page.
                host.link("https://games.example.com/play");
                assertEquals("<p>Games are blocked on this device.</p>", page(portal));
                // Back stays disabled because the blocked load was not pushed onto history.
                assertFalse(host.find("back").isEnabled());
                host.link(NEWS);
                assertEquals(NEWS, page(portal));
                // Back from NEWS lands on PORTAL and skips the blocked page.
                host.tap("back");
                assertEquals(PORTAL, page(portal));
            }
        });
    }

    @Test
    public void aCallLinkGoesToOpenURLAndThePageStaysALinkWithoutCallLoadsInThePage() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                HTMLDisplayWidget help = open(host, "Help");
                // The page is kept so the test can check later that the call link did not replace
                // it.
                String html = page(help);
                // A tap on a video thumbnail of an HTML value (no URL reported yet) stays in the page.
                host.onMain(() -> {
                    // The image hit-test result is set before the ACTION_UP is sent, so the
                    // WebView sees the tap as one on an image.
                    shadowOf(help._webView).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                            android.webkit.WebView.HitTestResult.IMAGE_TYPE, "http://s.ytimg.com/vi/1/0.jpg"));
                    return help._webView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
                });
                // openURL: no phone app here, so its toast.
                host.link("tel:5550100?call");
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_not_available),
                        ShadowToast.getTextOfLatestToast());
                // The page still holds the HTML saved before the call link.
                assertEquals(html, page(help));
                host.link("https://example.com/faq");
                assertEquals("https://example.com/faq", page(help));
                // The FAQ load went into the model's history, so the model can move back.
                assertTrue(help._modelController.canMoveBack());
            }
        });
    }
}
