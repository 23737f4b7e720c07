/*
 * Holds one Receipt_Info XML element as plain strings: each field binds through Simple XML to an
 * optional child element named in its annotation, and is read and written through its getter and
 * setter. Nothing is parsed or checked, so values stay exactly as the XML text, and strict=false
 * lets reading skip children the class doesn't declare. ExtData nests it under an element of the
 * same name.
 */
package com.pelreria.payguardian.android.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Receipt_Info", strict=false)
public class ReceiptTagData implements Serializable 
{
    /**
     * Fixed Java serialization version; changing the fields without changing it keeps older
     * streams readable, with missing fields left null.
     */
    private static final long serialVersionUID = 1L;

    @Element(name="ATC", required=false)
    private String atc;

    /**
     * Stored as received; this class does no masking of its own.
     */
    @Element(name="Masked_Card", required=false)
    private String maskedCard;

	@Element(name="Chip_Card_AID", required=false)
	private String chipCardAID;

	@Element(name="TC", required=false)
	private String tc;

	@Element(name="Invoice", required=false)
	private String invoice;

	@Element(name="Entry_Method", required=false)
	private String entryMethod;

	/**
	 * Kept as text, with no numeric parsing or format check.
	 */
	@Element(name="Total_Amount", required=false)
	private String totalAmount;

	@Element(name="App_Label", required=false)
	private String appLabel;
	
	@Element(name="SEQ", required=false)
	private String seq;
	
	@Element(name="Auth_Code", required=false)
	private String authCode;

	@Element(name="TVR", required=false)
	private String tvr;
	
	@Element(name="TSI", required=false)
	private String tsi;
	
	public String getAtc() 
	{
		return atc;
	}

	public void setAtc(String atc) 
	{
		this.atc = atc;
	}

	public String getMaskedCard() 
	{
		return maskedCard;
	}

	public void setMaskedCard(String maskedCard) 
	{
		this.maskedCard = maskedCard;
	}

	public String getChipCardAID() 
	{
		return chipCardAID;
	}

	public void setChipCardAID(String chipCardAID) 
	{
		this.chipCardAID = chipCardAID;
	}

	public String getTc() 
	{
		return tc;
	}

	public void setTc(String tc) 
	{
		this.tc = tc;
	}

	public String getInvoice() 
	{
		return invoice;
	}

	public void setInvoice(String invoice) 
	{
		this.invoice = invoice;
	}

	public String getSeq() 
	{
		return seq;
	}

	public void setSeq(String seq) 
	{
		this.seq = seq;
	}

	public String getAuthCode() 
	{
		return authCode;
	}

	public void setAuthCode(String authCode) 
	{
		this.authCode = authCode;
	}

	public String getEntryMethod() 
	{
		return entryMethod;
	}

	public void setEntryMethod(String entryMethod) 
	{
		this.entryMethod = entryMethod;
	}

	public String getTotalAmount() 
	{
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) 
	{
		this.totalAmount = totalAmount;
	}

	public String getAppLabel() 
	{
		return appLabel;
	}

	public void setAppLabel(String appLabel) 
	{
		this.appLabel = appLabel;
	}
	
	public String getTvr() 
	{
		return tvr;
	}

	public void setTvr(String tvr) 
	{
		this.tvr = tvr;
	}

	public String getTsi() 
	{
		return tsi;
	}

	public void setTsi(String tsi) 
	{
		this.tsi = tsi;
	}
}
