// Stand-in for the Localytics SDK's LocalyticsSession: keeps the session state, uploads and tagged events in memory; no network.
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalyticsSession
{
	private String appKey;
	private boolean open = false;
	private int uploadCount = 0;
	private List<Event> events = new ArrayList<Event>();

	public LocalyticsSession(Context context, String appKey)
	{
		this.appKey = appKey;
	}

	public synchronized void open()
	{
		open = true;
	}

	public synchronized void close()
	{
		open = false;
	}

	/**
	 * Counts the upload; there is no server to send to.
	 */
	public synchronized void upload()
	{
		uploadCount++;
	}

	/**
	 * Keeps the event with a copy of its attributes, so later changes by the caller do not show.
	 */
	public synchronized void tagEvent(String event, Map<String, String> attributes)
	{
		events.add(new Event(event, new HashMap<String, String>(attributes)));
	}

	public String getAppKey()
	{
		return appKey;
	}

	public synchronized boolean isOpen()
	{
		return open;
	}

	public synchronized int getUploadCount()
	{
		return uploadCount;
	}

	public synchronized List<Event> getEvents()
	{
		return new ArrayList<Event>(events);
	}

	public static class Event
	{
		private String name;
		private Map<String, String> attributes;

		Event(String name, Map<String, String> attributes)
		{
			this.name = name;
			this.attributes = attributes;
		}

		public String getName()
		{
			return name;
		}

		public Map<String, String> getAttributes()
		{
			return attributes;
		}
	}
}
