package com.pelrolio.agentry.core;

import com.pelrolio.agentry.internal.AgentryManagedObject;

/**
 * Java side of interop for client's implementation of the ClientAppManager C++ class.
 */
public abstract class ClientAppManagerInterop extends AgentryManagedObject {
    
    /**
     * Set once by the constructor and never cleared here, so only one subclass instance can exist
     * while this class is loaded.
     */
    private static ClientAppManagerInterop _instance;

    /**
     * Reads the field once into a local, so the null check and the return see the same value.
     * Throws IllegalStateException until a subclass instance has been constructed.
     */
    public static ClientAppManagerInterop getInstance() {
        ClientAppManagerInterop instance = _instance;
        if (instance == null) {
            throw new IllegalStateException("Can't access ClientAppManager instance before core has created it");
        }
        return instance;
    }

    protected ClientAppManagerInterop() {
        super();
        
        // A second construction throws before the field is overwritten, so the first instance
        // stays the one getInstance returns.
        if (_instance != null) {
            throw new IllegalStateException(
                    "Can't make two of these, it's a singleton!" );
        }
        
        // Assigned after super() but before any subclass constructor body runs, so getInstance can
        // return this object while its subclass fields are still unset.
        _instance = this;
    }
    
    /**
     * Returns the generic message to be displayed when an IPC action/rule results in an error.
     * 
     * @return A generic error message, or empty string if the native object is not valid.
     */
    public String getGenericErrorMessage() {
        // The wrappers in this class share one shape. beginNativeMethodCall comes first, then the
        // validity check, then the native call with getNativeObjectReference. endNativeMethodCall
        // sits in finally, so it also runs on the early return and when the native call throws.
        // The check comes after begin so that the check and the call sit inside the same bracket.
        // An invalid object yields an empty string, which callers cannot tell apart from a real
        // empty message.
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }
            return getGenericErrorMessage(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }

    /**
     * Takes a raw reference, so calling it directly skips the validity check and the begin/end
     * bracket that the wrapper above adds. Renaming it or changing its parameters changes the JNI
     * binding to native code.
     */
    public native String getGenericErrorMessage(long nativeObjectReference);
    
    /**
     * Executes an IPC rule.
     *
     * @param ruleName name of the rule to execute
     * @param ruleInput input passed to the rule
     * @return IPCRuleResult for the rule, or null if the native object is not valid.
     */
    public IPCRuleResult evaluateRuleIPC(String ruleName, String ruleInput) {
        try {
            beginNativeMethodCall();
            // Null, not an empty result, signals an invalid native object, so callers must check
            // before reading the result.
            if (!isNativeObjectValid()) {
                return null;
            }
            return evaluateRuleIPC(getNativeObjectReference(), ruleName, ruleInput);
        } finally {
            endNativeMethodCall();
        }
    }

    /**
     * Same rule as the getGenericErrorMessage overload: pass only a reference obtained inside a
     * begin/end bracket.
     */
    public native IPCRuleResult evaluateRuleIPC(long nativeObjectReference, String ruleName, String ruleInput);
 
