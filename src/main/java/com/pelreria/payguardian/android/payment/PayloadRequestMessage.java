/*
 * Holds a payment request that the Simple XML framework writes to, or reads from, an XML element
 * named requestMessage. Each field maps to one optional child element, so a field left null is
 * dropped from the output, and a missing element reads back as null. Most fields are Strings; the
 * two merchant codes and the fee, tip, tax rate and tax amount values are Integers. Two fields get
 * defaults when an instance is built: the originating technology source and the partial
 * authorization flag. Their accessors do more than plain field access, while every other accessor
 * only reads or writes its field.
 */
package com.pelreria.payguardian.android.payment;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root name fixes the outer element as requestMessage. Because strict is false, reading skips
 * child elements that no field declares.
 */
@Root(name = "requestMessage", strict = false)
public class PayloadRequestMessage implements Serializable {
  /**
   * Keep this unchanged for compatible edits so that older serialized requests still load; a newly
   * added field then reads as null.
   */
  private static final long serialVersionUID = 1L;

  @Element(name = "TransIndustryType", required = false)
  private String transIndustryType;

  @Element(name = "TransactionType", required = false)
  private String transactionType;

  /**
   * The wire name BDKSlot differs from the field name bdkSlot. Only the annotation string sets
   * what appears in the XML.
   */
  @Element(name = "BDKSlot", required = false)
  private String bdkSlot;

  @Element(name = "TransactionCode", required = false)
  private String transactionCode;

  /**
   * The element is InvoiceNum while the field is invNum. Renaming the field does not change the
   * XML, but editing the annotation string does.
   */
  @Element(name = "InvoiceNum", required = false)
  private String invNum;

  @Element(name = "PONum", required = false)
  private String poNum;

  @Element(name = "TransCatCode", required = false)
  private String transCatCode;

  @Element(name = "AcctType", required = false)
  private String acctType;

  /**
   * Amount is text, so it is written in whatever format the caller builds. The fee, tip and tax
   * values below are Integers, so they always come out as whole-number text.
   */
  @Element(name = "Amount", required = false)
  private String amount;

  @Element(name = "CurrencyCode", required = false)
  private String currencyCode;

  /**
   * Written into the XML exactly as set; this class applies no masking or formatting to it.
   */
  @Element(name = "PaymentAccountNumber", required = false)
  private String paymentAccountNumber;

  @Element(name = "ExpirationDate", required = false)
  private String expirationDate;

  @Element(name = "SecurityCode", required = false)
  private String securityCode;

  @Element(name = "HolderType", required = false)
  private String holderType;

  /**
   * Boxed Integer rather than int, so an unset code stays null and its element is left out. When
   * reading, the element text must parse as an integer.
   */
  @Element(name = "MerchantCode", required = false)
  private Integer merchantCode;

  @Element(name = "MerchantAccountCode", required = false)
  private Integer merchantAccountCode;

  @Element(name = "TrackData", required = false)
  private String trackData;

  @Element(name = "TrackIdentifier", required = false)
  private String trackIdentifier;

  @Element(name = "TrackIndicator", required = false)
  private String trackIndicator;

  @Element(name = "Track1", required = false)
  private String track1;

  @Element(name = "Track2", required = false)
  private String track2;

  @Element(name = "MSRKSN", required = false)
  private String msrKsn;

  @Element(name = "SecureFormat", required = false)
  private String secureFormat;

  @Element(name = "Track3", required = false)
  private String track3;

  @Element(name = "Token", required = false)
  private String token;

  @Element(name = "ReferenceNumber", required = false)
  private String referenceNumber;

  @Element(name = "AccountHolderName", required = false)
  private String accountHolderName;

  @Element(name = "BankAccountNum", required = false)
  private String bankAccountNum;

  @Element(name = "RoutingNum", required = false)
  private String routingNum;

  /**
   * Like the other account and card fields, this is held and written as plain text with no
   * transformation here.
   */
  @Element(name = "PINCode", required = false)
  private String pinCode;

  @Element(name = "DUKPT", required = false)
  private String dukpt;

  @Element(name = "ShipToZip", required = false)
  private String shipToZip;

  @Element(name = "ShipToState", required = false)
  private String shipToState;

  @Element(name = "ShipToStreet", required = false)
  private String shipToStreet;

  /**
   * Boxed like the merchant codes: a null fee omits FeeAmount, and a value of 150 is written as
   * the text 150.
   */
  @Element(name = "FeeAmount", required = false)
  private Integer feeAmount;

  @Element(name = "TipAmount", required = false)
  private Integer tipAmount;

