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
	    	// Without arguments the message is logged as it is, so a '%' in it is plain text.
	    	android.util.Log.d(tag, message);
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
	    	android.util.Log.e(tag, message);
	    }
	}

	public static void i(String tag, String message) {
	    if (LEVEL == 4) {
	    	android.util.Log.i(tag, message);
	    }
	}
	
}
