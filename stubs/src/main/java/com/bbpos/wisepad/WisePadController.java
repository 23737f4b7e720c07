// Stand-in for the WisePad Bluetooth reader SDK (device SDK). It keeps its context and listener,
// records every call it is given (method name and arguments), and answers success. A test plays
// the reader by taking getListener() and firing its callbacks with card data it made up.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WisePadController {

    public enum CheckCardMode { SWIPE, SWIPE_OR_INSERT }

    public enum EmvOption { START }

    public enum CurrencyCharacter { DOLLAR }

    public enum TransactionType { GOODS }

    public enum CheckCardResult { NONE, ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, USE_ICC_CARD }

    /** DECLINED is there so that a test can play a declined chip transaction. */
    public enum TransactionResult { APPROVED, DECLINED }

    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN }

    public enum Error { COMM_LINK_UNINITIALIZED, FAIL_TO_START_BTV2 }

    public enum TerminalSettingStatus { }

    public enum StartEmvResult { }

    public enum SessionError { }

    public enum PrintResult { }

    public enum PinEntrySource { }

    public enum PhoneEntryResult { }

    public enum DisplayText { }

    public enum BatteryStatus { }

    /** The reader's events, as the project's handler receives them. */
    public interface WisePadControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onWaitingReprintOrPrintNext();
        void onReturnScanResults(List<BluetoothDevice> devices);
        void onScanTimeout();
        void onScanStopped();
        void onConnected(BluetoothDevice bluetoothDevice);
        void onDisconnected();
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean cancelled);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onReturnDeviceInfo(Hashtable<String, String> devInfoData);
        void onReturnEmvTransactionLog(String[] logs);
        void onReturnEmvLoadLog(String[] logs);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnBatchData(String batchData);
        void onReturnTransactionLog(String transactionLog);
        void onReturnReversalData(String reversalData);
        void onReturnAmountConfirmResult(boolean confirmed);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnAmount(Hashtable<String, String> amountData);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
        void onReturnEnableInputAmountResult(boolean success);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean success);
        void onReturnEmvReportList(Hashtable<String, String> reportList);
        void onReturnEmvReport(String report);
        void onReturnDisableInputAmountResult(boolean success);
        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
        void onReturnEmvCardBalance(boolean success, String balance);
        void onReturnEmvCardDataResult(boolean success, String cardData);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber);
        void onReturnEncryptPinResult(Hashtable<String, String> pinData);
        void onReturnEncryptDataResult(boolean success, Hashtable<String, String> data);
        void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> data);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results);
        void onReturnViposExchangeApduResult(String result);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean success, String apdu, int apduLength);
        void onReturnApduResultWithPkcs7Padding(boolean success, String apdu);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestFinalConfirm();
        void onRequestVerifyID(String tlv);
        void onRequestInsertCard();
        void onRequestPrintData(int dataLength, boolean reprint);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onRequestPanConfirm();
        void onReturnPanConfirmResult(boolean confirmed);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onAudioDeviceNotFound();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error errorState, String message);
        void onSessionInitialized();
        void onSessionError(SessionError sessionError, String message);
    }

    /** Names of the calls received, in order. */
    public final List<String> calls = new ArrayList<>();
    /** The arguments of the last call of each name. */
    public final Map<String, Object[]> lastArguments = new HashMap<>();

    private final Context context;
    private final WisePadControllerListener listener;
    private boolean connected;

    public WisePadController(Context context, WisePadControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public WisePadControllerListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the Bluetooth link to the paired reader; the reader answers with onConnected. */
    public void startBluetooth() {
        // This stub only records the call and sets the flag. No Bluetooth link is opened and
        // onConnected never follows, so a test must fire it through getListener().
        record("startBluetooth");
        connected = true;
    }

    public void checkCard(Hashtable<String, Object> data) {
        record("checkCard", data);
    }

    public void startEmv(Hashtable<String, Object> data) {
        record("startEmv", data);
    }

    public void selectApplication(int index) {
        record("selectApplication", index);
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode,
                          TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
        record("setAmount", amount, cashbackAmount, currencyCode, transactionType, currencyCharacters);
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
     * the SDK reports each step of a transaction, such as onRequestSetAmount or
     * onRequestOnlineProcess, back through it.
     */
    private void record(String name, Object... arguments) {
        calls.add(name);
        lastArguments.put(name, arguments);
    }

    /**
     * Decodes BER-TLV hex into tag -> value, both as uppercase hex ("9F02" -> "000000001000").
     * Tags of one or more bytes and lengths in short or long form are read; the children of a
     * constructed tag are added as well. Decoding stops where the data runs short.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> result = new Hashtable<>();
        if (tlv != null) {
            byte[] data = hexToBytes(tlv);
            decodeInto(data, 0, data.length, result);
        }
        return result;
    }

    private static void decodeInto(byte[] data, int start, int end, Map<String, String> result) {
        int i = start;
        while (i < end) {
            int tagStart = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i] & 0x1F) == 0x1F) {
                // Multi-byte tag: following bytes continue while their top bit is set.
                i++;
                while (i < end && (data[i] & 0x80) != 0) {
                    i++;
                }
            }
            i++;
            if (i >= end) {
                return;
            }
            String tag = bytesToHex(data, tagStart, i);
            int length = data[i] & 0xFF;
            i++;
            if (length > 0x80) {
                // Long form: the low bits give how many length bytes follow.
                int count = length & 0x7F;
                if (i + count > end) {
                    return;
                }
                length = 0;
                for (int k = 0; k < count; k++) {
                    length = (length << 8) | (data[i + k] & 0xFF);
                }
                i += count;
            } else if (length == 0x80) {
                // Indefinite length is not used in EMV data.
                return;
            }
            if (length < 0 || i + length > end) {
                return;
            }
            result.put(tag, bytesToHex(data, i, i + length));
            if (constructed) {
                decodeInto(data, i, i + length, result);
            }
            i += length;
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] data, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for (int i = from; i < to; i++) {
            hex.append(String.format(Locale.ROOT, "%02X", data[i] & 0xFF));
        }
        return hex.toString();
    }
}
