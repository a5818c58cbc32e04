// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: told whether a spend of points went through.
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
	public void getSpendPointsResponse(String currencyName, int pointTotal);

	public void getSpendPointsResponseFailed(String error);
}
