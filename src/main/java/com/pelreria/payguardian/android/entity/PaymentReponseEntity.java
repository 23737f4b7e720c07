/*
 * Holds one payment response as plain string properties, each with a getter and a setter. No field
 * is parsed, validated or given a default, so amounts, dates and flags stay text and read as null
 * until set. Implements Serializable, so Java serialization writes every field here, including
 * personal data such as date of birth and licence number.
 */
package com.pelreria.payguardian.android.entity;

import java.io.Serializable;

/**
 * No constructor is declared, so the default one leaves every field null; instances are filled
 * only through the setters.
 */
public class PaymentReponseEntity implements Serializable {

    /**
     * 交易类型
     */
    private String requestType;
    /**
     * 序列号
     */
    private String transactionID;
    /**
     * 返回码
     */
    private String responseCode;
    /**
     * 返回描述
     */
    private String responseDescription;
    /**
     * 卡的token号
     */
    private String token;
    /**
     * 有效期
     */
    private String expirationDate;
    /**
     * 授权码
     */
    private String authorizationCode;
    /**
     * 参考号
     */
    private String referenceNumber;
    /**
     * 金额
     */
    private String authorizedAmount;
    /**
     * 原始金额
     */
    private String originalAmount;
    /**
     * 交易响应的交易 id
     */
    private String gatewayTransID;
    /**
     * 交易响应的消息
     */
    private String gatewayMessage;
    /**
     * 交易响应的内部信息
     */
    private String internalMessage;
    /**
     * 是否成功
     */
    private String gatewayResult;
    /**
     * 地址验证系统
     */
    private String AVSMessage;
    /**
     * 地址验证系统
     */
    private String AVSResult;
    /**
     * 卡验证
     */
    private String CVMessage;
    /**
     * 卡结果的验证
     */
    private String CVResult;
    /**
     * 交易编码
     */
    private String transactionCode;
    /**
     * 交易日期
     */
    private String transactionDate;
    /**
     * 余额
     */
    private String remainingAmount;
    /**
     * ISO 国家编码
     */
    private String isoCountryCode;
    /**
     * ISO 货币编码
     */
    private String isoCurrencyCode;
    /**
     * ISO 交易日期
     */
    private String isoTransactionDate;
    /**
     * ISO 请求日期
     */
    private String isoRequestDate;
    /**
     * Plain text with no format check, like the other identifiers here.
     */
    private String networkReferenceNumber;
    /**
     * 商家分类编码
     */
    private String merchantCategoryCode;
    /**
     * 商家 id
     */
    private String networkMerchantId;
    /**
     * 终端 id
     */
    private String networkTerminalId;
    /**
     * 卡类型
     */
    private String cardType;
    /**
     * 卡号码
     */
    private String maskedPan;
    /**
     * 响应类型的描述
     */
    private String responseTypeDescription;
    /**
     * 是不是商用卡
     */
    private String isCommercialCard;
    /**
     * Stored on its own; nothing here ties it to AVSMessage, AVSResult, street or zipCode.
     */
    private String streetMatchMessage;
    /**
     * 支票类型
     */
    private String checkType;
    /**
     * 驾照
     */
    private String driverLicence;
    /**
     * 出生日期
     */
    private String dateOfBirth;
    /**
     * 电话号码
     */
    private String phoneNumber;
    /**
     * 支票上名字
     */
    private String nameOnCheck;
    /**
     * 州名编码
     */
    private String stateCode;
    /**
     * 税金额
     */
    private String taxAmount;
    /**
     * 小费额
     */
    private String tipAmount;
    /**
     * 返现金额
     */
    private String cashBackAmt;
    /**
     * 邮编
     */
    private String zipCode;
    /**
     * 街道
     */
    private String street;
    /**
     * Kept as one opaque string; this class neither splits nor decodes tag data.
     */
    private String receiptTagData;
    /**
     * Separate from receiptTagData; setting one leaves the other unchanged.
     */
    private String issuerTagData;
    /**
     * Independent of token: each has its own accessor pair, and nothing keeps the two consistent.
     */
    private String tokenResponse;
    /**
     * 交易的AID信息
     */
    private String chipCardAID;
    /**
     * Free text; no enumeration limits the allowed values.
     */
    private String entryMethod;
    /**
     * 卡片中的参数
     */
    private String ATC;
    /**
     * Set independently of chipCardAID and ATC; the class does not check that they belong to the
     * same card.
     */
    private String appLabel;

    /**
     * Accessors do not follow field order: this pair comes first, and transactionID's pair comes
     * before requestType's.
     */
    public String getIssuerTagData() {
        return issuerTagData;
    }

