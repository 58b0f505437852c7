package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetView;

import java.lang.reflect.Method;

/**
 * A screen set shown as a dialog-style activity holding a single detail screen. A touch outside
 * the window ends the flow with UI_CANCEL. The window size comes from the model's width and height
 * percentages.
 */
public class OverlayScreenSetActivity extends BaseScreenSetActivity<OverlayScreenSetModelController>
    implements OverlayScreenSetView
{
    private static final String TAG = "OverlayScreenSetActivity";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    private FrameLayout _container;
    /** Used to track whether we're stopping the dialog or not */
    private boolean _isStopping = false;
    /** The detailscreen to use as the body of the dialog */
    private DetailScreen _screen;
    private int _deviceLandscapeHeight;
    private int _deviceLandscapeWidth;
    private int _deviceLimitSize;

    /**
     * Only the screen registered by addScreen may be activated. Any other throws
     * IllegalStateException.
     */
    public void activateScreen(DetailScreenModelController screen) {
        DetailScreen ui = (DetailScreen)screen.getUI();
        if (_screen == ui) {
            _modelController.onScreenActivated(screen);
        }
        else {
            throw new IllegalStateException("Wrong screen passed into activateScreen");
        }
    }

    public void addScreen(DetailScreenModelController modelController) {
        // For now a setup method to handle implicit contract
        // There should be only one screen and it should be enabled to
        // be used.
        if (modelController == null) {
            LOGGER.e(TAG, "screen received is null");
            return ;
        }

        DetailScreenView view = modelController.getUI();

        // The first enabled screen wins. A disabled screen leaves _screen null, so a later call
        // can still register one. Once set, further calls are ignored.
        if (_screen == null) {
            // Check to see if enabled.
            DetailScreen screen = (DetailScreen)view;
            if (screen.isEnabled()) {
                _screen = screen;
            }
            LOGGER.i(TAG, "addScreen() called");
        } else {
            LOGGER.i(TAG, "addScreen() called again -- ignored.");
        }
    }

    /**
     * Convert a dialog height as percentage of device's landscape height into
     * display pixels
     *
     * @param percentage -- what percentage of the screen to use when setting height of dialog
     * @return converted value, in pixels
     */
    int fromPercentageHeight(int percentage) {
        // The percentage is divided in float and the result truncated, e.g. 45% of 800 px gives
        // 360 px.
        return (int) (_deviceLandscapeHeight * (percentage / 100.0f));
    }

    /**
     * Convert a dialog width as percentage of the device's landscape width into
     * display pixels.
     *
     * @param percentage -- what percentage of the screen to use when setting width of dialog
     * @return converted value, in pixels
     */
    int fromPercentageWidth(int percentage) {
        return (int) (_deviceLandscapeWidth * (percentage / 100.0f));
    }

    /**
     * Get the device's "size" in pixels.  The raw display size is read by reflection
     * when available; otherwise the display size is used, mapped to landscape by the
     * current orientation.
     */
    void getDeviceSize() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int h, w;
        try {
            Method getRawHeight;
            Method getRawWidth;
            // If the raw-size methods are missing or the call fails, the fallback maps the display
            // size to landscape by the current orientation. In portrait, x and y are swapped.
            getRawHeight = Display.class.getMethod("getRawHeight");
            getRawWidth = Display.class.getMethod("getRawWidth");
            h = (Integer)getRawHeight.invoke(display);
            w = (Integer)getRawWidth.invoke(display);
        }
        catch (Exception e) {
            LOGGER.e(TAG, e.getMessage(), e);
            Point point = new Point();
            try {
                display.getSize(point);
            }
            catch (NoSuchMethodError err) {
                LOGGER.w(TAG, err);
                point.x = display.getWidth();
                point.y = display.getHeight();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                _deviceLandscapeHeight = point.y;
                _deviceLandscapeWidth = point.x;
            }
            else {
                _deviceLandscapeHeight = point.x;
                _deviceLandscapeWidth = point.y;
            }
            // The limit is the smaller side of the device.
            if (_deviceLandscapeWidth < _deviceLandscapeHeight) {
                _deviceLimitSize = _deviceLandscapeWidth;
            }
            else {
                _deviceLimitSize = _deviceLandscapeHeight;
            }
            return;
        }

        // The raw path orders sides by length, e.g. raw 1080x1920 gives landscape height 1080,
        // width 1920 and limit 1080.
        if (w < h) {
            _deviceLandscapeHeight = w;
            _deviceLandscapeWidth = h;
            _deviceLimitSize = w;
        }
        else {
            _deviceLandscapeHeight = h;
            _deviceLandscapeWidth = w;
            _deviceLimitSize = h;
        }
    }

    /**
     * Return if x,y is inside the decor view or not.  For most uses, x and y will be
     * a touch event location.
     *
     * @param x
     * @param y
     * @return True if inside, false otherwise.
     */
    boolean isInside(int x, int y) {
        View decorView = getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getGlobalVisibleRect(r);

        int width = r.right - r.left;
        int height = r.bottom - r.top;

        int[] loc = new int[2];
        decorView.getLocationOnScreen(loc);

        // Both bounds are inclusive, e.g. a window at x=100 with width 500 counts x from 100 to
        // 599 as inside.
        return (x >= loc[0] && x <= (loc[0] + width - 1) && y >= loc[1] && y <= (loc[1] + height - 1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the size is recomputed on rotation. The landscape dimensions and limit are reused
        // unchanged.
        setSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            LOGGER.d(TAG, getClass().getName()+" is finishing in onCreate(...)");
            return;
        }
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_activity, null);
        _container = (FrameLayout)layout.findViewById(R.id.container);
        setContentView(layout);
        // getDeviceSize must run before setSize, which reads the landscape sizes and the limit.
        this.getDeviceSize();
        setSize();
        LOGGER.i(TAG, "Created activity dialog, device landscape width="+_deviceLandscapeWidth+", device height="+_deviceLandscapeHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only the first touch-up outside the window ends the flow. _isStopping blocks repeats,
        // and a back press sets it too.
        if (action == MotionEvent.ACTION_UP && !_isStopping) {
            if (!isInside((int)event.getRawX(), (int)event.getRawY())) {
                LOGGER.i(TAG, "Stopping ACTIVITY");
                _isStopping = true;
                // A dialog closing means we want to cancel the current screen flow.
                _modelController.end(ScreenResult.UI_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void screenCreationComplete() {
        if (_screen != null) {
            // The screen view is added only once. Adding it again would throw, since it would
            // already have a parent.
            if (_container.getChildCount() == 0) {
                // First time hook in this screen/ui
                _container.addView(_screen.getView());
                LOGGER.i(TAG, "screenCreationComplete() called first time.");
            }
            else {
                LOGGER.i(TAG, "screenCreationComplete() called again.");
            }
        }
        updateScreenSetUI();
    }

    @Override
    public void updateScreenSetUI() {
    }

    @Override
    public void onBackPressed() {
        // Mark as stopping so an outside touch no longer ends the screen set
        _isStopping = true;
        super.onBackPressed();
    }

    /**
     * Sets the size of the dialog from the width and height percentages of the model controller.
     * Neither the height nor the width may be larger than the smaller side of the device screen;
     * larger values are limited to it.
     */
    void setSize() {
        Configuration configuration = getResources().getConfiguration();

        int w = _modelController.getWidth();
        int h = _modelController.getHeight();

        int width = fromPercentageWidth(w);
        int height = fromPercentageHeight(h);

        // Both are 0 when the percentages are 0 or truncate to 0 px. The window then keeps its
        // default size.
        if (width == 0 && height == 0) {
            // Then don't do anything, just display the dialog as it would be.
            return;
        }

        if (LOGGER.logs()) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            boolean isLandscape  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            StringBuffer buffer = new StringBuffer();
            buffer.append((isLandscape ? "LANDSCAPE" : "PORTRAIT")).append(" (WxH): ").append(w);
            buffer.append("% (of ").append(_deviceLandscapeWidth).append(" px) x ").append(h).append("% (of ").append(_deviceLandscapeHeight).append(" px) = ").append(width).append(" x ").append(height).append(" px, [Display ");
            Point point = new Point();
            display.getSize(point);
            buffer.append(point.x).append(" x ").append(point.y).append(" px]");
            LOGGER.i(TAG, buffer.toString());
        }

        Window window = getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();

        // A zero side keeps the window's current value. Each side is capped at the smaller device
        // side, e.g. 100% width on a 1920x1080 device becomes 1080 px.
        if (width != 0) {
            if (width > _deviceLimitSize) {
                width = _deviceLimitSize;
            }
            layout.width = width;
        }

        if (height != 0) {
            if (height > _deviceLimitSize) {
                height = _deviceLimitSize;
            }
            layout.height = height;
        }

        window.setAttributes(layout);
        LOGGER.i(TAG, "Limited size of dialog to width="+width+", height="+height);
    }

}
