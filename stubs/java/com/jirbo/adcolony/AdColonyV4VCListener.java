// Stand-in for the AdColony SDK's AdColonyV4VCListener: told the reward of a watched video.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
	public void onV4VCResult(boolean success, String name, int amount);
}
