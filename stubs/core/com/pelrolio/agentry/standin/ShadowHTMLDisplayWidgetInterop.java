package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's side of an HTML display (HTMLDisplayWidgetInterop's natives): the pages the
 * widget reports (gotoURL) make its history, whose first page is the definition's value (HTML or a
 * URL); back and forward move in it and the widget shows the current page; a URL that begins as
 * one of the definition's blocked ones is refused and stays out of the history.
 */
@Implements(value = HTMLDisplayWidgetInterop.class, isInAndroidSdk = false)
public class ShadowHTMLDisplayWidgetInterop extends ShadowWidgetInterop {
    private final List<String> _history = new ArrayList<String>();
    private int _current;
    /** The last reported URL when it was blocked, else null. */
    private String _blocked;

    private String current() {
        if (_history.isEmpty()) {
            _history.add(_model.value());
        }
        return _history.get(_current);
    }

    @Implementation protected boolean showNavigationBar(long ref) { return _model != null && _model.definition.navigationBar; }
    @Implementation protected boolean canMoveBack(long ref) { return _current > 0; }
    @Implementation protected boolean canMoveForward(long ref) { return _current < _history.size() - 1; }
    @Implementation protected boolean isBlockedURL(long ref) { return _blocked != null; }
    @Implementation protected String blockingURL(long ref) { return _blocked == null ? "" : _blocked; }
    @Implementation protected boolean isDisplayValueHTML(long ref) { return _model != null && _model.definition.html && _current == 0; }
    @Implementation protected String valueAsStringForDisplay(long ref) { return _model == null ? "" : current(); }
    @Implementation protected String getWebsiteIsBlockedText(long ref) { return _model == null ? "" : _model.definition.blockedText; }

    @Implementation protected void moveBack(long ref) { move(-1); }
    @Implementation protected void moveForward(long ref) { move(1); }

    private void move(int step) {
        if (_current + step < 0 || _current + step >= _history.size()) {
            return;
        }
        _current += step;
        // Afterwards, as the core hands its UI work to the UI thread: the widget shows the page.
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                _real.update();
            }
        });
    }

    @Implementation
    protected boolean gotoURL(String url, long ref) {
        if (_model == null) {
            return false;
        }
        _blocked = null;
        for (String blocked : _model.definition.blocked) {
            if (url.startsWith(blocked)) {
                _blocked = url;
                return false;
            }
        }
        if (!url.equals(current())) {
            _history.subList(_current + 1, _history.size()).clear();
            _history.add(url);
            _current++;
            // At once, while the widget handles the page start: its bar follows the history.
            _real.update();
        }
        return true;
    }
}
