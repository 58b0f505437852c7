package com.pelrolio.agentry.core;

/**
 * The letter case a user ID is typed in: as entered, upper case or lower case.
 */
public enum UserNameCase {
    MIXED,
    UPPER,
    LOWER
}
