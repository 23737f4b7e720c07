/*
 * A lazily created singleton whose only job is a connectivity check; it keeps no state, so the one
 * instance serves every caller and context.
 */
package com.pelreria.payguardian.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection before a request goes to the gateway.
 */
public class ConnectionManager {

	private static ConnectionManager _instance;

	private ConnectionManager() {

	}

	/**
	 * Synchronized so that two first callers cannot both see null and build two instances.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (_instance == null) {
			_instance = new ConnectionManager();
		}

		return _instance;
	}

	/**
	 * True when the active network is connected; no active network counts as none.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The no-network test sets the active network to null, which makes this return false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
