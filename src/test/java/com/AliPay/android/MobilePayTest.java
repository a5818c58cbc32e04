/*
 * Robolectric tests of the AliPay purchase flow through the game's MobilePay. Each test launches
 * GameActivity with Device, opens a purchase and plays the pay page's load by hand, lets the
 * result checker run at once, then reads the stored count for the product. AliPayIap is started
 * and "ALIPAY" is added to EngineLog.defines before each test; the define is removed after,
 * because that static set outlives any one test.
 */
package com.AliPay.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.R;

import host.AliPayIap;
import host.Device;
import host.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MobilePayTest
{
	@Before
	public void server() throws Exception
	{
		AliPayIap.start();
		EngineLog.defines.add("ALIPAY");
	}

	@After
	public void undefine()
	{
		EngineLog.defines.remove("ALIPAY");
	}

	/** Opens a purchase of the product and plays the pay page's load; returns the server's transaction ID. */
	private static int open(GameActivity game, String product)
	{
		GameActivity.getMobilePay().open("app1", "sign1", "token1", 7, product, 3);
		WebView web = game.findViewById(R.id.AliPayWeb);
		// The pay page loads straight into the AliPayWeb view, so its shadow's last URL is the
		// page that carries transaction_id.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://"));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Integer.parseInt throws when the URL has no transaction_id, which fails the test here.
		return Integer.parseInt(Uri.parse(url).getQueryParameter("transaction_id"));
	}

	private static Thread checker()
	{
		return ReflectionHelpers.getField(ReflectionHelpers.getField(GameActivity.getMobilePay(), "mCkr"), "thrd");
	}

	/** Makes the checker's first 3 minutes pass and waits for its check to end the checking. */
	private static void checkNow() throws InterruptedException
	{
		Thread thread = checker();
		thread.interrupt();
		// The wait is at most 30 seconds, so a checker that keeps running fails the assert instead
		// of hanging the test.
		thread.join(30000);
		assertFalse(thread.isAlive());
	}

	private static int count(GameActivity game, String product)
	{
		// Reads the count stored under the product name; it is 0 when nothing was stored.
		return game.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5", Context.MODE_PRIVATE).getInt(product, 0);
	}

	@Test
	public void finishedPurchaseAddsOneToTheProduct() throws Exception
	{
		GameActivity game = Device.launch().get();
		View web = game.findViewById(R.id.AliPayWeb);
		View close = game.findViewById(R.id.AliPayQuit);
		AliPayIap.finish(open(game, "gems"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		checkNow();
		assertEquals(1, count(game, "gems"));
		// A second finished purchase brings gems to 2, so the counts add up rather than overwrite
		// each other.
		AliPayIap.finish(open(game, "gems"));
		checkNow();
		assertEquals(2, count(game, "gems"));

		close.performClick();
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, close.getVisibility());
	}

	@Test
	public void unpaidOrWithoutAlipayNothingIsSaved() throws Exception
	{
		GameActivity game = Device.launch().get();
		open(game, "gems");
		checkNow();
		assertEquals(0, count(game, "gems"));

		// With the define gone, even a finished transaction leaves the count at 0.
		EngineLog.defines.remove("ALIPAY");
		AliPayIap.finish(open(game, "gems"));
		checkNow();
		assertEquals(0, count(game, "gems"));
	}

	@Test
	public void noUrlLeavesViewHiddenAndStopEndsTheChecking() throws Exception
	{
		GameActivity game = Device.launch().get();
		WebView web = game.findViewById(R.id.AliPayWeb);
		GameActivity.getMobilePay().open("", "sign1", "token1", 7, "gems", 3);
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());

		AliPayIap.finish(open(game, "gems"));
		Thread thread = checker();
		// stopCheckingResult ends the checker thread, and the finished transaction still leaves
		// the count at 0.
		GameActivity.getMobilePay().stopCheckingResult();
		thread.join(30000);
		assertFalse(thread.isAlive());
		assertEquals(0, count(game, "gems"));
	}
}
