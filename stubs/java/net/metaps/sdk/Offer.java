// Stand-in for the Metaps SDK's Offer: an offer's app name, status and error code.
package net.metaps.sdk;

public class Offer
{
	private String appName;
	private int status;
	private int errorCode;

	public Offer(String appName, int status, int errorCode)
	{
		this.appName = appName;
		this.status = status;
		this.errorCode = errorCode;
	}

	public String getAppName()
	{
		return appName;
	}

	public int getStatus()
	{
		return status;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
