package com.fenvimex.japanlife.payment.android;

import com.fenvimex.japanlife.BuildConfig;

/**
 * Build-wide switches, read through the singleton. JLogger logs only while getEnableLogging is
 * true; PayPalManager logs its request targets and form fields only while getDebug is true.
 */
public class Consts
{
	private static Consts s_cInstance = new Consts();

	private boolean m_bEnableLogging = true;
	private boolean m_bDebug = BuildConfig.DEBUG;

	private Consts()
	{
	}

	public static Consts GetInstance()
	{
		return s_cInstance;
	}

	public boolean getEnableLogging()
	{
		return m_bEnableLogging;
	}

	public boolean getDebug()
	{
		return m_bDebug;
	}
}
