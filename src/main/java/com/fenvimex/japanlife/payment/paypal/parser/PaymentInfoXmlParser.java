/*
 * Reads a payment_info answer into a PaymentInfoEntity once BasicParse has run; getResult stays
 * null until parse is called.
 */
package com.fenvimex.japanlife.payment.paypal.parser;

import java.io.InputStream;

/**
 * Answer to page_id=payment_info: &lt;item_type&gt; and &lt;quantity&gt;.
 */
public class PaymentInfoXmlParser extends BaseXmlParser
{
	private PaymentInfoEntity m_cResult = null;

	public PaymentInfoXmlParser(InputStream cInputStream)
	{
		super(cInputStream);
	}

	@Override
	public void parse()
	{
		// Both values stay trimmed strings, each null when its element is missing; a quantity of
		// "1" stays the text "1".
		m_cResult = new PaymentInfoEntity(getElementText("item_type"), getElementText("quantity"));
	}

	public PaymentInfoEntity getResult()
	{
		return m_cResult;
	}
}
