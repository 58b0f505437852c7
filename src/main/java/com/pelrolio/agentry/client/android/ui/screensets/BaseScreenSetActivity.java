/*
 * Provides the shared activity behaviour for screen set views. It forwards pause, resume and
 * ending events to registered widgets, routes activity results and hardware keys to pluggable
 * callbacks, and decides how the back button ends the screen set. Back handling first unwinds an
 * inline tile add or edit registered through tileInTransaction. It then asks the model controller
 * to process open transactions before ending with UI_CANCEL. A restart flag, read from the
 * saved-state bundle in onRestoreInstanceState, stays true until the next onResume, so
 * screen-building code in between can tell that the activity was recreated.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.sap.mobile.platform.core.openui.ResultCallback;
import com.sap.mobile.platform.core.openui.ResultCallbackHolder;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListTileWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.TransactionUpdateType;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseScreenSetActivity<MC extends ScreenSetModelController> extends AgentryActivityWithModelController<MC>
       implements ScreenSetView, ResultCallbackHolder {

    /**
     * Holds a single pending result handler; launchActivity or setOnActivityResult replace it and
     * onActivityResult clears it after one delivery, so only the most recently set handler
     * receives a result.
     */
    private ResultCallback _resultCallback;

    protected Bundle _savedState;
    /**
     * True only from onRestoreInstanceState until the following onResume, which is the window in
     * which a recreated activity rebuilds its screen.
     */
    private boolean _isRestart;

    /**
     * Set by destroyUI after widgets have been told the activity is ending; exposed through
     * isActivityEnding.
     */
    private boolean _isEnding;

    private Bitmap _yourSelectedImage;

    /**
     * Weak references mean registering does not keep a widget alive; cleared entries are pruned
     * lazily by doToWidgetListeners.
     */
    private List<WeakReference<Widget<?>>> _widgetListeners = new ArrayList<WeakReference<Widget<?>>>();

    public interface WidgetAction {
        public void run(Widget<?> widget);
    }

    // Add support for hardware keys.
    public static interface OnKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private OnKeyListener _onKeyListener;

    /**
     * Non-null only after tileInTransaction registers an inline tile transaction; onBackPressed
     * reads _tileWidget whenever this is set, so the two are always assigned together.
     */
    private ListTransactionTileDetailScreenModelController _transactionTileMc;
    private ListTileWidget _tileWidget;

    /**
     * Generic implementation for now just closes the ScreenSet
     */
    public void close()
    {
        _modelController.end(ScreenResult.UI_CANCEL);
    }

    public boolean isRestart()
    {
        return _isRestart;
    }

    public Bundle getBundle()
    {
        return _savedState;
    }

    @Override
    public void displayValidationFailure(String errorMsg, String errorTitle, String errorDetail)
    {
        AgentryAndroidClient.getInstance().getToastManager().show(errorMsg);
    }

    @Override
    // Returning true will allow the transaction to proceed (to continue execution), false will prevent the validation warning in the transaction.
    public boolean displayValidationWarning(String actionMsg, String errorMsg, String errorTitle, String errorDetail)
    {
        // Only a UI_OK dialog result lets the transaction continue; any other outcome returns
        // false and blocks it.
        return AgentryAndroidClient.getInstance().displayMessageDialog(errorMsg,
                                                                       actionMsg,
                                                                       2,
                                                                       errorTitle,
                                                                       errorDetail,
                                                                       0) == ScreenResult.UI_OK;
    }



    @Override
    public void screenCreationComplete()
    {
    }

    public void launchActivity(Intent i) {
        // resolveActivity returns null when no installed activity handles the intent, so a toast
        // is shown instead of letting startActivity throw ActivityNotFoundException.
        if (i.resolveActivity(getPackageManager()) != null) {
          startActivity(i);
        } else {
          String msg = getResources().getString(R.string.app_not_available);
          AgentryAndroidClient.getInstance().getToastManager().show(msg);
        }
    }

    public void launchActivity(Intent i, int requestCode, ResultCallback cb)
    {
        if (i.resolveActivity(getPackageManager()) != null) {
            // Stored before launching so onActivityResult can route the result back; a second
            // launch before the first result arrives overwrites the earlier callback.
            _resultCallback = cb;

            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivityForResult(i, requestCode);
          // FIXME - if startActivityForResult failed, should we log the error or display a toast?
        } else {
            String msg = getResources().getString(R.string.app_not_available);
            AgentryAndroidClient.getInstance().getToastManager().show(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (_resultCallback != null) {
        // restore the orientation back to unlocked if disabled
        if (!Values.getInstance(this).isScreenOrientationLocked()) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        _resultCallback.onActivityResult(requestCode, resultCode, data);
        // Cleared after delivery, so a later result with no new launch or setOnActivityResult call
        // is ignored.
        _resultCallback = null;
      }
    }

    // Add hack to handle a hardware key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Copied to a local so the null check and the call use the same listener even if the field
        // is replaced meanwhile.
        OnKeyListener onKeyListener = _onKeyListener;
        // A listener returning true consumes the key; otherwise the default activity handling
        // runs.
        if (onKeyListener != null && onKeyListener.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Back first cancels an open inline add or edit and stays on the screen; only when the
        // tile is in neither mode is the reference dropped and normal back handling continues.
        if (_transactionTileMc != null) {
            if (_tileWidget.inAddMode()) {
                _transactionTileMc.cancelInlineTransaction();
                _tileWidget.refreshAddTile(true);

                return;
            } else if (_tileWidget.inEditMode()) {
                _transactionTileMc.cancelInlineTransaction();
                _tileWidget.cancelInlineEditTile();
                return;
            }

            _transactionTileMc = null;
        }

        // Passes SaveTransaction by default, or CancelTransaction after
        // setCancelOnBackButtonPress; the screen set ends only when processing returns true, so
        // false keeps the activity open.
        if (_modelController.processOpenTransactions(getOnBackTransactionUpdateType()))
            _modelController.end(ScreenResult.UI_CANCEL);
    }

    private TransactionUpdateType _onBackTransactionUpdateType = TransactionUpdateType.SaveTransaction;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Check if the activity was finished during onCreate(...)
        if (isFinishing())
        {
            LOGGER.d("AgentryAndroidClient", getClass().getName() + " is finishing in onCreate(...)");
            return;
        }
        else
        {
            _tabStyles.parse(_modelController.getTabStyleJSONString());
            _screenSetHeaderStyles.parse(_modelController.getScreenSetHeaderStyleJSONString());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (_yourSelectedImage != null) {
          _yourSelectedImage.recycle();
          _yourSelectedImage = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Asks the core UI manager to save its state alongside the bundle; the "Restored" marker
        // is what onRestoreInstanceState reads to set _isRestart.
        ClientUIManagerInterop.getInstance().saveCurrentState();
        outState.putBoolean("Restored", true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);

        // A bundle without the key yields false.
        _isRestart = savedState.getBoolean("Restored",false);
    }

   /**
    * Registers a widget to be notified of the activity's pause, resume and ending events.
    * @param widget the widget to notify
    */
    public void registerWidgetListener(Widget<?> widget) {
        _widgetListeners.add(new WeakReference<Widget<?>>(widget));
    }

    protected void doToWidgetListeners(WidgetAction action) {
        // Iterate over a copy so that stale references can be removed from the list.
        ArrayList<WeakReference<Widget<?>>> listeners = new ArrayList<WeakReference<Widget<?>>>(_widgetListeners);

        for (WeakReference<Widget<?>> weakRef : listeners)
        {
            Widget<?> widget = weakRef.get();
            if (widget != null)
            {
                // Actions run in registration order on every widget still reachable.
                action.run(widget);
            }
            else
            {
                // clean up the widget reference paths
                _widgetListeners.remove(weakRef);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        doToWidgetListeners(new WidgetAction() {
            @Override public void run(Widget<?> widget) {
              widget.onPause();
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();

        doToWidgetListeners(new WidgetAction() {
          @Override public void run(Widget<?> widget) {
            widget.onResume();
          }
        });

        // Cleared only after widgets have resumed, so they can still see isRestart as true during
        // onResume.
        _isRestart = false;
    }

    /**
     * On Bullitt S50 devices, forces the input method to become active when the
     * window gains focus so the soft keyboard can appear for a focused field.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Runs only on an exact match of both manufacturer and model strings, and only when focus is
      // gained.
      if (Build.MANUFACTURER.equals("BullittGroupLimited")
          && Build.MODEL.equals("S50")) {
        if (hasFocus) {
          try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Reads the private handler field and message code from InputMethodManager by
            // reflection, then posts that message with arg1 set to 1; if a field is absent or
            // inaccessible, the exception is logged as a warning and nothing else happens.
            Field m2 = InputMethodManager.class.getDeclaredField("mH");
            m2.setAccessible(true);
            Handler h = (Handler) m2.get(imm);
            Field m3 = InputMethodManager.class
                .getDeclaredField("MSG_SET_ACTIVE");
            m3.setAccessible(true);
            // Read with a null receiver because the field is static.
            int what = m3.getInt(null);
            Message msg = h.obtainMessage(what, 1, 0);
            h.sendMessage(msg);
          } catch (NoSuchFieldException e) {
            LOGGER.w("AgentryAndroidClient", e);
          } catch (IllegalAccessException e) {
            LOGGER.w("AgentryAndroidClient", e);
          } catch (IllegalArgumentException e) {
            LOGGER.w("AgentryAndroidClient", e);
          }
        }
      }
    }

    @Override
    public void setOnActivityResult(ResultCallback resultCallback) {
        _resultCallback = resultCallback;
    }

    public void setOnKeyListener(OnKeyListener onKeyListener) {
        _onKeyListener = onKeyListener;
    }

    public void tileInTransaction(ListTransactionTileDetailScreenModelController transactionTileMc, ListTileWidget tileWidget)
    {
        _transactionTileMc = transactionTileMc;
        _tileWidget = tileWidget;
    }

    @Override
    public void destroyUI()
    {
        doToWidgetListeners(new WidgetAction() {
          @Override public void run(Widget<?> widget) {
            widget.onActivityEnding();
          }
        });


        // Set after the widgets are notified, so isActivityEnding still returns false inside their
        // onActivityEnding callbacks.
        _isEnding = true;
        super.destroyUI();
    }

    private boolean _buttonPressesEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // When disabled, the event is not dispatched and false is returned, so no view on the
       // screen receives touches or scrolls.
       return _buttonPressesEnabled ? super.dispatchTouchEvent(ev) : _buttonPressesEnabled;
    }

    /**
     * Set if we allow users to scroll or tap agentry buttons on the screen. This is needed
     * in certain cases to disable other user inputs.
     *
     * @param enabled
     */
    @Override
    public void setButtonPressesEnabled(boolean enabled) {
      _buttonPressesEnabled = enabled;
    }

    public boolean isButtonPressesEnabled() {
      return _buttonPressesEnabled;
    }

    @Override
    public void setScreenEnabledStates(long enabledStates) {
    }

    public TransactionUpdateType getOnBackTransactionUpdateType()
    {
        return this._onBackTransactionUpdateType;
    }

    public void setCancelOnBackButtonPress()
    {
        // One-way within this class: no method here sets the type back to SaveTransaction.
        this._onBackTransactionUpdateType = TransactionUpdateType.CancelTransaction;
    }

    public boolean isActivityEnding()
    {
    	return this._isEnding;
    }
}
