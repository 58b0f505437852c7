package com.pelrolio.agentry.core;

/**
 * How a screen, dialog or screen set was left: confirmed, cancelled, closed, failed, or still
 * waiting for an answer.
 */
public enum ScreenResult {
    UI_OK,
    UI_CANCEL,
    UI_CLOSE,
    UI_ERR,
    UI_PENDING
}
