// Stand-in for the IDTech reader SDK (device SDK): the MiniSmart II reader, with no device
// behind it. It keeps its listener, records every call it is given (method name and arguments)
// and answers success (0). A test plays the reader by taking getLastInstance().getListener()
// and firing the listener's callbacks with data it made up. The project builds this reader on
// a thread of its own, so getLastInstance() is null until that thread has run.
package com.idtechproducts.device;

import android.content.Context;

public class IDT_MiniSmartII extends StandInReader {

    private static volatile IDT_MiniSmartII lastInstance;
    private static volatile boolean autoAuthenticateTransaction = true;
    private static volatile boolean autoCompleteTransaction = true;

    public IDT_MiniSmartII(OnReceiverListener listener, Context context) {
        super(listener, context);
        lastInstance = this;
    }

    /** The reader built last, or null before any. */
    public static IDT_MiniSmartII getLastInstance() {
        return lastInstance;
    }

    public static void emv_setAutoAuthenticateTransaction(boolean auto) {
        autoAuthenticateTransaction = auto;
    }

    public static void emv_setAutoCompleteTransaction(boolean auto) {
        autoCompleteTransaction = auto;
    }

    public static boolean isAutoAuthenticateTransaction() {
        return autoAuthenticateTransaction;
    }

    public static boolean isAutoCompleteTransaction() {
        return autoCompleteTransaction;
    }
}
