/*
 * Base activity that binds itself to a model controller looked up by a long id from its launching
 * intent. It then relays its lifecycle to that controller as UI initialized, visible, hidden and
 * destroyed events, and toggles the client's global UI visibility flag. onCreate also loads the
 * tab and header styles that setUpTopToolbar hands to the top toolbar, so subclasses must call
 * setUpTopToolbar after this class's onCreate has run. setTitle and setSubtitle only work once a
 * toolbar is set. When the system destroys the last activity without finish(), it starts a core
 * exit and then kills the process.
 */
package com.pelrolio.agentry.client.android.ui;

import android.os.Bundle;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.mvc.ModelController;
import com.pelrolio.agentry.core.mvc.ModelControllerInterop;
import com.pelrolio.agentry.core.mvc.View;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the central place for all the code that need to run on all Agentry
 * activity screens
 */

public abstract class AgentryActivityWithModelController<MCTYPE extends ModelController>
        extends AgentryActivity implements View {
    public static final String TAG = "AgentryAndroidClient";
    public static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    /**
     * The ModelController GUI TYPE will be resolved to the appropriate class at
     * runtime.
     */
    protected MCTYPE _modelController;
    /**
     * Filled from the application styles at the end of onCreate; a toolbar set up before that
     * receives null styles.
     */
    protected Styles _screenSetHeaderStyles;
    protected Styles _tabStyles;
    private StackableTabToolbar _topToolbar;
    private Set<StackableTabToolbar> _registeredToolbars = new HashSet<StackableTabToolbar>();

    @Override
    public void destroyUI() {
        this.finish();
        // Zero animation resources suppress the closing transition, so the screen disappears at
        // once.
        overridePendingTransition(0, 0);
    }

    public MCTYPE getModelController() {
        return _modelController;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        LOGGER.i(TAG, "onCreate() " + this.getClass().getName());
        // Bundle.getLong returns 0L for a missing key, which skips the lookup and leaves no
        // controller bound.
        long agentryIdHash = getIntent().getExtras().getLong(
                "com.pelrolio.agentry.client.android.coreInterfaceID");

        if (0L != agentryIdHash) {
            ModelControllerInterop mcInterop = (ModelControllerInterop) AgentryAndroidClient
                    .getInstance().getManagedObject(agentryIdHash);
            if (null != mcInterop) {
                // finish() only schedules the close, so execution still falls through to bind this
                // view and controller below.
                if (!mcInterop.isCoreMCValid()) {
                    this.finish();
                }
                mcInterop.setView(this);    // Associate the view with the mcInterop ASAP, so core knows to set screen result
                setModelController((MCTYPE) mcInterop);
            } else {
                // A lookup miss while already finishing is only logged; otherwise the activity
                // finishes itself.
                if (this.isFinishing()) {
                    LOGGER.i(TAG, "No associated MC with ID, but activity is shutting down, so everything will be okay then?");
                } else {
                    LOGGER.e(TAG, "No associated MC with ID = "
                            + agentryIdHash + " class=" + this.getClass().getName() + "...MUST CALL FINISH!");
                    finishAndFlagForRestart();
                }
                // super.onCreate must run even on this early return, or Android throws
                // SuperNotCalledException; styles and the created flag are skipped on this path.
                super.onCreate(aSavedInstanceState);
                return;
            }
        }
        super.onCreate(aSavedInstanceState);
        AgentryAndroidClient.getInstance().setActivityCreated();
        Values values = Values.getInstance(this);
        // Reapplies the configured orientation lock on every creation, including after rotation
        // recreates the activity.
        if (values.isScreenOrientationLocked()) {
            this.setRequestedOrientation(values.getScreenOrientation());
        }
        AgentryAndroidClient.getInstance()
                .loadApplicationStyles();
        _tabStyles = AgentryAndroidClient.getInstance().getApplicationTabStyle();
        _screenSetHeaderStyles =
                AgentryAndroidClient.getInstance().getApplicationScreenSetHeaderStyle();
    }

    /**
     * Subclasses may override this hook to extend the plain finish() done here.
     */
    protected void finishAndFlagForRestart() {
        LOGGER.d(TAG, "finishAndPossibleRestart() only calling finish(): " + this.getClass().getName());
        finish();
    }

    @Override
    protected void onDestroy() {
        LOGGER.i(TAG, "onDestroy() " + this.getClass().getName());
        super.onDestroy();
        // Runs after super.onDestroy, and also on configuration changes, before the early return
        // below.
        AgentryAndroidClient.getInstance().setActivityDestroyed(this);

        if (isChangingConfigurations()) {
            // we will re-create in a second, don't report destruction
            return;
        }

        if (_modelController != null) {
            _modelController.onUIDestroyed();
            // Runs only when the system destroys this activity without finish() being called, and
            // the core counts no remaining activities.
            if (!isFinishing() && (ClientAppManagerInterop.getInstance().getActivityCount() <= 0)) {
                LOGGER.i(TAG, "Activity count is zero");
                // Guards against starting a second exit when another destroy already began
                // stopping the core.
                if (!ClientAppManagerInterop.getInstance()
                        .getStoppingOrExitingCore()) {
                    LOGGER.i(TAG, "EXITING CORE");
                    // Start shutting down core
                    ClientAppManagerInterop.getInstance().exitCore(false);
                    AgentryAndroidClient.getInstance().getHandler()
                            .postDelayed(new Runnable() {
                                public void run() {
                                    LOGGER.i(TAG,
                                            "CORE is DEAD! I am killing myself!");
                                    // Delayed so the core gets a chance to
                                    // shut down before the process is killed
                                    android.os.Process.killProcess(android.os.Process.myPid());

                                }
                            }, 800);

                }
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (_modelController != null) {
            // The controller hears about hiding before the static UI-hidden flag is set.
            _modelController.onUIHidden();
        }
        AgentryAndroidClient.setUIHidden();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Unlike the other callbacks this has no null check, so it relies on onCreate having bound
        // a controller.
        _modelController.onUIInitialized();
    }

    @Override
    public void onResume() {
        // super.onResume first applies or clears FLAG_SECURE and marks this activity as resumed.
        super.onResume();
        if (_modelController != null) {
            _modelController.onUIVisible();
        }
        AgentryAndroidClient.setUIVisible();
        // Both conditions are checked on every resume, not just the first, because the extra stays
        // in the launching intent.
        if (ClientAppManagerInterop.getInstance().allowExecuteLoginModuleAction() && getIntent().getBooleanExtra("com.pelrolio.agentry.client.android.runloginmoduleaction", false)) {
            ClientAppManagerInterop.getInstance().executeLoginModuleAction();
        }
    }

    public void setModelController(MCTYPE modelController) {
        this._modelController = modelController;
    }

    /**
     * Must be called by subclasses when the top toolbar is setup during onCreate.
     */
    public void setUpTopToolbar(StackableTabToolbar toolbar) {
        // Passing null clears the toolbar, after which setTitle and setSubtitle log an error and
        // do nothing.
        _topToolbar = toolbar;
        if (_topToolbar != null) {
            _topToolbar.setScreenSetHeaderStyles(_screenSetHeaderStyles);
            _topToolbar.setTabStyles(_tabStyles);
        }
    }

    public StackableTabToolbar getTopToolbar() {
        return _topToolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a toolbar the title is dropped; the exception is built only so the log carries a
        // stack trace.
        if (_topToolbar == null) {
            IllegalStateException e = new IllegalStateException("Cannot set title without top toolbar");
            LOGGER.e(TAG, e.getMessage(), e);
            return;
        }
        // A leading space is prepended, so "Orders" is shown as " Orders".
        _topToolbar.setTitle( " " + title );
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and routes it through the CharSequence overload, so the same toolbar
        // check applies.
        setTitle(getString(resId));
    }


    /**
     * Set the subtitle on the the top toolbar (not the overall screen tab itself)
     * @param subtitle charsequence of text to show.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (_topToolbar == null) {
            IllegalStateException e = new IllegalStateException("Cannot set title without top toolbar");
            LOGGER.e(TAG, e.getMessage(), e);
            return;
        }
        _topToolbar.setSubtitle(subtitle);
    }

    /**
     * Any time a user interacts with the UI, we can update the atrest time
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event refreshes the client's activity timestamp.
        AgentryAndroidClient.getInstance().touch();
    }


}
