package com.fenvimex.japanlife.payment.paypal.parser;

/**
 * The payment key and the payment page URL from a payment_url answer.
 */
public class PaymentURLEntity
{
	private final String m_szPaymentKey;
	private final String m_szPaymentUrl;

	public PaymentURLEntity(String szPaymentKey, String szPaymentUrl)
	{
		m_szPaymentKey = szPaymentKey;
		m_szPaymentUrl = szPaymentUrl;
	}

	public String getPaymentKey()
	{
		return m_szPaymentKey;
	}

	public String getPaymentUrl()
	{
		return m_szPaymentUrl;
	}
}
