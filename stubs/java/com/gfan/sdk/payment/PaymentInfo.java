// Stand-in for the GFan market SDK's PaymentInfo: the product, description, amount and app key of one payment.
package com.gfan.sdk.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String productId;
	private String description;
	private int amount;
	private String appkey;

	public PaymentInfo(String productId, String description, int amount)
	{
		this.productId = productId;
		this.description = description;
		this.amount = amount;
	}

	public void setAppkey(String appkey)
	{
		this.appkey = appkey;
	}

	public String getAppkey()
	{
		return appkey;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getDescription()
	{
		return description;
	}

	public int getAmount()
	{
		return amount;
	}
}
