// Stand-in for the Facebook Android SDK's DialogError: a failure of the login dialog's page.
package com.facebook.android;

public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl)
	{
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getFailingUrl()
	{
		return failingUrl;
	}
}
