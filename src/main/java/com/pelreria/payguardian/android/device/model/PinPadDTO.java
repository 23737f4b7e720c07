/*
 * Holds a PIN pad result as three strings (PIN data, transaction type and additional security
 * info) with pass-through accessors and no validation. Nothing links transactionType to the
 * purchase or refund codes in EmvDTO, and all three fields are serialized with the object.
 */
package com.pelreria.payguardian.android.device.model;

import java.io.Serializable;

public class PinPadDTO implements Serializable {

    private String encryptPin;
    private String transactionType;
    private String additionalSecurityInfo;

    public String getEncryptPin() {
        return encryptPin;
    }

    public void setEncryptPin(String encryptPin) {
        this.encryptPin = encryptPin;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getAdditionalSecurityInfo() {
        return additionalSecurityInfo;
    }

    public void setAdditionalSecurityInfo(String additionalSecurityInfo) {
        this.additionalSecurityInfo = additionalSecurityInfo;
    }
}
