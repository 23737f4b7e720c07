/*
 * Maps each payment failure kind to a fixed code string and message, and resolves a code string
 * back to its constant through get.
 */
package com.pelreria.payguardian.android.exception;

/**
 * Each constant pairs a code string with a fixed message. Codes are not declared in numeric order:
 * E0023 to E0026 and E0029 come after E0028.
 */
public enum ErrorCode {
    INVALID_INVOICE("E0001", "Invalid invoice number."),
    INVALID_AMOUNT("E0002", "Invalid amount."),
    INVALID_USERNAME("E0003", "Invalid username."),
    INVALID_PASSWORD("E0004", "Invalid password."),
    INVALID_MERCHANT_CODE("E0005", "Invalid merchant code."),
    INVALID_MERCHANT_ACCOUNT_CODE("E0006", "Invalid merchant account code."),
    INVALID_TENDER_TYPE("E0007", "Invalid tender type."),
    INVALID_TRANSACTION_TYPE("E0008", "Invalid transaction type."),
    INVALID_PAYMENT_REQUEST("E0009", "Invalid payment request."),
    INVALID_REFERENCE_NUMBER("E0010", "Invalid reference number."),

    NO_NETWORK_CONNECTION("E0011", "No network connection."),
    DEVICE_NOT_FOUND("E0012", "Device not found."),

    XML_DESERIALIZTION_ERROR("E0014", "Xml deserialization error."),
    XML_SERIALIZTION_ERROR("E0015", "Xml serialization error"),
    XML_BASE64_ENCODE_ERROR("E0016", "Xml base64 encode error."),
    XML_BASE64_DECODE_ERROR("E0017", "Xml base64 decode error."),


    UNBALE_TO_PROCESS_TRANSACTION("E0018", "Unable to process transaction."),
    UNBALE_TO_ACCESS_DEVICE("E0019", "Unable  to access device."),
    DEVICE_TIMEDOUT("E0020","Transaction cancelled,Device TimedOut."),

    GLOBAL_ERROR("E0021","Global error. Please check request parameters, device communication, and network connection."),

    INVALID_TERMINAL("E0022", "Invalid terminal type sent in request."),

    VALIDATION_FAILED("E0027", "Failed validation"),

    INVALID_REQUEST("E0028", "PaymentRequest is null"),

        UNIPAYIII_NO_CONNECTION("E0023", "Error connecting to UnipayIII."),
        UNIPAYIII_BAD_SWIPE("E0024", "Unable to read swipe."),
        UNIPAYIII_TIMEOUT("E0025", "Transaction timed out."),
        UNIPAYIII_AUTOCONFIG_FAIL("E0026", "Terminal autoconfig failed."),
        UNIPAYIII_EMV_AUTH_FAIL("E0029", "EMV Auth Failed."),

    ;


    /**
     * Set once by the constructor from the literals above; no two constants share a code, so a
     * code names at most one constant.
     */
    private String code;
    private String message;

    private ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument, or null when none does; for example get("E0024") returns UNIPAYIII_BAD_SWIPE,
     * while get("E0013") and get(null) both return null because no code matches.
     */
    public static ErrorCode get(String code) {
        for (ErrorCode element : values()) {
            if (element.code.equals(code))
                return element;
        }

        return null;
    }

    /**
     * Codes are matched exactly by get, so "e0001" or " E0001" would not resolve; compare against
     * the stored form.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