    /**
     * Stores the reference as given with no trimming or null check, so passing null clears the
     * value.
     */
    public void setIssuerTagData(String issuerTagData) {
        this.issuerTagData = issuerTagData;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Returned exactly as set; this class attaches no meaning to any particular code.
     */
    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * Returns the amount text untouched; malformed text is only noticed by code that parses it.
     */
    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    /**
     * No currency, scale or sign is enforced, so "10", "10.00" and "-5" are all accepted.
     */
    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getGatewayTransID() {
        return gatewayTransID;
    }

    public void setGatewayTransID(String gatewayTransID) {
        this.gatewayTransID = gatewayTransID;
    }

    public String getGatewayMessage() {
        return gatewayMessage;
    }

    public void setGatewayMessage(String gatewayMessage) {
        this.gatewayMessage = gatewayMessage;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    public void setInternalMessage(String internalMessage) {
        this.internalMessage = internalMessage;
    }

    /**
     * A String rather than a boolean, so any text can be stored here.
     */
    public String getGatewayResult() {
        return gatewayResult;
    }

    public void setGatewayResult(String gatewayResult) {
        this.gatewayResult = gatewayResult;
    }

    /**
     * Under java.beans naming, a name beginning with two capitals keeps its case, so the property
     * is AVSMessage, not aVSMessage.
     */
    public String getAVSMessage() {
        return AVSMessage;
    }

    public void setAVSMessage(String AVSMessage) {
        this.AVSMessage = AVSMessage;
    }

    public String getAVSResult() {
        return AVSResult;
    }

    public void setAVSResult(String AVSResult) {
        this.AVSResult = AVSResult;
    }

    /**
     * Same capitalisation rule as AVSMessage: the bean property is CVMessage.
     */
    public String getCVMessage() {
        return CVMessage;
    }

    public void setCVMessage(String CVMessage) {
        this.CVMessage = CVMessage;
    }

    public String getCVResult() {
        return CVResult;
    }

    public void setCVResult(String CVResult) {
        this.CVResult = CVResult;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * Held as text with no date type, so neither format nor time zone is checked.
     */
    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(String remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }

    public void setIsoCurrencyCode(String isoCurrencyCode) {
        this.isoCurrencyCode = isoCurrencyCode;
    }

    public String getIsoTransactionDate() {
        return isoTransactionDate;
    }

    public void setIsoTransactionDate(String isoTransactionDate) {
        this.isoTransactionDate = isoTransactionDate;
    }

    public String getIsoRequestDate() {
        return isoRequestDate;
    }

    public void setIsoRequestDate(String isoRequestDate) {
        this.isoRequestDate = isoRequestDate;
    }

    public String getNetworkReferenceNumber() {
        return networkReferenceNumber;
    }

    public void setNetworkReferenceNumber(String networkReferenceNumber) {
        this.networkReferenceNumber = networkReferenceNumber;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getNetworkMerchantId() {
        return networkMerchantId;
    }

    public void setNetworkMerchantId(String networkMerchantId) {
        this.networkMerchantId = networkMerchantId;
    }

    public String getNetworkTerminalId() {
        return networkTerminalId;
    }

    public void setNetworkTerminalId(String networkTerminalId) {
        this.networkTerminalId = networkTerminalId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getResponseTypeDescription() {
        return responseTypeDescription;
    }

    public void setResponseTypeDescription(String responseTypeDescription) {
        this.responseTypeDescription = responseTypeDescription;
    }

    /**
     * Named getIsCommercialCard because it returns a String rather than a boolean, so the bean
     * property is isCommercialCard.
     */
    public String getIsCommercialCard() {
        return isCommercialCard;
    }

    public void setIsCommercialCard(String isCommercialCard) {
        this.isCommercialCard = isCommercialCard;
    }

    public String getStreetMatchMessage() {
        return streetMatchMessage;
    }

    public void setStreetMatchMessage(String streetMatchMessage) {
        this.streetMatchMessage = streetMatchMessage;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    /**
     * Returned as plain text, the same as every other field.
     */
    public String getDriverLicence() {
        return driverLicence;
    }

    public void setDriverLicence(String driverLicence) {
        this.driverLicence = driverLicence;
    }

    /**
     * No date type or format check is applied, unlike what a date field might suggest.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNameOnCheck() {
        return nameOnCheck;
    }

    public void setNameOnCheck(String nameOnCheck) {
        this.nameOnCheck = nameOnCheck;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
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

    /**
     * Abbreviated accessor names match the field, so the bean property is cashBackAmt.
     */
    public String getCashBackAmt() {
        return cashBackAmt;
    }

    public void setCashBackAmt(String cashBackAmt) {
        this.cashBackAmt = cashBackAmt;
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

    public String getReceiptTagData() {
        return receiptTagData;
    }

    public void setReceiptTagData(String receiptTagData) {
        this.receiptTagData = receiptTagData;
    }

    /**
     * Returns only tokenResponse; the card token itself comes from getToken.
     */
    public String getTokenResponse() {
        return tokenResponse;
    }

    public void setTokenResponse(String tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    public String getChipCardAID() {
        return chipCardAID;
    }

    public void setChipCardAID(String chipCardAID) {
        this.chipCardAID = chipCardAID;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }

    /**
     * Bean property name stays ATC because the first two letters are capitals.
     */
    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }
}
