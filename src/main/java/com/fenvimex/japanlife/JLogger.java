/*
 * Forwards each level of android.util.Log only when the Consts singleton reports logging as
 * enabled. The flag is checked on every call, so changing it takes effect at once. The exception
 * overloads append only e.toString(), not the stack trace, and passing a null e throws only while
 * logging is on.
 */
package com.fenvimex.japanlife;

import android.util.Log;

import com.fenvimex.japanlife.payment.android.Consts;

public class JLogger
{
	public static void v(String szTag, String szText)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.v(szTag, szText);
	}

	public static void d(String szTag, String szText)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.d(szTag, szText);
	}

	public static void i(String szTag, String szText)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.i(szTag, szText);
	}

	public static void w(String szTag, String szText)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.w(szTag, szText);
	}

	public static void w(String szTag, String szText, Exception e)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.w(szTag, szText+", Exception e:"+e.toString());
	}
	public static void e(String szTag, String szText)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.e(szTag, szText);
	}

	public static void e(String szTag, String szText, Exception e)
	{
		if (Consts.GetInstance().getEnableLogging())
			Log.e(szTag, szText+", Exception: "+e.toString());
	}
}
