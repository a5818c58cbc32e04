/*
 * Checks that FenvimexLocalytics keeps a Localytics session open while the game is resumed and
 * closes it on pause. It also checks when the session uploads: on launch, on pause, on destroy,
 * and once the step total passes 300. Events are dropped when the name or attributes are null, and
 * get an ID attribute once a user game ID is set. The app key depends on the APKSRC_GFAN define.
 * The wrapper's static fields are reset by reflection before each test, and the session is read
 * from its private m_pSession field.
 */
package com.fenvimex.localytics;

import com.fenvimex.japanlife.GameActivity;
import com.localytics.android.LocalyticsSession;

import host.Device;
import host.EngineLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Analytics: the Localytics session through the game's lifecycle, uploads and events. */
@RunWith(RobolectricTestRunner.class)
public class FenvimexLocalyticsTest
{
	/** The static state a fresh process starts with. */
	@Before
	public void freshProcess()
	{
		// Sets the default app key, a zero upload timer and user ID 0. keyFollowsTheMarketDefine
		// calls this again to undo the GFan key.
		ReflectionHelpers.setStaticField(FenvimexLocalytics.class, "FENVIMEX_ANALYTICS_KEY", "japanlife-android");
		ReflectionHelpers.setStaticField(FenvimexLocalytics.class, "m_fUploadTime", 0.0f);
		FenvimexLocalytics.SetUserGameID(0);
	}

	private static LocalyticsSession session()
	{
		return ReflectionHelpers.getField(FenvimexLocalytics.getInstance(), "m_pSession");
	}

	@Test
	public void sessionFollowsTheGameAndTagsEvents()
	{
		ActivityController<GameActivity> game = Device.launch();
		LocalyticsSession session = session();
		assertEquals("japanlife-android", session.getAppKey());
		assertTrue(session.isOpen());
		// Launching opens the session and uploads once; the pause adds a second upload.
		assertEquals(1, session.getUploadCount());
		game.pause();
		assertFalse(session.isOpen());
		assertEquals(2, session.getUploadCount());
		game.resume();
		assertTrue(session.isOpen());

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("place", "shrine");
		FenvimexLocalytics.RegisterEvent("Visit", attributes);
		FenvimexLocalytics.SetUserGameID(42);
		FenvimexLocalytics.RegisterEvent("Visit", new HashMap<String, String>(attributes));
		// A null name or null attributes registers nothing, so only the first two calls give
		// events.
		FenvimexLocalytics.RegisterEvent(null, attributes);
		FenvimexLocalytics.RegisterEvent("Visit", null);
		List<LocalyticsSession.Event> events = session.getEvents();
		assertEquals(2, events.size());
		assertEquals("Visit", events.get(0).getName());
		// With user ID 0 the first event has no ID attribute. After SetUserGameID(42) the second
		// event carries "ID" = "42".
		assertEquals("{place=shrine}", events.get(0).getAttributes().toString());
		assertEquals("42", events.get(1).getAttributes().get("ID"));

		game.pause().stop().destroy();
		assertFalse(session.isOpen());
		// From 2 uploads, the final pause and the stop/destroy bring the count to 4, and the
		// session ends closed.
		assertEquals(4, session.getUploadCount());
	}

	@Test
	public void uploadsAfterStepsReach300()
	{
		Device.launch();
		LocalyticsSession session = session();
		int uploads = session.getUploadCount();
		// Three steps of 100 total exactly 300 and give no upload; the fourth (400) uploads once.
		for (int i = 0; i < 3; i++)
			FenvimexLocalytics.CheckUploadAction(100f);
		assertEquals(uploads, session.getUploadCount());
		FenvimexLocalytics.CheckUploadAction(100f);
		assertEquals(uploads + 1, session.getUploadCount());
		// The total starts again after an upload, so a fifth step of 100 does not upload.
		FenvimexLocalytics.CheckUploadAction(100f);
		assertEquals(uploads + 1, session.getUploadCount());
	}

	@Test
	public void keyFollowsTheMarketDefine()
	{
		EngineLog.defines.add("APKSRC_GFAN");
		try
		{
			Device.launch();
			assertEquals("japanlife-gf-android", session().getAppKey());
		}
		finally
		{
			EngineLog.defines.remove("APKSRC_GFAN");
			freshProcess();
		}
	}
}