  @Element(name = "TaxRate", required = false)
  private Integer taxRate;

  @Element(name = "TaxAmount", required = false)
  private Integer taxAmount;

  @Element(name = "ConfirmPassword", required = false)
  private String confirmPassword;

  @Element(name = "NewPassword", required = false)
  private String newPassword;

  @Element(name = "EMVTags", required = false)
  private String emvTags;
  /**
   * The EMV entry fields use element names without an EMV prefix; for example, the field
   * emvEntryMode maps to the element EntryMode.
   */
  @Element(name = "EntryMedium", required = false)
  private String emvEntryMedium;
  @Element(name = "EntryMode", required = false)
  private String emvEntryMode;
  @Element(name = "EntryPINMode", required = false)
  private String emvEntryPinMode;
  @Element(name = "TerminalCapabilities", required = false)
  private String emvTerminalCapabilities;
  /**
   * Set to the literal prefix, a vertical bar, and then androidUuid. androidUuid is static, so it
   * already holds its value when this instance initializer runs, even though it is declared below.
   * The setter never changes this field, so only Simple reading XML into the object can replace
   * it.
   */
  @Element(name = "OriginatingTechnologySource", required = false)
  private String originatingTechnologySource = "PGAv2.2.5|" + androidUuid;
  /**
   * Static and final, so all instances share it and neither Simple nor Java serialization writes
   * it. It reaches the output only through the field above.
   */
  static final String androidUuid = "ANDROID_UUID_PLACEHOLDER";

  @Element(name = "TerminalType", required = false)
  private String terminalType;

  /**
   * Defaults to "false", so the PartialAuthorization element is written even when the caller never
   * sets it.
   */
  @Element(name = "PartialAuthorization", required = false)
  private String partialAuthorization = "false";

  /**
   * Accessors from here on are plain field reads and writes. The exceptions are the originating
   * source pair and the partial authorization pair near the end.
   */
  public String getTransIndustryType() {
    return transIndustryType;
  }

  public void setTransIndustryType(String transIndustryType) {
    this.transIndustryType = transIndustryType;
  }

  public String getTransactionType() {
    return transactionType;
  }

  public void setTransactionType(String tranType) {
    this.transactionType = tranType;
  }

  public String getTransCatCode() {
    return transCatCode;
  }

  public void setTransCatCode(String catCode) {
    this.transCatCode = catCode;
  }

  public String getAcctType() {
    return acctType;
  }

  public void setAcctType(String accType) {
    this.acctType = accType;
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public void setCurrencyCode(String curCode) {
    this.currencyCode = curCode;
  }

  public String getPaymentAccountNumber() {
    return paymentAccountNumber;
  }

  public void setPaymentAccountNumber(String accNm) {
    this.paymentAccountNumber = accNm;
  }

  public String getExpirationDate() {
    return expirationDate;
  }

  public void setExpirationDate(String expDat) {
    this.expirationDate = expDat;
  }

  public String getSecurityCode() {
    return securityCode;
  }

  public void setSecurityCode(String secCd) {
    this.securityCode = secCd;
  }

  public String getHolderType() {
    return holderType;
  }

  public void setHolderType(String hldrTyp) {
    this.holderType = hldrTyp;
  }

  public Integer getMerchantCode() {
    return merchantCode;
  }

  public void setMerchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
  }

  public Integer getMerchantAccountCode() {
    return merchantAccountCode;
  }

  public void setMerchantAccountCode(Integer merAccCode) {
    this.merchantAccountCode = merAccCode;
  }

  public String getTrackData() {
    return trackData;
  }

  public void setTrackData(String trackdat) {
    this.trackData = trackdat;
  }

  public String getTrackIdentifier() {
    return trackIdentifier;
  }

  public void setTrackIdentifier(String trackId) {
    this.trackIdentifier = trackId;
  }

  public String getTrackIndicator() {
    return trackIndicator;
  }

  public void setTrackIndicator(String trackIn) {
    this.trackIndicator = trackIn;
  }

  public String getTrack1() {
    return track1;
  }

  public void setTrack1(String trk1) {
    this.track1 = trk1;
  }

  public String getTrack2() {
    return track2;
  }

  public void setTrack2(String trk2) {
    this.track2 = trk2;
  }

  public String getMsrKsn() {
    return msrKsn;
  }

  public void setMsrKsn(String msrksn) {
    this.msrKsn = msrksn;
  }

  public String getSecureFormat() {
    return secureFormat;
  }

  public void setSecureFormat(String secfrmt) {
    this.secureFormat = secfrmt;
  }

  public String getTrack3() {
    return track3;
  }

