package com.pelrolio.agentry.client.android;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.mobile.platform.client.openui.altinput.AlternateInputChannelAdapter;
import com.sap.mobile.platform.client.openui.security.CredentialManagerActivity;
import com.sap.mobile.platform.client.openui.security.CredentialManagerModel;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.ui.AgentryActivity;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.AgentryDialogFragment;
import com.pelrolio.agentry.client.android.ui.builtin.IdleTimeoutActivity;
import com.pelrolio.agentry.client.android.ui.builtin.LoginActivity;
import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.client.android.ui.builtin.SplashActivity;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.AGNoOpLogger;
import com.pelrolio.agentry.client.android.ui.helpers.BarcodeScannerHelper;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.client.android.ui.screensets.BaseScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.OverlayScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.TaskManager;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ToastManager;
import com.pelrolio.agentry.core.AgentryCore;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.openintents.filemanager.FileManagerApplication;

public class AgentryAndroidClient extends Application
{
	// The key used to keep track of the completed permission requests
	private static final String COMPLETED_PERMISSION_REQUESTS = "CompletedPermissionRequests";


    /**
     * The numbers follow the GeneralName choice tags used for X.509 subject alternative names; for
     * example, DNSName is 2 and IPAddress is 7.
     */
    public enum SubjectAlternativeNameType
    {
     OtherName(0),
     RFC822Name(1),
     DNSName(2),
     X400Address(3),
     DirectoryName(4),
     EDIPartyName(5),
     UniformResourceIdentifier(6),
     IPAddress(7),
     RegisteredID(8);
     int _value;
      SubjectAlternativeNameType(int value)
      {
       _value = value;
      }

      int get()
      {
        return _value;
      }

    }
      
	/**
	 * To avoid having to re-prompt the user for permission to use Google Play when the folks decide to say "Don't prompt me again", we store the dialog prompt setting here.
	 */
	public static final String SKIP_GOOGLE_PLAY_SERVICES_DIALOG = "SKIP_GOOGLE_PLAY_SERVICES_DIALOG";

	/**
	 * The name of shared preferences
	 */
	public static final String AGENTRY_PREFS = "AGENTRY_PREFS";

	// static variable needed to pass an objectID to an activity, without that activity knowing the MC.
	public static final long GENERATE_ID = 0;
	// Reserved ID for the login activity
	public static final long LOGIN_ACTIVITY_ID = 1;

	// the frist ID that will be generated on it's own when adding a managed activity/dialogfragment
	static final long FIRST_GENERATED_ID = 10;

	
	/**
	 * This contains the key for the android bundle that is added to an intent
	 */
	public static final String MC_INTEROP_KEY = "com.pelrolio.agentry.client.android.coreInterfaceID";
	
	// Key for bundle arguments used to help the login module display the module menu on the first visit to the login activity
	public static final String RUN_LOGIN_MODULE_ACTION = "com.pelrolio.agentry.client.android.runloginmoduleaction";
	
	/**
	 * Log tag of the application class.
	 */
	public static final String TAG = "AgentryAndroidClient";
	public static final AGLogger LOGGER = new AGNoOpLogger();
	
	/**
	 * To keep track of the single_module_auto_selected info even if the activity gets recreated, the value is stored in a static variable.
	 */
	private static boolean _isSingleModuleAutoSelected;

	private static boolean _isUIVisible;

	/**
	 * The shared application instance, set as soon as Android creates the application.
	 */
	private static AgentryAndroidClient _instance;

	private static Boolean _moduleMenuShown = false;
	
	private CredentialManagerActivity _activity;
	private int _activityCount;
	private AgentryActivity _frontActivity;
	private ArrayList<Intent> _intents = new ArrayList<Intent>();
	private boolean _isClientBeingRestored;

	Handler _handler;

	private AndroidUIManager.IdleTimeoutWaiter _idleTimeoutWaiter;

	/**
	 * In seconds. It stays -1 until setIdleTimeoutValue is called, which keeps the idle timeout
	 * off.
	 */
	private int _idleTimeoutvalueSecs = -1;
	private Map<Long, ModelController> _nativeObjects = new HashMap<Long, ModelController>();

	/**
	 * Starts at FIRST_GENERATED_ID, so generated ids never equal GENERATE_ID or LOGIN_ACTIVITY_ID.
	 */
	private long _lastObjectID = FIRST_GENERATED_ID;
	private AgentryDialogFragment _messageDialog;

	private String _clientCertificatePath;
	private CredentialManagerModel _credentialManagerModel;
	private boolean _clientIsLockingOut;
	private boolean _restartRequired;

	private boolean _startedCore;
	private long _uiThreadID;
	TaskManager _taskManager;
	ToastManager _toastManager;
	private String _dBPath;
	private String _demoDBPath;
	private String _recoveryDBPath;
	private String _recoveryDemoDBPath;
        
