/*
 * Static helpers that store and fetch string values in Android SharedPreferences. Initialize
 * records the Context and then calls the native InitializeInstanceMethods. SetPrefName chooses a
 * named private preferences file; while no name is set, the app's default preferences are used.
 * Both accessors do nothing useful until a Context is set.
 */
package com.fenvimex.japanlife.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvimex.japanlife.JLogger;

public class SharedPref 
{
	private static Context s_cContext = null;
	private static String s_szPrefName = null;
	
	public SharedPref() 
	{
	}
	
	/**
	 * The Context is stored before the native call.
	 */
	public static void Initialize(Context pContext)
	{
		s_cContext = pContext;
		InitializeInstanceMethods();
	}
	
	public static void SetPrefName(String szPrefName)
	{
		s_szPrefName = szPrefName;
	}
	
	/**
	 * Returns "" when no Context is set or when the key has no stored value, so those two cases
	 * look the same to the caller.
	 */
	public static String GetDefaultKeyValue(String szKey)
	{
		String szValue = "";
		if (s_cContext == null)
		{
			return szValue;
		}
		
		SharedPreferences pref;
		if (s_szPrefName == null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(s_cContext);
		}
		else
		{
			pref = s_cContext.getSharedPreferences(s_szPrefName, Context.MODE_PRIVATE);
		}
		szValue = pref.getString(szKey, "");
		
		JLogger.e("Fenvimex", "CSharedPref > GetDefaultKeyValue : " + szKey + " => " + szValue);
		return szValue;
	}
	
	public static void SetDefaultKeyValue(String szKey, String szValue)
	{
		if (s_cContext == null)
		{
			return;
		}
		
		SharedPreferences pref;
		if (s_szPrefName == null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(s_cContext);
		}
		else
		{
			pref = s_cContext.getSharedPreferences(s_szPrefName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(szKey, szValue);
		// commit() writes synchronously, so the value is saved before this method returns.
		edit.commit();

		JLogger.e("Fenvimex", "CSharedPref > SetDefaultKeyValue : " + szKey + " => " + szValue);
	}	

	
	public static native void InitializeInstanceMethods();
}
