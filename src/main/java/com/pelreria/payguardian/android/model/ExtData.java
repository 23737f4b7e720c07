/*
 * Binds an ExtData XML element through Simple XML; its one optional child, Receipt_Info, becomes a
 * ReceiptTagData, and strict=false skips undeclared children.
 */
package com.pelreria.payguardian.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ExtData", strict=false)
public class ExtData 
{
	@Element(name="Receipt_Info", required=false)
	private ReceiptTagData receiptTagData;

	public ReceiptTagData getReceiptTagData() 
	{
		return receiptTagData;
	}

	public void setReceiptTagData(ReceiptTagData receiptTagData) 
	{
		this.receiptTagData = receiptTagData;
	}
	
}
