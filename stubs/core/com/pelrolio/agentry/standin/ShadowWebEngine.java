package com.pelrolio.agentry.standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The host's web engine: Robolectric's WebView records what it is given but loads nothing. Here a
 * load starts and finishes its page (the WebView's client hears of both, right after), and a
 * reload loads the page shown again. Nothing is fetched.
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {
    /** The page shown: its URL, or its HTML when it was loaded as data. */
    private String _page;
    private boolean _data;
    private int _stops;

    public ShadowWebEngine() {
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        _page = url;
        _data = false;
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        _page = data;
        _data = true;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (_data) {
            loadDataWithBaseURL(null, _page, "text/html", "utf-8", null);
        } else if (_page != null) {
            loadUrl(_page, null);
        }
    }

    /** A load here ends as it starts: a stop only counts. */
    @Implementation
    protected void stopLoading() {
        _stops++;
    }

    /** @return how often the WebView was told to stop loading */
    public int stops() {
        return _stops;
    }

    /** @return the page the WebView shows: its URL, or its HTML */
    public String page() {
        return _page;
    }
}
