package com.pelrolio.agentry.core;

/**
 * The outcome of a rule evaluated for another application: a result code of
 * client.android.ipc.IPCIntents and, on success, the rule's value as text.
 */
public class IPCRuleResult extends IPCResult {

    private final String _ruleResult;

    public IPCRuleResult(int resultCode, String ruleResult) {
        super(resultCode);
        _ruleResult = ruleResult;
    }

    public String getRuleResult() {
        return _ruleResult;
    }
}
