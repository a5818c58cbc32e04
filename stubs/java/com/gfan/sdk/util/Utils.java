// Stand-in for the GFan market SDK's Utils: keeps the payment about to be made.
package com.gfan.sdk.util;

import com.gfan.sdk.payment.PaymentInfo;

public class Utils
{
	private static PaymentInfo paymentInfo = null;

	public static void setPaymentInfo(PaymentInfo info)
	{
		paymentInfo = info;
	}

	public static PaymentInfo getPaymentInfo()
	{
		return paymentInfo;
	}
}
