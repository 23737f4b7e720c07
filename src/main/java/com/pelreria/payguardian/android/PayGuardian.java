/*
 * Runs one card payment from request to result. processTransaction validates a PaymentRequest and
 * converts it into a PaymentRequestEntity. initTransaction then either sends the entity straight
 * to the gateway through processSecurely, or connects to one of several card terminals. Each
 * terminal reports card, chip or PIN data through the callback methods this class implements;
 * those methods fill the shared entity and also call processSecurely. The gateway reply arrives in
 * paymentProcessCompleted; for a chip sale it is pushed back to the terminal, and the terminal's
 * verdict can approve the sale or trigger an automatic void. Every path ends in
 * transactionCompleted, directly or through transactionErrorResponse, and that method reports to
 * the PayGuardianCallback and releases transcationLock.
 */
package com.pelreria.payguardian.android;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.wisepad.WisePadController;
import com.pelreria.payguardian.android.device.bbpos.EmvSwipeEventHandler;
import com.pelreria.payguardian.android.device.bbpos.WisePadEventHandler;
import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.device.model.PinPadDTO;
import com.pelreria.payguardian.android.device.rba.Ingenico_RBA_Messages;
import com.pelreria.payguardian.android.device.unipay.UnipayCallback;
import com.pelreria.payguardian.android.entity.PaymentReponseEntity;
import com.pelreria.payguardian.android.entity.PaymentRequestEntity;
import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.pelreria.payguardian.android.interfaces.ActivityConnector;
import com.pelreria.payguardian.android.model.ExtData;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.model.ReceiptTagData;
import com.pelreria.payguardian.android.pax.PaxUtil;
import com.pelreria.payguardian.android.service.PaymentProcessService;
import com.pelreria.payguardian.android.service.PaymentServiceEvents;
import com.pelreria.payguardian.android.service.impl.PaymentProcessServiceImpl;
import com.pelreria.payguardian.android.util.ConnectionManager;
import com.pelreria.payguardian.android.util.ConversionUtil;
import com.pelreria.payguardian.android.util.EmvHelper;
import com.pelreria.payguardian.android.util.Log;
import com.pelreria.payguardian.android.util.MinismartUtil;
import com.pelreria.payguardian.android.util.UnipayUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Entry point of the SDK: validates a payment request, drives the selected
 * card terminal and sends the transaction to the gateway.
 */

public class PayGuardian implements PaymentServiceEvents, UnipayCallback, ActivityConnector {


    private static final String TAG = PayGuardian.class.getCanonicalName();

    private static final String PROCESSING_SECURELY = "Processing Securely...";
    private static final String PLEASE_WAIT = "Please Wait...";
    private static final String PLEASE_WAIT_PIN_ENTRY = "Waiting For Pin Enter...";
    private static final String PLEASE_WAIT_CARD_READ = "Waiting For Swipe or Insert Card...";
    /**
     * Only emvAuthorization uses this: it puts the separator between the tag values it collects
     * into tagsToWrite, and that string is only logged.
     */
    public static final String FIELD_SEPARATOR = "\u001C";
    /**
     * Written as security info whenever a KSN is present. cardReaderCompleted also uses it as the
     * secure format, while the chip path takes the format from the card data.
     */
    private static final String CARD_SECURE_INFO = "SecureMag";
    /**
     * emvSetRequestTerminalConfiguration writes these entry values for chip reads.
     * unipayMsrCallback uses CARD_ENTRY_MODE_FALLBACK instead for UniPay swipes.
     */
    private static final String CARD_ENTRY_MEDIUM = "CC";
    private static final String CARD_ENTRY_MODE = "HP";
    private static final String CARD_ENTRY_MODE_FALLBACK = "SX";
    private static final String CARD_ENTRY_PIN_MODE = "S";
    /**
     * Pipe-separated capability list sent with chip requests. Each terminal family has its own
     * constant, so one family's list can change without touching the others.
     */
    private static final String CARD_TERMINAL_CAPABILITIES = "manual|stripe|icc|signature";
    /**
     * Only the PAX track 2 path uses the supported value. The UniPay, MiniSmart and UniPay swipe
     * paths send the not-supported value.
     */
    private static final String CARD_ENTRY_PIN_MODE_SUPPORTED = "S";
    private static final String CARD_ENTRY_PIN_MODE_NOT_SUPPORTED = "U";
    private static final String BBPOS_EMVSWIPE_TERMINAL_CAPABILITIES = "manual|stripe|icc|signature";
    private static final String BBPOS_WISEPAD_TERMINAL_CAPABILITIES = "manual|stripe|icc|signature";
    private static final String UNIPAYIII_TERMINAL_CAPABILITIES = "manual|stripe|icc|signature";
    /**
     * First argument of emvAuthorization. paymentProcessCompleted passes OFFLINE_AUTH_SUCCESS when
     * the gateway result equals SUCCESS and OFFLINE_AUTH otherwise. Inside emvAuthorization the
     * value only picks the default tag 8A when the issuer data has none.
     */
    public static final String OFFLINE_AUTH = "02";
    public static final String OFFLINE_AUTH_SUCCESS = "00";

    /**
     * Every switch below matches these against the lower-cased terminal type, so "RBAUSB" and
     * "rbausb" both work. The PAX check in transactionCompleted is the one place that compares
     * without lower-casing.
     */
    public static final String TERMINAL_TYPE_KEYED = "keyed";
    public static final String TERMINAL_TYPE_RBAUSB = "rbausb";
    public static final String TERMINAL_TYPE_RBABT = "rbabt";
    public static final String TERMINAL_TYPE_UNIPAYIII = "unipayiii";
    public static final String TERMINAL_TYPE_VIVOPAY = "vivopay";
    public static final String TERMINAL_TYPE_MINISMARTII = "minismartii";
    public static final String TERMINAL_TYPE_BBPOS_WISEPAD = "wisepad2";
    public static final String TERMINAL_TYPE_BBPOS_EMVSWIPE = "chipper2";
    public static final String TERMINAL_TYPE_PAX_D180 = "d180";




    /**
     * initTransaction writes this before calling connect, and the thread started by onConnect
     * reads it. Stale text from an earlier transaction is therefore overwritten before each RBA
     * connection.
     */
    private String rbaMode = "USB";
    /**
     * Only validateTransaction writes this, and only when a check fails. processTransaction reads
     * it to pick the code for the failure response.
     */
    private ErrorCode errorCode = null;
    /**
     * Readable text for the chip error tag. While non-null it marks the card side as failed:
     * paymentProcessCompleted then voids instead of finishing, and the void response carries this
     * text. processTransaction clears it.
     */
    private String emv_errorMessage;

    /**
     * The entity is built in initTransaction and then filled in place by the device callbacks. The
     * response entity is stored by paymentProcessCompleted. paymentResponse holds the converted
     * result until the chip completes or the transaction ends.
     */
    private PaymentRequestEntity paymentRequestEntity;
    private PaymentReponseEntity paymentReponseEntity;
    private PaymentResponse paymentResponse;

    /**
     * Gateway result code for approval. It is compared as text, so only this exact string counts
     * as approved.
     */
    private static final String SUCCESS = "00000";
    /**
     * Both limits are whole seconds for isTimedOut. Because that check is strictly greater-than, a
     * limit of 25 ends the wait only once 26 full seconds have passed.
     */
    private static final int SWIPE_TIME_OUT = 25; //seconds
    private static final int PIN_TIME_OUT = 55; //seconds

    /**
     * Polling for status Thread sleep time
     */
    public final long SLEEPTIME = 10;

    /**
     * Created lazily on the first RBA connect and reused by later transactions. The polling loops
     * and deviceClose check it for null, so non-RBA terminals never touch it.
     */
    public Ingenico_RBA_Messages ingenico_rba_messages = null;
    private static final String PAYGUARDIAN_RESPONSE = "PayGuardianResponse";

    /**
     * Amount handed to the RBA terminal. readCardReader refreshes it from the entity, and it keeps
     * its last value, "0" at first, when the entity is null.
     */
    private String originalAmount = "0";

    /**
     * Set when chip tags arrive and cleared in transactionCompleted. It sends the gateway reply
     * down the chip branch of paymentProcessCompleted.
     */
    private boolean isEMVTransaction = false;
    /**
     * True from processSecurely until paymentProcessCompleted runs. While it is true, a chip error
     * only records emv_errorMessage, and the pending gateway reply then starts the void.
     */
    private boolean isTransactionProcessing = false;
    /**
     * Set just before the automatic void is sent and cleared when its reply arrives. This is how
     * paymentProcessCompleted tells a void reply apart from the sale reply.
     */
    private boolean isAutoVoidTransaction = false;
    /**
     * Polled by readCardReader and readPinEntry. The device side ends those loops through
     * setReadData(true), and a timeout also sets it to true.
     */
    public boolean readedData = false;

    /**
     * parseEmv holds the issuer tags from the gateway reply. requestTlv holds the card's own tags
     * and later supplies the receipt's chip fields.
     */
    private EmvHelper parseEmv;
    private EmvHelper requestTlv;

