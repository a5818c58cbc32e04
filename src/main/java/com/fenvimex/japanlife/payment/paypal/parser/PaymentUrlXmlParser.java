/*
 * Reads a payment_url answer into a PaymentURLEntity once BasicParse has run; getResult stays null
 * until parse is called.
 */
package com.fenvimex.japanlife.payment.paypal.parser;

import java.io.InputStream;

/**
 * Answer to page_id=payment_url: &lt;payment_key&gt; and &lt;payment_url&gt;.
 */
public class PaymentUrlXmlParser extends BaseXmlParser
{
	private PaymentURLEntity m_cResult = null;

	public PaymentUrlXmlParser(InputStream cInputStream)
	{
		super(cInputStream);
	}

	@Override
	public void parse()
	{
		// Both values stay trimmed strings, each null when its element is missing, so check the
		// URL before opening it.
		m_cResult = new PaymentURLEntity(getElementText("payment_key"), getElementText("payment_url"));
	}

	public PaymentURLEntity getResult()
	{
		return m_cResult;
	}
}