  public void setTrack3(String trk3) {
    this.track3 = trk3;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getReferenceNumber() {
    return referenceNumber;
  }

  public void setReferenceNumber(String refnum) {
    this.referenceNumber = refnum;
  }

  public String getAccountHolderName() {
    return accountHolderName;
  }

  public void setAccountHolderName(String accholdnm) {
    this.accountHolderName = accholdnm;
  }

  public String getBankAccountNum() {
    return bankAccountNum;
  }

  public void setBankAccountNum(String bankacnm) {
    this.bankAccountNum = bankacnm;
  }

  public String getRoutingNum() {
    return routingNum;
  }

  public void setRoutingNum(String routnm) {
    this.routingNum = routnm;
  }

  public String getPinCode() {
    return pinCode;
  }

  public void setPinCode(String pinc) {
    this.pinCode = pinc;
  }

  public String getDukpt() {
    return dukpt;
  }

  public void setDukpt(String dkpt) {
    this.dukpt = dkpt;
  }

  public String getShipToZip() {
    return shipToZip;
  }

  public void setShipToZip(String shipToZip) {
    this.shipToZip = shipToZip;
  }

  public String getShipToState() {
    return shipToState;
  }

  public void setShipToState(String shipToState) {
    this.shipToState = shipToState;
  }

  public String getShipToStreet() {
    return shipToStreet;
  }

  public void setShipToStreet(String shipToStreet) {
    this.shipToStreet = shipToStreet;
  }

  public Integer getFeeAmount() {
    return feeAmount;
  }

  public void setFeeAmount(Integer feeAmount) {
    this.feeAmount = feeAmount;
  }

  public Integer getTipAmount() {
    return tipAmount;
  }

  public void setTipAmount(Integer tipAmount) {
    this.tipAmount = tipAmount;
  }

  public Integer getTaxRate() {
    return taxRate;
  }

  public void setTaxRate(Integer taxRate) {
    this.taxRate = taxRate;
  }

  public Integer getTaxAmount() {
    return taxAmount;
  }

  public void setTaxAmount(Integer taxAmount) {
    this.taxAmount = taxAmount;
  }

  public String getConfirmPassword() {
    return confirmPassword;
  }

  public void setConfirmPassword(String confpasswrd) {
    this.confirmPassword = confpasswrd;
  }

  public String getNewPassword() {
    return newPassword;
  }

  public void setNewPassword(String newpasswrd) {
    this.newPassword = newpasswrd;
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

  /**
   * The setter's parameter is named invoiceNumber, but it stores into invNum, which is written as
   * the InvoiceNum element.
   */
  public String getInvNum() {
    return invNum;
  }

  public void setInvNum(String invoiceNumber) {
    this.invNum = invoiceNumber;
  }

  public String getPoNum() {
    return poNum;
  }

  public void setPoNum(String poNumber) {
    this.poNum = poNumber;
  }

  public String getTransactionCode() {
    return transactionCode;
  }

  public void setTransactionCode(String tranCode) {
    this.transactionCode = tranCode;
  }

  // Always reports the fixed source, independent of the serialized field.
  public String getOriginatingTechnologySource() {
    // The returned text has no vertical bar or suffix, so it differs from the value the field
    // carries into the XML.
    return "PGAv2.2.5";
  }

  // The source is fixed; the given value is ignored.
  public void setOriginatingTechnologySource(String originatingTechnologySource) {
  }

  public String getBdkSlot() {
    return bdkSlot;
  }

  public void setBdkSlot(String bdkSltNo) {
    this.bdkSlot = bdkSltNo;
  }

  public String getTerminalType() {
    return terminalType;
  }

  public void setTerminalType(String terminalType) {
    this.terminalType = terminalType;
  }

  /**
   * Lower-cases again on read because Simple fills the field directly when reading XML, which
   * bypasses the setter. For example, a parsed "True" is returned as "true".
   */
  public String getPartialAuthorization() {
    if (null != partialAuthorization) {
      return partialAuthorization.toLowerCase();
    } else {
      // Callers get an empty string here, but the field itself stays null, so the XML output then
      // omits the element.
      return "";
    }

  }

  public void setPartialAuthorization(String partialAuthorization) {

    // Non-null input is lower-cased before it is stored, so "True" and "TRUE" both serialize as
    // "true".
    if (null != partialAuthorization) {
      this.partialAuthorization = partialAuthorization.toLowerCase();
    } else {
      // Null is kept as null rather than reset to the "false" default, and this drops
      // PartialAuthorization from the XML output.
      this.partialAuthorization = null;
    }
  }
}