    /**
     * Executes an IPC action.
     * 
     * @return the IPCResult representing the output of the action, or null if the native
     * object is not valid.
     */
    public IPCResult runActionIPC(String actionName, String actionInput) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return null;
            }
            return runActionIPC(getNativeObjectReference(), actionName, actionInput);
        } finally {
            endNativeMethodCall();
        }
    }

    public native IPCResult runActionIPC(long nativeObjectReference, String actionName, String actionInput);
    
    /**
     * Executes an IPC transaction.
     * 
     * @return the IPCResult representing the output of the transaction, or null if the native
     * object is not valid.
     */
    public IPCResult executeTransactionIPC(String transactionName,
    		    String transactionInput, String[] keys, String[] values) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return null;
            }
            // keys and values go to native code as they are; nothing here checks that they are
            // non-null or of equal length.
            return executeTransactionIPC(getNativeObjectReference(), transactionName, transactionInput, keys, values);
        } finally {
            endNativeMethodCall();
        }
    }

    public native IPCResult executeTransactionIPC(long nativeObjectReference, String transactionName,
    		    String transactionInput, String[] keys, String[] values);

	public abstract byte[] getCachedBitmapData(String key);
	public abstract void cacheBitmapData(String key, byte[] imageArray);

	public abstract void removeAllCachedImages();
	public abstract void removeCachedImage(String key);
    
    /**
     * Gets status of blocking transaction execution.
     * 
     * @return true if the blocking transaction is active.
     */
    public boolean blockingTransactionActive() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // An invalid object reports no blocking transaction as active.
                return false;
            }
            return blockingTransactionActive(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * @return true if core is stopping or exiting.
     */
	public abstract boolean getStoppingOrExitingCore();
	
	/**
	 * Gets the current state of database encryption.
	 * 
	 * @return true if database encryption is enabled or the native object is not valid,
	 * false otherwise.
	 */
	public boolean isEncryptDatabase() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // The fallback is true, unlike the other boolean getters here, so an invalid
                // object reports encryption as enabled.
                return true;
            }
            return isEncryptDatabase(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
     * Gets the current value for whether screen share is allowed.
     * 
     * @return true if screen share is allowed, false otherwise.
     */
    public boolean allowScreenShare() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return false;
            }
            return allowScreenShare(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Indicates that Agentry core is exiting.
     *
     * @param executeHardExit true if the interop should issue a hard exit call.
     */
    public abstract void exitCore( boolean executeHardExit );
    
    /**
     * Gets the current number of registered activities.
     * 
     * @return the number of registered activities running.
     */
    public abstract long getActivityCount();
    
    /**
     * Marks that a lockout is in progress.
     */
    public abstract void setLockoutInProgress();

    /**
     * Completes a client reset.
     */
    public abstract void completeResetClient();
    
    /**
     * Called to start core.
     */
    public abstract void startCore();
    
    /**
     * Gets the FCM token for the current instance of the app.
     * 
     * @return the FCM token for this device
     */
    public abstract String getFcmToken();
    
    /**
     * Passes an FCM token to core.
     */
    public void processFcmToken(String inFCMTokenToUpload) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            // A token that arrives while the native object is invalid is dropped, not kept for
            // later.
            processFcmToken(getNativeObjectReference(), inFCMTokenToUpload);
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Notification that the Internet connectivity status of the client device has changed.
     * 
     * @param isConnected indicates whether the client device is connected to the Internet.
     */
    public void sendConnectivityStatus(boolean isConnected) {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            // Connectivity changes are likewise dropped while the native object is invalid.
            sendConnectivityStatus(getNativeObjectReference(), isConnected);
        } finally {
            endNativeMethodCall();
        }
    }
     
    /**
     * Passes a remote notification to core.
     */
    public void handleRemoteNotification() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            handleRemoteNotification(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
    
    /**
     * Indicates whether the Agentry client is running in development mode.
     * 
     * @return true if running in development mode, false otherwise.
     */
    public boolean isDevelopmentMode() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return false;
            }
            return isDevelopmentMode(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }

    /**
     * Gets a string to display during logout processing.
     * 
     * @return The logout prompt message.
     */
	public String getLogoutPromptMessage() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }
            return getLogoutPromptMessage(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Gets the logout button text.
	 * 
	 * @return the button text for logout buttons.
	 */
	public String getLogoutButtonText() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }
            return getLogoutButtonText(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Gets the cancel button text.
	 * 
	 * @return the button text for cancel buttons
	 */
	public String getCancelButtonText() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }
            return getCancelButtonText(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }

	/**
	 * Gets the title of the time zone dialog.
	 * 
	 * @return the time zone dialog title
	 */
	public String getTimeZoneDialogTitle() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }
            return getTimeZoneDialogTitle(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Gets the idle timeout value for Agentry (in seconds).
	 * 
	 * @return the idle timeout value in seconds.
	 */
	public int getIdleTimeoutValueSecs() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // 0 is returned for an invalid object and cannot be told apart from a configured
                // timeout of 0 seconds.
                return 0;
            }
            return getIdleTimeoutValueSecs(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Initiates client shutdown. Exits the process directly if the native object is not valid.
	 */
	public void shutDown() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // System.exit does not return normally, so the following return is never reached.
                // endNativeMethodCall runs only if exit throws, for example a SecurityException.
                System.exit(0);
                return;
            }
            shutDown(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Executes the login module action.
	 */
	public void executeLoginModuleAction() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return;
            }
            executeLoginModuleAction(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Determine if it is allowed to execute the login module action.
	 * 
	 * @return true if the login module action may be executed.
	 */
	public boolean allowExecuteLoginModuleAction() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // The login module action is disallowed when the native object is invalid.
                return false;
            }
            return allowExecuteLoginModuleAction(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
	 * Fetches the user ID for the login module.
	 * 
	 * @return Either the user ID or an empty string.
	 */
	public String getUserID() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // An empty string stands both for an invalid object and for an absent user ID.
                return "";
            }
            return getUserID(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }
	
	/**
     * Fetches the password for the login module.
     * 
     * @return Either the user password or an empty string.
     */
	public String getPassword() {
        try {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // As with getUserID, an empty string covers both an invalid object and an absent
                // password.
                return "";
            }
            return getPassword(getNativeObjectReference());
        } finally {
            endNativeMethodCall();
        }
    }

    /**
     * The private natives below overload the public wrappers and are told apart by the leading
     * long parameter. Renaming one or changing its parameter list breaks the JNI link to native
     * code.
     */
    private native boolean allowExecuteLoginModuleAction(long nativeObjectReference);

    private native boolean allowScreenShare(long nativeObjectReference);

    private native boolean blockingTransactionActive(long nativeObjectReference);

    private native void executeLoginModuleAction(long nativeObjectReference);

    private native String getCancelButtonText(long nativeObjectReference);

    private native int getIdleTimeoutValueSecs(long nativeObjectReference);

    private native String getLogoutButtonText(long nativeObjectReference);

    private native String getLogoutPromptMessage(long nativeObjectReference);

    private native String getPassword(long nativeObjectReference);

    private native String getTimeZoneDialogTitle(long nativeObjectReference);

    private native String getUserID(long nativeObjectReference);

    private native void handleRemoteNotification(long nativeObjectReference);

    private native boolean isDevelopmentMode(long nativeObjectReference);

    private native boolean isEncryptDatabase(long nativeObjectReference);

    private native void processFcmToken(long nativeObjectReference, String token);

    private native void sendConnectivityStatus(long nativeObjectReference, boolean isConnected);

    private native void shutDown(long nativeObjectReference);
}
