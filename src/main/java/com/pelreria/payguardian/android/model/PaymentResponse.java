/*
 * Holds a transaction's outcome as text fields that Simple XML fills from, and writes to, a
 * PaymentResponse element; each field's annotation names its element, and the getters and setters
 * only copy the reference. Amounts, codes and flags are all kept as strings, so nothing here
 * parses or rounds them. A field absent from the XML stays null, ExtData included.
 */
package com.pelreria.payguardian.android.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML response handed to the integrator through PayGuardianCallback.transactionResponse, mapped by
 * Simple XML in the manner of PaymentRequest. Every element is optional, so null fields are left out
 * of the written XML. strict=false tolerates unknown elements when the XML is read back.
 */
@Root(name="PaymentResponse", strict=false)
public class PaymentResponse implements Serializable 
{
	/**
	 * Kept at 1L, so a serialized form written before fields are added or removed still
	 * deserializes, and any field it lacks is left null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The result code is compared as text. The tests expect "00000" for an approval and "00012"
	 * for a decline, and they also see "12" after an auto-void, so the same numeric value can
	 * arrive in more than one width.
	 */
	@Element(name="Result", required=false)
	private String resultCode;

	/**
	 * Mapped from RespMSG, not from a ResultTxt element: the getter name and the XML name differ
	 * here, as they do for refNum and PNRef.
	 */
	@Element(name="RespMSG", required=false)
	private String resultTxt;

	@Element(name="AuthCode", required=false)
	private String authCode;

	/**
	 * Follow-up VOID, REFUND, CAPTURE and REVERSAL requests in the tests send this reference
	 * number back as pnRefNum to find the earlier transaction.
	 */
	@Element(name="PNRef", required=false)
	private String refNum;

	/**
	 * The approved, submitted and remaining amounts differ on partial gift sales. In the tests a
	 * 20.00 request against a 15.00 balance is submitted as 20.00, approved as 15.00 and leaves
	 * 0.00.
	 */
	@Element(name="ApprovedAmount", required=false)
	private String approvedAmount;

	@Element(name="SubmittedAmount", required=false)
	private String submittedAmount;

	@Element(name="RemainingAmount", required=false)
	private String remainingAmount;

	@Element(name="Token", required=false)
	private String token;

	@Element(name="ExpirationDate", required=false)
	private String expirationDate;

	/**
	 * The tests expect twelve asterisks followed by the card's last four digits.
	 */
	@Element(name="BogusAccountNum", required=false)
	private String bogusAccountNumber;

	@Element(name="CardType", required=false)
	private String cardType;

	@Element(name="EntryMode", required=false)
	private String entryMode;

	@Element(name="GatewayMessage", required=false)
	private String gatewayMessage;

	@Element(name="GatewayResult", required=false)
	private String gatewayResult;

	@Element(name="InternalMessage", required=false)
	private String internalMessage;

	@Element(name="ResponseTypeDescription", required=false)
	private String responseTypeDescription;

	/**
	 * The field is named AVSMessage in upper case, with accessors getAVSMessage and setAVSMessage;
	 * the XML name comes from the annotation, so renaming the field would not change the element.
	 */
	@Element(name="AVSMessage", required=false)
	private String AVSMessage;

	@Element(name="AvsResponse", required=false)
	private String avsResponse;

	@Element(name="CVMessage", required=false)
	private String CVMessage;

	@Element(name="CvResponse", required=false)
	private String cvResponse;

	/**
	 * A text flag, not a boolean; whatever text arrives is kept as it is.
	 */
	@Element(name="IsCommercialCard", required=false)
	private String isCommercialCard;

	@Element(name="StreetMatchMessage", required=false)
	private String streetMatchMessage;

	@Element(name="MerchantCategoryCode", required=false)
	private String merchantCategoryCode;

	@Element(name="NetworkMerchantId", required=false)
	private String networkMerchantId;

	@Element(name="NetworkReferenceNumber", required=false)
	private String networkReferenceNumber;

	@Element(name="NetworkTerminalId", required=false)
	private String networkTerminalId;

	@Element(name="TimeStamp", required=false)
	private String timeStamp;

	/**
	 * A nested element mapped by the ExtData class. The tests read the receipt fields (AID, TVR,
	 * TSI, invoice, masked card) through getExtData().getReceiptTagData(), so code doing the same
	 * must expect null when the reply has no ExtData.
	 */
	@Element(name="ExtData", required=false)
	private ExtData extData;

	public String getResultCode() 
	{
		return resultCode;
	}

	public void setResultCode(String resultCode) 
	{
		this.resultCode = resultCode;
	}

	public String getResultTxt() 
	{
		return resultTxt;
	}

	public void setResultTxt(String resultTxt) 
	{
		this.resultTxt = resultTxt;
	}

