/*
 * Reads the member ID from a guest_regist answer once BasicParse has run; getId stays null before
 * parse, or when the answer has no id element.
 */
package com.fenvimex.japanlife.payment.paypal.parser;

import java.io.InputStream;

/**
 * Answer to page_id=guest_regist: the member ID in &lt;id&gt;.
 */
public class GuestRegistXmlParser extends BaseXmlParser
{
	private String m_szId = null;

	public GuestRegistXmlParser(InputStream cInputStream)
	{
		super(cInputStream);
	}

	@Override
	public void parse()
	{
		m_szId = getElementText("id");
	}

	public String getId()
	{
		return m_szId;
	}
}
