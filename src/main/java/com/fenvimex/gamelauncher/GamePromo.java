/*
 * Fetches a short promo text file and, when its URL is not blocked and the current time lies
 * inside its start and end times, opens that URL through BrowserBuilder. run does the fetch and
 * the checks and keeps the URL in initialUrl. close and openUrl both dismiss the current browser
 * dialog, and close can save that URL in shared preferences so that later runs skip it.
 */
package com.fenvimex.gamelauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class GamePromo implements Runnable
{

	private static final String TIME_FORMAT = "dd MMM yyyy HH:mm:ss";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(TIME_FORMAT, Locale.US);
	/**
	 * Line order in the downloaded file: the promo URL, then the start time, then the end time.
	 */
	private static final int TEXT_INDEX_URL = 0;
	private static final int TEXT_INDEX_START_TIME = 1;
	private static final int TEXT_INDEX_END_TIME = 2;
	private static final String PREFS_NAME = "GamePromo";
	private static final String PREFS_KEY_BLOCKED_URL = "blockedUrl";
	private static final String PROMO_URL = "https://cdn-a.example/";
	private static final String PROMO_URL_STAGING = "https://cdn-b.example/";

	private static final int DOWNLOAD_SIZE = 200 * 1024;
	private static final int BUFFER_SIZE = 1024;

	private final Activity activity;
	private final BrowserBuilder browserBuilder;
	private String initialUrl;

	/**
	 * USE_LIVE_SERVER picks the live or the staging base. Any of the seven APKSRC_ flags checked
	 * picks the _cn file name, and with none of them set the default name is used.
	 */
	public static String getPromoUrl()
	{
		
		String szGooglePlay = "promo_jplife_android.txt";
		String szChinaMarket = "promo_jplife_android_cn.txt";

		StringBuilder sb = new StringBuilder();

		if (GameActivity.IfDefined("USE_LIVE_SERVER"))
		{
			sb.append(PROMO_URL);
		}
		else
		{
			sb.append(PROMO_URL_STAGING);
		}

		if (GameActivity.IfDefined("APKSRC_GFAN"))
		{
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_MINXIN")){
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_APPCHINA")){
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_OTHERCHINA")){
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_RENREN")){
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_SINA")){
			sb.append(szChinaMarket);
		}else if( GameActivity.IfDefined("APKSRC_ANZHI")){
			sb.append(szChinaMarket);
		}else{
			sb.append(szGooglePlay);
		}

		JLogger.d("GamePromo", "GamePromo.getPromoUrl : " + sb.toString());
		return sb.toString();
	}
	
	public GamePromo(Activity activity, BrowserBuilder browserBuilder)
	{
		this.activity = activity;
		this.browserBuilder = browserBuilder;
	}

	@Override
	public void run()
	{
		byte[] data = downloadFromUrl(getPromoUrl());
		if (data != null)
		{			
			JLogger.e("StudioLauncher", "download: " + new String(data));
			// The body is split on newline only, and only the URL line is trimmed. A trailing
			// carriage return on a time line is harmless because DateFormat.parse ignores text
			// after the date. An empty body gives one empty line and fails the length check.
			String[] texts = new String(data).trim().split("\n");
			if (texts != null && texts.length >= 3)
			{
				initialUrl = texts[TEXT_INDEX_URL].trim();
				// An empty or blocked URL clears initialUrl, so a later close(true) records
				// nothing.
				if (initialUrl.length() <= 0 || isBlockedUrl(activity, initialUrl))
				{
					initialUrl = null;
				}
				else
				{
					Date startDate = getDate(texts[TEXT_INDEX_START_TIME]);
					Date endDate = getDate(texts[TEXT_INDEX_END_TIME]);
					if (startDate != null && endDate != null)
					{
						Date currentDate = new Date();
						// Both ends are inclusive and a start after the end is rejected, so the
						// URL opens only when start <= now <= end.
						if (!startDate.after(endDate) && !currentDate.before(startDate) && !currentDate.after(endDate))
						{
							BrowserBuilder.OpenUrl(activity, initialUrl, true, this, null, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Only one blocked URL is kept. Saving a new one replaces the old one, which can then be shown
	 * again.
	 */
	public void close(boolean dontShowAgain)
	{
		browserBuilder.dismissCurrentBrowserDialog();
		if (dontShowAgain && initialUrl != null)
		{
			setBlockedUrl(activity, initialUrl);
		}
	}

	/**
	 * Null or blank input only dismisses the dialog. With the NEW_INTENT; prefix, the rest is
	 * parsed as a URI and sent as an ACTION_VIEW intent for the system to route. Failures there,
	 * such as no app to handle it, are dropped.
	 */
	public void openUrl(String url)
	{
		browserBuilder.dismissCurrentBrowserDialog();
		if (url != null)
		{
			String trimmedUrl = url.trim();
			if (trimmedUrl.length() > 0)
			{				
				if( trimmedUrl.startsWith("NEW_INTENT;") )
				{
					try
					{
						String szRealURL = trimmedUrl.substring( "NEW_INTENT;".length() );
						 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						 intent.setData(Uri.parse(szRealURL));
						 activity.startActivity(intent);
					}
					catch (Throwable e)
					{
						// Nothing to do.
					}					
				}
				else
				{
					BrowserBuilder.OpenUrl(activity, trimmedUrl, false, null, null, null);
				}
			}
		}
	}

	/**
	 * Uses an exact string match. Nothing stored, or a preferences error, counts as not blocked.
	 */
	private static boolean isBlockedUrl(Activity activity, String url)
	{
		String blockedUrl = getBlockedUrl(activity);
		return blockedUrl == null ? false : url.equals(blockedUrl);
	}

	private static String getBlockedUrl(Activity activity)
	{
		String blockedUrl = null;
		try
		{
			SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			blockedUrl = sharedPreferences.getString(PREFS_KEY_BLOCKED_URL, null);
		}
		catch (Throwable e)
		{
			// Nothing to do.
		}
		return blockedUrl;
	}

	private static void setBlockedUrl(Activity activity, String url)
	{
		try
		{
			SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			sharedPreferences.edit().putString(PREFS_KEY_BLOCKED_URL, url).commit();
		}
		catch (Throwable e)
		{
			// Nothing to do.
		}
	}

	/**
	 * Reads the body to end of stream in BUFFER_SIZE chunks. Any failure, such as a bad URL or a
	 * network error, returns null, and an empty body returns an empty array.
	 */
	private static byte[] downloadFromUrl(String url)
	{
		byte[] ret;

		InputStream is = null;
		BufferedInputStream bis = null;
		try
		{
			URL u = new URL(url);
			URLConnection ucon = u.openConnection();
			is = ucon.getInputStream();
			bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_SIZE);

			byte[] buffer = new byte[BUFFER_SIZE];
			while (true)
			{
				int length = bis.read(buffer);
				if (length == -1)
				{
					break;
				}
				baf.append(buffer, 0, length);
			}
			ret = baf.toByteArray();
		}
		catch (Throwable e)
		{
			ret = null;
		}
		finally
		{			
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (Throwable e)
				{
					// Nothing to do now.
				}				
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable e)
				{
					// Nothing to do now.
				}				
			}
		}
		return ret;
	}

	/**
	 * Parses the text after the first '=' of a key=value line. A line with no '=', an empty value
	 * (which split drops) or an unparsable value returns null. Text after a second '=' is
	 * discarded.
	 */
	private static Date getDate(String text)
	{
		Date date = null;
		String[] texts = text.split("=");
		if (texts != null && texts.length >= 2)
		{
			try
			{
				date = DATE_FORMAT.parse(texts[1]);
			}
			catch (Throwable e)
			{
				date = null;
			}
		}
		return date;
	}

}
