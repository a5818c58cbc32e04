package com.fenvimex.FBConnect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import host.Device;
import host.EngineLog;
import host.FacebookServer;
import host.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest
{
	/**
	 * ME is the signed-in user; FRIEND, FRIEND + 1 and FRIEND + 2 are friend ids, which appear in
	 * callbacks as 100002, 100003 and 100004.
	 */
	private static final long ME = 100001L, FRIEND = 100002L;

	@Before
	public void setUp() throws Exception
	{
		// as in a fresh process
		FacebookMgr.session = null;
		// Both cached pictures are cleared so that a later portrait query has to come from disk or
		// a new download, not from a previous test.
		FacebookMgr.picProfile = FacebookMgr.picFBID = null;
		FacebookMgr.nCallbackfp = 0;
		// Every test starts with ME named Taro Yamada and an 8x6 portrait, and with no recorded
		// posts, so the publish test can index posts from 0.
		FacebookServer.setUser(ME, "Taro", "Yamada", png(8, 6));
		FacebookServer.posts.clear();
	}

	/**
	 * Encodes a blank ARGB bitmap of the given size as PNG bytes, so a decoder reports back
	 * exactly that width and height.
	 */
	static byte[] png(int width, int height)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits for n calls of that name, running the main looper. */
	static String calls(String name, int n) throws InterruptedException
	{
		// Polls until at least n calls have arrived, then returns the whole list, so an
		// exact-string assertion also fails on extra calls.
		Device.runUntil(() -> EngineLog.calls(name).size() >= n);
		return EngineLog.calls(name).toString();
	}

	static String text(Map<String, byte[]> post, String field)
	{
		// The server records each post as field name to raw bytes; this decodes one field as
		// UTF-8.
		return new String(post.get(field), StandardCharsets.UTF_8);
	}

	@Test
	public void loginUserInfoAndPortraitAreRestoredAfterRestart() throws Exception
	{
		// The activity itself is needed for its preferences and files directory.
		Activity game = Device.launch().get();
		assertFalse(FacebookMgr.IsSessionValid());
		FacebookMgr.Login(true);
		FacebookMgr.GetUserInformation();
		// Login and GetUserInformation each report success as FBCallback(0).
		assertEquals("[FBCallback(0), FBCallback(0)]", calls("FBCallback", 2));
		// User info is persisted in the "facebook-session" preferences, which is what the relaunch
		// below restores.
		SharedPreferences prefs = game.getSharedPreferences("facebook-session", 0);
		assertEquals("Yamada", prefs.getString("last_name", null));
		FacebookMgr.GetUserPortrait();
		assertEquals("[FBCallback(0), FBCallback(0), FBCallback(0)]", calls("FBCallback", 3));
		// The portrait is saved as user_profile.png, and its raw data decodes to the 8x6 size set
		// up in setUp.
		assertTrue(new File(game.getFilesDir(), "user_profile.png").exists());
		byte[] raw = FacebookMgr.GetProfileRawData();
		assertEquals(8, BitmapFactory.decodeByteArray(raw, 0, raw.length).getWidth());
		assertEquals(6, FacebookMgr.GetProfilePicHeight());

		// Dropping the static session and portrait imitates a new process, so the relaunch must
		// rebuild both from preferences and the saved file.
		FacebookMgr.session = null;
		FacebookMgr.picProfile = null;
		Device.launch();
		assertTrue(FacebookMgr.IsSessionValid());
		assertEquals("Taro", FacebookMgr.GetName());
		assertEquals(8, FacebookMgr.GetProfilePicWidth());
		// With a restored session, Login reports FBCallback(0) without the looper being run.
		FacebookMgr.Login(true);
		assertEquals("[FBCallback(0)]", EngineLog.calls("FBCallback").toString());
	}

	@Test
	public void userInformationErrors() throws Exception
	{
		Device.launch();
		FacebookMgr.GetUserInformation(); // signed out: the server refuses
		assertEquals("[FBCallback(2)]", calls("FBCallback", 1));
		// A user without a first name: login still succeeds with 0, but GetUserInformation fails
		// with 2 and the user id stays 0.
		FacebookServer.setUser(ME, null, "Yamada", null);
		FacebookMgr.Login(true);
		FacebookMgr.GetUserInformation();
		assertEquals("[FBCallback(2), FBCallback(0), FBCallback(2)]", calls("FBCallback", 3));
		assertEquals(0, FacebookMgr.GetUserID());
		// With no session at all, GetUserInformation reports 7 at once, as the fourth callback
		// (index 3).
		FacebookMgr.session = null;
		FacebookMgr.GetUserInformation();
		assertEquals("FBCallback(7)", EngineLog.calls("FBCallback").get(3).toString());
	}

	@Test
	public void friendsAndPictures() throws Exception
	{
		Device.launch();
		// Without a valid session the refresh does nothing, not even release the old list.
		FacebookMgr.RefreshUserFBFriendList(); // no valid session: nothing
		assertTrue(EngineLog.calls("FBUserManagerRelease").isEmpty());
		FacebookServer.addFriend(FRIEND, "Hanako Sato", png(4, 4));
		FacebookServer.addFriend(FRIEND + 1, "Ken Ito", null);
		FacebookMgr.Login(true);
		FacebookMgr.GetUserInformation();
		calls("FBCallback", 2);
		FacebookMgr.RefreshUserFBFriendList();
		// A refresh releases the old list once, adds each friend with id and name in server order,
		// then finishes once.
		assertEquals(1, EngineLog.calls("FBUserManagerRelease").size());
		assertEquals("[FBUserManagerAddUser(100002, Hanako Sato), FBUserManagerAddUser(100003, Ken Ito)]",
				EngineLog.calls("FBUserManagerAddUser").toString());
		assertEquals(1, EngineLog.calls("FBUserManagerFinishAdding").size());

		FacebookMgr.DownloadPicWithFBID(11, FRIEND);
		// Picture callbacks carry status, request id and friend id; the width of 4 comes from
		// png(4, 4).
		assertEquals("[FBGetPictureCallback(0, 11, 100002)]", calls("FBGetPictureCallback", 1));
		assertEquals(4, FacebookMgr.GetDownloadPicWidth());
		// The URL variant echoes the caller's extra value (77) where the FBID variant passes the
		// friend id.
		FacebookMgr.DownloadPicWithURL(12, "http://graph.facebook.com/" + ME + "/picture", 77);
		assertEquals("[FBGetPictureFromURLCallback(0, 12, 77)]", calls("FBGetPictureFromURLCallback", 1));
		byte[] raw = FacebookMgr.GetDownloadPicRawData();
		assertEquals(8, BitmapFactory.decodeByteArray(raw, 0, raw.length).getWidth());
		// A friend with no picture gets status 12 in the picture callback.
		FacebookMgr.DownloadPicWithFBID(13, FRIEND + 1); // no picture: 404
		calls("FBGetPictureCallback", 2);
		assertEquals("FBGetPictureCallback(12, 13, 100003)", EngineLog.calls("FBGetPictureCallback").get(1).toString());
		// a picture that does not decode (to null, as on a phone): the picture receivers get the error
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		FacebookServer.addFriend(FRIEND + 2, "Aoi Mori", "not a picture".getBytes(StandardCharsets.UTF_8));
		FacebookMgr.DownloadPicWithFBID(15, FRIEND + 2);
		calls("FBGetPictureCallback", 3);
		assertEquals("FBGetPictureCallback(12, 15, 100004)", EngineLog.calls("FBGetPictureCallback").get(2).toString());
		FacebookMgr.DownloadPicWithURL(16, "http://graph.facebook.com/" + (FRIEND + 2) + "/picture", 78);
		assertEquals("[FBGetPictureFromURLCallback(0, 12, 77), FBGetPictureFromURLCallback(12, 16, 78)]", calls("FBGetPictureFromURLCallback", 2));
		assertEquals(2, EngineLog.calls("FBCallback").size());

		// cleared while held at the server: no callback
		CountDownLatch hold = new CountDownLatch(1), served = new CountDownLatch(1);
		// The handler blocks on hold, so clearCallback runs while the download is still at the
		// server.
		StandInServer.route(FacebookServer.GRAPH, ex -> {
			try { hold.await(); } catch (InterruptedException e) { }
			FacebookServer.handle(ex);
			served.countDown();
		});
		FacebookMgr.DownloadPicWithFBID(14, FRIEND);
		FacebookMgr.clearCallback();
		hold.countDown();
		// served proves the reply was sent; the routing is restored and the sleep gives a late
		// callback time to arrive, yet the count stays at 3.
		assertTrue(served.await(10, TimeUnit.SECONDS));
		StandInServer.route(FacebookServer.GRAPH, FacebookServer::handle);
		Thread.sleep(200);
		assertEquals(3, EngineLog.calls("FBGetPictureCallback").size());
	}

	@Test
	public void publishLogoutAndOpenUrl() throws Exception
	{
		Activity game = Device.launch().get();
		FacebookMgr.Login(true);
		FacebookMgr.publishStream("Say something", "I moved to Osaka", "http://cdn-a.example/p.png", "Japan Life", null,
				"http://cdn-a.example/", "Play", "http://cdn-a.example/play");
		calls("FBCallback", 2);
		FacebookMgr.publishStream(null, "Second", null, null, null, null, "Play", null);
		calls("FBCallback", 3);
		FacebookMgr.publishPhoto(Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888), "My house");
		assertEquals("[FBCallback(0), FBCallback(0), FBCallback(0), FBCallback(0)]", calls("FBCallback", 4));

		Map<String, byte[]> full = FacebookServer.posts.get(0), bare = FacebookServer.posts.get(1), photo = FacebookServer.posts.get(2);
		assertEquals("/me/feed", text(full, "path"));
		assertEquals("[access_token, actions, format, link, message, name, path, picture, user_message_prompt]", new TreeSet<String>(full.keySet()).toString());
		assertEquals("http://cdn-a.example/play", new JSONArray(text(full, "actions")).getJSONObject(0).getString("link"));
		assertEquals("[access_token, format, message, path]", new TreeSet<String>(bare.keySet()).toString());
		assertEquals("/restserver.php", text(photo, "path"));
		assertEquals("photos.upload", text(photo, "method"));
		assertEquals("My house", text(photo, "message"));
		assertEquals(3, BitmapFactory.decodeByteArray(photo.get("picture"), 0, photo.get("picture").length).getHeight());

		game.openFileOutput("user_profile.png", 0).close();
		FacebookMgr.Logout();
		assertFalse(FacebookMgr.IsSessionValid());
		assertTrue(game.getSharedPreferences("facebook-session", 0).getAll().isEmpty());
		assertFalse(new File(game.getFilesDir(), "user_profile.png").exists());

		FacebookMgr.OpenUrl("http://www.facebook.com/japanlife");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.facebook.com/japanlife", view.getDataString());
	}
}
