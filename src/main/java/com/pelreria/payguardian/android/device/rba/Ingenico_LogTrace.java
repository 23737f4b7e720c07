/*
 * Routes the RBA SDK's trace text into Android's info log, turning line feeds into spaces so each
 * trace stays one log entry.
 */
package com.pelreria.payguardian.android.device.rba;

import rba_sdk.LogTraceInterface;

public class Ingenico_LogTrace implements LogTraceInterface {

    private static final String TAG = Ingenico_LogTrace.class.getCanonicalName();

    public void Log(String s) {
        s = s.replace("\n", " ");
        android.util.Log.i(TAG, s);
    }

}
