/*
 * Checks the C2DM push flow. C2DMManager starts REGISTER and UNREGISTER service intents and counts
 * register tries. C2DMReceiver handles REGISTRATION and RECEIVE broadcasts. It passes the
 * registration id and notification type to the engine, or posts a status notification when the
 * game is paused or not running. launch resets the static try count, cancel flag, stored id and
 * receive switch before each test, since these outlive a single test.
 */
package com.fenvimex.japanlife.c2dm;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.StatusNotificationManagerTest;

import host.Device;
import host.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2DMTest
{
	private static final String C2DM = "com.google.android.c2dm.intent.", REGISTER = C2DM + "REGISTER";
	/**
	 * The message is URL-encoded and is expected decoded as "Crops are ready!"; type 4 is also the
	 * notification id awaited below.
	 */
	private static final String PAYLOAD = "{\"message\":\"Crops%20are%20ready%21\",\"type\":4,\"sound\":\"notify.ogg\"}";
	private final C2DMManager c2dm = C2DMManager.getInstance();
	private Application app;
	private ActivityController<GameActivity> game;

	@Before
	public void launch()
	{
		C2DMManager.setUserCanceledGetAuthToken(false);
		ReflectionHelpers.setStaticField(C2DMManager.class, "s_nRegisterTryCount", 0);
		ReflectionHelpers.setStaticField(C2DMReceiver.class, "s_szRegistrationId", null);
		C2DMReceiver.getInstance().SetAllowReceiveMessages(true);
		game = Device.launch();
		app = RuntimeEnvironment.getApplication();
	}

	/** The push service's broadcast to the game's receiver. */
	private void push(String action, String... extras)
	{
		// The package name is added as the category. Extras come as key and value pairs, so an odd
		// count would index past the array.
		Intent intent = new Intent(C2DM + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		// Idling lets the receiver finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextService()
	{
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void registerReceiveAndUnregister() throws Exception
	{
		c2dm.register();
		Intent register = nextService();
		assertEquals(REGISTER, register.getAction());
		assertEquals("sender@mail.example", register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		// One register call counts as one try.
		assertEquals(1, C2DMManager.GetRegisterTryCount());

		// The id arrives padded with spaces and a newline; the engine gets it trimmed.
		push("REGISTRATION", "registration_id", " APA91-abc \n");
		assertEquals("[PostRegistrationID(APA91-abc)]", EngineLog.calls("PostRegistrationID").toString());
		c2dm.register();
		// Once an id is stored, register starts no service.
		assertNull(nextService());

		push("RECEIVE", "registrationId", "APA91-abc", "payload", PAYLOAD);
		// With the game in front, the message reaches the engine as its type.
		assertEquals("[OnReceiveNotification(4)]", EngineLog.calls("OnReceiveNotification").toString());
		game.pause();
		// While paused, the same message becomes notification 4 instead of an engine call.
		push("RECEIVE", "registrationId", "APA91-abc", "payload", PAYLOAD);
		ReflectionHelpers.setStaticField(C2DMReceiver.class, "s_cContext", null); // the game not running
		// With no context and no registrationId extra, the type 5 message is still shown as
		// notification 5.
		push("RECEIVE", "payload", PAYLOAD.replace("4", "5"));
		for (int type = 4; type <= 5; type++)
			assertEquals("Crops are ready!", StatusNotificationManagerTest.await(type).extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(1, EngineLog.calls("OnReceiveNotification").size());

		c2dm.unregister();
		assertEquals(C2DM + "UNREGISTER", nextService().getAction());
		// Unregistering resets the try count to 0.
		assertEquals(0, C2DMManager.GetRegisterTryCount());
	}

	@Test
	public void registerStopsAfterTenTriesOnCancelAndOnKindle()
	{
		// Eleven calls start only ten REGISTER intents, because tries stop at 10.
		for (int i = 0; i < 11; i++)
			c2dm.register();
		for (int i = 0; i < 10; i++)
			assertEquals(REGISTER, nextService().getAction());
		assertNull(nextService());

		c2dm.unregister();
		// This drains the UNREGISTER intent. The try count is now back at 0, so only the cancel
		// flag blocks the next register.
		nextService();
		C2DMManager.setUserCanceledGetAuthToken(true);
		c2dm.register();
		assertNull(nextService());

		C2DMManager.setUserCanceledGetAuthToken(false);
		// With this manufacturer and model set, neither register nor unregister starts a service.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		c2dm.register();
		c2dm.unregister();
		assertNull(nextService());
	}

	@Test
	public void errorRetriesUnregisteredAndForeignMessagesAreDropped() throws Exception
	{
		long start = System.currentTimeMillis();
		SystemClock.setCurrentTimeMillis(start); // the phone's wall clock (Robolectric's starts near 0)
		// A SERVICE_NOT_AVAILABLE error does not register at once. The retry comes later, so the
		// loop polls up to 250 times 20 ms and expects at least 3 seconds to have passed.
		push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertNull(nextService());
		for (int i = 0; i < 250 && shadowOf(app).peekNextStartedService() == null; i++)
			Thread.sleep(20);
		assertEquals(REGISTER, nextService().getAction());
		assertTrue(System.currentTimeMillis() - start >= 3000);

		push("REGISTRATION", "registration_id", "APA91-abc");
		// A RECEIVE for an id other than the stored one is dropped, as is one with an empty
		// payload.
		push("RECEIVE", "registrationId", "APA91-other", "payload", PAYLOAD);
		push("RECEIVE", "registrationId", "APA91-abc", "payload", "");
		// After the unregistered broadcast, the later APA91-new id is neither passed to the engine
		// nor stored, and the old id no longer matches.
		push("REGISTRATION", "unregistered", "com.fenvimex.japanlife.mg");
		push("REGISTRATION", "registration_id", "APA91-new");
		push("RECEIVE", "registrationId", "APA91-abc", "payload", PAYLOAD);
		assertEquals("[PostRegistrationID(APA91-abc)]", EngineLog.calls("PostRegistrationID").toString());
		assertNull(C2DMReceiver.getInstance().getRegistrationId());
		assertTrue(EngineLog.calls("OnReceiveNotification").isEmpty());
	}
}
