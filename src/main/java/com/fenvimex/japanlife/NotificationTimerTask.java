/*
 * Posts a prepared notification when a Timer runs this task. It stamps the current time and uses
 * the int type as the notification ID, so a later post with the same type replaces the earlier
 * one.
 */
package com.fenvimex.japanlife;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

class NotificationTimerTask extends TimerTask{
    private Notification m_Notification = null;
    /**
     * Static, so each constructor call replaces the manager that every task uses.
     */
    private static NotificationManager m_NotificationManager = null;
    private int m_ePUSH_ENOTIFICATION_TYPE;


	public NotificationTimerTask(NotificationManager nm, Notification n, int i){
		m_Notification = n;
	    m_NotificationManager = nm;
	    m_ePUSH_ENOTIFICATION_TYPE = i;
	}

    @Override
    public void run(){
        m_Notification.when = System.currentTimeMillis();
        m_NotificationManager.notify(m_ePUSH_ENOTIFICATION_TYPE, m_Notification);
    }
}