    // data for styles parsed from app made with Pelrolio Builder.
    private Styles _applicationTabStyle;
    private Styles _applicationScreenSetHeaderStyle;
    
    // The alternate input channel manager handles all communication with an alternate input channel adapter
    private AgentryAndroidAlternateInputChannelManager _alternateInputChannelManager;

	/**
	 * Tell the shared instance of the application that the user has done something that should keep the idle timeout value from firing.
	 */
	public void touch()
	{
		if (_idleTimeoutWaiter != null)
		{
			_idleTimeoutWaiter.resetIdleTimeoutCounter();
		}

	}
	
	/**
	 * Communicate the connectivity status of the device to core.
	 *
	 * @param status device connectivity status.
	 */
	public static void sendConnectivityStatus(final boolean status) {
		ClientAppManagerInterop.getInstance().sendConnectivityStatus(status);
	}


	/**
	 * Only call this if you know that the application is open for sure! 
	 * Otherwise it will throw an IllegalStateException.
	 * 
	 * @return
	 */
	public static AgentryAndroidClient getInstance()
	{
		if (_instance == null)
		{
			throw new IllegalStateException("Can't access AgentryAndroidClient instance before Android has created it");
		}
		return _instance;
	}

	private static void setInstance(AgentryAndroidClient instance)
	{
		AgentryAndroidClient._instance = instance;
	}

	public static Boolean getModuleMenuShown()
	{
		return _moduleMenuShown;
	}

	/**
	 * This is how to trigger processing a remote notification from elsewhere in the app, e.g., your push notification handler.
	 */
	public static void handleRemoteNotification()
	{
		ClientAppManagerInterop.getInstance().handleRemoteNotification();
	}
	
	public static boolean isUIVisible() {
		return _isUIVisible;
	}
    
    public static void setModuleMenuShown() {
		_moduleMenuShown = true;
	}
    
    public static void setUIHidden()
    {
		_isUIVisible = false;
    }
    
    public static void setUIVisible()
    {
		_isUIVisible = true;
    }

    public void barcodeInitiateScan(BaseScreenSetActivity<? extends ScreenSetModelController> activity, ResultCallback callback)
	{
		// The channel is initialized on every scan request. Nothing is locked or started when the
		// channel offers no UI intent.
		_alternateInputChannelManager.initializeChannel();
        if (_alternateInputChannelManager.getAlternateInputChannelUIIntent() != null)
        {
        	// Keeps the activity in its current orientation while the scanner UI is shown.
        	lockScreenOrientation(activity);
        	_alternateInputChannelManager.startAlternateInputChannelUI(activity, callback);
        }
				
	}

	public void barcodeScannerCreated(Activity activity)
	{
		AlternateInputChannelAdapter adapter = _alternateInputChannelManager.getAdapter();
		if (adapter instanceof BarcodeScannerHelper)
    	{
    		((BarcodeScannerHelper) adapter).scannerCreated(activity);
    	}		
		
		if (adapter instanceof BroadcastReceiver){
			// Adapters that are broadcast receivers are registered against this activity, and
			// barcodeScannerDestroyed unregisters them.
			_alternateInputChannelManager.registerAlternateInputChannel((BroadcastReceiver)adapter, activity);
		}
	}

	public void barcodeScannerDestroyed(BaseScreenSetActivity<? extends ScreenSetModelController> activity)
	{
		AlternateInputChannelAdapter adapter = _alternateInputChannelManager.getAdapter();
		// The channel is shut down before a broadcast-based adapter's receiver is unregistered.
		adapter.shutdownChannel(activity);

		if (adapter instanceof BroadcastReceiver){
			_alternateInputChannelManager.unregisterAlternateInputChannel((BroadcastReceiver)adapter, activity);
		}
	}

	public void barcodeScannerReady(BaseScreenSetActivity<? extends ScreenSetModelController> activity, ResultCallback callback)
	{
		AlternateInputChannelAdapter adapter = _alternateInputChannelManager.getAdapter();
		if (adapter instanceof BarcodeScannerHelper)
    	{
    		((BarcodeScannerHelper) adapter).scannerReady(activity, callback);
    	}		
	}

	public void barcodeScannerHidden(BaseScreenSetActivity<? extends ScreenSetModelController> activity)
	{
		AlternateInputChannelAdapter adapter = _alternateInputChannelManager.getAdapter();
		if (adapter instanceof BarcodeScannerHelper)
    	{
    		((BarcodeScannerHelper) adapter).hideScanner(activity);
    	}		
	}

