/*
 * Android side of the core UI manager: most methods that create a screen launch a managed activity
 * or dialog fragment through the client singleton and return null, while detail screens, the tile
 * screen set and the credential manager are built and returned directly. Message dialogs and input
 * prompts run on the UI thread only while the UI is visible; otherwise they fall back to a
 * status-bar notification or a cancel or error result. Sound, vibration and push text
 * notifications share one player made in the constructor. A nested thread polls for inactivity and
 * asks the singleton manager to show the idle-timeout UI.
 */
package com.pelrolio.agentry.client.android;

import android.os.Handler;
import android.os.Looper;

import com.pelrolio.agentry.client.android.supportability.AgentryE2ETraceManager;
import com.pelrolio.agentry.client.android.ui.builtin.AboutBoxActivity;
import com.pelrolio.agentry.client.android.ui.builtin.IdleTimeoutActivity;
import com.pelrolio.agentry.client.android.ui.builtin.LoginActivity;
import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.client.android.ui.builtin.PasswordChangeActivity;
import com.pelrolio.agentry.client.android.ui.builtin.ReducedTransmitDialogFragment;
import com.pelrolio.agentry.client.android.ui.builtin.ServerSelectionActivity;
import com.pelrolio.agentry.client.android.ui.builtin.TransmitActivity;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.AgentrySoundNotification;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryTextNotification;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.ListTileDetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.ListTransactionTileDetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.OverlayScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.TabbedScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.TileScreenSet;
import com.pelrolio.agentry.client.android.ui.screensets.WizardScreenSetActivity;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ExternalNotification;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.AboutBoxModelController;
import com.pelrolio.agentry.core.mvc.AboutBoxView;
import com.pelrolio.agentry.core.mvc.CredentialManagerModelController;
import com.pelrolio.agentry.core.mvc.CredentialManagerView;
import com.pelrolio.agentry.core.mvc.IdleTimeoutModelController;
import com.pelrolio.agentry.core.mvc.IdleTimeoutView;
import com.pelrolio.agentry.core.mvc.LoginModelController;
import com.pelrolio.agentry.core.mvc.LoginView;
import com.pelrolio.agentry.core.mvc.ModelController;
import com.pelrolio.agentry.core.mvc.ModuleMenuModelController;
import com.pelrolio.agentry.core.mvc.ModuleMenuView;
import com.pelrolio.agentry.core.mvc.PasswordChangeModelController;
import com.pelrolio.agentry.core.mvc.ServerSelectionModelController;
import com.pelrolio.agentry.core.mvc.ServerSelectionView;
import com.pelrolio.agentry.core.mvc.TransmitModelController;
import com.pelrolio.agentry.core.mvc.TransmitView;
import com.pelrolio.agentry.core.mvc.View;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ListTileDetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.WizardScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.WizardScreenSetView;
import com.pelrolio.agentry.core.supportability.AgentryE2ETraceManagerAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class AndroidUIManager extends ClientUIManagerInterop
{
  static final String     TAG    = "AndroidUIManager";
  static final AGLogger   LOGGER = AgentryAndroidClient.LOGGER;

  /**
   * One shared player, so stopNotificationExternals can end whatever doNotificationExternals
   * started.
   */
  private AgentrySoundNotification _notify;
    
  /**
   * Built with no Looper argument, so it binds to the Looper of the thread running the
   * constructor; runOnUiThread does not use it and posts to a fresh main-looper Handler instead.
   */
  private Handler _handler;
  
  /**
   * Polls every 5 seconds, so the timeout fires up to about 5 s after the period runs out. For
   * example, with a period of 60000 ms and the last reset at t=0, the checks at 5 s, 10 s and so
   * on fail until the 60 s check, which fires. It fires at most once, then stops.
   */
  public static class IdleTimeoutWaiter extends Thread
  {
    /**
     * Milliseconds of inactivity allowed, compared against System.currentTimeMillis() differences.
     */
    private long _period;
    /**
     * Volatile so that resets made on other threads are seen by the polling loop, which reads it
     * without locking.
     */
    private volatile long _lastUsed;
    private volatile boolean _stop;
    
    public IdleTimeoutWaiter(long period)
    {
      _period = period;
      _stop = false;
    }
    
    public void run()
    {
      // The idle clock starts when the thread starts running, not when it is constructed.
      resetIdleTimeoutCounter();
      while(true)
      {
        try 
        {
          Thread.sleep(5000L);
        } 
        catch(InterruptedException e) 
        {
          // Restores the interrupt flag, then stops and leaves the loop without showing the idle
          // UI.
          Thread.currentThread().interrupt();
          String msg = "Thread " + Thread.currentThread().getId() + " was interrupted";
          LOGGER.e(TAG, msg, e);
          stopMe();
          break;
        }
        // A waiter stopped during its sleep ends without firing.
        if(_stop)
          break;
        // Idle once the last reset is at least one full period old.
        if(System.currentTimeMillis() >= (_lastUsed + _period))
        {
          LOGGER.i(TAG, "Idle timeout threshold exceeded");
          ClientUIManagerInterop.getInstance().displayIdleTimeoutUI();
          // Stopping after firing means each waiter requests the idle UI once; a new waiter is
          // needed to time out again.
          stopMe();
        }
        if(_stop)
          break;
      }
    }
    
    /**
     * Call on user activity to push the deadline one full period past now.
     */
    public synchronized void resetIdleTimeoutCounter()
    {
      _lastUsed = System.currentTimeMillis();
    }
    
    /**
     * Does not interrupt the sleep; the loop sees the flag at its next check, up to 5 s later.
     */
    public synchronized void stopMe()
    {
      _stop = true;
    }
  }
  
  
    /**
     * Hide default constructor
     */
    protected AndroidUIManager()
    {
        LOGGER.i(TAG, "calling new Handler()");
        // The Handler is created before the notification player.
        _handler = new Handler();
        _notify = new AgentrySoundNotification();
    }

    @Override
    public AboutBoxView createAboutBoxUI(AboutBoxModelController modelController)
    {
        // The view is an activity that is started asynchronously, so no view object comes back to
        // the caller. The same holds for the other methods here that return null.
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, AboutBoxActivity.class,
                0L);
        return null;
    }
    
    @Override
    public View createPasswordChangeUI(PasswordChangeModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, PasswordChangeActivity.class,
                0L);
        return null;
    }
    
    @Override
    public DetailScreenView createDetailScreenUI(DetailScreenModelController modelController, ScreenSetView parentView)
    {
        // Unlike the activity-based screens, this view is built on the calling thread and returned
        // to the caller.
        return new DetailScreen(modelController, parentView);
    }

    @Override
    public ListTileDetailScreenView createListTileDetailScreenUI(ListTileDetailScreenModelController modelController,
            ScreenSetView parentView)
    {
        return new ListTileDetailScreen(modelController, parentView);
    }

    @Override
    public ListTransactionTileDetailScreenView createListTransactionTileDetailScreenUI(
            ListTransactionTileDetailScreenModelController modelController, ScreenSetView parentView)
    {
        return new ListTransactionTileDetailScreen(modelController, parentView);
    }
    
    @Override
    public LoginView createLoginUI(LoginModelController modelController)
    {
        // Login is the only screen launched with 1L as the third argument; every other managed
        // activity here passes 0L.
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, LoginActivity.class,
                1L);
        return null;
    }
    
    @Override
    public IdleTimeoutView createIdleTimeoutUI(IdleTimeoutModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, IdleTimeoutActivity.class,
                0L);
        return null;
    }

    @Override
    public ModuleMenuView createModuleMenuUI(ModuleMenuModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, ModuleMenuActivity.class,
                0L);
        return null;
    }
    
    @Override
    public OverlayScreenSetView createOverlayScreenSetUI(OverlayScreenSetModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, OverlayScreenSetActivity.class,
                0L);
        return null;
    }
    
    @Override
    public ServerSelectionView createServerSelectionUI(ServerSelectionModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, ServerSelectionActivity.class,
                0L);
        return null;
    }
    
    @Override
    public CredentialManagerView createCredentialManagerView(CredentialManagerModelController modelController)
    {
        return new AgentryAndroidCredentialManager(modelController);
    }
    
    @Override
    public TabbedScreenSetView createTabbedScreenSetUI(TabbedScreenSetModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, TabbedScreenSetActivity.class,
                0L);
        return null;
    }

    @Override
    public TabbedScreenSetView createTileScreenSetUI(TabbedScreenSetModelController modelController)
    {
        // Built on the client's base context, not on an activity.
        return new TileScreenSet(AgentryAndroidClient.getInstance().getBaseContext(), modelController);
    }

    @Override
    public DetailScreenView createTileDetailScreenUI(DetailScreenModelController modelController,
            ScreenSetView parentView)
    {
        return new DetailScreen(modelController, parentView);
    }

    @Override
    public TransmitView createFullTransmitUI(TransmitModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, TransmitActivity.class,
                0L);
        return null;
    }

    @Override
    public TransmitView createReducedTransmitUI(TransmitModelController modelController)
    {
        // The reduced transmit screen is a dialog fragment, while createFullTransmitUI starts a
        // full activity.
        AgentryAndroidClient.getInstance().displayManagedDialogFragment(modelController,
                ReducedTransmitDialogFragment.class);
        return null;
    }

    @Override
    public WizardScreenSetView createWizardScreenSetUI(WizardScreenSetModelController modelController)
    {
        AgentryAndroidClient.getInstance().displayManagedActivity(modelController, WizardScreenSetActivity.class,
                0L);
        return null;
    }

    @Override
    public ScreenResult displayMessageDialog(final String title, final String message, final int buttons,
            final String additionalData1, final String additionalData2, final int hideTypeFlag,
            final boolean postNotificationIfHidden)
    {
        // Visible UI with at least one button shows a real dialog. Hidden UI with
        // postNotificationIfHidden and exactly one button posts a notification and reports UI_OK.
        // Every other case returns UI_CANCEL, for example hidden with two buttons, or visible with
        // zero buttons.
        if (AgentryAndroidClient.isUIVisible() && buttons > 0)
        {
            try
            {
                // The dialog is run on the UI thread by the client singleton, and its ScreenResult
                // becomes this method's result.
                return runOnUiThreadAndWait(new Callable<ScreenResult>()
                {

                    @Override
                    public ScreenResult call() throws Exception
                    {
                        return AgentryAndroidClient.getInstance().displayMessageDialog(title, message, buttons,
                                additionalData1, additionalData2, hideTypeFlag);
                    }
                });
            } 
            catch(ExecutionException e)
            {
                // Failures from the callable are rethrown unchecked, so callers get no checked
                // exception.
                throw new RuntimeException(e);
            }
        } 
        else if (!AgentryAndroidClient.isUIVisible() && postNotificationIfHidden && buttons == 1)
        {
            // This posts under the dialog-box ID, which clearDialogNotifications later removes.
            AgentryTextNotification.postNotification(AgentryTextNotification.DIALOG_BOX_NOTIFICATION_ID, title, message);
            return ScreenResult.UI_OK;
        }

        return ScreenResult.UI_CANCEL;
    }

    @Override
    public ScreenResult displayInputPrompt(final String title, final String message, final String okTitle,
            final String cancelTitle)
    {
        // A hidden UI gives UI_ERR here, unlike displayMessageDialog, which returns UI_CANCEL.
        if (AgentryAndroidClient.isUIVisible())
        {
            try
            {
                return runOnUiThreadAndWait(new Callable<ScreenResult>()
                    {
                    @Override
                    public ScreenResult call() throws Exception
                    {
                        return AgentryAndroidClient.getInstance().displayInputPrompt(title, message, okTitle,
                                cancelTitle);
                    }
                });
            } 
            catch(ExecutionException e)
            {
                throw new RuntimeException(e);
            }
        }

        return ScreenResult.UI_ERR;
    }
    
    @Override
    public String getPromptInput()
    {
        // Reads the text entered in the prompt shown by displayInputPrompt.
        return AgentryAndroidClient.getInstance().getPromptInput();
    }

    @Override
    public void cancelMessageDialog()
    {
        AgentryAndroidClient.getInstance().cancelMessageDialog();
    }

    @Override
    public void displaySplashActivity()
    {
        LOGGER.i(TAG, "displaySplashActivity()");
        AgentryAndroidClient.getInstance().displaySplashActivity();
    }

    @Override
    public void doNotificationExternals(ExternalNotification note)
    {   
        int _repeats =note.getSoundCount();
        int _interval = note.getSoundInterval();
        boolean _sound = note.isHasSound();
        boolean _vibrate = note.isUseExternal();
        
        String buf = "doNotificationExternals(" + _repeats + ", " + _interval + ", " + _sound
            + ", " + _vibrate + ", '" + note.getTitle() + "', '" + note.getText() + "')";
            
        LOGGER.i(TAG, buf);
            
        // The player is started only when sound or vibration is requested, and the repeat count
        // and interval are passed through unchanged.
        if(_sound || _vibrate)
            _notify.play(_repeats, _interval, _sound, _vibrate);
        
        // The text notification is posted only while the UI is hidden and both title and text are
        // non-null and non-empty. Sound or vibration still plays when the text is skipped.
        if(!AgentryAndroidClient.isUIVisible() && note.getTitle() != null && note.getText() != null
            && !note.getTitle().equals("") && !note.getText().equals(""))
        {
            AgentryTextNotification.postNotification(AgentryTextNotification.PUSH_NOTIFICATION_ID, note.getTitle(), note.getText());
        }
    }

    @Override
    public void runOnUiThread(Runnable target, boolean delayMessage, boolean run_ifPossible)
    {
        // The target runs inline only when all three hold: run_ifPossible is set, delayMessage is
        // not set, and the caller is already on the UI thread. Otherwise it is posted to the main
        // looper, for example with a 50 ms delay when delayMessage is true, even on the UI thread.
        if (run_ifPossible && !delayMessage && AgentryAndroidClient.getInstance().isRunningInUIThread())
        {
            target.run();
        } else
        {
            // With a 0 delay the target still runs later, after the caller returns, never inline.
            new Handler(Looper.getMainLooper()).postDelayed(target, (delayMessage ? 50 : 0));
        }
    }

    @Override
    public void stopNotificationExternals()
    {
        LOGGER.i(TAG, "stopNotificationExternals()");
        _notify.stop();
    }
    
    @Override
    public void agentryModelControllerInvalidated(ModelController invalidatedMC)
    {
        // The client singleton is told to forget the invalidated controller.
        AgentryAndroidClient.getInstance().invalidateModelController(invalidatedMC);
    }
    
    @Override
    public void clearDialogNotifications()
    {
        // Removes the notification that displayMessageDialog posts while the UI is hidden.
        AgentryTextNotification.clearNotification(AgentryTextNotification.DIALOG_BOX_NOTIFICATION_ID);
    }

    @Override
    public void setClientBeingRestored()
    {
        AgentryAndroidClient.getInstance().setClientBeingRestored();
    }
    
    @Override
    public AgentryE2ETraceManagerAdapter createE2ETraceManager()
    {
        // Each call returns a new trace manager.
        return new AgentryE2ETraceManager();
    }
}
