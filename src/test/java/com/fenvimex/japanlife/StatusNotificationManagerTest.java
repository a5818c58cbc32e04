/*
 * Checks that StatusNotificationManager posts a scheduled notification once its delay in seconds
 * has passed. The notification carries title, text, auto-cancel, a tap intent that opens
 * GameActivity, and a sound from the app's raw resources. The await helper polls because the
 * notification is posted from a timer thread. It gives up after 250 tries of 20 ms, about 5
 * seconds, and then returns null.
 */
package com.fenvimex.japanlife;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusNotificationManagerTest
{
	private static ShadowNotificationManager phone()
	{
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Polls the phone's notification manager for the notification under that id (a timer thread posts it). */
	public static Notification await(int id) throws InterruptedException
	{
		for (int i = 0; i < 250 && phone().getNotification(id) == null; i++)
			Thread.sleep(20);
		return phone().getNotification(id);
	}

	@Test
	public void notificationIsPostedAfterTheDelay() throws Exception
	{
		Device.launch();
		long start = System.currentTimeMillis();
		SystemClock.setCurrentTimeMillis(start); // the phone's wall clock (Robolectric's starts near 0)
		// The arguments are id 3, a delay of 1 second, title, text and a sound file name;
		// "notify.ogg" is expected to map to R.raw.sound_notify.
		StatusNotificationManager.getInstance().ScheduleNotificationOn(3, 1, "Crops are ready", "Harvest", "notify.ogg");
		// Nothing is posted at once; the delay has to pass first.
		assertNull(phone().getNotification(3));
		Notification n = await(3);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("Crops are ready", n.tickerText);
		assertEquals("Crops are ready", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Harvest", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(Uri.parse("android.resource://com.fenvimex.japanlife.mg/" + R.raw.sound_notify), n.sound);
		// Opening the URI shows that it resolves to an existing resource.
		RuntimeEnvironment.getApplication().getContentResolver().openInputStream(n.sound).close();
	}

	@Test
	public void soundChoiceAndWithOnlyAContext() throws Exception
	{
		Device.setUp();
		// Clearing the cached managers makes Initialize fetch them again from the bare application
		// context, with no activity launched.
		ReflectionHelpers.setStaticField(StatusNotificationManager.class, "m_NotificationManager", null);
		ReflectionHelpers.setStaticField(StatusNotificationManager.class, "m_PackageManager", null);
		StatusNotificationManager.getInstance().Initialize(RuntimeEnvironment.getApplication());
		// The first three values give no sound at all. "default" and "bell.ogg" set the
		// DEFAULT_SOUND flag, and none of them sets a sound URI.
		String[] sounds = { null, "", "null", "default", "bell.ogg" };
		for (int i = 0; i < sounds.length; i++)
			StatusNotificationManager.getInstance().ScheduleNotificationOn(10 + i, 0, "Gift", "Open", sounds[i]);
		for (int i = 0; i < sounds.length; i++)
		{
			Notification n = await(10 + i);
			assertNull(n.sound);
			assertEquals(i < 3 ? 0 : Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
		}
	}
}
