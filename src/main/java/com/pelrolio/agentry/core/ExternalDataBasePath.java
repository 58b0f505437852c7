package com.pelrolio.agentry.core;

/**
 * The folder that a path of external data is relative to.
 */
public enum ExternalDataBasePath {
    Path_ApplicationDir,
    Path_Absolute,
    Path_ExternalStorage,
    Path_Downloads,
    Path_DCIM
}
