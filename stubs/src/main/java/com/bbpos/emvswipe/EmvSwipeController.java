// Stand-in for the EmvSwipe audio-jack reader SDK (device SDK). It keeps its context and
// listener, records every call it is given (method name and arguments), and answers success. A
// test plays the reader by taking getListener() and firing its callbacks with card data it made up.
package com.bbpos.emvswipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EmvSwipeController {

    public enum CheckCardMode { SWIPE, SWIPE_OR_INSERT }

    public enum EmvOption { START_WITH_FORCE_ONLINE }

    public enum TransactionType { GOODS }

    public enum CheckCardResult { NONE, ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, USE_ICC_CARD }

    /** DECLINED is there so that a test can play a declined chip transaction. */
    public enum TransactionResult { APPROVED, DECLINED }

    public enum Error { COMM_ERROR, TIMEOUT, COMM_LINK_UNINITIALIZED }

    public enum TerminalSettingStatus { }

    public enum StartEmvResult { }

    public enum DisplayText { }

    public enum BatteryStatus { }

    public enum AutoConfigError { }

    public enum NfcDataExchangeStatus { }

    /** The reader's events, as the project's handler receives them. */
    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onOnlineProcessDataDetected();
        void onBatchDataDetected();
        void onReversalDataDetected();
        void onReturnCancelCheckCardResult(boolean cancelled);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onReturnDeviceInfo(Hashtable<String, String> devInfoData);
        void onReturnEmvTransactionLog(String[] logs);
        void onReturnPowerOnNfcResult(boolean success, String data, int dataLength);
        void onReturnPowerOffNfcResult(boolean success);
        void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int dataLength);
        void onReturnKsn(Hashtable<String, String> ksnData);
        void onReturnEmvLoadLog(String[] logs);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnBatchData(String batchData);
        void onReturnTransactionLog(String transactionLog);
        void onReturnReversalData(String reversalData);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean success);
        void onReturnEmvReportList(Hashtable<String, String> reportList);
        void onReturnEmvReport(String report);
        void onReturnEmvCardBalance(boolean success, String balance);
        void onReturnEmvCardDataResult(boolean success, String cardData);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEncryptPinResult(Hashtable<String, String> pinData);
        void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results);
        void onReturnViposExchangeApduResult(String result);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean success, String apdu, int apduLength);
        void onReturnApduResultWithPkcs7Padding(boolean success, String apdu);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestFinalConfirm();
        void onAutoConfigProgressUpdate(double percentage);
        void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
        void onAutoConfigError(AutoConfigError autoConfigError);
        void onRequestVerifyID(String tlv);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onNoDeviceDetected();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onDeviceHere(boolean isHere);
        void onError(Error errorState, String message);
        void onPowerDown();
        void onUsbConnected();
        void onUsbDisconnected();
    }

    /** Names of the calls received, in order. */
    public final List<String> calls = new ArrayList<>();
    /** The arguments of the last call of each name. */
    public final Map<String, Object[]> lastArguments = new HashMap<>();

    private final Context context;
    private final EmvSwipeControllerListener listener;
    private boolean connected;

    public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public EmvSwipeControllerListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the audio-jack link to the reader. */
    public void startAudio() {
        // This stub only records the call and sets the flag; no audio link to a reader is opened,
        // and isConnected reports nothing but this flag.
        record("startAudio");
        connected = true;
    }

    /** Closes the audio-jack link. */
    public void stopAudio() {
        record("stopAudio");
        connected = false;
    }

    /**
     * Nothing answers this request here. In the SDK the reader reports back through
     * onWaitingForCard and onReturnCheckCardResult, so a test must fire those callbacks itself
     * through getListener().
     */
    public void checkCard(Hashtable<String, Object> data) {
        record("checkCard", data);
    }

    public void startEmv(EmvOption emvOption) {
        record("startEmv", emvOption);
    }

    public void selectApplication(int index) {
        record("selectApplication", index);
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode,
                          TransactionType transactionType) {
        record("setAmount", amount, cashbackAmount, currencyCode, transactionType);
    }

    public void sendServerConnectivity(boolean isConnected) {
        record("sendServerConnectivity", isConnected);
    }

    public void sendOnlineProcessResult(String tlv) {
        record("sendOnlineProcessResult", tlv);
    }

    public void sendFinalConfirmResult(boolean isConfirmed) {
        record("sendFinalConfirmResult", isConfirmed);
    }

    /**
     * Every public call ends here and goes no further. This stub never calls the listener, whereas
     * the SDK reports each step of a transaction back through it.
     */
    private void record(String name, Object... arguments) {
        calls.add(name);
        lastArguments.put(name, arguments);
    }

    /**
     * Decodes BER-TLV hex into tag -> value, both as uppercase hex, the same decoding as the
     * WisePad stand-in's.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        return com.bbpos.wisepad.WisePadController.decodeTlv(tlv);
    }
}
