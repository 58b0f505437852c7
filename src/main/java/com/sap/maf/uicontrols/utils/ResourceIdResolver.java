package com.sap.maf.uicontrols.utils;

import android.content.Context;

/**
 * Looks resources up by type and name in the package set at startup (the app's R package);
 * before that, in the context's own package. A missing resource gives 0.
 */
public class ResourceIdResolver {

    /** Resource types, named as Android names them. */
    public enum ResourceGroupEnum {
        anim, id, layout, string
    }

    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static int getResourceId(Context context, ResourceGroupEnum group, String name) {
        String pkg = packageName != null ? packageName : context.getPackageName();
        return context.getResources().getIdentifier(name, group.name(), pkg);
    }
}
