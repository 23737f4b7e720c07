/*
 * Receives events from the BBPOS WisePad controller over Bluetooth and relays them to an
 * ActivityConnector. A successful connection starts the first card read; the card check result
 * then starts EMV for a chip, packs encrypted swipe tracks into an MsrDTO, or shows an error,
 * reading again after a bad swipe. EMV requests for application selection, amount, connectivity
 * and final confirmation go to the connector, the online-process TLV is filtered into a tag string
 * for authorization, and the transaction result returns as an EmvDTO. PIN entry outcomes other
 * than ENTERED become status text, and link failures end the read with a generic error rather than
 * reconnecting.
 */
package com.pelreria.payguardian.android.device.bbpos;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.CAPK;
import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.SessionError;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.interfaces.ActivityConnector;
import com.pelreria.payguardian.android.util.Constants;
import com.pelreria.payguardian.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class WisePadEventHandler implements WisePadControllerListener {

    private ActivityConnector mActivity;


    private static CheckCardMode checkCardMode;

    /**
     * Every status message and result this handler produces goes to this connector.
     */
    public WisePadEventHandler(ActivityConnector mActivty) {
        this.mActivity = mActivty;
    }
    // Reader Listener

    @Override
    public void onWaitingForCard(final CheckCardMode checkCardMode) {
        // The mode argument is ignored; only a waiting message is shown.
        mActivity.updateStatus(Constants.PLEASE_WAIT_CARD_READ);
    }

    @Override
    public void onWaitingReprintOrPrintNext() {

    }

    @Override
    public void onReturnScanResults(List<BluetoothDevice> devices) {

    }

    @Override
    public void onScanTimeout() {

    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        // For this reader the connection itself triggers the card read, so reading begins as soon
        // as the Bluetooth link is up.
        mActivity.updateStatus(Constants.PLEASE_WAIT_CARD_READ);
        mActivity.readWisePadReader();
    }

    @Override
    public void onDisconnected() {

    }


    /**
     * Handles the result of a card check.
     * @param checkCardResult
     * @param decodeData
     */
    @Override
    public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        // NONE, MAG_HEAD_FAIL and USE_ICC_CARD only show a swipe error, BAD_SWIPE also starts
        // another read, and any result not listed does nothing because there is no default branch.
        switch (checkCardResult) {
            case NONE:
                mActivity.updateStatus(Constants.SWIPE_ERROR);
                break;
            case ICC:
                // A chip card hands control to the connector, which starts the EMV transaction.
                mActivity.startBbposEmv();
                break;
            case BAD_SWIPE:
                mActivity.updateStatus(Constants.SWIPE_ERROR);
                // The status is set before the retry so the error is shown before the new read
                // begins.
                mActivity.readWisePadReader();
                break;
            case MCR:
                MsrDTO msrDTO = new MsrDTO();
                // A key missing from the decoded map comes back as null from Hashtable.get.
                String ksn = decodeData.get("ksn");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");


                // The KSN is stored in the DTO's encryption-type field.
                msrDTO.setEncryptionType(ksn);
                // Track 1 and track 2 ciphertexts are joined into one field; an absent key is
                // concatenated as the text null, so a missing track 1 with track 2 AB gives
                // nullAB.
                msrDTO.setTrack1EncryptedData(encTrack1+encTrack2);

                this.mActivity.cardReaderCompleted(msrDTO);
                break;
            case MAG_HEAD_FAIL:
                mActivity.updateStatus(Constants.SWIPE_ERROR);
                break;
            case NO_RESPONSE:
                // A reader that does not answer is reported as a device timeout failure rather
                // than a retryable swipe error.
                mActivity.badCardReader(ErrorCode.DEVICE_TIMEDOUT.getMessage());
                break;
            case USE_ICC_CARD:
                mActivity.updateStatus(Constants.SWIPE_ERROR);
                break;
        }
    }

    /**
     * Decodes two hex digits at a time into one char, so 4869 gives Hi and an empty string gives
     * an empty result. An odd trailing digit is dropped because the loop stops at length minus
     * one, a null argument throws on toCharArray, and a non-hex digit counts as -1, so G1 becomes
     * the char for -15.
     */
    public static String hexToString(String txtInHex) {
        StringBuilder result = new StringBuilder();
        char[] hexChars = txtInHex.toCharArray();
        // Each pair of hex digits becomes one character
        for (int i = 0; i < hexChars.length - 1; i += 2)
        {
            int high = Character.digit(hexChars[i], 16);
            int low = Character.digit(hexChars[i + 1], 16);
            result.append((char) (high * 16 + low));
        }
        return result.toString();
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean cancelled) {
        // The cancelled flag is not checked, so every cancel result is reported as a generic
        // failure.
        mActivity.badCardReader(ErrorCode.GLOBAL_ERROR.getMessage());
    }

    @Override
    public void onReturnStartEmvResult(StartEmvResult startEmvResult, String s) {

    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> devInfoData) {
    }

    @Override
    public void onReturnEmvTransactionLog(String[] logs) {
    }

    @Override
    public void onReturnEmvLoadLog(String[] logs) {
    }

    @Override
    public void onReturnTransactionResult(TransactionResult transactionResult) {

    }

    @Override
    public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> hashtable) {
        // A new DTO is sent in both branches; its error tag is filled only when the result is not
        // APPROVED, holding the result's toString text.
        final EmvDTO emvDTO = new EmvDTO();
        switch (transactionResult) {
            case APPROVED:
                mActivity.emvAuthorizationResponseCompleted(emvDTO);
                break;
            default:
                emvDTO.setErrorTag(transactionResult.toString());
                mActivity.emvAuthorizationResponseCompleted(emvDTO);
        }
    }


    @Override
    public void onReturnBatchData(String batchData) {
    }

    @Override
    public void onReturnTransactionLog(String transactionLog) {
    }

    @Override
    public void onReturnReversalData(String reversalData) {
    }

    @Override
    public void onReturnAmountConfirmResult(boolean confirmed) {
    }

    @Override
    public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data) {
        // ENTERED builds a newline-separated summary of whichever PIN block fields the reader
        // returned, skipping absent keys instead of printing null; the other listed outcomes each
        // set a fixed status text, and any outcome not matched does nothing.
        if (pinEntryResult == PinEntryResult.ENTERED) {

            String content = "";
            if (data.containsKey("epb")) {
                content += "\nepb " + data.get("epb");
            }

            if (data.containsKey("ksn")) {
                content += "\nksn: " + data.get("ksn");
            }

            if (data.containsKey("randomNumber")) {
                content += "\nrandomNumber: " + data.get("randomNumber");
            }

            if(data.containsKey("encWorkingKey")) {
                content += "\nencWorkingKey: " + data.get("encWorkingKey");
            }

        } else if (pinEntryResult == PinEntryResult.BYPASS) {
            mActivity.updateStatus("PIN Bypass");
        } else if (pinEntryResult == PinEntryResult.CANCEL) {
            mActivity.updateStatus("PIN Cancel");
        } else if (pinEntryResult == PinEntryResult.TIMEOUT) {
            mActivity.updateStatus("PIN Timeout");
        } else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
            mActivity.updateStatus("PIN Key Incorrect");
        } else if(pinEntryResult == PinEntryResult.NO_PIN) {
            mActivity.updateStatus("No PIN");

        }
    }

    @Override
    public void onReturnPrintResult(PrintResult printResult) {
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> amountData) {
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
    }

    @Override
    public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value) {
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean success) {
    }

    @Override
    public void onReturnCAPKList(List<CAPK> capkList) {
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {
    }

    @Override
    public void onReturnCAPKLocation(String location) {
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean success) {
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> reportList) {
    }

    @Override
    public void onReturnEmvReport(String report) {
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean success) {
    }

    @Override
    public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {
    }

    @Override
    public void onReturnEmvCardBalance(boolean success, String balance) {
    }

    @Override
    public void onReturnEmvCardDataResult(boolean success, String cardData) {
    }

    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
    }

    @Override
    public void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber) {
    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> pinData) {
    }

    @Override
    public void onReturnEncryptDataResult(boolean success,
                                          Hashtable<String, String> data) {
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(
            Hashtable<Integer, String> results) {
    }

    @Override
    public void onReturnViposExchangeApduResult(String result) {
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn,
                                         String atr, int atrLength) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
    }

    @Override
    public void onReturnApduResult(boolean success, String apdu, int apduLength) {
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean success, String apdu) {
    }

    /**
     * EMV
     */
    @Override
    public void onRequestSelectApplication(ArrayList<String> appList) {
        // The SDK's application list is passed through unchanged for the connector to choose from.
        this.mActivity.selectBbposEmvApplication(appList);
    }

    @Override
    public void onRequestSetAmount() {
        this.mActivity.setBbposEmvAmount();
    }

    @Override
    public void onRequestPinEntry(PinEntrySource pinEntrySource) {
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        this.mActivity.sendServerConnectivity();
    }

    /**
     * Decodes the reader's TLV string into a tag-to-value map, rebuilds a TLV string holding only
     * the listed tags, and sends it with the encrypted track data as the authorization request.
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
        // Keys are copied to an array so they can be sorted; output order is lexical by tag text,
        // e.g. 4F, 50, 57, 5F20, 82.
        Object[] keys = decodeData.keySet().toArray();

        final EmvDTO emvDTO = new EmvDTO();

        // Tags forwarded to authorization; decoded keys not listed, such as encTrack2Eq and
        // track2EqKsn, are skipped by the loop and read by name below.
        String[] emvTag = {"4F", "50", "57", "82", "84", "95", "9A", "9B", "9C", "5F2A", "5F34", "9F02", "9F03", "9F06",
                "9F09", "9F10", "9F11", "9F12", "9F1A", "9F1E", "9F21", "9F26", "9F27", "9F33", "9F34", "9F35", "9F36",
                "9F37", "9F39", "9F40", "9F41", "9F53", "5F20", "5F24", "5F25", "8A", "8E", "9F01", "9F07", "9F0D",
                "9F0E", "9F0F","9F16", "9F1C", "9F4E"};

        Arrays.sort(keys);

        StringBuffer emvTagOutput = new StringBuffer();

        // Build tag + length + value for each wanted tag
        for (Object tlvKey : keys) {
            // contains uses equals, so case must match exactly; a key decoded as 9f02 would be
            // dropped.
            if(Arrays.asList(emvTag).contains(tlvKey)) {
                String value = decodeData.get(tlvKey);
                emvTagOutput.append(tlvKey);
                // The length byte is the hex-character count halved, written as uppercase hex: tag
                // 9F02 with the 12-character value 000000001000 becomes 9F0206000000001000. Odd
                // lengths round down, and values past 255 bytes would write three or more digits.
                emvTagOutput.append(String.format("%02X", value.length() / 2));
                emvTagOutput.append(decodeData.get(tlvKey));
            }
        }

        emvDTO.setEmvTags(emvTagOutput.toString());
        // The encrypted track 2 equivalent goes into the track 1 field and its KSN into the MSR
        // KSN field, with the secure format fixed to SecureMag.
        emvDTO.setTrack1Data(decodeData.get("encTrack2Eq"));
        emvDTO.setMsrKSN(decodeData.get("track2EqKsn"));
        emvDTO.setSecureFormat("SecureMag");

        this.mActivity.emvAuthorizationRequestCompleted(emvDTO);
    }

    @Override
    public void onRequestTerminalTime() {

    }

    @Override
    public void onRequestDisplayText(DisplayText displayText) {

    }

    @Override
    public void onRequestClearDisplay() {
    }

    @Override
    public void onRequestReferProcess(String pan) {
    }

    @Override
    public void onRequestAdviceProcess(String tlv) {
    }

    @Override
    public void onRequestFinalConfirm() {
        // Confirmation is delegated to the connector; this handler sends nothing back to the
        // reader itself.
        this.mActivity.sendBbposEmvFinalConfirm();
    }

    @Override
    public void onRequestVerifyID(String tlv) {

    }

    @Override
    public void onRequestInsertCard() {

    }

    @Override
    public void onRequestPrintData(int dataLength, boolean reprint) {

    }

    @Override
    public void onPrintDataCancelled() {
    }

    @Override
    public void onPrintDataEnd() {

    }

    @Override
    public void onRequestPanConfirm() {
    }

    @Override
    public void onReturnPanConfirmResult(boolean confirmed) {

    }

    @Override
    public void onBatteryLow(BatteryStatus batteryStatus) {

    }

    @Override
    public void onAudioDeviceNotFound() {

    }

    @Override
    public void onDevicePlugged() {
    }

    @Override
    public void onDeviceUnplugged() {
    }

    @Override
    public void onError(Error errorState, String message) {
        // An uninitialized link or FAIL_TO_START_BTV2 ends the read with a generic failure and no
        // reconnect attempt; every other error is only logged.
        if(errorState == Error.COMM_LINK_UNINITIALIZED || errorState == Error.FAIL_TO_START_BTV2){
            mActivity.badCardReader(ErrorCode.GLOBAL_ERROR.getMessage());
        }
        Log.i("WisePadError", errorState.toString());

    }

    @Override
    public void onSessionInitialized() {
    }

    @Override
    public void onSessionError(SessionError sessionError, String message) {

    }
}
