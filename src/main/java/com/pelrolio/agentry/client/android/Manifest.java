/*
 * Holds the client's custom permission group and IPC permission names as string constants in
 * nested classes.
 */
package com.pelrolio.agentry.client.android;

public final class Manifest
{

    public static final class permission_group
    {
        public static final String AGENTRY     = "com.pelrolio.agentry.client.android.permission.group.AGENTRY";
    }

    public static final class permission
    {
        public static final String AGENTRY_IPC = "com.pelrolio.agentry.client.android.permission.AGENTRY_IPC";
    }

}
