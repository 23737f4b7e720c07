/*
 * Holds the result of a card read as plain string fields, each with a getter and setter, so that a
 * caller can fill it from a device response and pass it on or serialize it. Every setter stores
 * the reference it is given, null included, and every getter returns that reference unchanged,
 * with no parsing, checking or conversion. Because the class is Serializable, its instance fields
 * go into the serialized form. Its static constants and the static isEMVEnd flag do not, because
 * static state is never part of an object's serialized form.
 */
package com.pelreria.payguardian.android.device.model;

import java.io.Serializable;

public class EmvDTO implements Serializable {

    /**
     * Kept as one opaque string: nothing in this class splits it into individual tags or checks
     * its format, so any such rules belong to the code that sets it.
     */
    private String emvTags;
    private String status;
    private String errorTag;
    private String track1Data;
    private String msrKSN;
    private String secureFormat;
    private String entryMedium;
    private String entryMode;
    private String entryPINMode;
    private String terminalCapabilities;
    private String applicationTransactionCounter;
    private String applicationIdentifier;
    /**
     * Stored exactly as passed, because nothing here masks a card number, so the value held is
     * whatever the caller supplied.
     */
    private String masked_Card;
    private String invoice;
    private String sEQ;
    private String auth_Code;
    private String entry_Method;
    /**
     * The explicit null matches the default for a reference field, so this initialiser leaves a
     * new object in the same state as omitting it.
     */
    private String EXPDate = null;


    /**
     * These private static final constants are compile-time constants visible only inside this
     * class, so code outside cannot reach them through this type.
     */
    private static final String EMV_DESCRIPTOR_CHARACTER = "T";
    private static final String NON_EMV_DESCRIPTOR_CHARACTER = "D";
    private static final int TRANSACTION_INITIATION_MESSAGE = 0;
    private static final int STATUS_MESSAGE = 1;
    private static final int TEANSACTION_PREPARATION_RESPONSE_MESSAGE = 2;
    private static final int AUTHORIZATION_REQUEST_MESSAGE = 3;
    private static final int AUTHORIZATION_RESPONSE_MESSAGE = 4;
    private static final int AUTHORIZATION_CONFIRMATION_MESSAGE = 5;
    private static final int SYNCHRONIZATION_REQUEST_MESSAGE = 21;
    private static final int AMOUNT_CHANGE_REQUEST_MESSAGE = 22;
    private static final String TRANSACTION_PURCHASE = "00";
    private static final String TRANSACTION_REFUND = "01";

    private static final String FIELD_SEPARATOR = "\u001C";
    private static final String AMOUNT_CONFIRMATION_ALWAYS = "A";
    private static final String AMOUNT_CONFIRMATION_FUTURE_USE = "P";
    private static final String AMOUNT_CONFIRMATION_NEVER = "N";
    private static final int AMOUNT_CHANGE_FEATURE_DISABLE = 0;
    private static final int AMOUNT_CHANGE_FEATURE_ENABLE = 1;
    private static final int CASH_BACK_AMOUNT = 0;
    /**
     * Static, so one value is shared by every instance in the same class loader. It is left out of
     * serialization, so a deserialized copy sees whatever the receiving side's class currently
     * holds. The false literal is autoboxed to Boolean.FALSE.
     */
    private static Boolean isEMVEnd = false;
    /**
     * A per-instance primitive, unlike isEMVEnd, so it is serialized with the object and starts as
     * false in every new instance.
     */
    private boolean isMsrRead = false;
    private static final String EMPTY = "";
    private static final String SECURE_MAG = "SecureMag";
    private static final String EMV_TAG_T = "T";
    private static final String EMV_TAG_A = "a";
    private static final String EMV_TAG_H = "h";
    private static final String COLON = ":";
    private static final String SEMI_COLON = ";";
    private static final String APP_LABEL = "T50:";
    private static final String APP_PREFERRED_NAME = "T9F12:";
    private static final String TAG_T9F53 = "T9F53:01:h52";
    private static final String ISSURE_AUTH_DATA = "910A";
    private static final String ARPC_VALUE = "8A02";
    private static final String APRC_TAG = "T008A:0002:a";
    private static final String INTERFACE_SERIAL_NUMBER = "T9F1E:";
    private static final String OFFLINE_AUTH = "02";
    private static final String OFFLINE_AUTH_SUCCESS = "00";
    private static final String ARPC_FAILED = "D1003:01:aD";
    private static final String ISSUER_TEMPLATE_71 = "71";
    private static final String ISSUER_TEMPLATE_72 = "72";
    private static final String PIN_VERIFIED_SUCCESS = "true";
    private static final String PIN_VERIFIED_FALSE = "false";
    private static final String OTHER_AMOUNT = "T9F03";
    /**
     * Kept as a String, so no numeric rounding, range or currency rule is applied here. Any amount
     * formatting is fixed by whoever calls the setter.
     */
    private String total_Amount;

    public String getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorTag() {
        return errorTag;
    }

    public void setErrorTag(String errorTag) {
        this.errorTag = errorTag;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    public String getMsrKSN() {
        return msrKSN;
    }

    public void setMsrKSN(String msrKSN) {
        this.msrKSN = msrKSN;
    }

    public String getSecureFormat() {
        return secureFormat;
    }

    public void setSecureFormat(String secureFormat) {
        this.secureFormat = secureFormat;
    }

    public String getEntryMedium() {
        return entryMedium;
    }

    public void setEntryMedium(String entryMedium) {
        this.entryMedium = entryMedium;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getEntryPINMode() {
        return entryPINMode;
    }

    public void setEntryPINMode(String entryPINMode) {
        this.entryPINMode = entryPINMode;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getMasked_Card() {
        return masked_Card;
    }

    public void setMasked_Card(String masked_Card) {
        this.masked_Card = masked_Card;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * The accessor names keep the field's spelling exactly. Tools that derive property names from
     * getter and setter names will see the name as written here.
     */
    public String getsEQ() {
        return sEQ;
    }

    public void setsEQ(String sEQ) {
        this.sEQ = sEQ;
    }

    public String getAuth_Code() {
        return auth_Code;
    }

    public void setAuth_Code(String auth_Code) {
        this.auth_Code = auth_Code;
    }

    public String getEntry_Method() {
        return entry_Method;
    }

    public void setEntry_Method(String entry_Method) {
        this.entry_Method = entry_Method;
    }

    public String getTotal_Amount() {
        return total_Amount;
    }

    public void setTotal_Amount(String total_Amount) {
        this.total_Amount = total_Amount;
    }
}
