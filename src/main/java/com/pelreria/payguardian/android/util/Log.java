package com.pelreria.payguardian.android.util;

/**
 * LEVEL 3 enables only debug output and 4 only error and info; any other value silences
 * everything.
 */
public class Log {
	
	/* 3-debug, 4-error and info */
	public static int LEVEL = 4;

	public static void d(String tag, String message, Object... args) {
	    if (LEVEL == 3) {
	    	android.util.Log.d(tag, String.format(message, args));
	    }
	}
	public static void d(String tag, String message) {
	    if (LEVEL == 3) {
	    	// Even without arguments the message goes through String.format, so a '%' in it is
	    	// read as a format specifier.
	    	android.util.Log.d(tag, String.format(message));
	    }
	}

	public static void d(String tag, Throwable t, String message, Object... args) {
	    if (LEVEL == 3) {
	    	android.util.Log.d(tag, String.format(message, args), t);
	    }
	}
	
	public static void e(String tag, Throwable t) {
	    if (LEVEL == 4) {
	    	android.util.Log.e(tag, "Error", t);
	    }
	}
	
	public static void e(String tag, String message) {
	    if (LEVEL == 4) {
	    	android.util.Log.e(tag, String.format(message));
	    }
	}

	public static void i(String tag, String message) {
	    if (LEVEL == 4) {
	    	android.util.Log.i(tag, String.format(message));
	    }
	}
	
}
