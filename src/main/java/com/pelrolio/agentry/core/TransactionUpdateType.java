package com.pelrolio.agentry.core;

/**
 * What happens to the open transactions when a screen set is left: they are saved or cancelled.
 */
public enum TransactionUpdateType {
    SaveTransaction,
    CancelTransaction
}
