// Stand-in for the Facebook Android SDK's Facebook: holds the session token; authorize signs in the stand-in user (no login page).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook
{
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private String accessToken = null;
	/**
	 * Time in milliseconds at which the token expires; 0 means it never does.
	 */
	private long accessExpires = 0;

	public Facebook(String appId)
	{
	}

	/**
	 * There is no login page here: the stand-in user is signed in at once with a fresh token
	 * that never expires, and the listener is told before this returns.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		setAccessToken(UUID.randomUUID().toString());
		setAccessExpires(0);
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		values.putString(EXPIRES, "0");
		listener.onComplete(values);
	}

	/**
	 * authorize finishes without starting an activity, so no result is ever pending here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Ends the session on this device: the token and its expiry are forgotten.
	 */
	public void logout(Context context)
	{
		setAccessToken(null);
		setAccessExpires(0);
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public static interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
