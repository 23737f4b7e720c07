/*
 * Holds every input of one payment request as plain strings, with a getter and a setter per field
 * and no other logic. Values go in through setters and come out unchanged through getters; nothing
 * is parsed, checked or defaulted, so an unset field reads as null. Implementing Serializable lets
 * the whole request be written and passed as one object, and because no field is transient, every
 * value that was set is carried along.
 */
package com.pelreria.payguardian.android.entity;

import java.io.Serializable;

/**
 * Has only the implicit no-argument constructor, so a request starts with every field null and is
 * filled one setter at a time; any subset of fields may stay unset.
 */
public class PaymentRequestEntity implements Serializable {
    /**
     * Credentials are stored as given; setters neither trim nor check for empty input, so both ""
     * and null are kept as is.
     */
    private String username;
    private String password;
    private String tenderType;
    private String transType;
    /**
     * invNum and poNum are free text; a value like "00123" keeps its leading zeros because nothing
     * converts it to a number.
     */
    private String invNum;
    private String poNum;
    private String clerkId;
    private String transactionId;
    private String token;
    private String pnRefNum;
    /**
     * A String rather than an enum, so this class accepts any terminal type value, known or not.
     */
    private String terminalType;

    /**
     * Card fields are independent of each other; setting cardNum does not clear magData or the
     * track fields, so reusing one instance for a new request needs each old value reset.
     */
    private String cardNum;
    private String expDate;
    private String cvNum;
    private String magData;
    private String nameOnCard;

    /**
     * Amounts are strings, so "10.5" and "10.50" stay distinct and no rounding or currency scale
     * is applied; the same holds for the other amount, fee and rate fields below.
     */
    private String amount;
    private String zipCode;
    private String street;

    private String bdkSlot;
    private String partialAuthorization;

    private String secureFormat;
    private String securityInfo;
    /**
     * track1, track2 and track3 are separate slots alongside trackData; nothing here derives one
     * from another or checks that they agree.
     */
    private String track1;
    private String track2;
    private String track3;
    /**
     * Kept in the form received; this class applies no masking or encoding.
     */
    private String pin;
    private String pinKey;
    private String registerNum;
    /**
     * sureChargeAmt and cashBackAmt are kept separate from amount; this class never adds them into
     * it or into any total.
     */
    private String sureChargeAmt;
    private String cashBackAmt;
    private String transIndustryType;
    private String transCatCode;
    private String accType;
    private String holderType;
    private String trackData;
    private String trackIdentifier;
    private String trackIndicator;
    private String taxAmount;
    private String tipAmount;
    private String shippingAmt;
    private String convenienceFee;
    private String entryMode;
    /**
     * taxRate is a string like the amounts, so a rate such as "8.25" is not turned into a fraction
     * or applied to amount here.
     */
    private String taxRate;
    /**
     * Held apart from password; the class never compares newPassword with confirmPassword, so
     * equality between them is not enforced here.
     */
    private String newPassword;
    private String confirmPassword;

    /**
     * p2pe and msrKSN take any text of any length; no format or pairing between them is checked.
     */
    private String p2pe;
    private String msrKSN;

    /**
     * All tag data sits in one string; it is not split or validated here, and the separate emv
     * entry fields are not derived from it.
     */
    private String emvTags;
    private String emvEntryMedium;
    private String emvEntryMode;
    private String emvEntryPinMode;
    private String emvTerminalCapabilities;
    /**
     * Declared last, yet their accessors come first below; placement has no effect, as no code
     * here depends on field order.
     */
    private String merchantCode;
    private String merchantAccountCode;

    /**
     * Returns null until setMerchantCode is called; every setter simply overwrites, so the last
     * value set wins.
     */
    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerchantAccountCode() {
        return merchantAccountCode;
    }

    public void setMerchantAccountCode(String merchantAccountCode) {
        this.merchantAccountCode = merchantAccountCode;
    }



    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Replaces the stored password outright; the old value is not kept anywhere in this object.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getTenderType() {
        return tenderType;
    }

