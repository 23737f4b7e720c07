// Stand-in for the IDTech reader SDK (device SDK): the UniPay III reader, with no device behind
// it. It keeps its listener, records every call it is given (method name and arguments) and
// answers success (0). A test plays the reader by taking getLastInstance().getListener() and
// firing the listener's callbacks with data it made up.
package com.idtechproducts.device;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IDT_UniPayIII {

    private static volatile IDT_UniPayIII lastInstance;
    private static volatile boolean allowFallback;
    private static volatile boolean autoAuthenticateTransaction = true;
    private static volatile boolean autoCompleteTransaction = true;

    /** Names of the calls received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The arguments of the last call of each name. */
    public final Map<String, Object[]> lastArguments =
            Collections.synchronizedMap(new HashMap<String, Object[]>());

    private final OnReceiverListener listener;
    private final Context context;

    public IDT_UniPayIII(OnReceiverListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        lastInstance = this;
    }

    /** The reader built last, or null before any. */
    public static IDT_UniPayIII getLastInstance() {
        return lastInstance;
    }

    public OnReceiverListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public static void emv_allowFallback(boolean allow) {
        allowFallback = allow;
    }

    public static void emv_setAutoAuthenticateTransaction(boolean auto) {
        autoAuthenticateTransaction = auto;
    }

    public static void emv_setAutoCompleteTransaction(boolean auto) {
        autoCompleteTransaction = auto;
    }

    public static boolean isFallbackAllowed() {
        return allowFallback;
    }

    public static boolean isAutoAuthenticateTransaction() {
        return autoAuthenticateTransaction;
    }

    public static boolean isAutoCompleteTransaction() {
        return autoCompleteTransaction;
    }

    /** The arguments of the last call of that name, or null if it was never called. */
    public Object[] lastCall(String method) {
        return lastArguments.get(method);
    }

    public boolean device_setDeviceType(ReaderInfo.DEVICE_TYPE type) {
        record("device_setDeviceType", type);
        return true;
    }

    public boolean config_setXMLFileNameWithPath(String path) {
        record("config_setXMLFileNameWithPath", path);
        return true;
    }

    public boolean config_loadingConfigurationXMLFile(boolean forceReload) {
        record("config_loadingConfigurationXMLFile", forceReload);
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

    public int autoConfig_start(String configFilePath) {
        record("autoConfig_start", configFilePath);
        return 0;
    }

    public void device_connectWithProfile(StructConfigParameters profile) {
        record("device_connectWithProfile", profile);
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
        return 0;
    }

    public int emv_lcdControlResponse(byte mode, byte data) {
        record("emv_lcdControlResponse", mode, data);
        return 0;
    }

    public int emv_setTerminalData(byte[] tlv, ResDataStruct response) {
        record("emv_setTerminalData", tlv, response);
        return 0;
    }

    public int emv_setApplicationData(String aid, byte[] tlv, ResDataStruct response) {
        record("emv_setApplicationData", aid, tlv, response);
        return 0;
    }

    public int emv_setCAPK(byte[] capk, ResDataStruct response) {
        record("emv_setCAPK", capk, response);
        return 0;
    }

    public String device_getResponseCodeString(int code) {
        record("device_getResponseCodeString", code);
        return code == 0 ? "SUCCESS" : "ERROR " + code;
    }

    private void record(String method, Object... args) {
        lastArguments.put(method, args);
        calls.add(method);
    }
}
