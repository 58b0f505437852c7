package com.pelrolio.agentry.client.android.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.IPCResult;
import com.pelrolio.agentry.core.IPCRuleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers another application that starts one of the IPCIntents actions for a result: the core
 * evaluates the rule, runs the action or executes the transaction of the named module, and its
 * result code (for a rule, also its result) is the answer. While nobody is logged in, the answer
 * is RESULT_NOT_LOGGED_IN.
 */
public class IPCActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		// Logged in: the module menu has shown and the core is not logging out.
		boolean loggedIn = AgentryAndroidClient.getModuleMenuShown()
				&& !ClientAppManagerInterop.getInstance().getStoppingOrExitingCore();
		IPCResult result = loggedIn ? request(getIntent(), data) : null;
		// Null from the core: it is not running, so nobody is logged in.
		setResult(result == null ? IPCIntents.RESULT_NOT_LOGGED_IN : result.getResultCode(), data);
		finish();
	}

	/** Hands the request to the core; the module name is the core's input. */
	private static IPCResult request(Intent request, Intent data)
	{
		ClientAppManagerInterop core = ClientAppManagerInterop.getInstance();
		String module = request.getStringExtra(IPCIntents.EXTRA_MODULE_NAME);
		if (IPCIntents.ACTION_EVALUATE_RULE.equals(request.getAction())) {
			IPCRuleResult result = core.evaluateRuleIPC(request.getStringExtra(IPCIntents.EXTRA_RULE_NAME), module);
			if (result != null) {
				data.putExtra(IPCIntents.EXTRA_RULE_RESULT, result.getRuleResult());
			}
			return result;
		}
		if (IPCIntents.ACTION_RUN_ACTION.equals(request.getAction())) {
			return core.runActionIPC(request.getStringExtra(IPCIntents.EXTRA_ACTION_NAME), module);
		}
		// ACTION_EXECUTE_TRANSACTION: its properties are keys and their values.
		Bundle properties = request.getBundleExtra(IPCIntents.EXTRA_TRANSACTION_PROPERTIES);
		List<String> keys = new ArrayList<String>();
		if (properties != null) {
			keys.addAll(properties.keySet());
		}
		String[] values = new String[keys.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = properties.getString(keys.get(i));
		}
		return core.executeTransactionIPC(request.getStringExtra(IPCIntents.EXTRA_TRANSACTION_NAME), module,
				keys.toArray(new String[0]), values);
	}
}