    /**
     * Singletons fetched by connectUnipayIII and connectMiniSmartII. Each is only valid for its
     * own terminal types.
     */
    private UnipayUtil unipayUtil = null;
    private MinismartUtil minismartUtil = null;

    // bbpos controllers
    protected static WisePadController wisePadController;
    /**
     * The controllers and card-check modes are static and so shared by every PayGuardian instance.
     * A connect on one instance replaces the controller another instance is using.
     */
    private WisePadEventHandler wisePadListener;
    /**
     * Remembered so startBbposEmv can pass the same swipe or insert mode that readWisePadReader
     * asked for.
     */
    private static WisePadController.CheckCardMode checkCardMode;
    protected static EmvSwipeController emvSwipeController;
    private EmvSwipeEventHandler emvSwipeListener;
    private static EmvSwipeController.CheckCardMode checkCardModeEmvSwipe;
    /**
     * Receives every status update and the final response, so it must be non-null before
     * processTransaction is called.
     */
    private PayGuardianCallback callback = null;
    private Context context = null;
    private Activity activity = null;

    /**
     * Selects "TEST" rather than "PROD" in processSecurely. transactionCompleted resets it to
     * false.
     */
    private boolean testMode = false;

    /**
     * Set by processTransaction and read by every terminal-type switch. Device callbacks therefore
     * depend on it being set before they fire.
     */
    private PaymentRequest paymentRequest = null;

    /**
     * Volatile because device threads read it. It is true from the start of processTransaction
     * until the finally block in transactionCompleted. unipayDeviceReady starts a card read only
     * while it is true.
     */
    private volatile boolean transcationLock = false;

    /**
     * Set by connectD180. A non-null value tells transactionCompleted to show the outcome on the
     * PAX terminal and close it.
     */
    private PaxUtil pax = null;

