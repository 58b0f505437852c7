/*
 * Robolectric routes ClientAppManagerInterop's native calls here. Queries get fixed answers, or
 * texts, the idle timeout and credentials from StandInCore and its definition. Notification, token
 * and connectivity calls are only reported through StandInCore.received. Each IPC request is
 * refused when no user ID is set, then checks the named module, then its rule, action or
 * transaction, and answers with the first code that fails.
 */
package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ipc.IPCIntents;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.IPCResult;
import com.pelrolio.agentry.core.IPCRuleResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

/** The stand-in core's side of the app manager (ClientAppManagerInterop's natives). */
@Implements(value = ClientAppManagerInterop.class, isInAndroidSdk = false)
public class ShadowClientAppManagerInterop {
    @Implementation protected String getGenericErrorMessage(long ref) { return "An error occurred."; }
    @Implementation protected boolean allowExecuteLoginModuleAction(long ref) { return false; }
    @Implementation protected boolean allowScreenShare(long ref) { return true; }
    @Implementation protected boolean blockingTransactionActive(long ref) { return false; }
    @Implementation protected String getCancelButtonText(long ref) { return StandInCore.definition().logout.cancelText; }
    @Implementation protected int getIdleTimeoutValueSecs(long ref) { return StandInCore.definition().idleTimeoutSecs; }
    @Implementation protected String getLogoutButtonText(long ref) { return StandInCore.definition().logout.okText; }
    @Implementation protected String getLogoutPromptMessage(long ref) { return StandInCore.definition().logout.message; }
    @Implementation protected String getTimeZoneDialogTitle(long ref) { return StandInCore.definition().logout.title; }
    @Implementation protected String getPassword(long ref) { return StandInCore.password(); }
    @Implementation protected String getUserID(long ref) { return StandInCore.userID(); }
    @Implementation protected boolean isDevelopmentMode(long ref) { return false; }
    @Implementation protected boolean isEncryptDatabase(long ref) { return false; }

    @Implementation
    protected void shutDown(long ref) {
        StandInCore.shutDown();
    }

    /** The client's messaging service handed on a push message. */
    @Implementation
    protected void handleRemoteNotification(long ref) {
        StandInCore.received("a remote notification");
    }

    /** The client's messaging service handed on a new push token. */
    @Implementation
    protected void processFcmToken(long ref, String token) {
        StandInCore.received("push token " + token);
    }

    /** The client heard that the device's Internet connectivity changed. */
    @Implementation
    protected void sendConnectivityStatus(long ref, boolean isConnected) {
        StandInCore.received("connectivity " + (isConnected ? "on" : "off"));
    }

    /** Another app's request (IPC), while a user is logged in (a client reset forgets the user): the module's rule gives the saved value of the widget it names. */
    @Implementation
    protected IPCRuleResult evaluateRuleIPC(long ref, String ruleName, String moduleName) {
        if (StandInCore.userID().isEmpty()) {
            return new IPCRuleResult(IPCIntents.RESULT_NOT_LOGGED_IN, null);
        }
        Definition.Module module = module(moduleName);
        String label = module == null ? null : module.rules.get(ruleName);
        if (label == null) {
            return new IPCRuleResult(module == null ? IPCIntents.RESULT_INVALID_MODULE : IPCIntents.RESULT_INVALID_RULE, null);
        }
        for (Definition.Screen screen : module.screenSet.screens) {
            for (Definition.Widget widget : screen.widgets) {
                if (label.equals(widget.label)) {
                    // A field's value is in the screen set's first row.
                    List<Map<String, String>> rows = module.screenSet.rows;
                    return new IPCRuleResult(IPCIntents.RESULT_OK, WidgetModel.saved(widget, rows.isEmpty() ? null : rows.get(0)));
                }
            }
        }
        // A rule whose label matches no widget on the module's screens still answers OK, with an
        // empty value.
        return new IPCRuleResult(IPCIntents.RESULT_OK, "");
    }

    /** Another app's request: the action runs as a module-menu entry's does. */
    @Implementation
    protected IPCResult runActionIPC(long ref, final String actionName, String moduleName) {
        if (StandInCore.userID().isEmpty()) {
            return new IPCResult(IPCIntents.RESULT_NOT_LOGGED_IN);
        }
        if (module(moduleName) == null) {
            return new IPCResult(IPCIntents.RESULT_INVALID_MODULE);
        }
        if (!StandInCore.definition().actions.containsKey(actionName)) {
            return new IPCResult(IPCIntents.RESULT_INVALID_ACTION);
        }
        BuiltIns.show(new Runnable() {
            @Override
            public void run() {
                Actions.run(actionName);
            }
        });
        return new IPCResult(IPCIntents.RESULT_OK);
    }

    /** Another app's request: the transaction's properties are values that the next transmit sends. */
    @Implementation
    protected IPCResult executeTransactionIPC(long ref, String transactionName, String moduleName, String[] keys, String[] values) {
        if (StandInCore.userID().isEmpty()) {
            return new IPCResult(IPCIntents.RESULT_NOT_LOGGED_IN);
        }
        Definition.Module module = module(moduleName);
        if (module == null || !module.transactions.contains(transactionName)) {
            return new IPCResult(module == null ? IPCIntents.RESULT_INVALID_MODULE : IPCIntents.RESULT_INVALID_TRANSACTION);
        }
        for (int i = 0; i < keys.length; i++) {
            StandInCore.recordChange(keys[i] + "=" + values[i]);
        }
        return new IPCResult(IPCIntents.RESULT_OK);
    }

    private static Definition.Module module(String name) {
        for (Definition.Module module : StandInCore.definition().modules) {
            if (module.name.equals(name)) {
                return module;
            }
        }
        return null;
    }
}
