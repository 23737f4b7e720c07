/*
 * Carries the outcome of a magnetic-stripe read: data for up to four tracks, cardholder name
 * parts, service code, encryption type, key serial number and secure format, all as strings. Each
 * field has a pass-through getter and setter with no checks, so nulls and empty strings are stored
 * untouched and calls may come in any order. Every field is non-static and non-transient, so all
 * of them, name fields included, are written when an instance is serialized.
 */
package com.pelreria.payguardian.android.device.model;

import java.io.Serializable;

public class MsrDTO implements Serializable {

    /**
     * There are four independent track slots. A slot that is never set stays null, because no
     * constructor or initialiser fills it.
     */
    private String track1EncryptedData;
    private String track2EncryptedData;
    private String track3EncryptedData;
    private String track4EncryptedData;
    /**
     * This field is separate from the field of the same name in PinPadDTO; setting one has no
     * effect on the other.
     */
    private String additionalSecurityInfo;
    /**
     * The name is held in four separate parts, and no method here joins them. A full display name
     * has to be assembled by the caller from whichever parts are non-null.
     */
    private String firstName;
    private String middleInitial;
    private String surName;
    private String suffix;
    private String serviceCode;
    private String encryptionType;
    /**
     * This field is independent of EmvDTO's msrKSN; the two classes share no state.
     */
    private String msrKSN;
    private String msrSecureFormat;

    public String getTrack1EncryptedData() {
        return track1EncryptedData;
    }

    public void setTrack1EncryptedData(String track1EncryptedData) {
        this.track1EncryptedData = track1EncryptedData;
    }

    public String getTrack2EncryptedData() {
        return track2EncryptedData;
    }

    public void setTrack2EncryptedData(String track2EncryptedData) {
        this.track2EncryptedData = track2EncryptedData;
    }

    public String getTrack3EncryptedData() {
        return track3EncryptedData;
    }

    public void setTrack3EncryptedData(String track3EncryptedData) {
        this.track3EncryptedData = track3EncryptedData;
    }

    public String getTrack4EncryptedData() {
        return track4EncryptedData;
    }

    public void setTrack4EncryptedData(String track4EncryptedData) {
        this.track4EncryptedData = track4EncryptedData;
    }

    public String getAdditionalSecurityInfo() {
        return additionalSecurityInfo;
    }

    public void setAdditionalSecurityInfo(String additionalSecurityInfo) {
        this.additionalSecurityInfo = additionalSecurityInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getMsrKSN() {
        return msrKSN;
    }

    public void setMsrKSN(String msrKSN) {
        this.msrKSN = msrKSN;
    }

    public String getMsrSecureFormat() {
        return msrSecureFormat;
    }

    public void setMsrSecureFormat(String msrSecureFormat) {
        this.msrSecureFormat = msrSecureFormat;
    }
}