    /**
     * Only stores the collaborators. No terminal or network work happens until processTransaction.
     */
    public PayGuardian(Context context, Activity activity, PayGuardianCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns false only when an unexpected exception escapes; a validation failure still returns
     * true and is reported through the callback. The payment result always comes asynchronously
     * through callback.transactionResponse.
     */
    public boolean processTransaction(final PaymentRequest paymentRequestObj, boolean isTestMode) {
        boolean success = true;
        // Taken first so that a UniPay or MiniSmart ready event arriving during this transaction
        // is allowed to start the card read.
        transcationLock = true;

        // globals
        requestTlv = null;
        // Clears per-transaction results so chip tags or a gateway reply from the previous run
        // cannot reach this one. The chip and void flags are reset elsewhere.
        parseEmv = null;
        paymentReponseEntity = null;
        paymentResponse = null;
        emv_errorMessage = null;

        try {
            // ASYNC callback for the transaction.
            callback.statusUpdated(PayGuardianStatus.TRANSACTION_STARTING, null);

            if (null != paymentRequestObj){

                // reset
                paymentRequest = paymentRequestObj;
                testMode = isTestMode;

                // When validation fails, the code left by validateTransaction names the bad field;
                // VALIDATION_FAILED is the fallback when no code was set.
                if (true == validateTransaction(this.paymentRequest) ) {
                    initTransaction();
                } else {
                    if (null != errorCode) {

                        transactionErrorResponse(new PayGuardianException( errorCode));

                    } else {
                        transactionErrorResponse(new PayGuardianException(ErrorCode.VALIDATION_FAILED));
                    }
                }
            } else {
                // A null request is reported as a validation failure, and the stored
                // paymentRequest keeps its previous value.
                transactionErrorResponse(new PayGuardianException(ErrorCode.VALIDATION_FAILED));
            }
        } catch (Exception ex) {
            // Catches failures in the callback or in initTransaction itself. The caller then gets
            // FATAL_ERROR and a false return value.
            Log.e(TAG, "Exception" + ex.getMessage());
            ex.printStackTrace();
            callback.statusUpdated(PayGuardianStatus.FATAL_ERROR, null);
            success = false;
        }

        // return value is async
        return success;
    }

    /**
     * Processes the transaction.
     */
    private void initTransaction() {
        // Converts the request, then decides whether card data must come from a terminal. Most
        // connect methods only start the connection, so the transaction continues later in device
        // callbacks. connectD180 reads the card and sends the request before it returns.
        Log.i(TAG, "initTransaction called");
        try {
            ConversionUtil conversionUtil = ConversionUtil.getInstance();
            // A conversion failure is reported here, before any terminal is touched.
            paymentRequestEntity = conversionUtil.requestToRequestEntity(paymentRequest);
            
        } catch (PayGuardianException pgEx) {
            transactionErrorResponse(pgEx);
            return;
        }

                try {
                    // A terminal is needed only for SALE, SALE_AUTH, CREDIT or TOKENADD (any
                    // case), on a terminal type other than keyed, with no token. For example, a
                    // SALE on "rbausb" with token "abc" goes straight to processSecurely, and a
                    // REFUND always does.
                    if( 
                        (
                        paymentRequest.getTransType().equalsIgnoreCase(TransactionTypes.SALE.getType()) || 
                        paymentRequest.getTransType().equalsIgnoreCase(TransactionTypes.SALE_AUTH.getType()) || 
                        paymentRequest.getTransType().equalsIgnoreCase(TransactionTypes.CREDIT.getType()) || 
                        paymentRequest.getTransType().equalsIgnoreCase(TransactionTypes.TOKENADD.getType())) &&
                        false == TERMINAL_TYPE_KEYED.equalsIgnoreCase( paymentRequest.getTerminalType() ) &&
                        true == isInputEmpty( paymentRequest.getToken() )
                        ) {

                        // card data has to be read from a terminal
                        try {

                            Log.i(TAG, "Terminal trans");
                            // A null terminal type fails here with a NullPointerException, which
                            // the outer catch turns into UNBALE_TO_ACCESS_DEVICE.
                            switch (paymentRequest.getTerminalType().toLowerCase()) {
                                case TERMINAL_TYPE_RBAUSB:
                                    Log.i(TAG, "Type USB");
                                    // Must be set before connect(), because the connection thread
                                    // reads rbaMode when it runs.
                                    rbaMode = "USB";
                                    connect();
                                    break;

                                case TERMINAL_TYPE_RBABT:
                                    Log.i(TAG, "Type bluetooth");
                                    rbaMode = "Bluetooth";
                                    connect();
                                    break;

                                case TERMINAL_TYPE_BBPOS_WISEPAD:
                                    connectWisePad();
                                    break;
                                case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                                    connectEmvSwipe();
                                    break;

                                case TERMINAL_TYPE_VIVOPAY:
                                    // VivoPay and UniPay III share the UniPay path; the flag
                                    // passed to setUsbMode is the only difference.
                                    connectUnipayIII(true);
                                    break;

                                case TERMINAL_TYPE_UNIPAYIII:
                                    connectUnipayIII(false);
                                    break;

                                case TERMINAL_TYPE_MINISMARTII:
                                    connectMiniSmartII();
                                    break;

                                case TERMINAL_TYPE_PAX_D180:
                                    connectD180();
                                    break;

                                default:
                                    // Caught just below, so an unknown terminal type becomes an
                                    // INVALID_TERMINAL error response.
                                    throw new PayGuardianException(ErrorCode.INVALID_TERMINAL);
                            }
                        } catch (PayGuardianException pgEx) {
                            transactionErrorResponse(pgEx);
                        }

                    } else {

                        try {
                            // Keyed and token requests, and the types that need no card, are sent
                            // with the data the request already carried.
                            processSecurely(paymentRequestEntity);
                        } catch (PayGuardianException pgEx) {
                            transactionErrorResponse(pgEx);
                        }

                    }

                } catch (Exception ex) {
                    // Any other failure produces FATAL_ERROR here, then ERROR and COMPLETED
                    // through transactionErrorResponse.
                    Log.e(TAG, ex);
                    callback.statusUpdated(PayGuardianStatus.FATAL_ERROR, null);
                    transactionErrorResponse(new PayGuardianException(ErrorCode.UNBALE_TO_ACCESS_DEVICE));
                }

    }

    /**
     * Return if the field is empty or null. Validation for inputs
     *
     * @param inputValue
     * @return
     */
    private boolean isInputEmpty(String inputValue) {
        // Whitespace counts as empty, so "  " returns true just like null.
        if (null == inputValue) {
            return true;
        }
        return inputValue.trim().isEmpty();
    }

    /**
     * Returns true, meaning a reference number is missing, only for VOID or REFUND with an empty
     * reference. Matching is exact, but validateTransaction has already rejected any type not
     * spelled exactly as an enum value, and a null type never gets here.
     */
    private boolean isRequiredReferenceNumber(String transactionType, String referenceNumber) {

        if (transactionType.equals(TransactionTypes.VOID.getType()) || transactionType.equals(TransactionTypes.REFUND.getType())) {
            return isInputEmpty(referenceNumber);
        }
        return false;
    }

    /**
     * Validate the Public SDK Interface Objects to verify all parameters are sent properly
     *
     * @param objValidate
     */
    public boolean validateTransaction(PaymentRequest objValidate) {
        // Checks run in a fixed order and the first failure sets errorCode, so a request missing
        // both invoice and password reports INVALID_INVOICE. Any exception, such as a null
        // request, gives UNBALE_TO_PROCESS_TRANSACTION.
        try {
            if (!TenderTypes.isValidTenderType(objValidate.getTenderType())) {
                errorCode = ErrorCode.INVALID_TENDER_TYPE;
                return false;
            }

            if (!TransactionTypes.isValidTransactionType(objValidate.getTransType())) {
                errorCode = ErrorCode.INVALID_TRANSACTION_TYPE;
                return false;
            }

            if (isInputEmpty(objValidate.getInvNum())) {
                errorCode = ErrorCode.INVALID_INVOICE;
                return false;
            }

            // Only TOKENADD may have an empty amount. toString returns the constant name
            // "TOKENADD", which matches its type string.
            if (isInputEmpty(objValidate.getAmount()) && false == objValidate.getTransType().equals(TransactionTypes.TOKENADD.toString() )) {
                errorCode = ErrorCode.INVALID_AMOUNT;
                return false;
            }

            if (isInputEmpty(objValidate.getPassword())) {
                errorCode = ErrorCode.INVALID_PASSWORD;
                return false;
            }

            if (isInputEmpty(objValidate.getUsername())) {
                errorCode = ErrorCode.INVALID_USERNAME;
                return false;
            }

            if (isInputEmpty(objValidate.getMerchantAccountCode())) {

                errorCode = ErrorCode.INVALID_MERCHANT_ACCOUNT_CODE;
                return false;
            }

            if (isInputEmpty(objValidate.getMerchantCode())) {
                errorCode = ErrorCode.INVALID_MERCHANT_CODE;
                return false;
            }

            // Runs last, after the transaction type has been confirmed as a known value.
            if (isRequiredReferenceNumber(objValidate.getTransType(), objValidate.getPnRefNum())) {
                errorCode = ErrorCode.INVALID_REFERENCE_NUMBER;
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
            errorCode = ErrorCode.UNBALE_TO_PROCESS_TRANSACTION;
            return false;
        }
        return true;
    }

    /**
     * Send the status back to integrator
     *
     * @param status
     */
    @Override
    public void updateStatus(PayGuardianStatus status) {
        // Forwards the status with no message text.
        callback.statusUpdated(status, null);
    }

    /**
     * Status text from the service layer is dropped; only the enum overload reaches the
     * integrator.
     */
    @Override
    public void updateStatus(String status) {
    }

    /**
     * Starts the card check on the WisePad reader
     */
    @Override
    public void readWisePadReader() {
        //initialize the parameters | WisePad 2
        checkCardMode = WisePadController.CheckCardMode.SWIPE_OR_INSERT;
        // With EMV disabled the reader accepts only swipes.
        if (paymentRequest.getDisableEmv()) {
            checkCardMode = WisePadController.CheckCardMode.SWIPE;
        }
        Hashtable<String, Object> data = new Hashtable<>();
        // The reply arrives as WisePad events, and the handler calls back into this class from
        // there.
        data.put("checkCardMode", checkCardMode);
        // continue responses and flow will be from events
        wisePadController.checkCard(data);

    }

    /**
     * Begin the EMV transaction
     */
    @Override
    public void startBbposEmv() {
        // Called once the reader reports an inserted chip card. WisePad receives the hashtable
        // with START and the stored card mode. EmvSwipe ignores the table and starts with
        // START_WITH_FORCE_ONLINE. Any other terminal type throws DEVICE_NOT_FOUND back to the
        // event handler that called it.
        updateStatus(PayGuardianStatus.CARD_INSERTED);
        // init the hashtable
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        // START
        data.put("emvOption", WisePadController.EmvOption.START);
        // MAKE SURE CHECK CARD IS NOT NULL
        if (checkCardMode != null) {
            // The mode is null if readWisePadReader has not run, and then only the EMV option is
            // sent.
            data.put("checkCardMode", checkCardMode);
        }

        // set the hash to the controller for chipswipe
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_BBPOS_WISEPAD:
                wisePadController.startEmv(data);
                break;
            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                emvSwipeController.startEmv(EmvSwipeController.EmvOption.START_WITH_FORCE_ONLINE);
                break;
            default:
                throw new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public void readEmvSwipeReader() {
        //initialize the parameters | EmvSwipe
        checkCardModeEmvSwipe = EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT;
        // Same rule as for WisePad: with EMV disabled only swipes are accepted.
        if (paymentRequest.getDisableEmv()) {
            checkCardModeEmvSwipe = EmvSwipeController.CheckCardMode.SWIPE;
        }
        Hashtable<String, Object> data = new Hashtable<>();
        // The timeout is passed to the controller as text.
        data.put("checkCardTimeout", "60");
        data.put("checkCardMode", checkCardModeEmvSwipe);
        // set the data
        
        emvSwipeController.checkCard(data);
    }

    @Override
    public void badCardReader(String message) {
        // reset
        try {
            // The terminal is closed before the error goes out. The message becomes the response
            // text, unless a gateway reply already exists, in which case transactionErrorResponse
            // reports that reply.
            deviceClose();
            transactionErrorResponse(new PayGuardianException(message));
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Called when the terminal has processed the issuer data. If the card reports an error tag,
     * one of three things happens: while the gateway is still busy, the error is only recorded;
     * after an approval, the sale is voided; otherwise an error response is sent. With no error
     * tag, the receipt is built from the gateway reply and the card's tags.
     */
    @Override
    public void emvAuthorizationResponseCompleted(EmvDTO emvDto) {
        try {
            deviceClose();
            if (!isInputEmpty(emvDto.getErrorTag())) {
                // Recorded before the branch so a gateway reply still on its way sees the card
                // failure and starts the void itself.
                emv_errorMessage = getErrorMessage(emvDto.getErrorTag());
                if (isTransactionProcessing) {
                    Log.i(TAG, "EMV TransactionProcessing");
                } else if (paymentResponse != null && paymentResponse.getResultCode().equalsIgnoreCase(SUCCESS)) {
                    paymentResponse.setResultTxt(emv_errorMessage);
                    autoVoidTransaction();
                } else {
                    transactionErrorResponse(new PayGuardianException(emv_errorMessage));
                }
            } else {
                ReceiptTagData receiptTagData = new ReceiptTagData();
                // Amount, codes and masked card come from the gateway reply; entry method comes
                // from the request entity.
                receiptTagData.setTotalAmount(paymentReponseEntity.getAuthorizedAmount());
                receiptTagData.setEntryMethod(paymentRequestEntity.getEntryMode());
                receiptTagData.setAppLabel(paymentReponseEntity.getAppLabel());
                receiptTagData.setAtc(paymentReponseEntity.getATC());
                receiptTagData.setAuthCode(paymentReponseEntity.getAuthorizationCode());
                // requestTlv is built in emvAuthorizationRequestCompleted from the card's tags, so
                // this path needs it to have run in the current transaction. processTransaction
                // clears it, and a null here ends in the catch below.
                receiptTagData.setChipCardAID(requestTlv.getResponseTagValue("4F"));
                receiptTagData.setTvr(requestTlv.getResponseTagValue("95"));
                receiptTagData.setTsi(requestTlv.getResponseTagValue("9B"));
                receiptTagData.setInvoice(paymentRequest.getInvNum());
                receiptTagData.setMaskedCard(paymentReponseEntity.getMaskedPan());
                receiptTagData.setTc(paymentReponseEntity.getTransactionCode());
                // ExtData is created on demand so the receipt always has somewhere to go.
                if (paymentResponse.getExtData() == null) {
                    paymentResponse.setExtData(new ExtData());
                }
                // The chip path takes the card type from the card's application name, while the
                // non-chip path takes it from the gateway reply.
                paymentResponse.setCardType(requestTlv.getCardApplicationName());
                paymentResponse.getExtData().setReceiptTagData(receiptTagData);
                transactionCompleted(paymentResponse);
            }
        } catch (Exception ex) {
            // An exception here is only logged, so this call sends the caller no
            // transactionResponse.
            Log.e(TAG, ex);
        }
    }

    /**
     * Builds a VOID from the original credentials, tender, invoice and the gateway's reference
     * number, and sends it through processSecurely. Its reply comes back to
     * paymentProcessCompleted. There the stored request entity still says SALE and
     * isEMVTransaction is still true, so the reply enters the chip branch and is caught by
     * isAutoVoidTransaction.
     */
    private void autoVoidTransaction() {
        try {
            // Without a gateway reference there is nothing to void.
            if (paymentResponse != null && !isInputEmpty(paymentResponse.getRefNum())) {
                // Set before sending so the reply is recognised as the void, not as a fresh sale.
                isAutoVoidTransaction = true; // flagged as void
                // auto void case
                PaymentRequestEntity voidReq = new PaymentRequestEntity();
                voidReq.setUsername(paymentRequestEntity.getUsername());
                voidReq.setPassword(paymentRequestEntity.getPassword());
                voidReq.setMerchantAccountCode(paymentRequestEntity.getMerchantAccountCode());
                voidReq.setMerchantCode(paymentRequestEntity.getMerchantCode());
                voidReq.setTransType(TransactionTypes.VOID.getType());
                voidReq.setTenderType(paymentRequestEntity.getTenderType());
                voidReq.setInvNum(paymentRequestEntity.getInvNum());
                // The void uses the authorized amount, not the requested one. A 10.00 sale
                // approved for 5.00 voids 5.00.
                voidReq.setAmount(paymentReponseEntity.getAuthorizedAmount());
                voidReq.setPartialAuthorization("false");
                voidReq.setPnRefNum(paymentResponse.getRefNum());
                // send off
                processSecurely(voidReq);
            } else {
                // Nothing to void: the caller gets the gateway's reply, or the card's error.
                transactionErrorResponse(new PayGuardianException(emv_errorMessage));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Strips one leading lower-case "a" or "h", then maps the code to text. Unknown codes and any
     * exception give "Transaction cancelled". For example, "hARRT" becomes "Authorization Response
     * Received Timeout", and "aCAN" becomes "Transaction cancelled".
     */
    private String getErrorMessage(String errorCode) {
        try {
            // startsWith is case-sensitive, so "APPLICATION_BLOCKED" keeps its capital A and
            // matches its own case.
            if (errorCode.startsWith("a") || errorCode.startsWith("h")) {
                errorCode = errorCode.substring(1);
            }
            switch (errorCode) {
                case "ARSF":
                    return "Authorization Request Sent Failed";
                case "ARRT":
                    return "Authorization Response Received Timeout";
                case "CRSF":
                    return "Confirmation Response Sent Failed";
                case "CAN":
                    return "Transaction cancelled";
                case "CDIV":
                    return "Card Data Invalid";
                case "CDIVN":
                    return "Card Data Invalid but EMV fallback not permitted for Interac transaction";
                case "CABLK":
                    return "Card/Application Blocked";
                case "T2CF":
                    return "Track 2 Consistency Check Failed";
                case "FATAL":
                    return  "Fatal Error";
                case "UITMO":
                    return "User Interface Timeout";
                case "CRPRE":
                    return "Card Removed Prematurely";
                case "CNSUP":
                    return "Card Not Supported";
                case "TPSF":
                    return "Transaction Preparation Sent Failed";
                case "TERMINATED":
                    return "Transaction Terminated";
                case "DECLINED":
                    return "Transaction Declined";
                case "CANCEL":
                    return "Transaction Cancelled";
                case "CAPK_FAIL":
                    return "Fail (CAPK fail)";
                case "NOT_ICC":
                    return "Fail (Not ICC card)";
                case "SELECT_APP_FAIL":
                    return "Select app failed";
                case "DEVICE_ERROR":
                    return "Device Error";
                case "APPLICATION_BLOCKED":
                    return "Card/Application Blocked";
                case "ICC_CARD_REMOVED":
                    return "Card Removed Prematurely";
                case "CARD_BLOCKED":
                    return "Card blocked";
                case "CARD_NOT_SUPPORTED":
                    return "Card Not Supported";
                case "CONDITION_NOT_SATISFIED":
                    return "Condition of use not satisfied";
                case "INVALID_ICC_DATA":
                    return "Card Data Invalid";
                case "MISSING_MANDATORY_DATA":
                    return "Missing mandatory data";
                case "NO_EMV_APPS":
                    return "No EMV apps";
                case "CARD_SCHEME_NOT_MATCHED":
                    return "Card Scheme not matched";
            }
            // Reached when no case matched.
            return "Transaction cancelled";
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return "Transaction cancelled";
        }
    }

    /**
     * Interface callback which will be called if the request is
     * completed For Ingenico, Unipay Devices.
     *
     * @param emvDto
     */
    @Override
    public void emvAuthorizationRequestCompleted(EmvDTO emvDto) {
        // Called once the terminal has read the chip. Empty tags are only logged and no response
        // follows. Otherwise the chip tags, an appended fixed tag string, the entry fields and any
        // KSN are put on the entity before it is sent. The same tag string feeds requestTlv, so
        // the receipt later reads exactly what the gateway received.
        try {
            if (isInputEmpty(emvDto.getEmvTags())) {
                Log.i(TAG, "EMV Card Read Request Error");
            } else {

                // Makes paymentProcessCompleted take the chip branch when the gateway answers.
                isEMVTransaction = true;
                StringBuilder sb = new StringBuilder();
                sb.append(emvDto.getEmvTags());
                sb.append("DF7905312E322E33");
                emvDto.setEmvTags(sb.toString());

                paymentRequestEntity.setEmvTags(emvDto.getEmvTags());
                // The entry mode is set first; the terminal-specific EMV fields follow.
                paymentRequestEntity.setEntryMode("CHIP_READ");
                // Sets the EMV entry fields for the terminal type.
                emvSetRequestTerminalConfiguration();

                if (!isInputEmpty(emvDto.getTrack1Data())) {
                    paymentRequestEntity.setTrack1(emvDto.getTrack1Data());
                }

                // When a KSN is present, the secure-mag fields are added and the card's own secure
                // format is used.
                if (!isInputEmpty(emvDto.getMsrKSN())) {
                    paymentRequestEntity.setMsrKSN(emvDto.getMsrKSN());
                    paymentRequestEntity.setSecurityInfo(CARD_SECURE_INFO);
                    paymentRequestEntity.setSecureFormat(emvDto.getSecureFormat());
                }

                // Kept for emvAuthorizationResponseCompleted, which reads tags 4F, 95 and 9B from
                // it for the receipt.
                requestTlv = new EmvHelper(emvDto.getEmvTags());
                requestTlv.setResponseEmvData(emvDto.getEmvTags());

                processSecurely(paymentRequestEntity);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }

    }

    /**
     * Writes the EMV entry fields for the terminal type. RBA and BBPOS send PIN mode
     * CARD_ENTRY_PIN_MODE; UniPay III and MiniSmart send the not-supported value. VivoPay and
     * unknown types leave the fields as they were. paymentRequestEntity must already exist.
     */
    private void emvSetRequestTerminalConfiguration() {
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_RBAUSB:
            case TERMINAL_TYPE_RBABT:
                paymentRequestEntity.setEmvEntryMode(CARD_ENTRY_MODE);
                paymentRequestEntity.setEmvEntryMedium(CARD_ENTRY_MEDIUM);
                paymentRequestEntity.setEmvEntryPinMode(CARD_ENTRY_PIN_MODE);
                paymentRequestEntity.setEmvTerminalCapabilities(CARD_TERMINAL_CAPABILITIES);
                break;

            case TERMINAL_TYPE_BBPOS_WISEPAD:
                paymentRequestEntity.setEmvEntryMode(CARD_ENTRY_MODE);
                paymentRequestEntity.setEmvEntryMedium(CARD_ENTRY_MEDIUM);
                paymentRequestEntity.setEmvEntryPinMode(CARD_ENTRY_PIN_MODE);
                paymentRequestEntity.setEmvTerminalCapabilities(BBPOS_WISEPAD_TERMINAL_CAPABILITIES);
                break;

            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                paymentRequestEntity.setEmvEntryMode(CARD_ENTRY_MODE);
                paymentRequestEntity.setEmvEntryMedium(CARD_ENTRY_MEDIUM);
                paymentRequestEntity.setEmvEntryPinMode(CARD_ENTRY_PIN_MODE);
                paymentRequestEntity.setEmvTerminalCapabilities(BBPOS_EMVSWIPE_TERMINAL_CAPABILITIES);
                break;

            case TERMINAL_TYPE_UNIPAYIII:
            case TERMINAL_TYPE_MINISMARTII:
                paymentRequestEntity.setEmvEntryMode(CARD_ENTRY_MODE);
                paymentRequestEntity.setEmvEntryMedium(CARD_ENTRY_MEDIUM);
                paymentRequestEntity.setEmvEntryPinMode(CARD_ENTRY_PIN_MODE_NOT_SUPPORTED);
                paymentRequestEntity.setEmvTerminalCapabilities(UNIPAYIII_TERMINAL_CAPABILITIES);
                break;

            case TERMINAL_TYPE_VIVOPAY:
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void sendBbposEmvFinalConfirm() {
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_BBPOS_WISEPAD:
                wisePadController.sendFinalConfirmResult(true);
                break;
            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                emvSwipeController.sendFinalConfirmResult(true);
                break;
            default:
                throw new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public void disconnectEmvSwipe() {
        // Uses the shared static controller, so connectEmvSwipe must have run first.
        emvSwipeController.stopAudio();
    }

    @Override
    public void connectWisePad() throws PayGuardianException {
        // A new controller replaces the shared static one on each call. startBluetooth only starts
        // the connection.
        callback.statusUpdated(PayGuardianStatus.CONNECTING_TO_TERMINAL, null);
        // The handler's onConnected starts the card check.
        wisePadListener = new WisePadEventHandler(this);
        wisePadController = new WisePadController(context, wisePadListener);
        wisePadController.startBluetooth();
    }

    @Override
    public void connectEmvSwipe() {
        // connect to the hardware
        callback.statusUpdated(PayGuardianStatus.CONNECTING_TO_TERMINAL, null);
        // The audio-jack reader starts its card check right after startAudio, without waiting for
        // a connect event.
        emvSwipeListener = new EmvSwipeEventHandler(this);
        emvSwipeController = new EmvSwipeController(context, emvSwipeListener);
        emvSwipeController.startAudio();
        readEmvSwipeReader();
    }

    /**
     * Any failure, including in initTerminal, is reported with the UniPay no-connection code.
     * Readiness arrives later through unipayDeviceReady.
     */
    private void connectMiniSmartII() throws PayGuardianException {
        try {
            callback.statusUpdated(PayGuardianStatus.CONNECTING_TO_TERMINAL, null);

            minismartUtil = MinismartUtil.getInstance(this.context);
            minismartUtil.setCallback(this);
            // The amount is given at init; startMinismart passes it again once a card is inserted.
            minismartUtil.initTerminal( paymentRequest.getAmount() );
            Log.i(TAG, "INIT MINISMART2 COMPLETE");
        } catch (Exception ex) {
            throw new PayGuardianException(ErrorCode.UNIPAYIII_NO_CONNECTION);
        }

    }

    /**
     * @param usbMode
     */
    @Override
    public void connectUnipayIII(boolean usbMode) throws PayGuardianException {
        // The usbMode flag is set on the shared UniPay instance before initTerminal. The device
        // then reports readiness through unipayDeviceReady.
        try {
            // connect to the hardware
            callback.statusUpdated(PayGuardianStatus.CONNECTING_TO_TERMINAL, null);
            // connect
            unipayUtil = UnipayUtil.getInstance(this.context);
            unipayUtil.setUsbMode(usbMode);
            unipayUtil.setCallback(this);

            unipayUtil.initTerminal();

            Log.i(TAG, "INIT UNIPAY COMPLETE");
        } catch (Exception ex) {
            throw new PayGuardianException(ErrorCode.UNIPAYIII_NO_CONNECTION);
        }
    }

    @Override
    public void cardReaderCompleted(MsrDTO msrDto) {
        try {
            if (!isInputEmpty(msrDto.getTrack1EncryptedData())) {
                paymentRequestEntity.setTrack1(msrDto.getTrack1EncryptedData());
            }
            if (!isInputEmpty(msrDto.getEncryptionType())) {
                paymentRequestEntity.setMsrKSN(msrDto.getEncryptionType());
                paymentRequestEntity.setSecurityInfo(CARD_SECURE_INFO);
                paymentRequestEntity.setSecureFormat(CARD_SECURE_INFO);
            }
            if (!isInputEmpty(msrDto.getTrack2EncryptedData())) {
                paymentRequestEntity.setTrack2(msrDto.getTrack2EncryptedData());
            }

            if (TenderTypes.DEBIT.getType().equalsIgnoreCase(paymentRequestEntity.getTenderType())) {
                // The terminal stays open for PIN entry; pinEntryCompleted closes it later.
                readPinEntry();
            } else {
                try {
                    deviceClose();
                    processSecurely(paymentRequestEntity);
                } catch (PayGuardianException pgEx) {
                    transactionErrorResponse(pgEx);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    @Override
    public void setEmvApplication(int index) {
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_BBPOS_WISEPAD:
                wisePadController.selectApplication(index);
                break;
            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                emvSwipeController.selectApplication(index);
                break;
            default:
                transactionErrorResponse(new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND));
                break;
        }
    }

    @Override
    public void selectBbposEmvApplication(ArrayList<String> appList) {
        // The integrator's answer is expected back through setEmvApplication.
        callback.selectEmvApplication(appList);
    }

    @Override
    public void setBbposEmvAmount() {
        // Sends the entity amount with a fixed zero cashback, a fixed currency code and a GOODS
        // transaction type. WisePad also gets the dollar display character.
        String cashbackAmount = "0";
        String currencyCode = "840";
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_BBPOS_WISEPAD:
                WisePadController.CurrencyCharacter[] currencyCharacters = new WisePadController.CurrencyCharacter[]{
                        WisePadController.CurrencyCharacter.DOLLAR
                };
                WisePadController.TransactionType transactionType = WisePadController.TransactionType.GOODS;
                wisePadController.setAmount(paymentRequestEntity.getAmount(), cashbackAmount, currencyCode, transactionType, currencyCharacters);
                break;
            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                EmvSwipeController.TransactionType emvSwipeTransactionType = EmvSwipeController.TransactionType.GOODS;
                emvSwipeController.setAmount(paymentRequestEntity.getAmount(), cashbackAmount, currencyCode, emvSwipeTransactionType);
                break;
            default:
                throw new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public void sendServerConnectivity() {
        switch (paymentRequest.getTerminalType().toLowerCase()) {
            case TERMINAL_TYPE_BBPOS_WISEPAD:
                wisePadController.sendServerConnectivity(true);
                break;
            case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                emvSwipeController.sendServerConnectivity(true);
                break;
            default:
                throw new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public void connect() throws PayGuardianException {
        Log.i(TAG, "Terminal trans Connect Called");
        try {
            // connect to the hardware
            callback.statusUpdated(PayGuardianStatus.CONNECTING_TO_TERMINAL, null);
            // Only the first call loads the native library and creates the message object. Every
            // call connects with the current rbaMode, since deviceClose drops the link after each
            // transaction and a failed connect leaves the link down.
            if (ingenico_rba_messages == null) {
                System.loadLibrary("gnustl_shared");
                ingenico_rba_messages = new Ingenico_RBA_Messages(this);
                ingenico_rba_messages.initializeRBA_SDK();
            }
            onConnect(this.context, this.activity);
        } catch (PayGuardianException pgEx) {
            Log.d(TAG, pgEx.getMessage());
            transactionErrorResponse(pgEx);
        } catch (Exception ex) {
            Log.e(TAG, ex);
            transactionErrorResponse(new PayGuardianException(ex.getMessage()));
        }

    }

    /**
     * Runs the blocking RBA connect on a new thread so the caller returns at once. An error from
     * that thread reaches the integrator's callback on that thread.
     */
    private void onConnect(final Context mContext, final Activity mActivity) {
        Thread trd = new Thread(new Runnable() {
            public void run() {
                try {

                    if (ingenico_rba_messages != null) {
                        ingenico_rba_messages.connect(rbaMode, null, null, mContext, mActivity);
                        Log.i(TAG, "Ingenico rba messages is NOT NULL");
                    } else {
                        Log.i(TAG, "Ingenico rba messages is NULL");
                    }
                } catch (PayGuardianException pgEx) {
                    Log.d(TAG, "Error connection", pgEx);
                    transactionErrorResponse(pgEx);
                }
            }
        });
        trd.start();

    }

    /**
     * Requests the PIN entry on the terminal and waits until the data is read or the time limit passes.
     */
    @Override
    public void readPinEntry() throws PayGuardianException {
        // Blocks the calling thread, polling readedData every SLEEPTIME milliseconds, until the
        // device side sets it or PIN_TIME_OUT passes. With a 55 second limit, the timeout fires at
        // 56 seconds. readedData is not cleared first, so a value left at true ends the wait at
        // once.
        try {

            Date startDate = new Date();
            updateStatus(PayGuardianStatus.PIN_ENTRY); // PLEASE_WAIT_PIN_ENTRY

            // execute the device
            if (ingenico_rba_messages != null) {
                // Without an RBA message object nothing is requested, and the loop waits until the
                // timeout.
                ingenico_rba_messages.getAcctNum();
            }

            // get the dat back
            while (readedData != true) {
                // sleep the tthread
                try {
                    Date endDate = new Date();
                    if (isTimedOut(startDate, endDate, PIN_TIME_OUT)) {
                        Log.i(TAG, "MSR Device TimedOut.");
                        // Closes the terminal, waits about six more seconds, then reports
                        // DEVICE_TIMEDOUT.
                        deviceCloseWithTimeLimit();
                        readedData = true;
                        return;
                    }
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    // An interrupt is logged and polling continues; readCardReader stops on an
                    // interrupt instead.
                    Log.i(TAG, "Exception in handling thread.");
                }
            }
        } catch (Exception ex) {
            // The exception itself is logged: MSG31's PayGuardianException has no message.
            Log.e(TAG, ex);
            transactionErrorResponse(new PayGuardianException(ex.getMessage(), ex));
        }
    }

    @Override
    public void setReadData(boolean flag) {
        // The device side calls this to end the polling loops in readCardReader and readPinEntry.
        readedData = flag;

    }

    @Override
    public void badCardReaderRetry(String message) {
        // A retry request is treated exactly like a bad card: the terminal is closed and an error
        // is reported.
        badCardReader(message);
    }

    @Override
    public void pinEntryCompleted(PinPadDTO pinPadDto) {
        // Adds the encrypted PIN and its key info when present, closes the terminal, and sends the
        // request. Only a PayGuardianException from closing or sending is turned into a response;
        // anything else is logged.
        try {
            if (!isInputEmpty(pinPadDto.getEncryptPin())) {
                paymentRequestEntity.setPin(pinPadDto.getEncryptPin());
            }
            if (!isInputEmpty(pinPadDto.getAdditionalSecurityInfo())) {
                paymentRequestEntity.setPinKey(pinPadDto.getAdditionalSecurityInfo());
            }

            try {
                deviceClose();
                processSecurely(paymentRequestEntity);
            } catch (PayGuardianException pgEx) {
                transactionErrorResponse(pgEx);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * This method handles the card read logic
     */
    @Override
    public void readCardReader() {
        // RBA-only card read. It sends the amount in cents, requests a card read with "MCS"
        // devices, or "MC" when EMV is disabled, and then blocks up to SWIPE_TIME_OUT waiting for
        // readedData. With no RBA message object it returns at once.
        try {
            callback.statusUpdated(PayGuardianStatus.SWIPE_CARD, null); // PLEASE_WAIT_CARD_READ

            if (paymentRequestEntity != null) {
                // With a null entity the amount from the last read, or "0", is used.
                originalAmount = paymentRequestEntity.getAmount();
            }
            Date startDate = new Date();

            if (ingenico_rba_messages != null) {
                ingenico_rba_messages._transactionAmount = PaymentProcessServiceImpl.dollarToCent(originalAmount);
                String devices = "MCS";
                if (paymentRequest.getDisableEmv()) {
                    devices = "MC";
                }

                ingenico_rba_messages.MSG23_CardReadRequest("CCOD.K3Z", "Please Swipe or Insert Card", devices);
                
                // get the dat back
                while (readedData != true) {
                    // sleep the tthread
                    try {
                        Date endDate = new Date();
                        if (isTimedOut(startDate, endDate, SWIPE_TIME_OUT)) {
                            Log.i(TAG, "MSR Device TimedOut.");
                            deviceCloseWithTimeLimit();
                            readedData = true;
                            return;
                        }
                        Thread.sleep(SLEEPTIME);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "Exception in handling thread.");
                        // An interrupt ends the wait and no response is sent.
                        return;
                    }
                }
                return;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Closes the device, waits five seconds and then reports the time out.
     */
    private void deviceCloseWithTimeLimit() {
        // Blocks for about six seconds: isTimedOut with 5 turns true only when 6000 ms have
        // passed. Only then does it report DEVICE_TIMEDOUT.
        try {
            deviceClose();
            Date startDate = new Date();
            
            try {
                while (true) {
                    Date endDate = new Date();
                    if (isTimedOut(startDate, endDate, 5)) {
                        transactionErrorResponse(new PayGuardianException(ErrorCode.DEVICE_TIMEDOUT ) );
                        return;
                    }
                    Thread.sleep(SLEEPTIME);
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "Exception in handling thread.");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Only RBA terminals are acted on: the lane is closed before the link is dropped. Every other
     * type is left alone. Every exception, including a null request, is only logged.
     */
    private void deviceClose() {
        try {
            switch (paymentRequest.getTerminalType().toLowerCase()) {
                case TERMINAL_TYPE_RBAUSB:
                case TERMINAL_TYPE_RBABT:
                    if (ingenico_rba_messages != null) {
                        ingenico_rba_messages.MSG00_CloseLane();
                        ingenico_rba_messages.disconnect();
                    }
                    break;
                case TERMINAL_TYPE_UNIPAYIII:
                    break;
                default:
                    break;
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (PayGuardianException pgEx) {
            Log.e(TAG, pgEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Calculates if the device read has TimedOut.
     *
     * @param startDate
     * @param endDate
     * @param timeOutPeriod
     * @return
     */
    private static boolean isTimedOut(Date startDate, Date endDate, Integer timeOutPeriod) {
        // Takes the absolute gap, so argument order does not matter, and truncates it to whole
        // seconds. For example, 25999 ms gives 25, which is not above 25, so the wait goes on.
        try {
            long different = Math.abs(startDate.getTime() - endDate.getTime());
            long seconds = different / 1000;

            if (seconds > timeOutPeriod) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            Log.e(TAG, ex);
            return false;
        }
    }

    @Override
    public void showKeyed() {
        // Hands card entry over to the integrator for manual keying.
        callback.keyedFallback();
    }

    /**
     * Called when the gateway has answered the transaction request.
     */
    @Override
    public void paymentProcessCompleted(PaymentReponseEntity responseEntity) {
        // Called with the gateway reply. It stores the reply and converts it, then branches. A
        // void reply is rewritten as a chip decline. A sale whose card already failed is voided.
        // Any other chip sale sends the issuer data back to the terminal and waits for
        // emvAuthorizationResponseCompleted. Everything else completes at once with a receipt.
        try {

            Log.d(TAG, "EMV Transactions:\t" + isEMVTransaction);

            // Stored first, so any later transactionErrorResponse reports this gateway reply
            // rather than a bare error code.
            this.paymentReponseEntity = responseEntity;
            ConversionUtil conversionUtil = ConversionUtil.getInstance();
            // From here on, a chip error arriving in emvAuthorizationResponseCompleted starts the
            // void directly.
            isTransactionProcessing = false;
            if (this.paymentReponseEntity != null) {
                paymentResponse = conversionUtil.responseEntityTOObject(this.paymentReponseEntity);
                // The check reads the stored request entity, not the request actually sent, so a
                // void reply also lands in this branch.
                if (isEMVTransaction && (paymentRequestEntity.getTransType().equalsIgnoreCase(TransactionTypes.SALE.getType()) || paymentRequestEntity.getTransType().equalsIgnoreCase(TransactionTypes.SALE_AUTH.getType()))) {

                    if (isAutoVoidTransaction) {
                        isAutoVoidTransaction = false;
                        // The void reply carries the card's error text, not the gateway's.
                        paymentResponse.setResultTxt(emv_errorMessage);
                        try {
                            // A void reply of "00000" parses to 0 and is rewritten as result "12"
                            // with 0.00 approved. A non-numeric code such as "E0011" throws, the
                            // exception is ignored, and the reply is passed on unchanged.
                            if (0 == Integer.parseInt(paymentResponse.getResultCode())) {
                                paymentResponse.setResultCode("12");
                                paymentResponse.setInternalMessage("EMV Chip Decline");
                                paymentResponse.setGatewayMessage("Decline");
                                paymentResponse.setGatewayResult("Decline");
                                paymentResponse.setApprovedAmount("0.00");
                                paymentResponse.setResponseTypeDescription("Auto-void EMV Chip Decline");
                            }
                        } catch (Exception ex) {

                        }
                        transactionCompleted(paymentResponse);
                    } else if (emv_errorMessage != null) {
                        // The card failed while the gateway was working, so the sale that was just
                        // answered is voided.
                        autoVoidTransaction();
                    } else {
                        if (paymentResponse.getResultCode().equalsIgnoreCase(SUCCESS)) {
                            // The gateway's issuer tags go back to the terminal together with the
                            // approval indicator.
                            emvAuthorization(OFFLINE_AUTH_SUCCESS, paymentReponseEntity.getIssuerTagData());
                        } else {
                            emvAuthorization(OFFLINE_AUTH, paymentReponseEntity.getIssuerTagData());
                        }
                    }

                } else {

                    // A non-chip receipt has no AID, TVR or TSI, and the card type comes from the
                    // gateway.
                    ReceiptTagData receiptTagData = new ReceiptTagData();
                    receiptTagData.setTotalAmount(paymentReponseEntity.getAuthorizedAmount());
                    receiptTagData.setEntryMethod(paymentRequestEntity.getEntryMode());
                    receiptTagData.setAppLabel(paymentReponseEntity.getAppLabel());
                    receiptTagData.setAtc(paymentReponseEntity.getATC());
                    receiptTagData.setAuthCode(paymentReponseEntity.getAuthorizationCode());
                    receiptTagData.setChipCardAID(null);
                    receiptTagData.setTvr(null);
                    receiptTagData.setTsi(null);
                    receiptTagData.setInvoice(paymentRequest.getInvNum());
                    receiptTagData.setMaskedCard(paymentReponseEntity.getMaskedPan());
                    receiptTagData.setTc(paymentReponseEntity.getTransactionCode());
                    if (paymentResponse.getExtData() == null) {
                        paymentResponse.setExtData(new ExtData());
                    }
                    paymentResponse.setCardType(paymentReponseEntity.getCardType());
                    paymentResponse.getExtData().setReceiptTagData(receiptTagData);
                    transactionCompleted(paymentResponse);
                }
            } else  {
                // A null reply is reported as a processing failure.
                transactionErrorResponse(new PayGuardianException(ErrorCode.UNBALE_TO_PROCESS_TRANSACTION) );
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
            transactionErrorResponse(new PayGuardianException(ErrorCode.UNBALE_TO_PROCESS_TRANSACTION) );
        }
    }

    @Override
    public void unipayMsrCallback(MsrDTO msrDto) {
        // send to the gateway
        try {
            // A null swipe is reported as a bad swipe. Otherwise all three tracks, the KSN and the
            // secure format are copied, with SWIPE entry, the fallback entry mode, PIN not
            // supported and a fixed BDK slot. Only a PayGuardianException is turned into a
            // response here.
            if (msrDto == null) {
                Log.i(TAG, "MSRDTO is null");

                transactionErrorResponse(new PayGuardianException(ErrorCode.UNIPAYIII_BAD_SWIPE));
            } else {
                Log.i(TAG, "MSRDTO NOT null");

                paymentRequestEntity.setSecureFormat(msrDto.getMsrSecureFormat());
                paymentRequestEntity.setMsrKSN(msrDto.getMsrKSN());
                paymentRequestEntity.setTrack1(msrDto.getTrack1EncryptedData());
                paymentRequestEntity.setTrack2(msrDto.getTrack2EncryptedData());
                paymentRequestEntity.setTrack3(msrDto.getTrack3EncryptedData());
                paymentRequestEntity.setEntryMode("SWIPE");
                paymentRequestEntity.setBdkSlot("4");
                paymentRequestEntity.setEmvEntryMode(CARD_ENTRY_MODE_FALLBACK);
                paymentRequestEntity.setEmvEntryMedium(CARD_ENTRY_MEDIUM);
                paymentRequestEntity.setEmvEntryPinMode(CARD_ENTRY_PIN_MODE_NOT_SUPPORTED);
                paymentRequestEntity.setEmvTerminalCapabilities(UNIPAYIII_TERMINAL_CAPABILITIES);
                processSecurely(paymentRequestEntity);

            }
        } catch (PayGuardianException pgEx) {
            transactionErrorResponse(pgEx);
        }
    }

    @Override
    public void unipayEmvCallback(EmvDTO dto) {
        // The BDK slot is set before delegating, so the chip request carries it as well.
        paymentRequestEntity.setBdkSlot("4");
        emvAuthorizationRequestCompleted(dto);
    }

    @Override
    public void unipayEmvComplete(EmvDTO dto) {
        // UniPay's chip completion follows the same path as every other terminal.
        emvAuthorizationResponseCompleted(dto);
    }

    @Override
    public void unipayError(PayGuardianException ex) {
        transactionErrorResponse(ex);
    }

    @Override
    public void unipayDisplay(String message) {
        // Text from the terminal's display reaches the integrator as TERMINAL_MESSAGE with the
        // text attached.
        callback.statusUpdated(PayGuardianStatus.TERMINAL_MESSAGE, message);
    }

    private void startMinismart() {
        // Called only from the waiting thread in unipayDeviceReady, after a card is seen.
        minismartUtil.startTransaction( paymentRequest.getAmount() );
    }

    @Override
    public void unipayDeviceReady() {
        Log.i(TAG, "unipayDeviceReady callback");


        // The lower-cased terminal type is compared, as in the other switches.
        if (TERMINAL_TYPE_MINISMARTII.equals( paymentRequest.getTerminalType().toLowerCase() ) ) {
            Log.i(TAG, "minismartii - unipayDeviceReady callback: startMSRSwipe");
            if (true == transcationLock) {
                callback.statusUpdated(PayGuardianStatus.SWIPE_CARD, null);
                // wait for the card, then start the transaction
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // wait
                        while ( ! MinismartUtil.isCardInserted ) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        startMinismart();
                    }
                });
                t.start();

            }
        } else {
            // While autoconfiguration is starting, no card read begins.
            if ( false == UnipayUtil.isIdTechAutoConfigRun() ) {
                callback.statusUpdated(PayGuardianStatus.UNIPAYIII_AUTOCONFIG, null);
                unipayUtil.autoconfigTerminal();
            } else {
                Log.i(TAG, "unipayDeviceReady callback: startMSRSwipe");
                if (true == transcationLock) {
                    callback.statusUpdated(PayGuardianStatus.SWIPE_CARD, null);
                    unipayUtil.startTransaction(paymentRequest.getAmount());
                }
            }
        }
    }


    /**
     * This is called when Error in device
     *
     * @param payGuardianException
     */
    private void transactionErrorResponse(PayGuardianException payGuardianException) {
        // Builds the failure response in this order of preference: an existing gateway reply; the
        // error code and its message; the error message with result code "Transaction cancelled";
        // the exception message. It then sends ERROR and completes. For example, a card failure
        // after an approval that cannot be voided still gives the caller the gateway's reply.
        Log.i(TAG, "transaction error response");
        try {
            PaymentResponse paymentResponse = new PaymentResponse();
            if (paymentReponseEntity != null) {
                paymentResponse = ConversionUtil.getInstance().responseEntityTOObject(paymentReponseEntity);
            } else if (payGuardianException.getErrorCode() != null) {
                paymentResponse.setResultCode(payGuardianException.getErrorCode().getCode());
                paymentResponse.setResultTxt(payGuardianException.getErrorCode().getMessage());
            } else if (payGuardianException.getErrorMessage() != null) {
                paymentResponse.setResultCode("Transaction cancelled");
                paymentResponse.setResultTxt(payGuardianException.getErrorMessage());
            } else {
                paymentResponse.setResultCode("Transaction cancelled");
                paymentResponse.setResultTxt(payGuardianException.getMessage());
            }

            callback.statusUpdated(PayGuardianStatus.ERROR, null);

            // Errors leave through the same single exit as successes, so the lock and the PAX
            // terminal are handled in one place.
            transactionCompleted(paymentResponse);

        } catch (Exception ex) {
            // If building the response fails, only FATAL_ERROR is sent and transactionCompleted is
            // never reached.
            Log.e(TAG, "Unrecoverable Error: " + ex.getMessage());
            callback.statusUpdated(PayGuardianStatus.FATAL_ERROR, ex.getMessage());
        }
    }

    /**
     * This is called when Success
     *
     * @param paymentResponse
     */
    public void transactionCompleted(PaymentResponse paymentResponse) {
        // The single exit for success and error alike. It clears the chip flag and test mode and
        // stores the response. It shows the result on a PAX terminal and closes it, and copies the
        // entry mode. It then sends COMPLETED followed by the response. An exception gives
        // FATAL_ERROR and a null response. The finally block always releases transcationLock.
        Log.i(TAG, "transaction completed");
        try {

            // reset the emv flag
            isEMVTransaction = false;

            // reset values
            this.testMode = false;
            this.paymentResponse = paymentResponse;

            // Matched without lower-casing, unlike the terminal switches, so only "d180" written
            // in lower case closes the terminal here. A null request leaves paymentRequest unset,
            // and then pax was never connected either.
            if ( null != pax  &&  TERMINAL_TYPE_PAX_D180.equals(paymentRequest.getTerminalType()) ) {
                // Only "00000" reads as approved; a decline or an error code such as "E0011" gives
                // "Declined".
                if (SUCCESS.equals(paymentResponse.getResultCode())) { // if approved
                    pax.removeCard("Approved");
                } else {
                    pax.removeCard("Declined");
                }

                // Blocks the calling thread for 1.5 seconds between the message and close.
                SystemClock.sleep(1500);
                pax.close();

            }

            // A request that failed validation has no entity.
            if (paymentRequestEntity != null) {
                // The caller sees the entry mode that the device callbacks recorded, such as
                // CHIP_READ or SWIPE.
                this.paymentResponse.setEntryMode(paymentRequestEntity.getEntryMode());
            }

            // COMPLETED always comes before the response object.
            callback.statusUpdated(PayGuardianStatus.COMPLETED, null);
            callback.transactionResponse(paymentResponse);

        } catch (Exception ex) {
            Log.e(TAG, "Unrecoverable Error: " + ex.getMessage());
            callback.statusUpdated(PayGuardianStatus.FATAL_ERROR, ex.getMessage());
            callback.transactionResponse(null);
        } finally {
            transcationLock = false;
        }

    }

    /**
     * This method wraps logic for handling the send transaction request to the payment
     * gateway entity.
     *
     * @param paymentRequestEntity
     * @throws PayGuardianException
     */
    private void processSecurely(PaymentRequestEntity paymentRequestEntity) throws PayGuardianException {
        // Sends an entity to the gateway: it marks processing, requires a network connection,
        // reports PROCESSING, picks PROD or TEST, and hands the entity to a new
        // PaymentProcessServiceImpl built with this object. paymentProcessCompleted is the
        // PaymentServiceEvents method that takes the gateway reply.
        try {
            Log.i(TAG, "EMV Transactions:\t" + isEMVTransaction);
            isTransactionProcessing = true;
            // check if we have a network connection

            ConnectionManager connectionManager = ConnectionManager.getInstance();
            if (!connectionManager.isNetworkAvailable( this.context) ) {
                throw new PayGuardianException(ErrorCode.NO_NETWORK_CONNECTION);
            }

            // good, update status and send it
            updateStatus(PayGuardianStatus.PROCESSING); // PROCESSING_SECURELY

            // handle the message
            String mode = "PROD";
            // Test mode is fixed for the whole transaction by processTransaction's argument.
            if (true == testMode) {
                mode = "TEST";
            }

            PaymentProcessService paymentProcessService = new PaymentProcessServiceImpl(this);
            paymentProcessService.processBridgeCommTransaction(paymentRequestEntity, mode);
        } catch (PayGuardianException pgEx) {
            // Every failure, including no network, is reported here with its error code, so no
            // PayGuardianException leaves this method.
            transactionErrorResponse(pgEx);
        } catch (Exception ex) {
            transactionErrorResponse(new PayGuardianException(ex.getMessage()));
        }
    }

    /**
     * Sends the gateway's issuer tags back to the terminal. Tags 91, 72, 71 and 8A are pulled out.
     * 8A, the EMV authorization response code, takes a fixed default chosen by the authorized
     * argument when the issuer sent none. RBA, MiniSmart and UniPay receive a map from tag number
     * to bytes; BBPOS readers receive the raw issuer string. Any failure starts an automatic void.
     */
    private void emvAuthorization(String authorized, String data) {
        Log.i(TAG, "Pushing APRC back to device.");
        Log.i(TAG, "Issuer tag data: " + data);
        if (data == null) {
            // Missing issuer data is parsed as an empty string, so the fallback tag 8A still
            // reaches the terminal.
            data = "";
        }

        try {
            parseEmv = new EmvHelper(data);
            parseEmv.setResponseEmvData(data);
            StringBuilder tag72 = new StringBuilder();
            StringBuilder tag71 = new StringBuilder();
            StringBuilder tag91 = new StringBuilder();
            StringBuilder tag8A = new StringBuilder();
            StringBuilder tagsToWrite = new StringBuilder();
            // Keys are tag numbers. An absent tag still gets an entry holding an empty byte array,
            // since an empty builder passes the checks below.
            Map<Integer, byte[]> emvAuth = new HashMap<>();

            // Get specific Tag
            String parseTag91 = parseEmv.getRequestTagValue("91");
            String parseTag72 = parseEmv.getRequestTagValue("72");
            String parseTag71 = parseEmv.getRequestTagValue("71");
            String parseTag8A = parseEmv.getRequestTagValue("8A");

            // Check if not null
            if (parseTag91 != null && !"".equals(parseTag91)) {
                tag91.append(parseTag91);
            }
            if (parseTag72 != null && !"".equals(parseTag72)) {
                tag72.append(parseTag72);
            }
            if (parseTag71 != null && !"".equals(parseTag71)) {
                tag71.append(parseTag71);
            }
            if (parseTag8A != null && !"".equals(parseTag8A)) {
                tag8A.append(parseTag8A);
            } else {
                if (authorized.equals(OFFLINE_AUTH_SUCCESS)) {
                    tag8A.append("3030");
                } else {
                    tag8A.append("3534");
                }
            }

            // create emv tags
            if (!tag8A.toString().contains("null")) {
            	tagsToWrite.append(FIELD_SEPARATOR).append(tag8A).append(FIELD_SEPARATOR);
                // Tag 8A is always present here, because either the issuer's value or the default
                // fills it.
                emvAuth.put(0x8A, hexStringToByteArray(tag8A.toString()));
            }
            
            if (!tag91.toString().contains("null")) {
            	tagsToWrite.append(tag91).append(FIELD_SEPARATOR);
                emvAuth.put(0x91, hexStringToByteArray(tag91.toString()));
            }
            
            if (!tag71.toString().contains("null")) { 
            	tagsToWrite.append(tag71).append(FIELD_SEPARATOR);
                emvAuth.put(0x71, hexStringToByteArray(tag71.toString()));
            }
            
            if (!tag72.toString().contains("null")) {
            	tagsToWrite.append(tag72).append(FIELD_SEPARATOR);
                emvAuth.put(0x72, hexStringToByteArray(tag72.toString()));
            }

            Log.d(TAG, "Tag to Write = " + tagsToWrite.toString());
            Log.i(TAG, "Terminal emv authorization response");

            // Keyed, PAX and unknown types send nothing to a device.
            switch (paymentRequest.getTerminalType().toLowerCase()) {
                case TERMINAL_TYPE_RBAUSB:
                case TERMINAL_TYPE_RBABT:
                    ingenico_rba_messages.MSG3304_EmvAuthorizationResponse(emvAuth);
                    break;
                case TERMINAL_TYPE_BBPOS_WISEPAD:
                    wisePadController.sendOnlineProcessResult(data);
                    break;
                case TERMINAL_TYPE_BBPOS_EMVSWIPE:
                    emvSwipeController.sendOnlineProcessResult(data);
                    break;
                case TERMINAL_TYPE_MINISMARTII:
                    minismartUtil.completeTransaction(emvAuth, false);
                    break;
                case TERMINAL_TYPE_VIVOPAY:
                case TERMINAL_TYPE_UNIPAYIII:
                    unipayUtil.completeTransaction(emvAuth, false);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in MSR/SmartCard device, error event code - {}" + e.getMessage());
            // Any failure pushing the result to the terminal is handled like a chip rejection: the
            // approved charge is voided.
            autoVoidTransaction();
        }
    }

    /**
     * Each type string equals its constant name. isValidTransactionType matches exactly, so "sale"
     * fails validation even though initTransaction compares without case, and null returns false.
     */
    public enum TransactionTypes {
        SALE("SALE"),
        REFUND("REFUND"),
        VOID("VOID"),
        CREDIT("CREDIT"),
        SALE_AUTH("SALE_AUTH"),
        CREDIT_AUTH("CREDIT_AUTH"),
        REVERSAL("REVERSAL"),
        CAPTURE("CAPTURE"),
        CAPTURE_ALL("CAPTURE_ALL"),
        MERCHANT_INFO("MERCHANT_INFO"),
        TOKENADD("TOKENADD"),
        REACTIVATE( "REACTIVATE"),
        DEACTIVATE( "DEACTIVATE"),
        ACTIVATE( "ACTIVATE"),
        BALANCEINQUIRY( "BALANCEINQUIRY");

        String type;


        TransactionTypes(String value) {
            this.type = value;
        }

        public String getType() {
            return this.type;
        }

        static boolean isValidTransactionType(String transactionType) {
            for (TransactionTypes transactionTypes : TransactionTypes.values()) {
                if (transactionTypes.type.equals(transactionType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same pattern as TransactionTypes. Validation is exact, while cardReaderCompleted compares
     * DEBIT without case.
     */
    public enum TenderTypes {
        CREDIT("CREDIT"),
        DEBIT("DEBIT"),
        GIFT("GIFT");

        String type;

        TenderTypes(String value) {
            this.type = value;
        }

        public String getType() {
            return this.type;
        }

        static boolean isValidTenderType(String tenderType) {
            for (TenderTypes tenderTypes : TenderTypes.values()) {
                if (tenderTypes.type.equals(tenderType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads two hex characters per byte, high digit first: "3A0F" gives {0x3A, 0x0F} and "" gives
     * an empty array. An odd length throws StringIndexOutOfBoundsException when it reads past the
     * last character.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Runs the PAX D180 read synchronously: connect, open, set the session key, read the card,
     * then send. Each failure throws into initTransaction's catch and becomes an error response.
     * After a failed open or key step, pax stays set, so transactionCompleted still shows a result
     * and closes the terminal.
     */
    private void connectD180() {

        this.pax = PaxUtil.getInstance();
        // Each step runs only if the one before succeeded. A failed step ends in an error
        // response.
        boolean success = pax.connect();

        // success
        if (true == success) {

            boolean didOpen = pax.open();

            // set session
            if( true == didOpen ) {
                boolean didSetKey = pax.setSessionKey();

                // read card
                if(didSetKey) {

                    // The array is read by position: [0] expiry, [1] card number or track 2, [2] a
                    // flag telling which of the two was read.
                    String cardData[] =  pax.readCardData( paymentRequest.getAmount() ) ;
                    System.out.println("card Data");
                    // "0" in the flag slot means track 2 was read and PIN mode is supported. Any
                    // other value treats slots 0 and 1 as expiry and card number.
                    if("0".equals(cardData[2])) {
                        paymentRequestEntity.setTrack2(  cardData[1] ); // track2
                        paymentRequestEntity.setEmvEntryPinMode( CARD_ENTRY_PIN_MODE_SUPPORTED );
                    } else {
                        paymentRequestEntity.setExpDate( cardData[0] ); // expiration
                        paymentRequestEntity.setCardNum( cardData[1] ); // card number
                    }

                    // The message is shown on the terminal for 1.5 seconds before the request goes
                    // out.
                    pax.promptMessage("BridgePay Network", "Processing Securely");

                    SystemClock.sleep(1500);

                    processSecurely(paymentRequestEntity);
                } else {
                    throw new PayGuardianException(ErrorCode.UNBALE_TO_ACCESS_DEVICE);
                }

            } else {
                throw new PayGuardianException(ErrorCode.UNBALE_TO_ACCESS_DEVICE);
            }
        } else {
            // Nothing is open on the terminal, so transactionCompleted has nothing to close.
            this.pax = null;
            throw new PayGuardianException(ErrorCode.DEVICE_NOT_FOUND);
        }



    }
}
