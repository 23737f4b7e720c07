/*
 * Carries the fields of a payment request and maps each one, through Simple XML annotations, to an
 * optional child element of a PaymentRequest element; strict=false lets reading skip elements the
 * class doesn't declare. An instance is built either with the full constructor or empty and then
 * filled through setters. serializer turns a request into XML text with a Persister and gives an
 * empty string if that fails. The class is also Serializable, with its serialVersionUID fixed at
 * 1.
 */
package com.pelreria.payguardian.android.model;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="PaymentRequest", strict=false)
public class PaymentRequest implements Serializable 
{
	/**
	 * Kept fixed so Java serialization treats changed versions of the class as compatible; fields
	 * added later read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * required=false on every element lets any field stay null; Simple leaves null optional fields
	 * out of the written XML and tolerates their absence when reading.
	 */
	@Element(name="InvNum", required=false)
	private String invNum;

	@Element(name="PONum", required=false)
	private String poNum;

	/**
	 * The Java name pnRefNum and the XML name OrigRefNum differ; the annotation, not the field
	 * name, decides which element is written or read.
	 */
	@Element(name="OrigRefNum", required=false)
	private String pnRefNum;

	@Element(name="Amount", required=false)
	private String amount;

	@Element(name="TenderType", required=false)
	private String tenderType;
	
	@Element(name="TransType", required=false)
	private String transType;

	@Element(name="Username", required=false)
	private String username;

	@Element(name="Password", required=false)
	private String password;

	@Element(name="MerchantCode", required=false)
	private String merchantCode;

	@Element(name="MerchantAccountCode", required=false)
	private String merchantAccountCode;

	@Element(name="CardholderName", required=false)
	private String cardholderName;

	@Element(name="CardNumber", required=false)
	private String cardNumber;

	@Element(name="ExpDate", required=false)
	private String expDate;

	@Element(name="CvvNumber", required=false)
	private String cvvNumber;
	
	@Element(name="Token", required=false)
	private String token;
	
	@Element(name="TerminalType", required=false)
	private String terminalType;
	
	/**
	 * Defaults to false for the empty constructor, but the full constructor overwrites it with the
	 * argument as passed, null included; disableEmv behaves the same way.
	 */
	@Element(name="PartialAuthorization", required=false)
	private Boolean partialAuthorization = false;
	
	@Element(name="DisableEmv", required=false)
	private Boolean disableEmv = false;
	
	@Element(name="TipAmount", required=false)
	private String tipAmount;
	
	@Element(name="CashBackAmount", required=false)
	private String cashBackAmount;
	
	/**
	 * Arguments follow their own order, not the field order: tipAmount and cashBackAmount come
	 * right after amount, and token comes before expDate, so callers must match this list. poNum
	 * has no parameter and stays null until setPoNum.
	 */
	public PaymentRequest(String invNum, String pnRefNum, String amount, String tipAmount, String cashBackAmount, String tenderType, String transType, String username,
			String password, String merchantCode, String merchantAccountCode, String cardholderName, String cardNumber, String token,
			String expDate, String cvvNumber, String terminalType, Boolean partialAuthorization, Boolean disableEmv) 
	{
		this.invNum = invNum;
		this.pnRefNum = pnRefNum;
		this.amount = amount;
		this.tenderType = tenderType;
		this.transType = transType;
		this.username = username;
		this.password = password;
		this.merchantCode = merchantCode;
		this.merchantAccountCode = merchantAccountCode;
		this.cardholderName = cardholderName;
		this.cardNumber = cardNumber;
		this.expDate = expDate;
		this.cvvNumber = cvvNumber;
		this.terminalType = terminalType;
		this.partialAuthorization = partialAuthorization;
		this.token = token;
		this.disableEmv = disableEmv;
		this.tipAmount = tipAmount;
		this.cashBackAmount = cashBackAmount;
	}

	/**
	 * Leaves every String field null and both Boolean fields false.
	 */
	public PaymentRequest()
	{
		
	}
	
	/**
	 * Writes the payRequest argument, not this object, to XML through a new Persister and returns
	 * the text. Any exception, such as one from the Persister, yields an empty string, which is
	 * the only sign of failure a caller gets.
	 */
	public String serializer(PaymentRequest payRequest) 
	{
		String xml = "";

        Serializer	serializer          = new Persister();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
        	serializer.write(payRequest, bos);
        	// ByteArrayOutputStream.toString decodes the written bytes with the platform default
        	// charset.
        	xml = bos.toString();
        } catch (Exception e) { /* Just return an empty string ... */ }

        return xml;
	}		
	
	public static long getSerialVersionUID() 
	{
		return serialVersionUID;
	}

	public String getInvNum() 
	{
		return invNum;
	}

	public void setInvNum(String invNum) 
	{
		this.invNum = invNum;
	}

	public String getPnRefNum() 
	{
		return pnRefNum;
	}

	public void setPnRefNum(String pnRefNum) 
	{
		this.pnRefNum = pnRefNum;
	}

	public String getAmount() 
	{
		return amount;
	}

	public void setAmount(String amount) 
	{
		this.amount = amount;
	}


	public String getTenderType() 
	{
		return tenderType;
	}

	public void setTenderType(String tenderType) 
	{
		this.tenderType = tenderType;
	}

	public String getTransType() 
	{
		return transType;
	}

	public void setTransType(String transType) 
	{
		this.transType = transType;
	}
	
	public String getUsername() 
	{
		return username;
	}

	public void setUsername(String username) 
	{
		this.username = username;
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public String getMerchantCode() 
	{
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) 
	{
		this.merchantCode = merchantCode;
	}

	public String getMerchantAccountCode() 
	{
		return merchantAccountCode;
	}

	public void setMerchantAccountCode(String merchantAccountCode) 
	{
		this.merchantAccountCode = merchantAccountCode;
	}

	public String getPoNum() 
	{
		return poNum;
	}

	public void setPoNum(String poNum) 
	{
		this.poNum = poNum;
	}

	public String getCardholderName() 
	{
		return cardholderName;
	}

	public void setCardholderName(String cardholderName) 
	{
		this.cardholderName = cardholderName;
	}

	public String getCardNumber() 
	{
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) 
	{
		this.cardNumber = cardNumber;
	}

	public String getExpDate() 
	{
		return expDate;
	}

	public void setExpDate(String expDate) 
	{
		this.expDate = expDate;
	}

	public String getCvvNumber() 
	{
		return cvvNumber;
	}

	public void setCvvNumber(String cvvNumber) 
	{
		this.cvvNumber = cvvNumber;
	}

	public String getTerminalType() 
	{
		return terminalType;
	}

	public void setTerminalType(String terminalType) 
	{
		this.terminalType = terminalType;
	}

	public Boolean getPartialAuthorization() 
	{
		return partialAuthorization;
	}

	public void setPartialAuthorization(Boolean partialAuthorization) 
	{
		this.partialAuthorization = partialAuthorization;
	}
	
	public String getToken() 
	{
		return token;
	}

	public void setToken(String token) 
	{
		this.token = token;
	}
	
	public Boolean getDisableEmv() 
	{
		return disableEmv;
	}

	public void setDisableEmv(Boolean disableEmv) 
	{
		this.disableEmv = disableEmv;
	}
}
