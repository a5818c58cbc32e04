// Stand-in for the Tapjoy SDK's TapjoyConnect: keeps a point balance; no server.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TapjoyConnect
{
	public static final String CURRENCY_NAME = "Diamonds";

	private static TapjoyConnect instance = null;

	private int tapPoints = 0;

	public static synchronized TapjoyConnect getTapjoyConnectInstance()
	{
		if (instance == null)
			instance = new TapjoyConnect();
		return instance;
	}

	/**
	 * Adds points to the balance at once (what an offer the user completed would do).
	 */
	public synchronized void awardTapPoints(int amount)
	{
		tapPoints += amount;
	}

	/**
	 * The balance is reported later on the main thread, as the SDK answers after its request.
	 */
	public void getTapPoints(final TapjoyNotifier notifier)
	{
		final int total;
		synchronized (this)
		{
			total = tapPoints;
		}
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				notifier.getUpdatePoints(CURRENCY_NAME, total);
			}
		});
	}

	/**
	 * A spend within the balance takes it off; one above it fails and leaves the balance as it
	 * is. Either way the answer comes later on the main thread.
	 */
	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier)
	{
		final int total;
		final boolean spent;
		synchronized (this)
		{
			spent = amount <= tapPoints;
			if (spent)
				tapPoints -= amount;
			total = tapPoints;
		}
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				if (spent)
					notifier.getSpendPointsResponse(CURRENCY_NAME, total);
				else
					notifier.getSpendPointsResponseFailed("Balance of " + total + " " + CURRENCY_NAME + " is less than " + amount);
			}
		});
	}

	private static void answer(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
