// Stand-in for the IDTech reader SDK (device SDK): the UniPay III reader, with no device behind
// it. It keeps its listener, records every call it is given (method name and arguments) and
// answers success (0). A test plays the reader by taking getLastInstance().getListener() and
// firing the listener's callbacks with data it made up.
package com.idtechproducts.device;

import android.content.Context;

public class IDT_UniPayIII extends StandInReader {

    private static volatile IDT_UniPayIII lastInstance;
    private static volatile boolean allowFallback;
    private static volatile boolean autoAuthenticateTransaction = true;
    private static volatile boolean autoCompleteTransaction = true;

    public IDT_UniPayIII(OnReceiverListener listener, Context context) {
        super(listener, context);
        lastInstance = this;
    }

    /** The reader built last, or null before any. */
    public static IDT_UniPayIII getLastInstance() {
        return lastInstance;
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

    public boolean config_setXMLFileNameWithPath(String path) {
        record("config_setXMLFileNameWithPath", path);
        return true;
    }

    public boolean config_loadingConfigurationXMLFile(boolean forceReload) {
        record("config_loadingConfigurationXMLFile", forceReload);
        return true;
    }

    public int autoConfig_start(String configFilePath) {
        record("autoConfig_start", configFilePath);
        return 0;
    }

    public void device_connectWithProfile(StructConfigParameters profile) {
        record("device_connectWithProfile", profile);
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
}
