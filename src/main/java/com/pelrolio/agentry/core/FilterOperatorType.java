package com.pelrolio.agentry.core;

/**
 * The comparisons a list filter offers. Between takes two values, Contains takes typed text, the
 * others one value. The last constant means "no operator" and is not offered to the user.
 */
public enum FilterOperatorType {
    FilterOperatorEqual(false, false),
    FilterOperatorNotEqual(false, false),
    FilterOperatorLessThan(false, false),
    FilterOperatorLessThanOrEqual(false, false),
    FilterOperatorGreaterThan(false, false),
    FilterOperatorGreaterThanOrEqual(false, false),
    FilterOperatorBetween(true, false),
    FilterOperatorContains(false, true),
    FilterOperatorNone(false, false);

    private final boolean _acceptsTwoOperands;
    private final boolean _requiresInput;

    FilterOperatorType(boolean acceptsTwoOperands, boolean requiresInput) {
        _acceptsTwoOperands = acceptsTwoOperands;
        _requiresInput = requiresInput;
    }

    public boolean getAcceptsTwoOperands() {
        return _acceptsTwoOperands;
    }

    /**
     * @return true when the operator compares with typed text instead of chosen values
     */
    public boolean requiresInput() {
        return _requiresInput;
    }
}
