package com.pelrolio.agentry.core;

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
import com.pelrolio.agentry.internal.AgentryManagedObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Java side of interop for client's implementation of the ClientUIManager C++ class.
 */
public abstract class ClientUIManagerInterop extends AgentryManagedObject {

    /**
     * Set once by the constructor and never cleared here.
     */
    private static ClientUIManagerInterop _instance;

    protected ClientUIManagerInterop() {
        super();
        
        // A second construction throws before the field is overwritten, so the first instance
        // stays the one returned.
        if ( _instance != null ) {
			throw new IllegalStateException(
	                "Can't make two of these, it's a singleton!" );
		}
        
        _instance = this;
    }
    
    /**
     * Returns the single UI manager instance.
     */
    public final static ClientUIManagerInterop getInstance()
    {
        // Throws IllegalStateException until a subclass has been constructed. The message names
        // AndroidUIManager, but the check covers any subclass.
        if ( _instance == null ) {
			throw new IllegalStateException("Can't access AndroidUIManager instance before core has created it");
		}

        return _instance;
    }
    
    /**
     * This and the other void wrappers below drop their input when the native object is invalid.
     * endNativeMethodCall runs in finally on every path.
     */
    public final void receiveAlternateInputScannerData(String barcodeDataToSend, String barcodeFormat) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            receiveAlternateInputScannerData(getNativeObjectReference(), barcodeDataToSend, barcodeFormat);
        } finally {
            endNativeMethodCall();
        }
    }

    public final void receiveAlternateInputData(String labelID, String valueToSet) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            receiveAlternateInputData(getNativeObjectReference(), labelID, valueToSet);
        } finally {
            endNativeMethodCall();
        }
    }
    
    public final void displayIdleTimeoutUI() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            displayIdleTimeoutUI(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Saves the current state of the client.
     */
    public final void saveCurrentState() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            saveCurrentState(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
      
    public final void endAllScreenSets() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            endAllScreenSets(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Runs a native work function on the UI thread.
     * (Native code calls this method.)
     * 
     * @param workFunctionRef reference to the native work function.
     * @param wait passed on to { @link #runOnUiThread(Runnable, boolean, boolean) } as
     * blockUntilExecuted.
     */
    final void queueWorkOnUIthread(long workFunctionRef, boolean wait) {
    	// The reference is kept as a raw long and used once, when the runnable runs. Nothing on
    	// the Java side tracks its lifetime in between.
    	Runnable work = new CxxWorkFunction(workFunctionRef);
    	// isInvokeAndWait is always false on this path, even when wait is true; only
    	// runOnUiThreadAndWait passes true.
    	runOnUiThread(work, wait, false);
	}
    
    /**
     * Runnable that invokes a native work function, used by
     * { @link #queueWorkOnUIthread(long, boolean) }.
     */
    private class CxxWorkFunction implements Runnable {
    	
    	/**
    	 * CxxWorkFunction is an inner, non-static class, so each pending work function also keeps
    	 * this UI manager reachable until it has run.
    	 */
    	private final long _workFunctionRef;

        public CxxWorkFunction(long workFunctionRef) {
            _workFunctionRef = workFunctionRef;
        }

        @Override
        public void run() {
            // Unlike the wrappers above, no begin/end bracket or validity check surrounds this
            // call. It runs on whatever thread runOnUiThread executes the runnable on.
            invokeWorkFunction(_workFunctionRef);
        }

		/**
		 * Uses the reference to invoke the work function.
		 * 
		 * @param workFunctionRef reference to the native work function
		 */
	    private native void invokeWorkFunction(long workFunctionRef);
    }
    
    /**
     * Blocks the calling thread until the callable has run through runOnUiThread.
     */
    public final <V> V runOnUiThreadAndWait( Callable<V> callable ) throws ExecutionException {
    	
        // FutureTask captures the callable's result or exception. An exception thrown by the
        // callable reaches the caller as the cause of an ExecutionException.
        FutureTask<V> future = new FutureTask<V>( callable );
        // blockUntilExecuted is false because the wait happens in future.get below. getInstance is
        // this object, since only one instance can exist.
        getInstance().runOnUiThread( future, false, true );
        try {
			// On interrupt the flag is restored and a RuntimeException is thrown. The task is not
			// cancelled, so it may still run on the UI thread afterwards.
			return future.get();
		} catch (InterruptedException e) {
        	// It's us that should be interrupted, so do that.
        	Thread.currentThread().interrupt();
        	throw new RuntimeException( e );
		}
    }

    /**
     * Runs a unit of work on the UI thread.
     *
     * @param workUnit the Runnable to execute on the UI thread
     * @param blockUntilExecuted indicates whether method should block the calling thread 
     * until work is complete.
     * @param isInvokeAndWait indicates whether the workUnit is being enqueued for invokeAndWait 
     * use or invokeLater use.
     */
    public abstract void runOnUiThread ( Runnable workUnit, boolean blockUntilExecuted, boolean isInvokeAndWait );

    /**
     * No-op by default; subclasses override it to react when a controller is invalidated.
     */
    public void agentryModelControllerInvalidated(ModelController controller) {
    }
    
    public String getApplicationTabStyleJSONString()
    {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // An invalid object yields an empty string, which is not a valid JSON document, so
                // code parsing the result must handle empty input.
                return "";
            }
            return getApplicationTabStyleJSONString( getNativeObjectReference() );
        } finally {
            endNativeMethodCall();
        }
    }

    public String getApplicationScreenSetHeaderStyleJSONString()
    {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // Same empty-string fallback as the tab style getter.
                return "";
            }
            return getApplicationScreenSetHeaderStyleJSONString( getNativeObjectReference() );
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Gets the text entered in the current pop-up prompt.
     * 
     * @return the prompt input
     */
	public abstract String getPromptInput();
    
    /**
     * Creates the login UI.
     * 
     * @param parentView the login model controller.
     * 
     * @return the created view.
     */
	public abstract LoginView createLoginUI(LoginModelController parentView);


    /**
     *Creates the server selection UI.
     */
    public abstract ServerSelectionView createServerSelectionUI(ServerSelectionModelController parentView);

    /**
     *Creates the credential manager UI.
     */
    public abstract CredentialManagerView createCredentialManagerView(CredentialManagerModelController parentView);


    /**
    * Creates the about box UI.
    */
    public abstract AboutBoxView createAboutBoxUI(AboutBoxModelController parentView);

    /**
     * Creates the module menu UI.
     */
    public abstract ModuleMenuView createModuleMenuUI(ModuleMenuModelController parentView);

    /**
	 * Creates the password change UI.
	 * 
	 * @param parentView the password change model controller.
	 * 
	 * @return the created view.
	 */
	public abstract View createPasswordChangeUI(PasswordChangeModelController parentView);
    
    public abstract TransmitView createFullTransmitUI(TransmitModelController controller);
    
    public abstract IdleTimeoutView createIdleTimeoutUI(IdleTimeoutModelController controller);
    
    public abstract TransmitView createReducedTransmitUI(TransmitModelController controller);

    public abstract TabbedScreenSetView createTabbedScreenSetUI(TabbedScreenSetModelController parentView);

    public abstract ListTransactionTileDetailScreenView createListTransactionTileDetailScreenUI(ListTransactionTileDetailScreenModelController parentView, ScreenSetView screenSetToAssociateWith); 

    public abstract TabbedScreenSetView createTileScreenSetUI(TabbedScreenSetModelController parentView);

    public abstract DetailScreenView createDetailScreenUI(DetailScreenModelController parentView, ScreenSetView screenSetToAssociateWith);

    public abstract DetailScreenView createTileDetailScreenUI(DetailScreenModelController parentView, ScreenSetView screenSetToAssociateWith);

    public abstract ListTileDetailScreenView createListTileDetailScreenUI(ListTileDetailScreenModelController parentView, ScreenSetView screenSetToAssociateWith); 

    public abstract WizardScreenSetView createWizardScreenSetUI(WizardScreenSetModelController parentViewController);

    public abstract OverlayScreenSetView createOverlayScreenSetUI(OverlayScreenSetModelController parentViewController);
    // End ScreenSets
    
    /**
     * Performs the external actions for the given notification.
     * 
     * @param noteToSend indicates what notification is being delivered to the user
     */
    public abstract void doNotificationExternals( ExternalNotification noteToSend );
    
    /**
     * Terminates notification external actions, if any.
     */
    public abstract void stopNotificationExternals();
    
    /**
     * Displays a message dialog.
     * 
     * @param title  The title to display on the dialog.
     * @param message The message to display in the dialog.
     * @param messageDialogButtonType The MessageDialogButtonType for this message.
     * @param positiveButtonText The text that will be displayed on the positive button.
     * @param middleButtonText The text that will be displayed on the middle button (if needed)
     * @param offsetFromDefaultButton Offset from the default button.
     * @param confirmationOptionsRequirement confirmation option flag for the dialog.
     * @return the result of the dialog.
     */
    public abstract ScreenResult displayMessageDialog(String title, String message,
    		int messageDialogButtonType, String positiveButtonText, String middleButtonText, 
    		int offsetFromDefaultButton, boolean confirmationOptionsRequirement);
    
    /**
     * Cancels the message dialog.
     */
    public abstract void cancelMessageDialog();
    
    /**
     * Clear all the dialog notifications.
     */
    public abstract void clearDialogNotifications();
    
    /**
     * Displays a pop-up prompt dialog with a text field for data entry.
     * 
     * @param title  The title to display on the dialog.
     * @param program The message to explain what the user should enter.
     * @param positiveButtonText The text that will be displayed on the positive button.
     * @param negativeButtonText The text that will be displayed on the negative button.
     * @return the result of the prompt.
     */
    public abstract ScreenResult displayInputPrompt(
    		String title, String program, String positiveButtonText, String negativeButtonText);
    
    /**
     * Displays the application splash screen activity.
     */
    public abstract void displaySplashActivity();
    
    public abstract void setClientBeingRestored();
    
    
    public abstract AgentryE2ETraceManagerAdapter createE2ETraceManager();
    
    /******************
     * Native dispatching methods.
     ******************/ 
    
    private native void displayIdleTimeoutUI( long interopInstanceReference );
    /**
     * These natives share names with the public wrappers and are told apart by the leading long
     * parameter. Renaming either one or changing its parameters breaks the JNI binding.
     */
    private native void endAllScreenSets( long interopInstanceReference );
    private native void saveCurrentState( long interopInstanceReference );
    private native void receiveAlternateInputData( long interopInstanceReference, String labelID, String valueToSet );
    private native void receiveAlternateInputScannerData( long interopInstanceReference, String barcodeDataToSend, String barcodeFormat );
    private native String getApplicationTabStyleJSONString( long interopInstanceReference );
    private native String getApplicationScreenSetHeaderStyleJSONString( long interopInstanceReference );

}
