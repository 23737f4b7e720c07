/*
 * Holds a payment response that the Simple XML framework reads from an XML element named
 * responseMessage, filling the annotated fields directly. Each child element maps to one String
 * field, and every element is optional, so a response that leaves one out gives a null field
 * rather than a parse error. Child elements with no matching field are skipped because the root is
 * not strict. The getters and setters only read and write those fields. The class is Serializable,
 * so a parsed response can be stored or handed on as one object with Java serialization.
 */
package com.pelreria.payguardian.android.payment;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Because strict is false, Simple skips child elements that no field declares, so extra elements
 * in a response do not stop parsing. The outer element must still be named responseMessage.
 */
@Root(name = "responseMessage", strict = false)
public class PayloadReponseMessage implements Serializable {
  /**
   * Java serialization checks this number when it reads a stored instance. A compatible edit, such
   * as adding a field, can keep it unchanged, and the new field then reads as null from older
   * data.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The element name in the annotation decides what is read, not the Java field name. A field can
   * be renamed freely, but the name string must match the XML exactly, including its case.
   */
  @Element(name = "Token", required = false)
  private String token;

  @Element(name = "ExpirationDate", required = false)
  private String expirationDate;

  @Element(name = "AuthorizationCode", required = false)
  private String authorizationCode;

  @Element(name = "ReferenceNumber", required = false)
  private String referenceNumber;
  /**
   * Amounts are kept as the raw element text and are never parsed or checked here. A value of
   * 10.00 stays the string "10.00", and callers must convert it themselves.
   */
  @Element(name = "AuthorizedAmount", required = false)
  private String authorizedAmount;

  @Element(name = "OriginalAmount", required = false)
  private String originalAmount;

  @Element(name = "GatewayTransID", required = false)
  private String gatewayTransID;

  @Element(name = "GatewayMessage", required = false)
  private String gatewayMessage;

  @Element(name = "InternalMessage", required = false)
  private String internalMessage;

  @Element(name = "GatewayResult", required = false)
  private String gatewayResult;

  /**
   * Each message and result pair arrives as two separate elements and is stored independently;
   * nothing in this class ties a result code to its message.
   */
  @Element(name = "AVSMessage", required = false)
  private String avsMessage;

  @Element(name = "AVSResult", required = false)
  private String avsResult;

  @Element(name = "CVMessage", required = false)
  private String cvMessage;

  @Element(name = "CVResult", required = false)
  private String cvResult;

  @Element(name = "TransactionCode", required = false)
  private String transactionCode;

  /**
   * Dates are plain strings in whatever format the response carries. No parsing, validation or
   * time-zone handling happens in this class.
   */
  @Element(name = "TransactionDate", required = false)
  private String transactionDate;

  @Element(name = "RemainingAmount", required = false)
  private String remainingAmount;
  @Element(name = "IsoCountryCode", required = false)
  private String isoCountryCode;

  @Element(name = "IsoCurrencyCode", required = false)
  private String isoCurrencyCode;

  @Element(name = "IsoTransactionDate", required = false)
  private String isoTransactionDate;

  @Element(name = "IsoRequestDate", required = false)
  private String isoRequestDate;

  @Element(name = "NetworkReferenceNumber", required = false)
  private String networkReferenceNumber;
  @Element(name = "MerchantCategoryCode", required = false)
  private String merchantCategoryCode;
  @Element(name = "NetworkMerchantId", required = false)
  private String networkMerchantId;

  @Element(name = "NetworkTerminalId", required = false)
  private String networkTerminalId;

  @Element(name = "CardType", required = false)
  private String cardType;

  /**
   * Stored exactly as received; this class does not mask, unmask or format it.
   */
  @Element(name = "MaskedPan", required = false)
  private String maskedPan;

  @Element(name = "ResponseTypeDescription", required = false)
  private String responseTypeDescription;
  /**
   * Kept as text rather than a boolean, so a missing element gives null and callers must compare
   * the string themselves.
   */
  @Element(name = "IsCommercialCard", required = false)
  private String isCommercialCard;

  @Element(name = "StreetMatchMessage", required = false)
  private String streetMatchMessage;

  /**
   * Also text, so convert it to a number before any arithmetic and check it for null first.
   */
  @Element(name = "SecondsRemaining", required = false)
  private String secondsRemaining;

  @Element(name = "MerchantCode", required = false)
  private String merchantCode;

  @Element(name = "MerchantAccountCode", required = false)
  private String merchantAccountCode;

  @Element(name = "ResponseType", required = false)
  private String responseType;

  @Element(name = "MerchantName", required = false)
  private String merchantName;

  /**
   * The tag data is held as one opaque string; this class does not split it into individual tags.
   */
  @Element(name = "ReceiptTagData", required = false)
  private String receiptTagData;

  @Element(name = "IssuerTagData", required = false)
  private String issuerTagData;

  /**
   * Accessors do plain field reads and writes with no validation, trimming or copying. Passing
   * null clears the field, and Simple then leaves that element out if the object is written back
   * to XML.
   */
  public String getIssuerTagData() {
    return issuerTagData;
  }

  public void setIssuerTagData(String issuerTagData) {
    this.issuerTagData = issuerTagData;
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

  public String getAuthorizedAmount() {
    return authorizedAmount;
  }

  public void setAuthorizedAmount(String authorizedAmount) {
    this.authorizedAmount = authorizedAmount;
  }

  public String getResponseType() {
    return responseType;
  }

  public void setResponseType(String responseType) {
    this.responseType = responseType;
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

  public String getGatewayResult() {
    return gatewayResult;
  }

  public void setGatewayResult(String gatewayResult) {
    this.gatewayResult = gatewayResult;
  }

  public String getAvsMessage() {
    return avsMessage;
  }

  public void setAvsMessage(String avsMessage) {
    this.avsMessage = avsMessage;
  }

  public String getAvsResult() {
    return avsResult;
  }

  public void setAvsResult(String avsResult) {
    this.avsResult = avsResult;
  }

  public String getCvMessage() {
    return cvMessage;
  }

  public void setCvMessage(String cvMessage) {
    this.cvMessage = cvMessage;
  }

  public String getCvResult() {
    return cvResult;
  }

  public void setCvResult(String cvResult) {
    this.cvResult = cvResult;
  }

  public String getTransactionCode() {
    return transactionCode;
  }

  public void setTransactionCode(String transactionCode) {
    this.transactionCode = transactionCode;
  }

  public String getTransactionDate() {
    return transactionDate;
  }

  public void setTransactionDate(String transactionDate) {
    this.transactionDate = transactionDate;
  }

  /**
   * Null when the element is absent, so check it before parsing it as an amount.
   */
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
   * Returns null, not false, when the response had no IsCommercialCard element.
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

  public String getSecondsRemaining() {
    return secondsRemaining;
  }

  public void setSecondsRemaining(String secondsRemaining) {
    this.secondsRemaining = secondsRemaining;
  }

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

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getReceiptTagData() {
    return receiptTagData;
  }

  /**
   * Like every setter here, it overwrites the value parsed from XML with no checks on the
   * argument.
   */
  public void setReceiptTagData(String receiptTagData) {
    this.receiptTagData = receiptTagData;
  }
}
