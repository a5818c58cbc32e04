/*
 * Builds a status-bar notification that opens the app's launcher activity when tapped, and posts
 * it after a delay through a one-shot Timer. The getInstance singleton keeps the context and
 * system services in static fields. Initialize must supply a context before ScheduleNotificationOn
 * whenever SetSystemService has not supplied both services, because any missing one is looked up
 * from that context. The notification sound is chosen from a sound name that
 * SoundManager.getRawResourceNumber resolves to a raw resource.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Date;
import java.util.Timer;

public class StatusNotificationManager extends Activity{
	
	static {
		nativeInit();
	};

	private static native void nativeInit();
	
	//	Package Name
	private static final String m_szPackageName = "com.fenvimex.japanlife.mg";
	
	//	Context
	private static Context m_pContext = null;
	
	//	Singleton
	private static StatusNotificationManager s_cInstance = null;
	
	//	System Services	
	private static NotificationManager	m_NotificationManager = null;
	private static PackageManager		m_PackageManager = null;
	
	public final static StatusNotificationManager getInstance()
	{
		if (s_cInstance == null)
		{
			s_cInstance = new StatusNotificationManager();
		}
		
		return s_cInstance;
	}
	
	public void Initialize(Context pContext)
	{
		JLogger.d("StatusNotificationManager", "Initializing.");

		m_pContext = pContext;
	}
	
	/**
	 * Both arguments are typed Object and checked with instanceof. A wrong type throws
	 * IllegalArgumentException before either field changes, so the two services are set together
	 * or not at all.
	 */
	public void SetSystemService(Object notificationManager, Object packageManager)
	{
		if (!(notificationManager instanceof NotificationManager))
		{
			throw new IllegalArgumentException("[StatusNotificationManager] Unable to set Notification Manager!");
		}
		
		if (!(packageManager instanceof PackageManager))
		{
			throw new IllegalArgumentException("[StatusNotificationManager] Unable to set Package Manager!");
		}
		
		m_NotificationManager = (NotificationManager) notificationManager;
		m_PackageManager = (PackageManager) packageManager;
	}
	
	//	Notification System
	public void ScheduleNotificationOn(int ePUSH_ENOTIFICATION_TYPE, long lFireDateSeconds, String szAlertText, String szAlertAction, String szSoundFileName)
	{
		JLogger.d("StatusNotificationManager", "ScheduleNotificationOn("+ ePUSH_ENOTIFICATION_TYPE+","+lFireDateSeconds+","+ szAlertText+","+szAlertAction+","+szSoundFileName+")");
		
		//	In case JL is not running, get the package manager and notification manager from the context
		if (m_PackageManager == null)
		{
			m_PackageManager = m_pContext.getPackageManager();
			JLogger.d("StatusNotificationManager", "JL is not running. getting package manager: " + m_PackageManager.toString());
		}
		if (m_NotificationManager == null)
		{
			m_NotificationManager= (NotificationManager) m_pContext.getSystemService(Context.NOTIFICATION_SERVICE);
			JLogger.d("StatusNotificationManager", "JL is not running. getting notification manager: " + m_NotificationManager.toString());
		}
		
		//	Notification Tap Intent
		Intent notificationIntent = m_PackageManager.getLaunchIntentForPackage(m_szPackageName);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final PendingIntent contentIntent = PendingIntent.getActivity(m_pContext, 0, notificationIntent, 0);
		
		// The alert text serves as both the ticker and the title, with szAlertAction as the body
		// text.
		final Notification notification = new Notification(R.drawable.icon, szAlertText, System.currentTimeMillis());
		notification.setLatestEventInfo(m_pContext, szAlertText, szAlertAction, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;		//	on tap, auto dismiss the notification in the status bar
		notification.defaults |= Notification.DEFAULT_LIGHTS;		//	lights
		notification.tickerText = szAlertText;						//	message preview alert text
		
		//	raw resource id of the requested sound, -1 if unknown
		int iSoundResourceId = SoundManager.getRawResourceNumber(szSoundFileName);		
		// There are three cases. A null, empty or "null" name clears defaults, which also drops
		// the lights set above, and clears the sound. "default", or a name with no known resource
		// (id -1), adds the system sound. Any other name plays its resource from an
		// android.resource URI, for example notify.ogg.
		if ((szSoundFileName == null) || (szSoundFileName.length() == 0) || (szSoundFileName.equalsIgnoreCase("null")))
		{
			notification.defaults = 0;
			notification.sound = null;
		}
		else if ((szSoundFileName.equalsIgnoreCase("default")) || (iSoundResourceId <= 0))
		{
			notification.defaults |= Notification.DEFAULT_SOUND;	//	play default sound
		}
		else //	sound file specified
		{
			//	use RAW sound model	
			String szUriLocation = "android.resource://" + m_szPackageName + "/" + iSoundResourceId;
			notification.sound = Uri.parse(szUriLocation);
			JLogger.d("StatusNotificationManager", "Notification sound = " + szUriLocation);
		}
				
		
		final Timer timer = new Timer();
		// The timer's thread ends once the notification is posted.
		final NotificationTimerTask tt = new NotificationTimerTask(m_NotificationManager, notification, ePUSH_ENOTIFICATION_TYPE) {
			@Override
			public void run() {
				super.run();
				timer.cancel();
			}
		};
		// The fire time is an absolute Date lFireDateSeconds from now: 0 fires at once, and 60
		// schedules it 60000 ms ahead.
		timer.schedule(tt, new Date(System.currentTimeMillis() + (lFireDateSeconds * 1000)));
	}
	
}