    public void setTenderType(String tenderType) {
        this.tenderType = tenderType;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getInvNum() {
        return invNum;
    }

    public void setInvNum(String invNum) {
        this.invNum = invNum;
    }

    public String getClerkId() {
        return clerkId;
    }

    public void setClerkId(String clerkId) {
        this.clerkId = clerkId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPnRefNum() {
        return pnRefNum;
    }

    public void setPnRefNum(String pnRefNum) {
        this.pnRefNum = pnRefNum;
    }

    public String getCardNum() {
        return cardNum;
    }

    /**
     * Overwrites any earlier number with no length or digit check; passing null clears it.
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCvNum() {
        return cvNum;
    }

    public void setCvNum(String cvNum) {
        this.cvNum = cvNum;
    }

    public String getMagData() {
        return magData;
    }

    public void setMagData(String magData) {
        this.magData = magData;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Accepts any text, including "-1" or "abc"; nothing here rejects non-numeric or negative
     * amounts.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getSecureFormat() {
        return secureFormat;
    }

    public void setSecureFormat(String secureFormat) {
        this.secureFormat = secureFormat;
    }

    public String getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public String getRegisterNum() {
        return registerNum;
    }

    public void setRegisterNum(String registerNum) {
        this.registerNum = registerNum;
    }

    public String getSureChargeAmt() {
        return sureChargeAmt;
    }

    public void setSureChargeAmt(String sureChargeAmt) {
        this.sureChargeAmt = sureChargeAmt;
    }

    public String getCashBackAmt() {
        return cashBackAmt;
    }

    public void setCashBackAmt(String cashBackAmt) {
        this.cashBackAmt = cashBackAmt;
    }

    public String getTransIndustryType() {
        return transIndustryType;
    }

    public void setTransIndustryType(String transIndustryType) {
        this.transIndustryType = transIndustryType;
    }

    public String getTransCatCode() {
        return transCatCode;
    }

    public void setTransCatCode(String transCatCode) {
        this.transCatCode = transCatCode;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getHolderType() {
        return holderType;
    }

    public void setHolderType(String holderType) {
        this.holderType = holderType;
    }

    public String getTrackData() {
        return trackData;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    public String getTrackIdentifier() {
        return trackIdentifier;
    }

    public void setTrackIdentifier(String trackIdentifier) {
        this.trackIdentifier = trackIdentifier;
    }

    public String getTrackIndicator() {
        return trackIndicator;
    }

    public void setTrackIndicator(String trackIndicator) {
        this.trackIndicator = trackIndicator;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getShippingAmt() {
        return shippingAmt;
    }

    public void setShippingAmt(String shippingAmt) {
        this.shippingAmt = shippingAmt;
    }

    public String getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(String convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getP2pe() {
        return p2pe;
    }

    public void setP2pe(String p2pe) {
        this.p2pe = p2pe;
    }

    public String getMsrKSN() {
        return msrKSN;
    }

    public void setMsrKSN(String msrKSN) {
        this.msrKSN = msrKSN;
    }

    public String getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public String getEmvEntryMedium() {
        return emvEntryMedium;
    }

    public void setEmvEntryMedium(String emvEntryMedium) {
        this.emvEntryMedium = emvEntryMedium;
    }

    public String getEmvEntryMode() {
        return emvEntryMode;
    }

    public void setEmvEntryMode(String emvEntryMode) {
        this.emvEntryMode = emvEntryMode;
    }

    public String getEmvEntryPinMode() {
        return emvEntryPinMode;
    }

    public void setEmvEntryPinMode(String emvEntryPinMode) {
        this.emvEntryPinMode = emvEntryPinMode;
    }

    public String getEmvTerminalCapabilities() {
        return emvTerminalCapabilities;
    }

    public void setEmvTerminalCapabilities(String emvTerminalCapabilities) {
        this.emvTerminalCapabilities = emvTerminalCapabilities;
    }

    public String getPoNum() {
        return poNum;
    }

    public void setPoNum(String poNum) {
        this.poNum = poNum;
    }

    public String getBdkSlot() {
        return bdkSlot;
    }

    /**
     * Stored as text even when it holds digits, so "01" and "1" remain different values.
     */
    public void setBdkSlot(String bdkSlot) {
        this.bdkSlot = bdkSlot;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getPartialAuthorization() {
        return partialAuthorization;
    }

    /**
     * Takes a string rather than a boolean, so "true", "1" or "Y" are each stored verbatim and
     * read back unchanged.
     */
    public void setPartialAuthorization(String partialAuthorization) {
        this.partialAuthorization = partialAuthorization;
    }
}
