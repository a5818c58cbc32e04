// Stand-in for the Tapjoy SDK's TapjoyNotifier: told the user's point balance.
package com.tapjoy;

public interface TapjoyNotifier
{
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
