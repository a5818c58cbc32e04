/*
 * Wraps one Localytics session for the app. Initialize builds the session with a key picked from
 * build-source flags. The static session methods open, close and upload that session, and they do
 * nothing until it exists. CheckUploadAction adds up elapsed steps and uploads once the total
 * reaches UPLOAD_TIME. RegisterEvent tags events and adds the stored user game ID when it is
 * non-zero.
 */
package com.fenvimex.localytics;

import android.content.Context;

import com.localytics.android.LocalyticsSession;
import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;

import java.util.Map;

/**
 *
 * FenvimexLocalytics.java
 *
 *  Singleton wrapper around the Localytics session.
 *
 */
public class FenvimexLocalytics {
	
	static {
		// Runs once when the class loads, so the native side is set up before any static method
		// here is used.
		nativeInit();
	}
	
	/**
	 * Default analytics key, replaced per distribution source.
	 */
	private static String FENVIMEX_ANALYTICS_KEY = "japanlife-android";
	/**
	 * Accumulated time after which the log is uploaded.
	 */
	public static final float UPLOAD_TIME = 300;
	
	/**
	 * Static instance of Fenvimex Localytics wrapper
	 */
	private static FenvimexLocalytics s_cInstance = null;
	
	/**
	 * Checks the build-source flags in a fixed order and keeps the first match, overwriting the
	 * static key; when no flag is defined, the default key is returned.
	 */
	public static String getFenvimexAnalyticsKey() {
		/* get fenvimex key */
		if (GameActivity.IfDefined("APKSRC_GFAN")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-gf-android";
		} else if (GameActivity.IfDefined("APKSRC_MINXIN")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-mx-android";
		} else if (GameActivity.IfDefined("APKSRC_APPCHINA")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-ac-android";
		} else if (GameActivity.IfDefined("APKSRC_ANZHI")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-az-android";
		} else if (GameActivity.IfDefined("APKSRC_OTHERCHINA")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-ot-android";
		} else if (GameActivity.IfDefined("APKSRC_RENREN")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-rr-android";
		} else if (GameActivity.IfDefined("APKSRC_SINA")) {
			FENVIMEX_ANALYTICS_KEY = "japanlife-wb-android";
		}
		JLogger.e("Localytics", "FenvimexLocalytics.getFenvimexAnalyticsKey : " + FENVIMEX_ANALYTICS_KEY);
		return FENVIMEX_ANALYTICS_KEY;
	}
	
	/**
	 * Current time gap to upload the log.
	 */
	private static float m_fUploadTime = 0.0f;
	
	private static int m_iUserGameID = 0;
	
	/**
	 * APP context
	 */
	private Context m_pContext = null;
	
	/**
	 * The Localytics session.
	 */
	private LocalyticsSession m_pSession = null;
	
	/**
	 * Private constructor.
	 */
	private FenvimexLocalytics() {}
	
	/**
	 * 
	 * Public way to get instance of Fenvimex Localytics for use as singleton.
	 * 
	 * @return The static instance
	 */
	public static final FenvimexLocalytics getInstance()	{
		// Creates the instance on the first call; every later call returns that same object.
		if (s_cInstance == null)
			s_cInstance = new FenvimexLocalytics();
		return s_cInstance;
	}
	
	/**
	 * Must run before the session methods have any effect; if the session constructor throws,
	 * m_pSession keeps its previous value, which is null on the first call, and the static methods
	 * below quietly skip their work.
	 */
	public void Initialize(Context pContext) {
		m_pContext = pContext;
		try {
			m_pSession = new LocalyticsSession(m_pContext, getFenvimexAnalyticsKey());
		} catch (Exception e) {
			
		}
	}
	
	public static int GetUserGameID() {
		return m_iUserGameID;
	}
	
	public static void SetUserGameID(int uID) {
		m_iUserGameID = uID;
	}
	
	/*-------------------------------- Local Analytics session management --------------------------------*/
	public static void StartSession() {
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (pObj != null && pObj.m_pSession != null) {
			pObj.m_pSession.open();
			pObj.m_pSession.upload();		// Upload the first start log.
		}
	}
	
	public static void PauseSession() {
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (pObj != null && pObj.m_pSession != null) {
			pObj.m_pSession.close();
			pObj.m_pSession.upload();
		}
	}
	
	public static void ResumeSession() {
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (pObj != null && pObj.m_pSession != null) {
			pObj.m_pSession.open();
		}
	}
	
	public static void CloseSession() {
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (pObj != null && pObj.m_pSession != null) {
			pObj.m_pSession.close();
			pObj.m_pSession.upload();
		}
	}
	
	/**
	 * Counts up by fStep until the total reaches UPLOAD_TIME: with steps of 1.0 the counter is 300
	 * after 300 calls, and the 301st call uploads and resets it to 0; with no session the counter
	 * stays at the threshold and every later call retries.
	 */
	public static void CheckUploadAction(final float fStep) {
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (FenvimexLocalytics.UPLOAD_TIME > m_fUploadTime) {
			m_fUploadTime += fStep;
		} else if (pObj != null && pObj.m_pSession != null) {
			pObj.m_pSession.upload();
			m_fUploadTime = 0.0f;
		}
	}
	
	public static void RegisterEvent(String szEvent, Map<String, String> attributes) {
		
		JLogger.i("Localytics", "RegisterEvent : " + szEvent);
		// A null name or map drops the event; the map must be mutable because the ID is put into
		// it.
		if (szEvent == null || attributes == null) return;
		
		// Zero means no ID has been set, so "ID" is added only after SetUserGameID with a non-zero
		// value, replacing any "ID" entry the caller supplied.
		if (m_iUserGameID != 0) {
			attributes.put("ID", "" + m_iUserGameID);
		}
			
		FenvimexLocalytics pObj = FenvimexLocalytics.getInstance();
		if (pObj != null && pObj.m_pSession != null) {
			try {
				pObj.m_pSession.tagEvent(szEvent, attributes);
			} catch (Exception e) {
				JLogger.e("Localytics", "FenvimexLocalytics.RegisterEvent : " + e);
			}
		}
	}
	
	private static native void nativeInit();
}
