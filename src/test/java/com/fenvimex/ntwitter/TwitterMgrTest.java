/*
 * Exercises TwitterMgr against TwitterServer: login through a TwitterDialog WebView, a session
 * kept in the "twitter-session" preferences across relaunch, status updates, and logout. Every
 * outcome reaches the engine as TwitterCallback with the two ints the request was made with and
 * true or false. callback runs the main looper until a callback has arrived and the progress
 * dialog has closed, then clears the log. approve plays the browser: it fetches the page the
 * WebView loaded, keeps its 302, and hands the Location to the dialog's WebViewClient.
 */
package com.fenvimex.ntwitter;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import host.Device;
import host.EngineLog;
import host.StandInServer;
import host.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterMgrTest
{
	/**
	 * 0x1234 and 0x56, the ints passed to Login and SendUpdate, print as 4660 and 86.
	 */
	private static final String OK = "[TwitterCallback(4660, 86, true)]", FAILED = "[TwitterCallback(4660, 86, false)]";

	@Before
	public void setUp() throws Exception
	{
		TwitterServer.start();
	}

	static boolean showing()
	{
		// Before any dialog has been shown, getLatestDialog gives null, hence the first check.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for the callback and for the progress dialog to close. */
	static String callback() throws InterruptedException
	{
		assertTrue(Device.runUntil(() -> !EngineLog.calls("TwitterCallback").isEmpty() && !showing()));
		String calls = EngineLog.calls("TwitterCallback").toString();
		// Clearing here means the next callback() sees only calls made after this one.
		EngineLog.clear();
		return calls;
	}

	/** Plays the dialog's browser: opens the authorisation page and hands on its redirect, spoilt by a suffix. */
	static void approve(String spoil) throws Exception
	{
		assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView is taken as the first child of the dialog's content view.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the redirect URL can be handed to the client as a browser
		// would.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// true means the client took over the URL; it must also have closed the dialog.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location") + spoil));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loginPostsUpdatesAndSurvivesRestartUntilLogout() throws Exception
	{
		Device.launch();
		assertFalse(TwitterMgr.IsAuthorized());
		TwitterMgr.Login(0x1234, 0x56);
		approve("");
		assertEquals(OK, callback());
		assertTrue(TwitterMgr.IsAuthorized());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("twitter-session", 0);
		// After login the access token is stored and the request token is no longer kept.
		assertTrue(prefs.getString("access_token", "").startsWith("at"));
		assertFalse(prefs.contains("request_token"));

		// The relaunch must restore the session from the preferences.
		Device.launch();
		assertTrue(TwitterMgr.IsAuthorized());
		TwitterMgr.SendUpdate(0x1234, 0x56, "Moved to Osaka & bought a house");
		assertEquals(OK, callback());
		assertEquals("Moved to Osaka & bought a house", TwitterServer.statuses.get(TwitterServer.statuses.size() - 1));

		TwitterMgr.Logout();
		assertFalse(TwitterMgr.IsAuthorized());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void failedStepsAndUnsignedUpdatesReportFalse() throws Exception
	{
		Device.launch();
		// Without a session the update fails at once with false.
		TwitterMgr.SendUpdate(0x1234, 0x56, "not signed in");
		assertEquals(FAILED, callback());

		// With every request to the Twitter host answered 503, login fails at its first step;
		// TwitterServer.start restores the host.
		StandInServer.route(TwitterServer.HOST, ex -> StandInServer.reply(ex, 503, "text/plain", new byte[0]));
		TwitterMgr.Login(0x1234, 0x56);
		assertEquals(FAILED, callback());
		TwitterServer.start();

		// Back on the login page ends the login with false, and the next login shows the page again.
		TwitterMgr.Login(0x1234, 0x56);
		assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && showing()));
		ShadowDialog.getLatestDialog().onBackPressed();
		assertEquals(FAILED, callback());

		TwitterMgr.Login(0x1234, 0x56);
		// A redirect spoilt by "x" must make the token exchange fail and leave the user signed
		// out.
		approve("x");
		assertEquals(FAILED, callback());
		assertFalse(TwitterMgr.IsAuthorized());

		// a token the server never issued (or revoked): 401
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("twitter-session", 0);
		// A token the server never issued makes the update come back 401 and report false.
		prefs.edit().putString("access_token", "revoked").putString("access_secret", "s").commit();
		Device.launch();
		TwitterMgr.SendUpdate(0x1234, 0x56, "revoked");
		assertEquals(FAILED, callback());
	}

	@Test
	public void secondRequestWhilePendingIsRefusedAndClearCallbackDropsThePending() throws Exception
	{
		Device.launch();
		TwitterMgr.Login(0x1234, 0x56);
		// While the login is still pending, a second request is refused at once, with its own ints
		// 7 and 8 and without running the looper.
		TwitterMgr.SendUpdate(7, 8, "too soon");
		assertEquals("[TwitterCallback(7, 8, false)]", EngineLog.calls("TwitterCallback").toString());
		EngineLog.clear();
		// Dropping the pending callback still lets the login finish and authorise, but no
		// TwitterCallback arrives for it.
		TwitterMgr.ClearCallback();
		approve("");
		assertTrue(Device.runUntil(() -> !showing() && TwitterMgr.IsAuthorized()));
		assertTrue(EngineLog.calls("TwitterCallback").isEmpty());
	}
}
