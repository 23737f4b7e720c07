/*
 * Unchecked exception carrying an optional ErrorCode and a separate errorMessage; each constructor
 * fills a different subset, so either may be null.
 */
package com.pelreria.payguardian.android.exception;

public class PayGuardianException extends RuntimeException {
    private ErrorCode errorCode;
    private String errorMessage;

    public ErrorCode getErrorCode() {
        return errorCode;
    }
    public String getErrorMessage () {
        return errorMessage;
    }
    public PayGuardianException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    /**
     * super(cause) makes getMessage() return the cause's toString() text, while errorMessage keeps
     * the given text.
     */
    public PayGuardianException(String message, Throwable cause) {
        super(cause);
        this.errorMessage = message;
    }

    public PayGuardianException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets only errorMessage; the inherited getMessage() returns null here, so read
     * getErrorMessage.
     */
    public PayGuardianException(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public PayGuardianException(ErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

}