	public String barcodeParseActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return _alternateInputChannelManager.parseActivityResult(requestCode, resultCode, data);		
	}

	/**
	 * @return true - channel available for use.
	 */
	public boolean isBarcodeScannerAvailable()
	{
		return _alternateInputChannelManager.isChannelAvailable();
	}
    
    
	public void displayManagedDialogFragment(ModelController modelController, Class<? extends DialogFragment> fragmentClass)
	{

		long objectID = _lastObjectID++;
		LOGGER.i(TAG, "displayManagedDialogFragment(" + fragmentClass.getName() + "), ID=" + objectID);

		// The entry stays in the map until invalidateModelController removes it, even when there
		// is no front activity to show the fragment.
		_nativeObjects.put(objectID,modelController);
		
		DialogFragment fragment;
		try {
			// Needs a public no-argument constructor. Any reflection failure is rethrown as an
			// unchecked exception.
			fragment = fragmentClass.getConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		
		Bundle bundle = new Bundle();
		bundle.putLong(MC_INTEROP_KEY, objectID);
		fragment.setArguments(bundle);
		
    
		if (_frontActivity == null) {
			LOGGER.w(TAG,"Cannot display fragment because _frontActivity is null");
		} else {
			fragment.show(_frontActivity.getFragmentManager(), null);
		}
	}


    
	/**
	 * Method that displays an activity that needs a model controller with it
	 *
	 * @param modelController
	 * @param activityClass
	 * @param id The unique id for ith activity, or 0 to generate a new unique one.
	 */
	public void displayManagedActivity(ModelController modelController, Class<? extends AgentryActivityWithModelController<? extends ModelController>> activityClass, long id)
	{
		// An id of GENERATE_ID (0) takes the next generated one. Any other id is used as given,
		// and an existing entry under that id is replaced. Generated ids start at
		// FIRST_GENERATED_ID, so the first two calls get 10 and 11. Ids below 10, such as
		// LOGIN_ACTIVITY_ID, only appear when a caller passes them in.
		long objectID = id != GENERATE_ID ? id : _lastObjectID++;
		LOGGER.i(TAG, "displayManagedActivity(" + activityClass.getName() + "), ID=" + objectID);
		_nativeObjects.put(objectID,modelController);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong(MC_INTEROP_KEY, objectID);
		intent.putExtras(bundle);
		intent.setClass(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    
		// While the client is being restored, every activity except the module menu is queued and started later.
		if (_isClientBeingRestored && !activityClass.getName().contentEquals("com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity")) {
			// Queued intents are started by setActivityResume when the next activity resumes.
			_intents.add(intent);
		} else {
			if (_frontActivity != null) {
				_frontActivity.startActivity(intent);
			} else {
				//We need to add a new task so it finds the activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started from the application context, which is why the new-task flag above is
				// required.
				startActivity(intent);
				
			}
		}
	}

	
	
	/**
	 * Starts all activities queued while the client was being restored; the last one runs the login module action.
	 */
	private void startAllRestoredActivities()
	{

		for(Intent theIntent : _intents ) {
			LOGGER.i(TAG, "Now starting up : " + theIntent.toString());
			// Only the last queued intent gets RUN_LOGIN_MODULE_ACTION, and the check compares
			// references, not contents. With an empty queue the loop body never runs, so get(size
			// - 1) is never reached.
			if (theIntent == _intents.get(_intents.size()-1)) {
				theIntent.putExtra(RUN_LOGIN_MODULE_ACTION, true);
			}
			// The front activity is non-null here because setActivityResume assigns it just before
			// it calls this method.
			getFrontActivity().startActivity(theIntent);
		}
	}


	public ScreenResult displayMessageDialog(String title, String message, int type, String positiveCaption, String negativeCaption, int defaultResult) {
		_messageDialog = new AgentryDialogFragment();
		_messageDialog.setupDialog(title, message, type, positiveCaption, negativeCaption, defaultResult, false);
		
		// While the client is locking out, the dialog is kept and shown once an activity resumes.
		if (isClientLockingOut()) {
			return ScreenResult.UI_PENDING;
		}
		// Keep a reference, because _messageDialog is cleared below once the dialog is shown, but
		// modal() must still be called on it.
		final AgentryDialogFragment msgDialog = _messageDialog;

		// Only show the dialog right away if the front activity is not finishing;
		// otherwise it is shown when the next activity resumes.
		if (!getFrontActivity().isFinishing()) {
			getFrontActivity().showDialogFragment(_messageDialog);
			// Cleared so setActivityResume does not show the same dialog a second time. When the
			// front activity is finishing, the field is kept and the next resumed activity shows
			// it.
			_messageDialog = null;
		}
		
		return msgDialog.modal();
	}

	
	public ScreenResult displayInputPrompt(String title, String message, String positiveCaption, String negativeCaption) {
		_messageDialog = new AgentryDialogFragment();
		_messageDialog.setupDialog(title, message, 2, positiveCaption, negativeCaption, 0, true);
		getFrontActivity().showDialogFragment(_messageDialog);
		// Unlike displayMessageDialog, the field is left set so that getPromptInput can read the
		// entered text afterwards.
		return _messageDialog.modal();
	}
	
	
	/**
	 * 
	 * @return The input from a prompt dialog or null if there wasn't one
	 */
	public String getPromptInput()
	{
		String retVal = null;
		// Reading the input clears the dialog, so a second call returns null.
		if (_messageDialog != null) {
			retVal = _messageDialog.getCurrentInput();
			_messageDialog = null;
		}
		return retVal;
	}
	



	public void cancelMessageDialog() {
		// We can get a dialog in which the backing dialog fragment has been torn down
		// In this case, modal has already returned and we can't cancel
		if(_messageDialog != null && !_messageDialog.getQuitModal())
		{
			_messageDialog.onCancelClick();			
		}
	}

	public void displaySplashActivity() {
		Intent splashIntent = new Intent(getBaseContext(), SplashActivity.class);
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(splashIntent);
	}



	public void displayCredentialManagerActivity() {
		Class agentryCredentialActivityClass = null;
		try {
			agentryCredentialActivityClass = Class.forName("com.sap.mobile.platform.client.openui.security.extensions.AgentryCredentialActivity");
		} catch (ClassNotFoundException ex) {
			LOGGER.e(TAG,"AgentryCredentialActivity class not found",ex);
			return;
		}
		Intent loginIntent = new Intent(getFrontActivity(), agentryCredentialActivityClass);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(loginIntent);
	}

	public int getActivityCount() {
		return _activityCount;
	}

	public AgentryActivity getFrontActivity() {
		return _frontActivity;
	}

	public Handler getHandler() {
		return _handler;
	}

	public ModelController getManagedObject(long id)
	{
		return _nativeObjects.get(id);
	}

	public TaskManager getTaskManager() {
		return _taskManager;
	}

	public ToastManager getToastManager() {
		return _toastManager;
	}

	/**
	 * Matches by reference and removes only the first id found. If the same controller was
	 * registered under several ids, the rest stay in the map. Returning right after remove also
	 * keeps the loop from going on over a key set that was just modified.
	 */
	public void invalidateModelController(ModelController mc) {
		for (Long id : _nativeObjects.keySet()) {
			if (_nativeObjects.get(id) == mc)
			{
				LOGGER.i(TAG,"invalidatedModelController(mc) : cleaning up ID " + id);
				_nativeObjects.remove(id);
				return;
			}
		}
		LOGGER.i(TAG,"invalidatedModelController(mc) : could not find  model controller");
	}

	public boolean isRunningInUIThread() {
		// Compares against the thread that ran onCreate, which Android calls on the main thread.
		return _uiThreadID == Thread.currentThread().getId();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LOGGER.i(TAG, "APP.onCreate()");
		FileManagerApplication.init(this);
		// getInstance throws until this line has run.
		setInstance(this);
		_uiThreadID = Thread.currentThread().getId();
		// Toast List
		_toastManager = new ToastManager(this);
		_taskManager = new TaskManager();
		_handler = new Handler();
		AgentryAndroidClient.setSingleModuleAutoSelected(false);
		
		// setup alternate input channel manager and create adapter 
		_alternateInputChannelManager = new AgentryAndroidAlternateInputChannelManager();
		_alternateInputChannelManager.setAdapter(createAlternateInputChannelAdapter());	
		_alternateInputChannelManager.initializeAdapter();
		createNotificationChannel();
	}

	/*
	 * Create alternate input channel adapter
	 */
	private AlternateInputChannelAdapter createAlternateInputChannelAdapter() {
		// If the class name is null, Class.forName throws NullPointerException, which is handled
		// below as no implementation specified. Every failure caught here falls back to
		// BarcodeScannerHelper.
		String alternateInputChannelClassName = Values.getInstance(this).getAlternateInputChannelClassName();
		try {
			LOGGER.i(TAG, "Trying to load the class specified by alt_input_channel_class_name property.");
			Class<?> channelClass = Class.forName(alternateInputChannelClassName);
			AlternateInputChannelAdapter channelAdapter = (AlternateInputChannelAdapter) channelClass.newInstance();
			if (channelAdapter != null)
				return channelAdapter;
		} catch (NullPointerException e) {
			LOGGER.i(TAG,"No alternate input channel implementation specified. Use the default scanner implementation.", e);
		} catch (ClassNotFoundException e) {
			LOGGER.e(TAG,"The alt_input_channel_class_name property is set but no matching class is provided.", e);
		} catch (ClassCastException e) {
			LOGGER.e(TAG,"The " + alternateInputChannelClassName + " class is not an implementation of the AlternateInputChannelAdapter interface.", e);
		} catch (InstantiationException e) {
			LOGGER.e(TAG,"Instantiation of the " + alternateInputChannelClassName + " class has failed.", e);
		} catch (IllegalAccessException e) {
			LOGGER.e(TAG,"Access to the " + alternateInputChannelClassName + " instance has failed.", e);
		}
		return new BarcodeScannerHelper();
	}

	public void setActivityCreated()
	{
		_activityCount++;
	}


	public void setActivityDestroyed(AgentryActivity agentryActivity) {
		// The count drops for every destroyed activity, but the front activity is cleared only
		// when it is this one.
		_activityCount--;
		// If the last activity that got set as the front activity was set that way by this activity,
		// set the front activity to null.
		if(_frontActivity == agentryActivity) {
			LOGGER.i(TAG, "Activity " + agentryActivity.getClass().getName() + " destroyed, clearing front activity.  Activity count: " + Integer.toString(_activityCount));
			_frontActivity = null;
		} else {
			LOGGER.i(TAG, "Activity " + agentryActivity.getClass().getName() + " destroyed. Activity count: " + Integer.toString(_activityCount));
		}
		// A restart happens only once the last counted activity is gone and a restart was
		// requested. The splash screen is shown first, and startup() runs one second later on the
		// Timer's thread, not the UI thread.
		if (_activityCount <= 0 && isRestartRequired())
		{
			displaySplashActivity();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					timer.cancel();
					AgentryAndroidClient.this.startup();
				}
			}, 1000);
		}
	}

	/**
	 * Start a thread that handles the idle timeout, if one is set and no waiter is running yet.
	 */
	public void startIdleTimeoutWaiter()
	{
		// A value of 0 or less, including the initial -1, leaves the idle timeout off. A new
		// waiter is made only when none exists or the last one's thread has ended. For example,
		// 300 seconds gives a waiter of 300000 ms.
		if (_idleTimeoutvalueSecs > 0 &&
				((_idleTimeoutWaiter == null) || !_idleTimeoutWaiter.isAlive()))
		{
			LOGGER.i(TAG, "StartWaiter now working with idleTimeOutValue: " + _idleTimeoutvalueSecs);
			_idleTimeoutWaiter = new AndroidUIManager.IdleTimeoutWaiter(_idleTimeoutvalueSecs * 1000);
			_idleTimeoutWaiter.start();
		}
	}

	public void stopIdleTimeoutWaiter()
	{
		if (_idleTimeoutWaiter != null)
		{
			_idleTimeoutWaiter.stopMe();
			// Dropping the reference lets the next startIdleTimeoutWaiter create a fresh thread.
			_idleTimeoutWaiter = null;
		}
	}


	public void setActivityResume(AgentryActivity activity) {
		
		if (activity == null)
		{
			throw new NullPointerException("Don't set the front activity to null, or we can't access the UI thread from core!");
		}
		
		if (_frontActivity instanceof OverlayScreenSetActivity && _frontActivity != activity)
		{
			// A previous overlay activity that is still open gets closed so there isn't an activity leak.
			OverlayScreenSetActivity overlay = (OverlayScreenSetActivity) _frontActivity;
			if (!overlay.isFinishing()) {
				overlay.close();
			}
		}
		_frontActivity = activity;
    

		// The idle timeout does not run while the idle-timeout screen or the login screen is in
		// front.
		if (_frontActivity instanceof IdleTimeoutActivity || _frontActivity instanceof LoginActivity) {
			stopIdleTimeoutWaiter();
		} else {
			startIdleTimeoutWaiter();
		}
    
		// Shows a message dialog left pending by displayMessageDialog, either because the client
		// was locking out or because the previous activity was finishing. A prompt that is still
		// shown (kept for getPromptInput) stays as it is.
		if (_messageDialog != null && !_messageDialog.isAdded()) {
			_frontActivity.showDialogFragment(_messageDialog);
			_messageDialog = null;
		}
    
		// Order matters. The queue is started before it is cleared, and the flag is reset last.
		// Managed activities requested after this point start directly instead of joining the
		// queue.
		if (_isClientBeingRestored) {
			startAllRestoredActivities();
			_intents.clear();
			_isClientBeingRestored = false;
    	
		} else {
			// With the module menu in front, it is told to run the login module action unless a
			// single module was auto-selected. In that case the first screenset activity gets the
			// action instead, and the flag is reset.
			if (isSingleModuleAutoSelected() == false && _frontActivity instanceof ModuleMenuActivity) {
				getFrontActivity().getIntent().putExtra(RUN_LOGIN_MODULE_ACTION,true);
			}
			else {
				if (isSingleModuleAutoSelected() == true && _frontActivity instanceof BaseScreenSetActivity<?>){
					getFrontActivity().getIntent().putExtra(RUN_LOGIN_MODULE_ACTION,true);
					// After we go to the module screens, we need to put config.single_module_auto_selected back to false
					// so that the next time we return to the module menu, it will show.
					AgentryAndroidClient.setSingleModuleAutoSelected(false);
				}
				
			}
				
		}
	}
    
    
    /**
     * This loads in the styles configured during development through Pelrolio Builder
     */
    public void  loadApplicationStyles(){
        _applicationTabStyle = new Styles(); 
        _applicationTabStyle.parse(ClientUIManagerInterop.getInstance().getApplicationTabStyleJSONString());
        
        _applicationScreenSetHeaderStyle = new Styles(); 
        _applicationScreenSetHeaderStyle.parse(ClientUIManagerInterop.getInstance().getApplicationScreenSetHeaderStyleJSONString());
        
    }
    

    
    
    /**
     * Every screenset title bar gets its style from these Pelrolio Builder designed styles
     * A copy is returned so the stored styles are protected.
     * @return
     */
    public Styles getApplicationTabStyle()
    {    	
    	// When no style has been loaded, an empty Styles object is returned, never null.
    	Styles tempStyles = new Styles();
    	if (_applicationTabStyle != null) {
    		tempStyles.setFrom(_applicationTabStyle);
    	}
    	
    	return tempStyles;
    }
    
    
    /**
     * Every screenset header gets its style from these Pelrolio Builder designed styles
     * A copy is returned so the stored styles are protected.
     * @return
     */
    public Styles getApplicationScreenSetHeaderStyle()
    {
    	Styles tempStyles = new Styles();
    	if (_applicationScreenSetHeaderStyle != null) {
    		tempStyles.setFrom(_applicationScreenSetHeaderStyle);
    	}
    	
    	return tempStyles;
    }
    
    
    public boolean openURL(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Checking resolveActivity first avoids an ActivityNotFoundException when no app handles
        // the URL. The start is posted to the handler created in onCreate. The method returns true
        // in both cases.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    startActivity(browserIntent);
                }
            });           
        } else {
            getToastManager().show(getResources().getString(R.string.app_not_available));
        }
        
        return true;
    }
    
    
	public void startup() {
		
		LOGGER.d(TAG, "startup() called.");
		// Cleared before the started check, so even a repeated call consumes a pending restart
		// request.
		_restartRequired = false;
		
		if (_startedCore) {
			LOGGER.d(TAG, "Called startup() when core is already started.");
			return;
		}
		// Set before any other work, so a second call returns at the check above.
		_startedCore = true;
    	
    	ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
    	com.sap.maf.tools.formatters.ResourceIdResolver.setPackageName("com.pelrolio.agentry.client.android");
    	
		final File dbFile = getDatabasePath("Agentry.db");
		final File databaseDir = dbFile.getParentFile();
		final File recoveryDBFile = new File(databaseDir, "AgentryBackup.db");
		final File recoveryDemoDBFile = new File(databaseDir, "AgentryDemoBackup.db");

		_dBPath = dbFile.getAbsolutePath();
		_demoDBPath = new File(databaseDir, "AgentryDemo.db").getAbsolutePath();
		_recoveryDBPath = recoveryDBFile.getAbsolutePath();
		_recoveryDemoDBPath = recoveryDemoDBFile.getAbsolutePath();
		
		// The C++ runtime library is loaded before libAgentryCore.
		System.load(this.getApplicationInfo().nativeLibraryDir +"/libgnustl_shared.so");
		System.load(this.getApplicationInfo().nativeLibraryDir +"/libAgentryCore.so");
		
        // Core is initialized on the calling thread, and the database files may not exist yet at
        // this point.
        AgentryCore.initializeCore(AndroidOSManager.class, AndroidAppManager.class, AndroidUIManager.class,Locale.getDefault().toString(),_dBPath,_demoDBPath,_recoveryDBPath,_recoveryDemoDBPath);
        // The core hears of each change of the device's Internet connectivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    sendConnectivityStatus(true);
                }

                @Override
                public void onLost(Network network) {
                    sendConnectivityStatus(false);
                }
            });
        }
    	
		new Thread(new Runnable()
		{
		
			@Override
			public void run()
			{
				// Database assets and the client certificate are copied before startCore on the
				// same background thread, so core starts only after the copies are done.
				AgentryAndroidClient.this.copyDatabaseAssets(dbFile, databaseDir, recoveryDBFile, recoveryDemoDBFile);
				AgentryCore.startCore();
				
			}
		}).start();
		
	}

	void copyDatabaseAssets( File dbFile,  File databaseDir,
			 File recoveryDBFile,  File recoveryDemoDBFile)
	{
		LOGGER.d(TAG, "CopyDatabaseAssets.");
		// If the database directory is missing and cannot be created, nothing is copied and no
		// client certificate path is set. The core still starts afterwards.
		if (!databaseDir.isDirectory()&&!databaseDir.mkdirs())
		{
			return;
		}

		boolean tablet = isDeviceTablet();
		// The main database asset is copied only when Agentry.db is absent, and it goes to the
		// backup path, not to Agentry.db itself. A plain Agentry.db asset wins over the tablet or
		// phone variant.
		if (!dbFile.exists())
		{
			LOGGER.d(TAG, "Agentry.db does not exist.  See if there's a branded one.");
			if (assetFileExists("Agentry.db"))
			{
				copyAssetToFile(recoveryDBFile, "Agentry.db");
			}
			else
			{
				if (tablet && assetFileExists("AgentryTablet.db"))
				{
					copyAssetToFile(recoveryDBFile, "AgentryTablet.db");
				}
				if (!tablet && assetFileExists("AgentryPhone.db"))
				{
					copyAssetToFile(recoveryDBFile, "AgentryPhone.db");
				}
			}
		}
		// Unlike the main database, the demo backup is rewritten from the assets on every start.
		if (assetFileExists("AgentryDemo.db"))
		{
			copyAssetToFile(recoveryDemoDBFile, "AgentryDemo.db");
		}
		else
		{
			if (tablet && assetFileExists("AgentryDemoTablet.db"))
			{
				copyAssetToFile(recoveryDemoDBFile, "AgentryDemoTablet.db");
			}
			if (!tablet && assetFileExists("AgentryDemoPhone.db"))
			{
				copyAssetToFile(recoveryDemoDBFile, "AgentryDemoPhone.db");
			}
		}
		
		// look for a client certificate in the assets and stick it in the files directory.
		
		String assetName = null;
		if (this.assetFileExists("AgentryClient.pfx"))
		{
			assetName = "AgentryClient.pfx";
		}
		else
		{
			if (this.assetFileExists("AgentryClient.p12"))
				assetName = "AgentryClient.p12";
		}
		
		if (assetName != null)
		{
			// The path is recorded before the copy, so it is set even when the copy fails. A .pfx
			// asset is preferred over a .p12 one.
			File clientCert = new File(this.getFilesDir(),assetName);
			setClientCertificatePath(clientCert.getAbsolutePath());	
			copyAssetToFile(clientCert, assetName);
		}
		
		
	}

	private boolean copyAssetToFile(File destFile, String sourceFileName)
	{
		InputStream in = null;
		OutputStream out = null;
		LOGGER.d(TAG, "Copying Asset " + sourceFileName + " to file.");
		try
		{
			//open the sourceFile as an input stream.
			in = getBaseContext().getAssets().open(sourceFileName);

			//open the destFile as an output file stream.
			out = new FileOutputStream(destFile);

			//transfer bytes from the sourceFile to the destFile
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at the end of the stream. The loop also stops on 0.
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			out.flush();
			LOGGER.d(TAG, sourceFileName + " copied to file successfully.");
		}
		catch (IOException e)
		{
			LOGGER.d(TAG, "An error occurred copying " + sourceFileName, e);
			return false;
		} finally {
			try {
				if(out != null){
					out.close();
				}
				
				if (in != null) {
					in.close();
				}
				
			} catch (IOException e) {
				LOGGER.i(TAG, "There was a problem closing the files", e);
			}
		}
		
		return true;
	}
	


	/**
	 * Returns if the file (asset) exist in the local assets folder.
	 * */
	public boolean assetFileExists(String filename)
	{
		// A name with folders is split. For example, "certs/a.pfx" lists "certs" and looks for
		// "a.pfx", while a bare name lists the asset root. An IOException counts as not found.
		File localFile = new File(filename);
		String parentPath = localFile.getParent();
		if (parentPath == null)
		{
			parentPath = ""; // getAssets expects "" not null.
		}

		String filenameOnly = localFile.getName();
		AssetManager assetManager = getAssets();
		try
		{
			String[] assets = assetManager.list(parentPath);
			if (assets != null && assets.length > 0)
			{
				// This is the nifty way of testing the presence of an asset in assetManager.list()
				for (String assetName : assets)
				{
					if (filenameOnly.equals(assetName))
						return true;
				}
			}
		}
		catch (IOException e)
		{
			LOGGER.i(TAG, "There was a problem getting the assets form the parent folder", e);
		}
		return false;
	}
	
	
	/**
	 * Determine if the device is a tablet or not using the features of the configuration information for the phone
	 *
	 */
	public boolean isDeviceTablet()

	{

		// Size classes not named below, including undefined, count as a tablet.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return false;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return false;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return true;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return true;

		default:
			return true;
		}

	}


	public boolean getStartedCore() {
		return _startedCore;
	}
	
	/**
	 * When a kernel event comes in to set the idle timeout value, place it here.
	 * 
	 * @param value
	 */
	public void setIdleTimeoutValue(int value)
	{
		_idleTimeoutvalueSecs = value;
	}

	/**
	 * Use this when appropriate to get access to the idle timeout value that was obtained from the shared Config data.
	 * @return
	 */
	public int getIdleTimeoutValue()
	{
		return _idleTimeoutvalueSecs;
	}

	// Locks the activity to the orientation it currently has on screen.
	public void lockScreenOrientation(AgentryActivity activity)
	{
		// In portrait, rotation 90 or 180 locks to reverse portrait and anything else locks to
		// portrait. In landscape, rotation 0 or 90 locks to landscape and any other rotation locks
		// to reverse landscape. Any other orientation leaves the activity unchanged.
		switch (getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
			{
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					return;
				}
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			}

			case Configuration.ORIENTATION_LANDSCAPE:
			{
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					return;
				}
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				return;
			}
		}
	}

	
	/**
	 * Set the internal state = the ui manager has been suspended, but not exited. Core may still be running and a call to wake up core sends the message to call the resume logic for this UI
	 * 
	 */
	public void setClientBeingRestored() {
		_isClientBeingRestored = true;
	}

	
	/**
	 * @return true : the Android operating system has suspended, but not exited, this UI, and will start it up again in a little bit.
	 */
	public boolean isClientBeingRestored() {
		return _isClientBeingRestored;
	}

	public String getClientCertificatePath() {
		return _clientCertificatePath;
	}

	public void setClientCertificatePath(String clientCertificatePath)
	{
		this._clientCertificatePath = clientCertificatePath;
	}

	public CredentialManagerActivity getCredentialManagerActivity() {
		return _activity;
	}

	public void setCredentialManagerActivity(CredentialManagerActivity activity) {
		_activity = activity;
	}

	public CredentialManagerModel getAgentryCredentialManager() {
		return _credentialManagerModel;
	}

	public void setAgentryCredentialManager(CredentialManagerModel credentialManagerModel) {
		_credentialManagerModel = credentialManagerModel;
	}




	public boolean isClientLockingOut() {
		return _clientIsLockingOut;
	}

	public void setClientIsLockingOut(boolean b) {
		_clientIsLockingOut = b;
	}



	public boolean isRestartRequired() {
		return _restartRequired;
	}



	public void setRestartRequired(boolean b) {
		_restartRequired = b;
	}

	/**
	 * Check if we have sent all the necessary permission requests to the user
	 * @return whether the permissions have been requested
	 */
	public boolean hasCompletedPermissionRequests() {
		// This flag lives in the default shared preferences, while the Google Play and FCM values
		// use the AGENTRY_PREFS file.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return preferences.getBoolean(COMPLETED_PERMISSION_REQUESTS, false);
	}

	/**
	 * Set whether we have sent all the necessary permission requests to the user
	 * @param completed Whether the permissions have been requested
	 */
	public void setCompletedPermissionRequests(boolean completed) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(COMPLETED_PERMISSION_REQUESTS, completed);
		editor.commit();
	}

	/**
	 * If the user has denied a vital permission, display the error, and log it
	 * @param resource The resource for the permission that was denied
	 */
	public void permissionError(String resource) {
		AgentryAndroidClient.LOGGER.e(TAG, resource);
		
		// Display an error dialog
		displayMessageDialog(
				getResources().getString(R.string.permission_error_title), 
				getResources().getString(R.string.permission_error_message),
		        1,
		        getResources().getString(R.string.permission_ok),
		        "",
		        0);
	}

	public static boolean isSingleModuleAutoSelected()
	{
		return _isSingleModuleAutoSelected;
	}

	public static void setSingleModuleAutoSelected(boolean singleModuleAutoSelected)
	{
		_isSingleModuleAutoSelected = singleModuleAutoSelected;
	}

	/**
	 * To avoid having to repeat the prompt to the user because they say "no, don't bother me", we pull that from and put it into shared preferences here.
	 * Passing in true should only come from the UI control.
	 */
	public static void setGooglePlayServicesDialogPreferences(boolean skipDialogPref)
	{
		// Static, so it needs the application instance; calling it before onCreate throws
		// IllegalStateException.
		SharedPreferences sharedPrefs = AgentryAndroidClient.getInstance().getSharedPreferences(AGENTRY_PREFS, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(SKIP_GOOGLE_PLAY_SERVICES_DIALOG, skipDialogPref);
		editor.commit();
	}

	/**
	 * Get the boolean from shared preferences for whether or not the user has said "Don't bother me" with regard to the Google Play services dialog.
	 */
	public static boolean getGooglePlayServicesDialogPreferences()
	{
		SharedPreferences sharedPrefs = AgentryAndroidClient.getInstance().getSharedPreferences(AGENTRY_PREFS, 0);
		return sharedPrefs.getBoolean(SKIP_GOOGLE_PLAY_SERVICES_DIALOG, false);
	}
	
	private static String FCM_TOKEN = "FCM_TOKEN";
	
	/**
	 * This method will set the FCM token in the sharedPrefrences of App
	 * 
	 * @param token
	 *            a String of the FCM token
	 */
	public void setFcmToken(String token) {
		SharedPreferences sharedPrefs = getSharedPreferences(AGENTRY_PREFS, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(FCM_TOKEN, token);
		editor.commit();
	}

	/**
	 * This method will return the FCM token in the sharedPrefrences of
	 * App
	 *
	 * @return a String of the FCM token
	 */
	public String getFcmToken() {
		SharedPreferences prefs = getSharedPreferences(AGENTRY_PREFS, 0);
		// Returns an empty string, not null, when no token was stored.
		return prefs.getString(FCM_TOKEN, "");
	}
	public static final String NOTIFICATION_CHANNEL_ID = "agentry_channel_id";

	private void createNotificationChannel() {
		// Notification channels exist only from API 26 on, so nothing is created on older
		// versions. Creating a channel with an ID that already exists updates that channel rather
		// than failing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}



}
