/*
 * Forwards each call to the android.util.Log method of the same level with the tag unchanged.
 * String.valueOf turns a null message into the text "null", so Log never receives null.
 */
package com.sap.maf.utilities.logger;

import android.util.Log;

/**
 * Logging of the MAF classes, written to the Android log.
 */
public final class MAFLogger {

	/**
	 * The private constructor prevents instances, so the class is used only through its static
	 * methods.
	 */
	private MAFLogger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void wtf(String tag, String msg) {
		Log.wtf(tag, String.valueOf(msg));
	}
}
