/*
 * Hosts a WebView inside a screen-set widget whose content comes from a model controller. update()
 * either renders the controller's display value as inline HTML or loads it as a URL. The
 * page-start callback reports user navigation back to the controller through gotoURL and swaps in
 * a blocked-page message when the controller flags the URL. The _controlURLRequestInProgress flag
 * keeps these two directions from triggering each other, and _haltLoading, set between onPause and
 * onResume, suspends navigation handling. createContentView must run before the other methods,
 * since they use the views and detector it creates.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetModelController;

public class HTMLDisplayWidget extends Widget<HTMLDisplayWidgetModelController> implements View.OnTouchListener {
    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    private static final String TAG = "HTMLWidget";
    WebView _webView;
    private LinearLayout _navLayout;
    Button _nextButton;
    Button _prevButton;
    Button _reloadButton;
    Button _stopButton;
    /**
     * True while a navigation is being handled or was started by the reload button; update() then
     * skips loading the display value, and onPageStarted does not report the page to the
     * controller.
     */
    boolean _controlURLRequestInProgress;
    StyleInfo _fieldStyles;
    /**
     * Set by onPause and cleared by onResume; while set, page starts are only logged and
     * shouldOverrideUrlLoading lets every URL load in the WebView.
     */
    boolean _haltLoading;
    GestureDetector _gestureDetector;
    /**
     * Last URL reported to the controller by onPageStarted; onTouch opens this page, not the
     * touched element, in an external viewer.
     */
    String _url;

    public HTMLDisplayWidget(HTMLDisplayWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    protected View createContentView() {
        View html = inflateContentView(R.layout.html_display_widget);
        RelativeLayout rootLayout = (RelativeLayout) html.findViewById(R.id.html_root);
        _navLayout = (LinearLayout) html.findViewById(R.id.NavigationLayout);
        _detailScreen.getScreenSetActivity().registerWidgetListener(this);
        // The WebView is built in code rather than inflated, so its touch handling can be
        // overridden and it can be placed below the navigation bar.
        _webView = new WebView(getContext())
            {
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    switch(event.getAction())
                    {
                    case MotionEvent.ACTION_DOWN:
                        // Taking focus on both down and up lets the page receive keyboard input
                        // after a tap.
                        if(!this.hasFocus())
                        {
                            this.requestFocus(); 
                        }
                        // While a finger is down, scrolling parents may not intercept the gesture,
                        // so drags pan the page; the up case releases this.
                        getParent().requestDisallowInterceptTouchEvent(true); 
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!this.hasFocus())
                        {
                            this.requestFocus(); 
                        }
                        getParent().requestDisallowInterceptTouchEvent(false); 
                        break;
                    default:
                            break;
                    }
                    return super.onTouchEvent(event);
                }
            };
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lp.addRule( RelativeLayout.BELOW, _navLayout.getId( ) );
        lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        rootLayout.addView(_webView, lp);
        _webView.setOnTouchListener(this);
        _nextButton = (Button)html.findViewById(R.id.next);
        _nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _modelController.moveForward();
            }
        });
        _prevButton = (Button)html.findViewById(R.id.back);
        _prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _modelController.moveBack();
            }
        });
        _reloadButton = (Button)html.findViewById(R.id.reload);
        _reloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reload sets the flag after the call; the page start that follows then sees it,
                // skips gotoURL because the controller already holds this URL, and clears it at
                // the end of the callback.
                _stopButton.setEnabled(false);
                _webView.reload();
                _controlURLRequestInProgress = true;
            }
        });
        
        _stopButton = (Button)html.findViewById(R.id.stop);
        _stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing the flag lets the next update() load the display value again instead of
                // ignoring it.
                _controlURLRequestInProgress = false;
                _webView.stopLoading();
            }
        });
        _webView.setWebViewClient(new WebViewClient() 
        {
            /**
            * Override the onPageFinished to disable the stop button once the web page has finished loading
            * view the WebView that is initiating the callback. 
            * @param view - WebView view that is loading the page. 
            * @param url - URL of the page that just finished loading
            */
            @Override
            public void onPageFinished(WebView view, String url)
            {
                _stopButton.setEnabled(false);
                LOGGER.d(TAG, "PAGE FINISHED LOADING: " + url);
            }
            
            /**
            * Override the onPageStarted to enable the stop button as the web page has started loading
            * view the WebView that is initiating the callback. 
            * @param view - WebView view that is loading the page. 
            * @param url - URL of the page that just started loading
            * @param icon - Bitmap of the page that has started loading
            */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) 
            {
                // Stop stays enabled from here until onPageFinished disables it.
                _stopButton.setEnabled(true);
                // Makes the view visible in case it was hidden while a previous page loaded.
                view.setVisibility(View.VISIBLE);
                if(_haltLoading)
                {
                    LOGGER.i(TAG, "Page start " + url + " [HALT]");
                }
                else
                {
                    if (!_controlURLRequestInProgress)
                    {
                        // Set before gotoURL so that an update() running while the controller
                        // handles the new URL skips reloading the display value.
                        _controlURLRequestInProgress = true;
                        // Inline content loaded with loadDataWithBaseURL is skipped, so only real
                        // navigation is reported to the controller.
                        if (url != null && !url.startsWith("data:text/html"))
                        {
                            LOGGER.i(TAG, "Telling core to go to " + url);
                            _modelController.gotoURL(url);

                            if(!"about:blank".equalsIgnoreCase(url))
                            {
                                // isBlockedURL is read after gotoURL, so it reflects the URL just
                                // reported; about:blank is never checked.
                                if(_modelController.isBlockedURL())
                                {
                                    _controlURLRequestInProgress = false;
                                    String isBlockedText = _modelController.getWebsiteIsBlockedText();
                                    
                                    // The blocked message replaces the page in the same view; the
                                    // flag was cleared first so this load does not look like a
                                    // control request.
                                    _webView.loadDataWithBaseURL(null, isBlockedText, "text/html", "utf-8", null);

                                }
                            }
                            
                            _url = url;
                            
                        }
                        else
                        {
                            LOGGER.i(TAG, "Page start NULL url");
                        }
                    }
                    else
                    {
                        LOGGER.i(TAG, "Page start url " + url + " [ALREADY PROCESSING OTHER REQUEST]"); 
                    }
                    // The flag is cleared at the end of every non-halted callback, so it spans one
                    // page start, or, after a reload, the time until the next one.
                    _controlURLRequestInProgress = false;    
                }
                LOGGER.d(TAG, "PAGE START-DONE");
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                String errMsg = "error code:" + errorCode + " " + description + " " + failingUrl;
                LOGGER.e(TAG, errMsg);
                // The toast shows the same text that was logged: error code, description and
                // failing URL.
                AgentryAndroidClient.getInstance().getToastManager().show(errMsg);               
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
                     
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(!_haltLoading)
                {
                    // The logged blocked value is the controller's state from the last gotoURL,
                    // not a check of this url.
                    LOGGER.i(TAG, "Blocking on ->" + url.toString() + "<- Value:" + Boolean.toString(_modelController.isBlockedURL()));
                    // Video files are handed to an external viewer via ACTION_VIEW, and returning
                    // true keeps the WebView from loading them.
                    if ( url.endsWith( ".mp4" ) || url.endsWith( ".3gp" ) || url.endsWith( ".ts" ) || url.endsWith( ".mkv" ) )
                    {
                        Uri path = Uri.parse( url );
                        Intent vidIntent = new Intent( Intent.ACTION_VIEW, path );
                        _detailScreen.getScreenSetActivity().launchActivity(vidIntent);
                        return true;
                    }
                    
                    if ( url.endsWith( "?call" ) )
                    {
                        // URLs ending in ?call go to the client's openURL; its return value
                        // decides whether the WebView still loads them.
                        return AgentryAndroidClient.getInstance().openURL(url);
                    }
                }
                // Returning false lets the WebView load the URL itself; this is the case for every
                // URL while halted.
                return false;
            }
            
        });
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        _webView.getSettings().setUseWideViewPort(true);

        _gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // Scale is compared with the screen density. With density 2.0 and scale 1.5, a
                // double tap zooms in, or zooms out when already at maximum; with scale 3.0 it
                // zooms out instead.
                if (_webView.getScale() <= getContext().getResources().getDisplayMetrics().density)
                {
                    if(_webView.zoomIn())
                    {
                        return true;
                    }
                    if(_webView.zoomOut())
                    {
                        return true;
                    }
                }
                else
                {
                    // Need to floor the webview
                    int zoomCount = 0;
                    // Zooms out at most ten steps, stopping early once zoomOut reports it cannot
                    // go further; a single step taken counts as handled.
                    while(zoomCount < 10)
                    {
                        if(_webView.zoomOut())
                        {
                            zoomCount++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    if(zoomCount > 0)
                    {
                        return true;
                    }
                    // Reached only if no zoom-out step was possible; it tries zooming in instead.
                    if(_webView.zoomIn())
                    {
                        return true;
                    }
                }
                // Returning false leaves the double tap unconsumed when the zoom level cannot
                // change either way.
                return false;
            }
        });
        
        return html;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; when a callback reports it handled, such as
        // a double tap that changed zoom, the event is not dispatched further.
        if (_gestureDetector.onTouchEvent(event))
        {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LOGGER.i(TAG, "onPause()");
        // Loading is stopped and the halt flag set, so callbacks arriving while paused neither
        // report navigation to the controller nor redirect to other apps.
        _webView.stopLoading();
        _haltLoading = true;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        LOGGER.i(TAG, "onResume()");
        _haltLoading = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        // Down events are never consumed, so the WebView still receives them.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            return false;
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            WebView w = (WebView) v;
            WebView.HitTestResult hitTestResult = w.getHitTestResult();
            if(hitTestResult != null) 
            {
                String extra = hitTestResult.getExtra();
                // When the element under the lifted finger has an extra starting with the fixed
                // http prefix and a page URL is known, the current page is opened externally and
                // the touch is consumed.
                if(extra != null && extra.startsWith("http://s.ytimg.com") && _url != null)
                {
                    Uri path = Uri.parse( _url );
                    Intent vidIntent = new Intent( Intent.ACTION_VIEW, path );
                    _detailScreen.getScreenSetActivity().launchActivity(vidIntent);
                    return true;
                }            
            }
        }
        return false;
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getContentView().setEnabled(enabled);
        if (_navLayout != null)
        {
            _navLayout.setEnabled(enabled);
            // Next and back need the widget enabled and the controller able to move in that
            // direction; stop is always disabled here and re-enabled only when a page starts.
            _nextButton.setEnabled(enabled && _modelController.canMoveForward());
            _prevButton.setEnabled(enabled && _modelController.canMoveBack());
            _reloadButton.setEnabled(enabled);
            _stopButton.setEnabled(false);
        }
        _webView.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        
        if ( visible )
        {
            getContentView().setVisibility( View.VISIBLE );
            // When shown, the navigation bar appears only if the controller asks for it.
            _navLayout.setVisibility( _modelController.showNavigationBar() ? View.VISIBLE : View.GONE );
        }
        else
        {
            getContentView().setVisibility( View.GONE );
        }        
    }

    @Override
    public void update() 
    {
        // Update the control
        if (!_modelController.isVisible())
        {
            // An invisible widget hides its content and loads nothing.
            getContentView().setVisibility( View.GONE );
            return;
        }
        
        if (_navLayout != null)
        {
            // Button states and the navigation bar are left as they are while the widget is
            // disabled.
            if (_enabled)
            {
                if (_modelController.showNavigationBar())
                {
                    _prevButton.setEnabled(_modelController.canMoveBack());
                    _nextButton.setEnabled(_modelController.canMoveForward());
                    _reloadButton.setEnabled(true);
                    _stopButton.setEnabled(true);
                
                    if(_navLayout.getVisibility() !=  View.VISIBLE)
                    {
                        _navLayout.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    _navLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                LOGGER.i(TAG, "Nav Controller is disable");
            }
        }
        else
        {
            LOGGER.i(TAG, "No Nav Layout");
        }
        
        String displayValue = _modelController.valueAsStringForDisplay();
        // While a navigation or reload is in progress, the display value is not loaded, so the
        // page the user reached is not overwritten.
        if (_controlURLRequestInProgress)
        {
            LOGGER.i(TAG, "update(IGNORING: " + displayValue + ")");
        }
        else if (_modelController.isDisplayValueHTML())
        {
            LOGGER.i(TAG, "update(URL is HTML: " + displayValue + ")");
            if (displayValue != null)
            {
                // With a null base URL the HTML is loaded as inline content; onPageStarted then
                // skips reporting it to the controller.
                _webView.loadDataWithBaseURL(null, displayValue, "text/html", "utf-8", null);
            }
            else
            {
                LOGGER.e(TAG, "HTML TEXT to display was NULL");
            }
        }    
        else
        {       
            if (displayValue != null)
            {
                if(displayValue.endsWith(".pdf"))
                {
                    LOGGER.i(TAG, "udpate(PDF: " + displayValue + ")");
                    StringBuilder pdfInGoogleDrive = new StringBuilder();
                    pdfInGoogleDrive.append("https://docs.google.com/gview?embedded=true&url=");
                    pdfInGoogleDrive.append(displayValue);
                    String s = pdfInGoogleDrive.toString();
                    _webView.loadUrl(s);
                }
                else
                {
                    LOGGER.i(TAG, "update(Going to URL: " + displayValue + ")");
                    _webView.loadUrl(displayValue);
                }
            }
        }
    }
    
    @Override
    public void updateFieldStyle()
    {
        super.updateFieldStyle();
            
        Styles styles = new Styles();
        // Parses the controller's field style JSON; the result decides which background the
        // navigation bar gets.
        boolean success = styles.parse(_modelController.getFieldStyleJSONString());
        
        if (_navLayout != null)
        {
            if (success)
            { 
                _navLayout.setBackgroundResource(R.color.header_toolbar_background);
            }
            else
            {
                _navLayout.setBackgroundColor(styles.getBackgroundColorAsInt());
            }
        }
    }
}
