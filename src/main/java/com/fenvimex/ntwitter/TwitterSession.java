/*
 * Keeps two token pairs in one preferences file, each pair stored under its own token and secret
 * keys. The public methods only pick the key pair and pass it to the shared private helpers, so
 * the request and access pairs never overwrite each other.
 */
package com.fenvimex.ntwitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

/**
 * Keeps the OAuth request token (between the authorisation page and the token exchange) and the
 * access token (the login) in the "twitter-session" preferences. A load with nothing stored
 * returns null.
 */
public class TwitterSession {
	private static final String PREFS_NAME = "twitter-session";
	private static final String KEY_REQUEST_TOKEN = "request_token";
	private static final String KEY_REQUEST_SECRET = "request_secret";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_SECRET = "access_secret";
	
	private SharedPreferences m_cPrefs;
	
	/**
	 * The preferences object is fetched once here and used by every later call.
	 */
	public TwitterSession(Activity context) {
		m_cPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public void SaveRequestToken(Token cToken) {
		SaveToken(KEY_REQUEST_TOKEN, KEY_REQUEST_SECRET, cToken);
	}
	
	public Token LoadRequestToken() {
		return LoadToken(KEY_REQUEST_TOKEN, KEY_REQUEST_SECRET);
	}
	
	public void ClearRequestToken() {
		ClearToken(KEY_REQUEST_TOKEN, KEY_REQUEST_SECRET);
	}
	
	public void SaveAccessToken(Token cToken) {
		SaveToken(KEY_ACCESS_TOKEN, KEY_ACCESS_SECRET, cToken);
	}
	
	public Token LoadAccessToken() {
		return LoadToken(KEY_ACCESS_TOKEN, KEY_ACCESS_SECRET);
	}
	
	public void ClearAccessToken() {
		ClearToken(KEY_ACCESS_TOKEN, KEY_ACCESS_SECRET);
	}
	
	private void SaveToken(String szTokenKey, String szSecretKey, Token cToken) {
		// cToken must not be null. Token and secret go in one commit, so they are written
		// together; a null value in putString removes that key, and the pair then loads as null.
		m_cPrefs.edit().putString(szTokenKey, cToken.getToken()).putString(szSecretKey, cToken.getSecret()).commit();
	}
	
	private Token LoadToken(String szTokenKey, String szSecretKey) {
		String szToken = m_cPrefs.getString(szTokenKey, null);
		String szSecret = m_cPrefs.getString(szSecretKey, null);
		// If either half is missing the pair loads as null, so the caller never gets a token
		// without its secret.
		if (szToken == null || szSecret == null) {
			return null;
		}
		return new Token(szToken, szSecret);
	}
	
	private void ClearToken(String szTokenKey, String szSecretKey) {
		// Both keys are removed in one commit, so the pair is never left half cleared.
		m_cPrefs.edit().remove(szTokenKey).remove(szSecretKey).commit();
	}
}
