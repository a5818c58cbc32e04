/*
 * Drives PayPalManager's purchase flow against the Members and Payments servers, reading its
 * progress from the private preferences and from GetPurchaseStatus. TryRegisterID(game, true)
 * registers a member ID and stores a payment key. It then opens the pay page in a browser and
 * finishes the game. With false it checks the stored key: it reports paid or not paid to the
 * engine and removes the key. The manager does its network work on a thread named
 * PayPalManager.GetMemberIDThread, so each call goes through work to wait for that thread before
 * asserting.
 */
package com.fenvimex.japanlife.payment.paypal;

import static com.fenvimex.japanlife.payment.paypal.PayPalManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvimex.japanlife.GameActivity;

import host.Device;
import host.EngineLog;
import host.Members;
import host.Payments;
import host.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPalManagerTest
{
	@Before
	public void servers() throws Exception
	{
		Members.start();
		Payments.start();
	}

	private static SharedPreferences prefs(Context c)
	{
		// This is the preferences file the asserts read the member ID (MEMBER_ID_FIELD) and
		// payment key (PAYMENT_KEY_ID) from.
		return c.getSharedPreferences("JapanLifeSP", Context.MODE_PRIVATE);
	}

	/** Makes the call, then waits for the manager's worker thread to end. */
	private static void work(Runnable call) throws InterruptedException
	{
		call.run();
		// If the worker has already ended it is not in the map, and nothing is waited for;
		// otherwise the wait is bounded at 60 s.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().equals("PayPalManager.GetMemberIDThread"))
				t.join(60000);
		}
	}

	/**
	 * Runs one purchase and checks its visible results: status REDIRECTED, a VIEW intent for the
	 * pay page carrying the stored key, NO_HISTORY set, and the game finishing. It returns the
	 * key.
	 */
	private static String purchase(GameActivity game, String host) throws InterruptedException
	{
		work(() -> GetInstance().TryRegisterID(game, true));
		assertEquals(PURCHASE_STATUS_PAYPAL_REDIRECTED, GetPurchaseStatus());
		String key = prefs(game).getString(PAYMENT_KEY_ID, null);
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// host is Payments.STAGING unless the USE_LIVE_SERVER define is set, as
		// liveServerWhenDefined does.
		assertEquals("https://" + host + "/pay?payment_key=" + key, browser.getDataString());
		assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		assertTrue(game.isFinishing());
		return key;
	}

	@Test
	public void guestPurchaseOpensPaymentPageThenPaidCheckReachesEngine() throws Exception
	{
		GameActivity game = Device.launch().get();
		String key = purchase(game, Payments.STAGING);
		assertNotNull(prefs(game).getString(MEMBER_ID_FIELD, null));

		// Marks the key as paid with 4. The engine must then get OnPaypalReceivePaymentInfo(1, 4)
		// and the key must be removed.
		Payments.setPaid(key, 4);
		work(() -> GetInstance().TryRegisterID(game, false));
		assertEquals("OnPaypalReceivePaymentInfo(1, 4)", EngineLog.await("OnPaypalReceivePaymentInfo", 5000).toString());
		assertNull(prefs(game).getString(PAYMENT_KEY_ID, null));
	}

	@Test
	public void repeatedPurchaseThenUnpaidCheckThenNoKey() throws Exception
	{
		GameActivity game = Device.launch().get();
		String first = purchase(game, Payments.STAGING);
		// With a member ID already stored, TryPaypal must make a new key, different from the
		// first, and open the pay page for it.
		work(PayPalManager::TryPaypal);
		String key = prefs(game).getString(PAYMENT_KEY_ID, null);
		assertNotEquals(first, key);
		assertEquals(PURCHASE_STATUS_PAYPAL_REDIRECTED, GetPurchaseStatus());
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith(key));

		work(() -> GetInstance().TryRegisterID(game, false));
		// An unpaid key is reported as error 5 with the key and "not paid", and is then removed.
		assertEquals("OnPaypalPaymentError(5, " + key + ", not paid)", EngineLog.await("OnPaypalPaymentError", 5000).toString());
		assertNull(prefs(game).getString(PAYMENT_KEY_ID, null));

		EngineLog.clear();
		// With no key stored, the check stops at ID_RETRIVED and reports no error.
		work(() -> GetInstance().TryRegisterID(game, false));
		assertEquals(PURCHASE_STATUS_ID_RETRIVED, GetPurchaseStatus());
		assertTrue(EngineLog.calls("OnPaypalPaymentError").isEmpty());
	}

	@Test
	public void failuresEndInError() throws Exception
	{
		GameActivity game = Device.launch().get();
		AtomicInteger tries = new AtomicInteger();
		// Replaces the members route with one that counts each request and answers 503.
		StandInServer.route(Members.STAGING, ex -> {
			tries.incrementAndGet();
			StandInServer.reply(ex, 503, "text/plain", new byte[0]);
		});
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// With neither a device ID nor an Android ID, registration must fail before contacting the
		// server, so tries stays 0.
		shadowOf(phone).setDeviceId(null);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		work(() -> GetInstance().TryRegisterID(game, true));
		assertEquals(PURCHASE_STATUS_ERROR, GetPurchaseStatus());
		assertEquals(0, tries.get());

		shadowOf(phone).setDeviceId(Device.DEVICE_ID);
		// With an ID but a server that keeps failing, there are exactly three attempts, then
		// ERROR, and no member ID is saved.
		work(() -> GetInstance().TryRegisterID(game, true));
		assertEquals(PURCHASE_STATUS_ERROR, GetPurchaseStatus());
		assertEquals(3, tries.get());
		assertNull(prefs(game).getString(MEMBER_ID_FIELD, null));

		Members.start();
		// A stored member ID that the restarted server does not know ends in ERROR, with no key
		// and no browser intent.
		prefs(game).edit().putString(MEMBER_ID_FIELD, "not-a-member").commit();
		work(() -> GetInstance().TryRegisterID(game, true));
		assertEquals(PURCHASE_STATUS_ERROR, GetPurchaseStatus());
		assertNull(prefs(game).getString(PAYMENT_KEY_ID, null));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void liveServerWhenDefined() throws Exception
	{
		// defines is one static set shared by every test, so the finally block removes the flag
		// again.
		EngineLog.defines.add("USE_LIVE_SERVER");
		try
		{
			purchase(Device.launch().get(), Payments.LIVE);
		}
		finally
		{
			EngineLog.defines.remove("USE_LIVE_SERVER");
		}
	}
}
