/*
 * Passes AdColony rewarded-video results to the native game through VideoEnd. Initialize must
 * store the activity before videoOpen is called. videoOpen then offers a V4VC video on the UI
 * thread, with the shared singleton as the listener. The finish callback always reports the failed
 * type with an amount of 0. The V4VC result reports the diamond type with the granted amount on
 * success, and the failed type otherwise.
 */
package com.fenvimex.japanlife;

import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

public class FenvimexAdColonyVideoListener implements AdColonyVideoListener, AdColonyV4VCListener
{
	private static GameActivity activity = null;
	private static FenvimexAdColonyVideoListener instance = null;
	private static int nPendingCoinsToAdd = 0;
	
	/**
	 * Type codes sent as the first argument of VideoEnd, so the native side must read the same
	 * values.
	 */
	private static int EVER_FAILED =
	    0;
	private static int EVER_GOLD =
	    1;
	private static int EVER_ENERGY =
	    2;
	private static int EVER_DIAMOND =
	    3;

	
	/**
	 * Must run before videoOpen, because videoOpen calls runOnUiThread on this static activity and
	 * would throw a NullPointerException while it is still null.
	 */
	public static void Initialize(GameActivity activity)
	{
		FenvimexAdColonyVideoListener.activity = activity;		
	}
	
	public static FenvimexAdColonyVideoListener getInstance()
	{
		if (instance == null)
			instance = new FenvimexAdColonyVideoListener();
		return instance;
	}
	
	public static void videoOpen()
	{
		// The ad object is created and offered on the UI thread, not on whichever thread called
		// videoOpen.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				AdColonyVideoAd videoAd = new AdColonyVideoAd();
				videoAd.offerV4VC(FenvimexAdColonyVideoListener.getInstance(), true);
			}
		});
	}

	@Override
	public void onAdColonyVideoFinished()
	{
		JLogger.e("AdColony", "FenvimexAdColonyVideoListener > onAdColonyVideoFinished");
		VideoEnd(FenvimexAdColonyVideoListener.EVER_FAILED, 0);
	}

	@Override
	public void onV4VCResult(boolean bSuccess, String szName, int iAmount)
	{
		JLogger.e("AdColony", "FenvimexAdColonyVideoListener > onV4VCResult : " + bSuccess + " : " + szName + " : " + iAmount);
		// An unsuccessful result always sends an amount of 0, whatever iAmount holds.
		if(bSuccess)
			VideoEnd(FenvimexAdColonyVideoListener.EVER_DIAMOND, iAmount);
		else
			VideoEnd(FenvimexAdColonyVideoListener.EVER_FAILED, 0);
	}

	/**
	 * Implemented in the native library and called back from both listener methods above.
	 */
	native public static void VideoEnd(int type, int amount);
}
