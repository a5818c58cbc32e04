/*
 * Handles Twitter OAuth login and status posts through the Scribe library for native code that
 * passes a callback handle and parameter as ints. Initialise builds the shared instance and loads
 * any stored access token. Login runs Authorize on the UI thread, which registers the callback and
 * fetches a request token on a worker thread. m_cHandler then either shows the login dialog or
 * reports failure. The dialog's completion calls processToken, which trades the verifier for an
 * access token on another thread and saves it. Only one callback can be pending at a time, and
 * Callback hands it to TwitterCallback once before clearing it.
 */
package com.fenvimex.ntwitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.fenvimex.japanlife.JLogger;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterMgr {
	
	static {
		// Runs at class load so the native side is ready before any callback is delivered.
		nativeInit();
	}
	
	/* shared instance */
	private static TwitterMgr g_cSharedInstance;
	
	/* Twitter application credentials */
	private static final String TWITTER_APP_KEY = "YOUR_TWITTER_APP_KEY";
	private static final String TWITTER_APP_SECRET = "YOUR_TWITTER_APP_SECRET";
	private final static String LOG_TAG = "Fenvimex";
	
	/* This url is the callback from twitter after successful authentication */
	public static final String TWITTER_CALLBACK = "jplife://twitter";

	/* game activity */
	private Activity m_cContext;
	
	/*  Returns authorization tokens for signing the request */
	private OAuthService m_cService;
	/**
	 * Null means not authorized; it is loaded at construction, set by processToken and cleared by
	 * Logout2.
	 */
	private Token m_cAccessToken; 
	
	private TwitterSession m_cSession;
	
	/**
	 * Native callback handle and its parameter; 0 means none is pending, and RegisterCallback
	 * refuses a new one while it is non-zero.
	 */
	private int m_fpCallback;
	private int m_pParam;
	
	private ProgressDialog m_cProgressDlg;
	
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the manager. In each
	 * message, what 0 means success and 1 failure. arg1 1 marks the request-token stage, whose
	 * success carries the authorization URL in obj, and arg1 2 marks the access-token stage.
	 */
	private Handler m_cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the stage that showed the progress dialog, so it is dismissed
			// first.
			m_cProgressDlg.dismiss();
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					JLogger.d(LOG_TAG, "Error getting request token");
					Callback(false);
				} else {
					JLogger.d(LOG_TAG, "Error getting access token");
					Callback(false);
				}
			} else { 
				if (msg.arg1 == 1) {
					showLoginDialog((String) msg.obj);
				} else {
					JLogger.d(LOG_TAG, "Login successful");
					Callback(true);
				}
			}
		}
	};
	
	/**
	 * Private constructor.
	 */
	private TwitterMgr() {}
	/* Initialises the twitter service with token and secret key */
	private TwitterMgr(Activity context) {
		m_cContext = context;
		m_cSession = new TwitterSession(m_cContext);
		// Restores an earlier login so IsAuthorized can be true without logging in again.
		m_cAccessToken = m_cSession.LoadAccessToken();
		
		m_cService = new ServiceBuilder().provider(TwitterApi.class).apiKey(TWITTER_APP_KEY).apiSecret(TWITTER_APP_SECRET).callback(TWITTER_CALLBACK).build();
		
		m_cProgressDlg = new ProgressDialog(context);
		m_cProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Must be called before any static method; each call replaces the shared instance with a new
	 * one and drops any pending callback.
	 */
	public static void Initialise(Activity context) {
		g_cSharedInstance = new TwitterMgr(context);
	}
	
	/**
	 * Synchronized with Callback and ClearCallback2 so registration and delivery cannot
	 * interleave; it returns false and leaves the existing registration untouched while one is
	 * pending.
	 */
	public synchronized boolean RegisterCallback(int fpCallback, int pParam) {
		boolean bResult;
		if (m_fpCallback != 0) {
			JLogger.e("Fenvimex", "(Twitter) Callback is not null while another callback is being registered");
			bResult = false;
		} else {
			m_fpCallback = fpCallback;
			m_pParam = pParam;
			
			bResult = true;
		}
		return bResult;
	}
	// ********************* Public API *********************
	
	public static void Login(final int fpCallback, final int pParam) {
		try {
			// Authorize shows a progress dialog, so it is posted to the UI thread.
			g_cSharedInstance.m_cContext.runOnUiThread(new Runnable()
			{
				public void run()
				{
					g_cSharedInstance.Authorize(fpCallback, pParam);
				}
			});
		} catch (Exception e) { JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage()); }
	}
	
	public void Authorize(int fpCallback, int pParam) {
		JLogger.d(LOG_TAG, "Login - fpCallback:0x" + Integer.toHexString(fpCallback) + " pParam:0x" + Integer.toHexString(pParam));
		// A second request while one is pending fails at once through the native method, and the
		// pending callback is left as it is.
		if (!RegisterCallback(fpCallback, pParam)) {
			TwitterCallback(fpCallback, pParam, false);
		} else {
			JLogger.d(LOG_TAG, "Login2 - fpCallback:0x" + Integer.toHexString(m_fpCallback) + " pParam:0x" + Integer.toHexString(m_pParam));
			if (null == m_cContext) {
				JLogger.e(LOG_TAG, "Invalid context when authorizing twitter");
				return;
			}
			m_cProgressDlg.setMessage("Initializing ...");
			m_cProgressDlg.show();
			try {
				new Thread() {
					public void run() {
						String authUrl = "";
						// Stays 1 unless both the request token and the authorization URL are
						// obtained.
						int what = 1;
						try {
							JLogger.e(LOG_TAG, "retriving request token");

							JLogger.d(LOG_TAG, "Fetching the Request Token...");
							Token cRequestToken = m_cService.getRequestToken();
							// Saved so processToken can reload it after the login dialog returns.
							m_cSession.SaveRequestToken(cRequestToken);

							JLogger.d(LOG_TAG, "fetching authorization url");
							authUrl = m_cService.getAuthorizationUrl(cRequestToken);
							what = 0;
							JLogger.d(LOG_TAG, "Request token url " + authUrl);
						} catch (Exception e) {
							JLogger.d(LOG_TAG, "Failed to get request token: " + e);
							e.printStackTrace();
						}
						m_cHandler.sendMessage(m_cHandler.obtainMessage(what, 1, 0, authUrl));
					}
				}.start();
			} catch (Exception e) { JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage()); }
			
		}
	}

	/**
	 * Called from the dialog's completion with the callback URL, which is expected to carry the
	 * oauth_verifier query parameter.
	 */
	public void processToken(String callbackUrl) {
		m_cProgressDlg.setMessage("Finalizing ...");
		m_cProgressDlg.show();
		
		final String szPin = getVerifier(callbackUrl);
		
		try {
			new Thread() {
				public void run() {
					int what = 1;
					try {
						JLogger.d(LOG_TAG, "onResume szPin:" + szPin);

						Verifier verifier = new Verifier(szPin);
						
						JLogger.d(LOG_TAG, "Trading the Request Token for an Access Token...");

						// Reloads the token saved by Authorize; on success the access token is
						// persisted and the request token is cleared.
						Token cRequestToken = m_cSession.LoadRequestToken();
						m_cAccessToken = m_cService.getAccessToken(cRequestToken, verifier);
				
						JLogger.d(LOG_TAG, "Got the Access Token!");

						m_cSession.SaveAccessToken(m_cAccessToken);
						m_cSession.ClearRequestToken();
						
						what = 0;
					} catch (Exception e) {
						JLogger.d(LOG_TAG, "Error getting access token");
						e.printStackTrace();
					}
					JLogger.d(LOG_TAG, "sending message to main thread");

					// arg1 2 tells the handler this is the access-token stage, so it reports the
					// login result instead of opening the dialog.
					m_cHandler.sendMessage(m_cHandler.obtainMessage(what, 2, 0));
				}
			}.start();
		} catch (Exception e) { JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage()); }
				
	}
	/**
	 * Uri.getQueryParameter returns null when oauth_verifier is absent, so the result may be null.
	 */
	private String getVerifier(String callbackUrl) {
		String verifier = "";

		JLogger.e("TwitterApp", "callbackUrl:" + callbackUrl);

		Uri uri = Uri.parse(callbackUrl);
		verifier = uri.getQueryParameter("oauth_verifier");

		return verifier;
	}

	/**
	 * onComplete continues the login in processToken, and onError reports failure to the pending
	 * callback.
	 */
	private void showLoginDialog(String url) {
		final TwitterDialog.TwDialogListener listener = new TwitterDialog.TwDialogListener() {
			@Override
			public void onComplete(String value) {
				processToken(value);
			}
			@Override
			public void onError(String value) {
				Callback(false);
			}
		};

		new TwitterDialog(m_cContext, url, listener).show();
	}

	public static boolean IsAuthorized() {
		return g_cSharedInstance.IsAuthorized2();
	}
	
	/**
	 * True whenever an access token is held, whether loaded from the session or newly obtained; no
	 * request is made to Twitter.
	 */
	public boolean IsAuthorized2() {
		JLogger.i("Fenvimex", "(TwitterMgr)IsAuthorized: " + (m_cAccessToken != null ? "TRUE" : "FALSE"));
		return (m_cAccessToken != null);
	}
	
	public static void SendUpdate(int fpCallback, int pParam, String szUpdate) {
		g_cSharedInstance.SendUpdate2(fpCallback, pParam, szUpdate);
	}
	
	/**
	 * Registers the callback and then posts on a worker thread; the result counts as success only
	 * for HTTP 200, and a RuntimeException reports failure.
	 */
	public void SendUpdate2(int fpCallback, int pParam, final String szUpdate) {
		JLogger.d(LOG_TAG, "Login - fpCallback:0x" + Integer.toHexString(fpCallback) + " pParam:0x" + Integer.toHexString(pParam) + " Update:" + szUpdate);
		if (!RegisterCallback(fpCallback, pParam)) {
			TwitterCallback(fpCallback, pParam, false);
		} else {
			try {
				new Thread(new Runnable() {
					public void run() {
						JLogger.d(LOG_TAG, "now we're going to send an update:" + szUpdate);

						OAuthRequest request = new OAuthRequest(Verb.POST, "http://api.twitter.com/1/statuses/update.xml");
						request.addBodyParameter("status", szUpdate);
						try {
							m_cService.signRequest(m_cAccessToken, request);
							Response response = request.send();
							JLogger.d(LOG_TAG, "Got it! Lets see what we found...");
							JLogger.d(LOG_TAG, "Code:" + response.getCode() + " header:" + response.getHeaders());
							// Delivered on the worker thread here, unlike the login path, where
							// the handler delivers the result.
							Callback(response.getCode() == 200);
						}catch (RuntimeException e) {
							JLogger.d(LOG_TAG, "Twitter Connection Cann't be created!");
							Callback(false);
						}
					}
				}).start();
			} catch (Exception e) { JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage()); }
			
		}
	}
	
	public static void Logout() {
		g_cSharedInstance.Logout2();
	}
	
	/**
	 * Clears both stored tokens and the in-memory one so IsAuthorized2 returns false; a pending
	 * callback is not touched.
	 */
	public void Logout2() {
		JLogger.d(LOG_TAG, "Logout");

		m_cSession.ClearRequestToken();
		m_cSession.ClearAccessToken();
		m_cAccessToken = null;
	}
	
	public static void ClearCallback() {
		g_cSharedInstance.ClearCallback2();
	}
	
	/**
	 * Drops a pending callback without notifying native code, so a later Callback does nothing.
	 */
	public synchronized void ClearCallback2() {
		JLogger.d(LOG_TAG, "ClearCallback");
		m_fpCallback = 0;
		m_pParam = 0;
	}
	
	/**
	 * Copies and clears the fields before calling native code, so each registration fires at most
	 * once and the native side can register again from inside the callback.
	 */
	private synchronized void Callback(boolean bSuccessful) {
		if (m_fpCallback != 0) {
			JLogger.d(LOG_TAG, "Callback - fpCallback:0x" + Integer.toHexString(m_fpCallback) + " pParam:0x" + Integer.toHexString(m_pParam));
			
			int fpCallback = m_fpCallback;
			int pParam = m_pParam;	
			
			m_fpCallback = 0;
			m_pParam = 0;
			
			TwitterCallback(fpCallback, pParam, bSuccessful);
		}
	}
	
	 public static native void TwitterCallback(int fpCallback, int pParam, boolean bSuccessful);

	private static native void nativeInit();
}
