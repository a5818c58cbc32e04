// Stand-in for the AdColony SDK's AdColonyVideoAd: no ad server, so an offer ends at once with no video and no reward.
package com.jirbo.adcolony;

public class AdColonyVideoAd
{
	public AdColonyVideoAd()
	{
	}

	/**
	 * No ad can be shown here: the listener is told the video finished, and no reward follows.
	 */
	public void offerV4VC(AdColonyVideoListener listener, boolean showPopup)
	{
		listener.onAdColonyVideoFinished();
	}
}
