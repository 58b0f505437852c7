package com.sap.maf.tools.formatters;

import android.content.Context;

/**
 * Looks up the formatters' resources (raw data files, string keys) by name in the package set at
 * startup, or in the context's own package until one is set.
 */
public final class ResourceIdResolver {

	/** Resource types, named as Android names them. */
	public enum ResourceGroupEnum {
		string, raw
	}

	private static String packageName;

	private ResourceIdResolver() {
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	/** @return the resource id, or 0 if there is no such resource */
	public static int getResourceId(Context ctx, ResourceGroupEnum group, String name) {
		String pkg = packageName != null ? packageName : ctx.getPackageName();
		return ctx.getResources().getIdentifier(name, group.name(), pkg);
	}
}
