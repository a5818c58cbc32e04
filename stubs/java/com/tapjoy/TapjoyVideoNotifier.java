// Stand-in for the Tapjoy SDK's TapjoyVideoNotifier: told about reward videos (none are played here).
package com.tapjoy;

public interface TapjoyVideoNotifier
{
	public void videoReady();

	public void videoError(int statusCode);

	public void videoComplete();
}
