/*
 * Exercises the game's reward listeners after launch. Tapjoy balances and Metaps points are
 * credited into the preferences file read by credits(), under tapjoy.credit and metaps.credit.
 * AdColony results reach the engine as VideoEnd calls. Where a test needs a fresh-process start,
 * or must read a pending amount, it sets or reads the listeners' static fields through
 * ReflectionHelpers.
 */
package com.fenvimex.japanlife;

import android.content.SharedPreferences;
import android.os.Looper;

import com.tapjoy.TapjoyConnect;

import host.Device;
import host.EngineLog;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapjoy, Metaps and AdColony rewards, run in the launched game. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest
{
	private static SharedPreferences credits()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvimex.japanlife.d14m0nd5", 0);
	}

	/** Lets the Tapjoy stand-in's answers (posted to the main looper) arrive, and those they start. */
	private static void tapjoyAnswers()
	{
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapjoyBalanceIsSpentAndCreditedWhenTheGameComesToTheFront()
	{
		// The points are awarded before launch, so the balance fetched when the game comes up is
		// 30, and all of it is spent and credited.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
		ActivityController<GameActivity> game = Device.launch();
		tapjoyAnswers();
		assertEquals(30, credits().getInt("tapjoy.credit", -1));

		// The balance is now 0: nothing is spent, so nothing is confirmed or written.
		game.pause().resume();
		tapjoyAnswers();
		assertEquals(30, credits().getInt("tapjoy.credit", -1));
	}

	@Test
	public void tapjoySpendOverBalanceFailsAndKeepsPending()
	{
		ActivityController<GameActivity> game = Device.launch();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		tapjoy.awardTapPoints(5);
		// This asks to add 8 points while the balance is only 5. The spend fails, nothing is
		// credited, and 8 is held as the pending amount.
		FenvimexTapjoyListener.getInstance().getUpdatePoints(TapjoyConnect.CURRENCY_NAME, 8);
		tapjoyAnswers();
		assertFalse(credits().contains("tapjoy.credit"));
		assertEquals(8, (int) ReflectionHelpers.<Integer>getStaticField(FenvimexTapjoyListener.class, "nPendingCoinsToAdd"));

		// The next update replaces the pending amount and spends the real balance.
		game.pause().resume();
		tapjoyAnswers();
		assertEquals(5, credits().getInt("tapjoy.credit", -1));
	}

	@Test
	public void metapsOfferWallOpensAndCreditsPoints()
	{
		// As in a fresh process: no listener made, no install reported.
		ReflectionHelpers.setStaticField(FenvimexMetapsListener.class, "instance", null);
		ReflectionHelpers.setStaticField(Factory.class, "installReported", false);
		Device.launch();
		// Launching the game alone reports the install.
		assertTrue(Factory.isInstallReported());
		FenvimexMetapsListener listener = FenvimexMetapsListener.getInstance();
		listener.goMetapsOfferWall("user-77");
		assertEquals("user-77", Factory.getLastUserId());
		// The scenario name is fixed; only the user id comes from the caller.
		assertEquals("JapanLife_1_3_4", Factory.getLastScenario());

		// retrieve returns true when it credits the 120 points to metaps.credit.
		assertTrue(listener.retrieve(120, new Offer("Shop", 0, 0)));
		assertEquals(120, credits().getInt("metaps.credit", -1));
	}

	@Test
	public void metapsFailuresAreShownAsToasts()
	{
		Device.launch();
		FenvimexMetapsListener listener = FenvimexMetapsListener.getInstance();
		// An empty user id opens no offer wall and shows a toast instead.
		listener.goMetapsOfferWall("");
		assertEquals("Metaps offer wall needs a user id", ShadowToast.getTextOfLatestToast());

		// Error code 201 has its own message. Other codes, such as 500 with sub code 7, get a
		// generic text that ends with both numbers.
		listener.finalizeOnError(new Offer("Shop", 201, 0));
		assertEquals("Shop : Achievement failed because: already installed by other Applications",
				ShadowToast.getTextOfLatestToast());
		listener.finalizeOnError(new Offer("Shop", 500, 7));
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text, text.startsWith("Shop : Unable to confirm achievement") && text.endsWith("500 : 7"));
	}

	@Test
	public void adColonyVideoEndsReachTheEngine()
	{
		Device.launch();
		FenvimexAdColonyVideoListener.videoOpen();
		// VideoEnd(0, 0) appears only after the looper idles, so videoOpen reaches the engine
		// through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[VideoEnd(0, 0)]", EngineLog.calls("VideoEnd").toString());

		FenvimexAdColonyVideoListener listener = FenvimexAdColonyVideoListener.getInstance();
		// A successful result sends 3 with the amount 4. A failed result and a finished video each
		// send VideoEnd(0, 0).
		listener.onV4VCResult(true, "Diamonds", 4);
		listener.onV4VCResult(false, "Diamonds", 4);
		listener.onAdColonyVideoFinished();
		assertEquals("[VideoEnd(0, 0), VideoEnd(3, 4), VideoEnd(0, 0), VideoEnd(0, 0)]",
				EngineLog.calls("VideoEnd").toString());
	}
}
