package com.fenvimex.japanlife.payment.paypal.parser;

/**
 * The item type and quantity of a checked payment, as the server sent them.
 */
public class PaymentInfoEntity
{
	private final String m_szItemType;
	private final String m_szQuantity;

	public PaymentInfoEntity(String szItemType, String szQuantity)
	{
		m_szItemType = szItemType;
		m_szQuantity = szQuantity;
	}

	public String getItemType()
	{
		return m_szItemType;
	}

	public String getQuantity()
	{
		return m_szQuantity;
	}
}
