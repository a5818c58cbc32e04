// Stand-in for the AdColony SDK's AdColonyVideoListener: told when a video offer ends.
package com.jirbo.adcolony;

public interface AdColonyVideoListener
{
	public void onAdColonyVideoFinished();
}
