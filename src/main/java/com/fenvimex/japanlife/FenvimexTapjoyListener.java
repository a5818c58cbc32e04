/*
 * Moves the Tapjoy currency balance into local preferences by spending it on the server.
 * getUpdatePoints spends the whole positive balance and records that amount in the shared static
 * counter nPendingCoinsToAdd. getSpendPointsResponse then writes the counter to preferences and
 * resets it to 0. For example, a total of 50 spends 50, saves 50 under "tapjoy.credit", and leaves
 * the counter at 0. The failure callbacks and the video callbacks only log.
 */
package com.fenvimex.japanlife;

import android.content.SharedPreferences;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

public class FenvimexTapjoyListener implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyVideoNotifier
{
	private static GameActivity activity = null;
	private static FenvimexTapjoyListener instance = null;
	/**
	 * Set before each spend and cleared after a successful spend response, so it carries the
	 * amount between the two callbacks. A failed spend leaves it unchanged.
	 */
	private static int nPendingCoinsToAdd = 0;
	
	public static void Initialize(GameActivity activity)
	{
		FenvimexTapjoyListener.activity = activity;		
	}
	
	public static FenvimexTapjoyListener getInstance()
	{
		if (instance == null)
			instance = new FenvimexTapjoyListener();
		return instance;
	}
	
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		JLogger.i("Fenvimex", "(TapJoy_CalLback)getUpdatePoint: " + currencyName + " total: " + pointTotal);
		JLogger.i("Fenvimex", "(TapJoy_CalLback)currencyName: " + currencyName);
		JLogger.i("Fenvimex", "(TapJoy_CalLback)pointTotal: " + pointTotal);
		
		// A total of 0 or less triggers no spend, so nothing is saved.
		if (pointTotal > 0) {
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
			nPendingCoinsToAdd = pointTotal;
		}
	}

	public void getUpdatePointsFailed(String error)
	{
		JLogger.i("Fenvimex", "(TapJoy_CalLback)getTapPoints error: " + error);
	}

	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
		JLogger.i("Fenvimex", "(TapJoy_CalLback)getSpendPointsResponse: " + currencyName + " total: " + pointTotal + " pending: " + nPendingCoinsToAdd);
		JLogger.i("Fenvimex", "(TapJoy_CalLback)currencyName: " + currencyName);
		JLogger.i("Fenvimex", "(TapJoy_CalLback)pointTotal: " + pointTotal);
		
     	// Uses the same preferences file as the Metaps listener. The saved value replaces the
     	// previous "tapjoy.credit" value instead of being added to it.
     	SharedPreferences pref = activity.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5",0);
        SharedPreferences.Editor edit = pref.edit();
     	edit.putInt("tapjoy.credit", nPendingCoinsToAdd);
     	edit.commit();
     	JLogger.d("Fenvimex", "Product saved: "+nPendingCoinsToAdd);
     	// Resetting here means a second response without a new spend would save 0.
     	nPendingCoinsToAdd = 0;
	}

	public void getSpendPointsResponseFailed(String error)
	{
		JLogger.i("Fenvimex", "(TapJoy_CalLback)spendTapPoints error: " + error);
	}
	
	@Override
	public void videoReady()
	{
		JLogger.e("Fenvimex", "Tapjoy Video Ready");
	}
	
	@Override
	public void videoError(int statusCode)
	{
		JLogger.e("Fenvimex", "Tapjoy Video Error: " + statusCode);
	}
	
	@Override
	public void videoComplete()
	{
		JLogger.e("Fenvimex", "Tapjoy Video Complete");
	}
}
