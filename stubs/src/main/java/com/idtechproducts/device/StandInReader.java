// Stand-in for the IDTech reader SDK (device SDK): what the UniPay III and MiniSmart II reader
// stand-ins share. A reader keeps its listener, records every call it is given (method name,
// arguments and calling thread) and answers success (0). A test can have emv_completeTransaction
// answer a failure code, or hand the reader's final result to the listener before it returns.
package com.idtechproducts.device;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class StandInReader {

    /** Names of the calls received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The arguments of the last call of each name. */
    public final Map<String, Object[]> lastArguments =
            Collections.synchronizedMap(new HashMap<String, Object[]>());
    /** The thread that made the last call of each name (the project calls from threads of its own). */
    public final Map<String, Thread> lastThreads =
            Collections.synchronizedMap(new HashMap<String, Thread>());

    /** What emv_completeTransaction answers. */
    public volatile int completeResult;
    /** When set, emv_completeTransaction hands it to the listener before it returns. */
    public volatile IDTEMVData completeData;

    private final OnReceiverListener listener;
    private final Context context;

    StandInReader(OnReceiverListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public OnReceiverListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    /** The arguments of the last call of that name, or null if it was never called. */
    public Object[] lastCall(String method) {
        return lastArguments.get(method);
    }

    public boolean device_setDeviceType(ReaderInfo.DEVICE_TYPE type) {
        record("device_setDeviceType", type);
        return true;
    }

    public void log_setVerboseLoggingEnable(boolean enable) {
        record("log_setVerboseLoggingEnable", enable);
    }

    public void registerListen() {
        record("registerListen");
    }

    public void unregisterListen() {
        record("unregisterListen");
    }

    public void release() {
        record("release");
    }

    public int emv_startTransaction(double amount, double amtOther, int type, int timeout,
                                    byte[] tags, boolean forceOnline) {
        record("emv_startTransaction", amount, amtOther, type, timeout, tags, forceOnline);
        return 0;
    }

    public int emv_authenticateTransaction(byte[] tags) {
        record("emv_authenticateTransaction", (Object) tags);
        return 0;
    }

    /** Arguments as recorded: isCommError, tag 8A value, tag 91 value, the two script blocks. */
    public int emv_completeTransaction(boolean isCommError, byte[] authResponseCode,
                                       byte[] issuerAuthData, byte[] tlvScripts, byte[] tlvScripts2) {
        record("emv_completeTransaction", isCommError, authResponseCode, issuerAuthData,
                tlvScripts, tlvScripts2);
        if (completeData != null) {
            listener.emvTransactionData(completeData);
        }
        return completeResult;
    }

    public int emv_lcdControlResponse(byte mode, byte data) {
        record("emv_lcdControlResponse", mode, data);
        return 0;
    }

    void record(String method, Object... args) {
        lastArguments.put(method, args);
        lastThreads.put(method, Thread.currentThread());
        calls.add(method);
    }
}