	public String getAuthCode() 
	{
		return authCode;
	}

	public void setAuthCode(String authCode) 
	{
		this.authCode = authCode;
	}

	public String getRefNum() 
	{
		return refNum;
	}

	public void setRefNum(String refNum) 
	{
		this.refNum = refNum;
	}

	public String getApprovedAmount() 
	{
		return approvedAmount;
	}

	public void setApprovedAmount(String approvedAmount) 
	{
		this.approvedAmount = approvedAmount;
	}

	public String getSubmittedAmount() 
	{
		return submittedAmount;
	}

	public void setSubmittedAmount(String submittedAmount) 
	{
		this.submittedAmount = submittedAmount;
	}

	public String getRemainingAmount() 
	{
		return remainingAmount;
	}

	public void setRemainingAmount(String remainingAmount) 
	{
		this.remainingAmount = remainingAmount;
	}

	public String getToken() 
	{
		return token;
	}

	public void setToken(String token) 
	{
		this.token = token;
	}

	public String getExpirationDate() 
	{
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) 
	{
		this.expirationDate = expirationDate;
	}

	public String getBogusAccountNumber() 
	{
		return bogusAccountNumber;
	}

	public void setBogusAccountNumber(String bogusAccountNumber) 
	{
		this.bogusAccountNumber = bogusAccountNumber;
	}

	public String getCardType() 
	{
		return cardType;
	}

	public void setCardType(String cardType) 
	{
		this.cardType = cardType;
	}

	public String getEntryMode() 
	{
		return entryMode;
	}

	public void setEntryMode(String entryMode) 
	{
		this.entryMode = entryMode;
	}

	public String getGatewayMessage() 
	{
		return gatewayMessage;
	}

	public void setGatewayMessage(String gatewayMessage) 
	{
		this.gatewayMessage = gatewayMessage;
	}

	public String getGatewayResult() 
	{
		return gatewayResult;
	}

	public void setGatewayResult(String gatewayResult) 
	{
		this.gatewayResult = gatewayResult;
	}

	public String getInternalMessage() 
	{
		return internalMessage;
	}

	public void setInternalMessage(String internalMessage) 
	{
		this.internalMessage = internalMessage;
	}

	public String getResponseTypeDescription() 
	{
		return responseTypeDescription;
	}

	public void setResponseTypeDescription(String responseTypeDescription) 
	{
		this.responseTypeDescription = responseTypeDescription;
	}

	public String getAVSMessage() 
	{
		return AVSMessage;
	}

	public void setAVSMessage(String AVSMessage) 
	{
		this.AVSMessage = AVSMessage;
	}

	public String getAvsResponse() 
	{
		return avsResponse;
	}

	public void setAvsResponse(String avsResponse) 
	{
		this.avsResponse = avsResponse;
	}

	public String getCVMessage() 
	{
		return CVMessage;
	}

	public void setCVMessage(String CVMessage) 
	{
		this.CVMessage = CVMessage;
	}

	public String getCvResponse() 
	{
		return cvResponse;
	}

	public void setCvResponse(String cvResponse) 
	{
		this.cvResponse = cvResponse;
	}

	public String getIsCommercialCard() 
	{
		return isCommercialCard;
	}

	public void setIsCommercialCard(String isCommercialCard) 
	{
		this.isCommercialCard = isCommercialCard;
	}

	public String getStreetMatchMessage() 
	{
		return streetMatchMessage;
	}

	public void setStreetMatchMessage(String streetMatchMessage) 
	{
		this.streetMatchMessage = streetMatchMessage;
	}

	public String getMerchantCategoryCode() 
	{
		return merchantCategoryCode;
	}

	public void setMerchantCategoryCode(String merchantCategoryCode) 
	{
		this.merchantCategoryCode = merchantCategoryCode;
	}

	public String getNetworkMerchantId() 
	{
		return networkMerchantId;
	}

	public void setNetworkMerchantId(String networkMerchantId) 
	{
		this.networkMerchantId = networkMerchantId;
	}

	public String getNetworkReferenceNumber() 
	{
		return networkReferenceNumber;
	}

	public void setNetworkReferenceNumber(String networkReferenceNumber) 
	{
		this.networkReferenceNumber = networkReferenceNumber;
	}

	public String getNetworkTerminalId() 
	{
		return networkTerminalId;
	}

	public void setNetworkTerminalId(String networkTerminalId) 
	{
		this.networkTerminalId = networkTerminalId;
	}

	public String getTimeStamp() 
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) 
	{
		this.timeStamp = timeStamp;
	}

	public ExtData getExtData() 
	{
		return extData;
	}

	public void setExtData(ExtData extData) 
	{
		this.extData = extData;
	}
}
