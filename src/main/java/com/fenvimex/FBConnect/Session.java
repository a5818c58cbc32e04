package com.fenvimex.FBConnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * The Facebook object and the signed-in user's uid and names. save and restore keep the access
 * token, its expiry, the uid and the names in the "facebook-session" preferences, so a login
 * survives a restart.
 */
public class Session
{
	private static final String PREFS_NAME = "facebook-session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_in";
	private static final String KEY_UID = "uid";
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_LAST_NAME = "last_name";

	private Facebook	m_cFacebook;
	private long		m_lUid = 0;
	private String		m_szFirstName = null;
	private String		m_szLastName = null;

	public Session(Facebook cFacebook)
	{
		m_cFacebook = cFacebook;
	}

	/**
	 * Loads what save stored into this session and its Facebook object. With nothing stored the
	 * token stays null, so the session is not valid.
	 */
	public void restore(Context cContext)
	{
		SharedPreferences cPrefs = cContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		m_cFacebook.setAccessToken(cPrefs.getString(KEY_TOKEN, null));
		m_cFacebook.setAccessExpires(cPrefs.getLong(KEY_EXPIRES, 0));
		m_lUid = cPrefs.getLong(KEY_UID, 0);
		m_szFirstName = cPrefs.getString(KEY_FIRST_NAME, null);
		m_szLastName = cPrefs.getString(KEY_LAST_NAME, null);
	}

	public void save(Context cContext)
	{
		SharedPreferences.Editor cEditor = cContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		cEditor.putString(KEY_TOKEN, m_cFacebook.getAccessToken());
		cEditor.putLong(KEY_EXPIRES, m_cFacebook.getAccessExpires());
		cEditor.putLong(KEY_UID, m_lUid);
		cEditor.putString(KEY_FIRST_NAME, m_szFirstName);
		cEditor.putString(KEY_LAST_NAME, m_szLastName);
		cEditor.commit();
	}

	/**
	 * Removes the stored session and forgets the user's uid and names. The Facebook object's own
	 * token is left to it (Facebook.logout clears that).
	 */
	public void clearSavedSession(Context cContext)
	{
		cContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		m_lUid = 0;
		m_szFirstName = null;
		m_szLastName = null;
	}

	public Facebook GetFacebook()
	{
		return m_cFacebook;
	}

	public long getUid()
	{
		return m_lUid;
	}

	public void SetUID(long lUid)
	{
		m_lUid = lUid;
	}

	public String GetFirstName()
	{
		return m_szFirstName;
	}

	public void SetFirstName(String szFirstName)
	{
		m_szFirstName = szFirstName;
	}

	public void SetLastName(String szLastName)
	{
		m_szLastName = szLastName;
	}
}
