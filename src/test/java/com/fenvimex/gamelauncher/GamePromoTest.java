package com.fenvimex.gamelauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.R;

import host.Cdn;
import host.Device;
import host.EngineLog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePromoTest
{
	private static final String FILE = "/promo_jplife_android.txt";
	private static final String URL = "http://cdn-b.example/sale.html";
	/**
	 * One day in milliseconds; at(-DAY) and at(DAY) give a window that contains now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@After
	public void tearDown() throws Exception
	{
		// The current dialog is static: close it before the next test's activity.
		new BrowserBuilder().dismissCurrentBrowserDialog();
		Cdn.put(Cdn.STAGING, FILE, null);
		Cdn.put(Cdn.LIVE, "/promo_jplife_android_cn.txt", null);
		EngineLog.defines.remove("USE_LIVE_SERVER");
		EngineLog.defines.remove("APKSRC_GFAN");
	}

	private static String at(long offset)
	{
		// Formats now plus the offset as, for example, "05 Mar 2030 14:00:00" in the US locale;
		// the "yesterday" case checks that an unparsable time shows nothing.
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
	}

	private static void promo(String host, String path, String url, String start, String end) throws Exception
	{
		// Promo file layout: the URL line, then start= and end= lines.
		Cdn.put(host, path, (url + "\nstart=" + start + "\nend=" + end + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Waits for the n-th dialog to show and returns it. */
	private static Dialog awaitDialog(int n) throws InterruptedException
	{
		Device.runUntil(() -> ShadowDialog.getShownDialogs().size() >= n);
		// Exact equality, so an extra dialog shown by mistake fails the test.
		assertEquals(n, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getShownDialogs().get(n - 1);
		assertTrue(d.isShowing());
		return d;
	}

	/** Runs the promo as GameActivity's start does, here on the test thread. */
	private static void runPromo(Activity activity)
	{
		new GamePromo(activity, new BrowserBuilder()).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View v, Class<T> type, String text)
	{
		// The Button cast only runs when text is non-null, so text may only be given together with
		// the Button type.
		if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString())))
			return type.cast(v);
		// Depth-first search of the view tree; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static WebView web(Dialog d)
	{
		return find(d.getWindow().getDecorView(), WebView.class, null);
	}

	private static void click(Dialog d, int label)
	{
		// Buttons are matched by their resolved label string, since the dialog gives them no ids.
		find(d.getWindow().getDecorView(), Button.class, d.getContext().getString(label)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String blocked(Activity a)
	{
		return a.getSharedPreferences("GamePromo", Activity.MODE_PRIVATE).getString("blockedUrl", null);
	}

	@Test
	public void promoInWindowShowsUntilClosedForGood() throws Exception
	{
		promo(Cdn.STAGING, FILE, URL, at(-DAY), at(DAY));
		GameActivity game = Device.launch().get();
		Dialog d = awaitDialog(1);
		WebView web = web(d);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(URL, shadow.getLastLoadedUrl());

		// Two history entries give back and forward somewhere to go: back lands on URL, forward on
		// page2.
		shadow.pushEntryToHistory(URL);
		shadow.pushEntryToHistory("http://cdn-b.example/page2.html");
		click(d, R.string.browser_back);
		assertEquals(URL, web.getOriginalUrl());
		click(d, R.string.browser_forward);
		assertEquals("http://cdn-b.example/page2.html", web.getOriginalUrl());

		// The back key ends it this time only: the next start shows it again.
		d.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertNull(blocked(game));
		runPromo(game);
		d = awaitDialog(2);

		// Close ends it for good.
		click(d, R.string.browser_close);
		assertFalse(d.isShowing());
		assertEquals(URL, blocked(game));
		runPromo(game);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void linksInPromoOpenBrowserOrViewIntent() throws Exception
	{
		promo(Cdn.STAGING, FILE, URL, at(-DAY), at(DAY));
		GameActivity game = Device.launch().get();
		Dialog d = awaitDialog(1);
		// The link is handled by the client (true), its surrounding spaces are trimmed, the promo
		// dialog closes and a second dialog loads the trimmed link; closing that page blocks
		// nothing.
		assertTrue(shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), " http://cdn-b.example/news.html "));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		Dialog page = awaitDialog(2);
		assertEquals("http://cdn-b.example/news.html", shadowOf(web(page)).getLastLoadedUrl());
		click(page, R.string.browser_close);
		assertFalse(page.isShowing());
		assertNull(blocked(game));

		runPromo(game);
		d = awaitDialog(3);
		// The NEW_INTENT; prefix is stripped and the rest is started as a VIEW intent, which also
		// closes the dialog without blocking.
		shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), "NEW_INTENT;market://details?id=x");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=x", view.getDataString());
		assertNull(blocked(game));
	}

	@Test
	public void promoShowsNothingOutsideWindowOrBlockedOrMissing() throws Exception
	{
		GameActivity game = Device.launch().get();
		// Five cases that must show nothing: an ended window, a future window, an unparsable
		// start, a missing file and a blocked URL.
		promo(Cdn.STAGING, FILE, URL, at(-2 * DAY), at(-DAY));
		runPromo(game);
		promo(Cdn.STAGING, FILE, URL, at(DAY), at(2 * DAY));
		runPromo(game);
		promo(Cdn.STAGING, FILE, URL, "yesterday", at(DAY));
		runPromo(game);
		Cdn.put(Cdn.STAGING, FILE, null);
		runPromo(game);
		game.getSharedPreferences("GamePromo", Activity.MODE_PRIVATE).edit().putString("blockedUrl", URL).commit();
		promo(Cdn.STAGING, FILE, URL, at(-DAY), at(DAY));
		runPromo(game);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// Live server and a China market: the _cn file on cdn-a.
		EngineLog.defines.add("USE_LIVE_SERVER");
		EngineLog.defines.add("APKSRC_GFAN");
		assertEquals("https://cdn-a.example/promo_jplife_android_cn.txt", GamePromo.getPromoUrl());
		promo(Cdn.LIVE, "/promo_jplife_android_cn.txt", "http://cdn-a.example/cn.html", at(-DAY), at(DAY));
		runPromo(game);
		assertEquals("http://cdn-a.example/cn.html", shadowOf(web(awaitDialog(1))).getLastLoadedUrl());
	}
}
