/*
 * Connects native code to the Facebook Android SDK through one static session. The code handles
 * login, reads the user's name and ID, downloads the user's picture and other pictures, posts
 * photos and feed stories, and loads the list of friends who use the app. Results go back to
 * native code through the native methods at the end: FBCallback for most operations, a per-request
 * receiver for picture downloads, and the FBUserManager calls for the friend list. Initialise
 * stores the activity that session restore, file access, UI-thread posting and intents all use.
 * Downloaded pictures stay in memory as bitmaps, and native code reads each one through its width,
 * height and PNG bytes.
 */
package com.fenvimex.FBConnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.fenvimex.japanlife.JLogger;
import com.fenvimex.util.ImageDownloaderTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMgr
{
	public static final String	FB_MGR_TAG = "(FacebookMgr)";
	/**
	 * PROFILE_FILENAME names the file in the app's private storage that caches the user's own
	 * picture between runs. GetUserPortrait writes it, LoadProfilePic reads it and Logout deletes
	 * it.
	 */
	private static final String	APP_ID = "YOUR_FACEBOOK_APP_ID", PROFILE_FILENAME = "user_profile.png";
	/**
	 * The activity passed to Initialise. Login, GetUserPortrait, the file calls, publishStream and
	 * OpenUrl all read it.
	 */
	static Activity 			context;
	static Session				session;
	/**
	 * The ID of the latest DownloadPicWithFBID request. The download thread builds its URL from
	 * this field when it runs, and clearCallback zeroes it.
	 */
	static long					lFBID;
	/**
	 * mPicUrl holds the URL of the latest DownloadPicWithURL request, which the download thread
	 * reads when it starts.
	 */
	static String			    mPicUrl;
	static int	                mCallbackParam;
	/**
	 * picProfile is the user's own picture. picFBID is the last picture accepted from either
	 * download method. The width and height getters return -1 while the matching field is null.
	 */
	static Bitmap				picProfile, picFBID;
	/**
	 * Native receiver for the pending picture download, shared by both download methods. Zero
	 * means nothing is waiting, and a newer request replaces an older one: nPicRequest counts the
	 * requests, and only the newest may set the picture and report.
	 */
	static int 					nCallbackfp, nPicRequest;
	
	/**
	 * Restores any saved session without showing a login dialog. If the restored token is valid,
	 * it also loads the cached profile picture from file. It returns true whatever happens.
	 */
	public static boolean Initialise(Activity cContext)
	{
		context = cContext;
		Login(false);
		if(IsSessionValid())
		{
			LoadProfilePic();
		}
		return true;
	}
	
	/**
	 * A missing or unreadable file ends in the IOException branch and leaves picProfile unchanged.
	 * If the file exists but cannot be decoded, BitmapFactory returns null and picProfile becomes
	 * null.
	 */
	private static void LoadProfilePic()
	{
		
		JLogger.d("Fenvimex", FB_MGR_TAG + "LoadProfilePic");
		try 
		{
			FileInputStream fis = context.openFileInput(PROFILE_FILENAME);
			picProfile = BitmapFactory.decodeStream(fis);
			fis.close();
			JLogger.d("Fenvimex", FB_MGR_TAG + "load successful");
		}
		catch (IOException e) 
		{
			JLogger.d("Fenvimex", FB_MGR_TAG + "Load NOT successful");
		}
	}
	
	/**
	 * Creates and restores the session only when none exists yet, so repeated calls reuse it. With
	 * tryLogin false the method stops there and reports nothing. With tryLogin true, an already
	 * valid token reports FB_RESULT_OK at once. Otherwise it starts the authorize dialog, and the
	 * dialog listener reports one of three outcomes: OK, FB_RESULT_ERROR_GENERAL, or
	 * FB_RESULT_ERROR_NOT_LOGIN_CANCELLED.
	 */
	public static void Login(boolean tryLogin)
	{
		JLogger.d("Fenvimex", FB_MGR_TAG + "login function called: " + tryLogin);
		if(session == null || session.GetFacebook() == null)
		{
			JLogger.d("Fenvimex", FB_MGR_TAG + "creating/restoring facebook session");
			session = new Session(new Facebook(APP_ID));
			session.restore(context);
		}	
		
		if(tryLogin)
		{
			JLogger.d("Fenvimex", FB_MGR_TAG + "attemping to login");
			final Facebook facebook = session.GetFacebook();
			if(facebook.isSessionValid())
			{
				FBCallback(FB_RESULT_OK);
			}
			else 
			{
				// Clears the stored token before asking again, so a later Login(false) cannot
				// restore the one that just failed the validity check.
				session.clearSavedSession(context);
				try
				{
					// authorize shows UI, so it is posted to the UI thread whatever thread the
					// caller is on. The catch covers only the posting; exceptions inside run are
					// not caught here.
					context.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							session.GetFacebook().authorize(context, new String[] {"publish_stream", "offline_access" }, -1,
									new Facebook.DialogListener() 
									{
										@Override
										public void onComplete(Bundle values) 
										{
											JLogger.d("Fenvimex", FB_MGR_TAG + "facebook.authorize: onComplete");
											// Saves the session only after a successful authorize,
											// so the next Initialise can restore it without a
											// dialog.
											session.save(context);
											FBCallback(FB_RESULT_OK);
										}
		
										@Override
										public void onFacebookError(FacebookError error) 
										{
											JLogger.d("Fenvimex", FB_MGR_TAG + "facebook.authorize: onFacebookError" + error);
											FBCallback(FB_RESULT_ERROR_GENERAL);
										}
		
										@Override
										public void onError(DialogError e) {
											JLogger.d("Fenvimex", FB_MGR_TAG + "facebook.authorize: onError" + e);
											FBCallback(FB_RESULT_ERROR_GENERAL);
										}
		
										@Override
										public void onCancel() 
										{
											JLogger.d("Fenvimex", FB_MGR_TAG + "facebook.authorize: onCancel");
											FBCallback(FB_RESULT_ERROR_NOT_LOGIN_CANCELLED);
										}
									});
						} 
					});
				}
				catch (Exception e)
				{
					JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Forward the activity's result here so the SDK can finish an authorize call. Before a session
	 * exists, the call does nothing.
	 */
	public static void AuthorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if (session != null && session.GetFacebook() != null)
			session.GetFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	
	public static void GetUserInformation()
    {
		JLogger.d("Fenvimex", FB_MGR_TAG + "GetUserInformation");
		// Checks only that a session object exists, not that its token is valid. A bad token shows
		// up later as a FacebookError from parseJson.
		if (session != null && session.GetFacebook() != null)
		{
			JLogger.d("Fenvimex", FB_MGR_TAG + "GetUserInformation: Requesting");
			new AsyncFacebookRunner(session.GetFacebook()).request("me", new FBBaseRequestListener()
			{
				@Override
				public void onComplete(final String response, final Object state)
				{
					try 
					{
						JLogger.d("Fenvimex", FB_MGR_TAG + "Response: " + response.toString());
						// Util.parseJson throws FacebookError when the response carries an error
						// object. A missing first_name, last_name or id throws JSONException. Both
						// cases report FB_RESULT_ERROR_GENERAL.
						JSONObject json = Util.parseJson(response);
		        	    String firstname = json.getString("first_name");
		        	    String lastname = json.getString("last_name");
		        	    long user_id = json.getLong("id");
		        	    JLogger.d("Fenvimex", FB_MGR_TAG + "first: " + firstname + " last:" + lastname + " id:" + user_id);
		        	    session.SetFirstName(firstname);
		        	    session.SetLastName(lastname);
		        	    session.SetUID(user_id);
		        	    // Saves the session after storing the fields, so GetName, GetUserID and
		        	    // the friend query see the new values.
		        	    session.save(context);
		        	    FBCallback(FB_RESULT_OK);
		        	} 
		        	catch (JSONException e) 
		        	{
		        		JLogger.w("Fenvimex", FB_MGR_TAG + "JSON Error in response");
		        		JLogger.w("Fenvimex", FB_MGR_TAG + e.getMessage());
		        		FBCallback(FB_RESULT_ERROR_GENERAL);
		        	}
		        	catch (FacebookError e) 
		        	{
		        		JLogger.w("Fenvimex", FB_MGR_TAG + "Facebook Error in response");
		        		JLogger.w("Fenvimex", FB_MGR_TAG + e.getMessage());
		        		FBCallback(FB_RESULT_ERROR_GENERAL);
		        	}
				}
			});
		}
		else
		{
			FBCallback(FacebookMgr.FB_RESULT_ERROR_NOT_LOGIN);
		}
    }
	
	
	/**
	 * Runs on a new thread and downloads the small picture for the ID stored in the session, which
	 * GetUserInformation sets. On success it keeps the bitmap in picProfile, writes it to
	 * PROFILE_FILENAME and reports through FBCallback. Every failure reports
	 * FB_RESULT_ERROR_DOWNLOAD_GENERAL. This method does not use the request counter.
	 */
	public static void GetUserPortrait()
	{
		try
		{
			final Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					String user_profile = "http://graph.facebook.com/" + session.getUid() + "/picture?type=small";
					JLogger.d("Fenvimex", FB_MGR_TAG + "sending request: " + user_profile);
					new ImageDownloaderTask().StartDownload(user_profile, new ImageDownloaderTask.ImageDownloaderListener()
					{
						@Override
						public void onComplete(Bitmap bmImg)
						{
							if (bmImg == null)
							{
								JLogger.e("Fenvimex", "GetUserPortrait: invalid bitmap object returned.");
								FBCallback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
							}
							else
							{
								JLogger.d("Fenvimex", FB_MGR_TAG + "onComplete, width:" + bmImg.getWidth() + " height:" + bmImg.getHeight());
								picProfile = bmImg;
								try
								{
									FileOutputStream fos = context.openFileOutput(PROFILE_FILENAME, Context.MODE_PRIVATE);
									// A failed compress is only logged. The bitmap is already in
									// picProfile, so native code still gets FB_RESULT_OK unless
									// the stream calls throw.
									boolean bIsSuccess = bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
									if (!bIsSuccess)
									{
										JLogger.e("Fenvimex", FB_MGR_TAG + "unable to save to png!!!!!!!!!!!!!");
									}
									fos.flush();
									fos.close();
									JLogger.d("Fenvimex", FB_MGR_TAG + "save successful");
									FBCallback(FacebookMgr.FB_RESULT_OK);
								}
								catch (FileNotFoundException e)
								{
									JLogger.e("Fenvimex", FB_MGR_TAG + "GetUserPortrait:" + e);
									FBCallback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
								}  
								catch (IOException e)
								{
									JLogger.e("Fenvimex", FB_MGR_TAG + "IOException:" + e);
									FBCallback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);	
								}
							}
						}
						
						@Override
						public void onMalformedURLException(MalformedURLException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onMalformedURLException" + e);
							FBCallback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}

						@Override
						public void onIOException(IOException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onIOException" + e);
							FBCallback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}
					});
				}
			};
			thread.start();
		}
		catch (Exception e)
		{
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
		
	}

	
	/**
	 * Re-encodes the in-memory bitmap as PNG on each call, so the bytes are a fresh copy. PNG is
	 * lossless, so the quality argument has no effect. Returns null when there is no picture.
	 */
	public static byte[] GetProfileRawData()
	{
		if (picProfile != null)
		{
			ByteArrayOutputStream btarr_stream = new ByteArrayOutputStream();
			picProfile.compress(Bitmap.CompressFormat.PNG, 100, btarr_stream);
			return btarr_stream.toByteArray();
		}
		return null;
	}
	
	public static int GetProfilePicWidth()
	{
		return picProfile == null ? -1 : picProfile.getWidth();
	}
	
	public static int GetProfilePicHeight()
	{
		return picProfile == null ? -1 : picProfile.getHeight();
	}
	
	/**
	 * Runs on the caller's thread and returns without any callback when there is no valid session.
	 * The query asks for friends of the stored user ID who also use the app. For example, the
	 * response [{"uid":5,"name":"A"},{"uid":7,"name":"B"}] leads to Release, AddUser(5,"A"),
	 * AddUser(7,"B"), FinishAdding.
	 */
	public static void RefreshUserFBFriendList()
	{
		if(session == null || session.GetFacebook() == null || !session.GetFacebook().isSessionValid())
		{
			return;
		}
		JLogger.d("Fenvimex", FB_MGR_TAG + "RefreshUserFBFriendList");
		
		Bundle b = new Bundle();
		b.putString("format", "json");
		b.putString("access_token", session.GetFacebook().getAccessToken());
		b.putString("query", "SELECT uid, name FROM user WHERE is_app_user=1 AND uid IN (SELECT uid1 FROM friend WHERE uid2=" + session.getUid() + ")");
		try
		{
			// log only the query, the bundle also holds the access token
			JLogger.d("Fenvimex", FB_MGR_TAG + b.getString("query"));
			// Blocks until the HTTP GET returns.
			String myResult = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", b);
			JLogger.i("Fenvimex", myResult);
			// If the whole response is not a JSON array, the native list is never released and
			// stays as it was. If an element lacks uid or name, the list is left released and only
			// partly refilled, and FinishAdding is not called.
			JSONArray data = new JSONArray(myResult);
			
			
			FBUserManagerRelease();
			int size = data.length();
			for(int i = 0; i < size; i++)
			{
				JSONObject friend = data.getJSONObject(i);
				long id = friend.getLong("uid");
				String name = friend.getString("name");
				FBUserManagerAddUser(id, name);
			}
			FBUserManagerFinishAdding();
		}
		catch(JSONException e)
		{
			JLogger.e("Fenvimex", FB_MGR_TAG + e.toString());
		}
		catch (MalformedURLException e)
		{
			JLogger.e("Fenvimex", FB_MGR_TAG + e.toString());
		}
		catch (IOException e)
		{
			JLogger.e("Fenvimex", FB_MGR_TAG + e.toString());
		}
	}
	
	/**
	 * Synchronized on the class, like TakeCallback, so storing the receiver and raising the
	 * counter happen together. For example, request A gets number 1 and request B gets 2. When A
	 * finishes, nPicRequest is 2, so A neither stores its bitmap nor calls native. B's result sets
	 * picFBID and goes to B's receiver.
	 */
	public static synchronized void DownloadPicWithFBID(final int _nCallbackfp, final long _nParam)
	{
		JLogger.d("Fenvimex", FB_MGR_TAG + "DownloadPicWithFBID callback:0x" + Integer.toHexString(_nCallbackfp) + " 0x" + Long.toHexString(_nParam));
		nCallbackfp = _nCallbackfp;
		lFBID = _nParam;
		// The counter is shared with DownloadPicWithURL, so a request from either method replaces
		// a pending one from the other.
		final int nRequest = ++nPicRequest;
		try
		{
			final Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					String picture_url = "http://graph.facebook.com/" + lFBID + "/picture?type=small";
					JLogger.d("Fenvimex", FB_MGR_TAG + "DownloadPicWithFBID - sending request: " + picture_url);
					new ImageDownloaderTask().StartDownload(picture_url, new ImageDownloaderTask.ImageDownloaderListener()
					{
						@Override
						public void onComplete(Bitmap bmImg)
						{
							if (bmImg == null)
							{
								JLogger.e("Fenvimex", "DownloadPicWithFBID: invalid bitmap object returned.");
								Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
							}
							else
							{
								JLogger.d("Fenvimex", FB_MGR_TAG + "onComplete, width:" + bmImg.getWidth() + " height:" + bmImg.getHeight());
								// Stores the bitmap under the class lock, and only for the newest
								// request, so a slower older download cannot overwrite a newer
								// picture.
								synchronized (FacebookMgr.class) { if (nRequest == nPicRequest) picFBID = bmImg; }
								Callback(FacebookMgr.FB_RESULT_OK);
							}
						}
						
						@Override
						public void onMalformedURLException(MalformedURLException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onMalformedURLException" + e);
							Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}

						@Override
						public void onIOException(IOException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onIOException" + e);
							Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}

						// Reads the pending receiver and zeroes it before calling native, so each
						// request reports at most once, and one that a newer request replaced
						// reports nothing. The ID is the one this request was made with.
						public void Callback (final int nErrorCode)
						{
							int _nCallbackfp = TakeCallback(nRequest);
							if (_nCallbackfp != 0)
							{
								// Passes back the ID that this call was made with.
								FBGetPictureCallback(nErrorCode, _nCallbackfp, _nParam);
							}
						}
					});
				}
			};
			thread.start();
		}
		catch (Exception e)
		{
			JLogger.e("Fenvimex", e.getClass().getName() + " > " + e.getMessage());
		}
	}
	
	/**
	 * Works like DownloadPicWithFBID but downloads any URL. dwParam goes back to native code
	 * unchanged in FBGetPictureFromURLCallback.
	 */
	public static synchronized void DownloadPicWithURL(final int _nCallbackfp, final String url, final int dwParam)
	{
		JLogger.d("Fenvimex", FB_MGR_TAG + "DownloadPicWithURL");
		nCallbackfp = _nCallbackfp;
		mPicUrl = url;
		mCallbackParam = dwParam;
		final int nRequest = ++nPicRequest;
		JLogger.d("Fenvimex", FB_MGR_TAG + "DownloadPicWithURL Renren ID = " + mCallbackParam);
		try
		{
			final Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					String picture_url = mPicUrl;
					JLogger.d("Fenvimex", FB_MGR_TAG + "DownloadPicWithURL - sending request: " + picture_url );
					new ImageDownloaderTask().StartDownload(picture_url, new ImageDownloaderTask.ImageDownloaderListener()
					{						
						@Override
						public void onComplete(Bitmap bmImg)
						{
							if (bmImg == null)
							{
								JLogger.e("Fenvimex", "(FacebookMgr)DownloadPicWithURL: invalid bitmap object returned.");
								Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
							}
							else
							{
								JLogger.d("Fenvimex", FB_MGR_TAG + "onComplete, width:" + bmImg.getWidth() + " height:" + bmImg.getHeight());
								// Same rule as the ID download: only the newest request may
								// replace picFBID.
								synchronized (FacebookMgr.class) { if (nRequest == nPicRequest) picFBID = bmImg; }
								Callback(FacebookMgr.FB_RESULT_OK);
							}
						}
	
						@Override
						public void onMalformedURLException(MalformedURLException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onMalformedURLException" + e);
							Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}
	
						@Override
						public void onIOException(IOException e)
						{
							JLogger.d("Fenvimex", FB_MGR_TAG + "onIOException" + e);
							Callback(FacebookMgr.FB_RESULT_ERROR_DOWNLOAD_GENERAL);
						}
						
						public void Callback(final int nErrorCode)
						{
							int _nCallbackfp = TakeCallback(nRequest);
							if (_nCallbackfp != 0)
							{
								FBGetPictureFromURLCallback(nErrorCode, _nCallbackfp, dwParam);
							}
						}
					});
				}
			};
			thread.start();
		}
		catch (Exception e)
		{
			JLogger.e("Fenvimex", e.getClass().getName() + " > " + e.getMessage());
		}
	}
	
	/**
	 * Returns PNG bytes of the last accepted download, whichever method fetched it, or null before
	 * any download succeeds.
	 */
	public static byte[] GetDownloadPicRawData()
	{
		if (picFBID != null)
		{
			ByteArrayOutputStream btarr_stream = new ByteArrayOutputStream();
			picFBID.compress(Bitmap.CompressFormat.PNG, 100, btarr_stream);
			return btarr_stream.toByteArray();
		}
		return null;
	}
	
	public static int GetDownloadPicWidth()
	{
		return picFBID == null ? -1 : picFBID.getWidth();
	}
	
	public static int GetDownloadPicHeight()
	{
		return picFBID == null ? -1 : picFBID.getHeight();
	}
	
	/**
	 * Uploads the bitmap as PNG bytes with szAlbumName as the message text. The "method" parameter
	 * names the call, not a graph path. Only onComplete is overridden here; it reports
	 * FB_RESULT_OK.
	 */
	public static void publishPhoto(final Bitmap cPicture, final String szAlbumName)
	{
		Bundle params = new Bundle();
	    params.putString("method", "photos.upload");
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    cPicture.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] data = baos.toByteArray();
	    params.putByteArray("picture", data);
	    params.putString("message", szAlbumName);
	    
	    new AsyncFacebookRunner(session.GetFacebook()).request(null, params, "POST", new FBBaseRequestListener() 
	    {
			@Override
			public void onComplete(String response, Object state)
			{
				JLogger.i("Fenvimex", "PublishPhoto successful");
				FBCallback(FacebookMgr.FB_RESULT_OK);
			}
		}, null);
	}
	
	/**
	 * Builds the feed post on the UI thread and sends it to me/feed. Each null argument is left
	 * out of the parameters.
	 */
	public static void publishStream(final String szPrompt,final String szMessage,
			final String szPictureURL,final String szName,
			final String szDescription,final String szLink,
			final String szActionName,final String szActionLink)
	{
		JLogger.d("Fenvimex", FB_MGR_TAG + "publishStream\n" + szPrompt + "\n" + szMessage + "\n" + szPictureURL + "\n" +
				szName + "\n" + szDescription + "\n" + szLink + "\n" + szActionName + "\n" + szActionLink);
		
		try
		{
			context.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Bundle params = new Bundle();
					if(szPrompt != null) params.putString("user_message_prompt", szPrompt);
					if(szMessage != null) params.putString("message", szMessage);
					if(szPictureURL != null) params.putString("picture", szPictureURL);
					if(szName != null) params.putString("name", szName);
					if(szDescription != null) params.putString("description", szDescription);
					if(szLink != null) params.putString("link", szLink);
					
					// Actions are added only when both name and link are given. JSONObject.quote
					// escapes each value, so the name Play and link L give
					// [{"name":"Play","link":"L"}].
					if(szActionName != null && szActionLink != null)
					{
						String actions_string = "[{\"name\":" + JSONObject.quote(szActionName) + ",\"link\":" + JSONObject.quote(szActionLink) + "}]";
						params.putString("actions", actions_string);
					}
					
					JLogger.d("Fenvimex", params.toString());
					new AsyncFacebookRunner(session.GetFacebook()).request("me/feed", params, "POST", new FBBaseRequestListener() 
				    {
						@Override
						public void onComplete(String response, Object state)
						{
							JLogger.i("Fenvimex", "Publish stream successful");
							FBCallback(FacebookMgr.FB_RESULT_OK);
						}
					}, null);
				}
			});
		}
		catch (Exception e)
		{
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}
	
	/**
	 * Steps run in order inside one try block, so the first exception skips the rest. For example,
	 * a null session throws before anything is cleared, and only the failure is logged. Native
	 * code gets no result from this method.
	 */
	public static void Logout()
	{
		JLogger.d("Fenvimex", "Logging out"); 
    	try
    	{
    		session.GetFacebook().logout(context);
    		session.clearSavedSession(context);
    		picProfile = null;
    		JLogger.d("Fenvimex", "Deleting file...");
    		// deleteFile returns false when there is no cached file, for instance after a login
    		// whose portrait was never downloaded.
    		boolean bDeleteSuccess = context.deleteFile(PROFILE_FILENAME);
    		if (!bDeleteSuccess)
    		{
    			JLogger.e("Fenvimex", "unable to delete user_profile.png");
    		}
    	} 
    	catch (Exception e)
    	{
    		JLogger.e("Fenvimex", "Logout failed.");
    	}
	}
	
	/**
	 * The pending receiver, zeroed so that it is called once, if request nRequest is still the newest;
	 * else 0.
	 */
	private static synchronized int TakeCallback(int nRequest)
	{
		// Also returns 0 after clearCallback has zeroed the receiver, so a cleared request reports
		// nothing.
		int _nCallbackfp = nRequest == nPicRequest ? nCallbackfp : 0;
		if (_nCallbackfp != 0)
		{
			nCallbackfp = 0;
		}
		return _nCallbackfp;
	}
	
	/**
	 * Drops the pending receiver so a download in progress reports nothing. The counter is left
	 * unchanged, so that download can still store its bitmap in picFBID.
	 */
	public static synchronized void clearCallback()
	{
		JLogger.d("Fenvimex", FB_MGR_TAG + "clearCallback");
		nCallbackfp = 0;
		lFBID = 0;
	}
	
	public static String GetName()
	{
		// null before any session exists.
		return session == null ? null : session.GetFirstName();
	}
	
	public static long GetUserID()
	{
		// 0 before any session exists.
		return (session == null) ? 0 : session.getUid();
	}
	
	public static boolean IsSessionValid()
	{
		if(session != null && session.GetFacebook() != null)
			return session.GetFacebook().isSessionValid();
		return false;
	}
	
	/**
	 * Opens the URL in whatever activity handles ACTION_VIEW. A null URL or no handling activity
	 * throws, and the error is only logged.
	 */
	public static void OpenUrl(String szURL)
	{
		Intent cIntent = new Intent(Intent.ACTION_VIEW);
		try
		{
			cIntent.setData(Uri.parse(szURL));
			context.startActivity(cIntent);
		}
		catch (Exception e)
		{
			JLogger.e("Fenvimex", "FacebookMgr.OpenUrl: " + szURL + " error > " + e.getMessage());
		}
	}
	
	/**
	 * These are called from several threads: the UI thread for login, the SDK's request threads,
	 * download threads and the caller's thread for the friend list.
	 */
	public static native void FBCallback(int resultCode);
	public static native void FBUserManagerRelease();
	public static native void FBUserManagerAddUser(long id, String name);
	public static native void FBUserManagerFinishAdding();
	public static native void FBGetPictureCallback(int errorCode,int callbackfp, long fbid);
	public static native void FBGetPictureFromURLCallback(int errorCode, int callbackfp, int renrenid);
	private static native void nativeInit();

	/**
	 * Each constant takes the next counter value in declaration order: OK is 0, ERROR_START 1,
	 * ERROR_GENERAL 2, and so on up to DOWNLOAD_GENERAL at 12. Inserting or reordering lines
	 * renumbers every code that follows.
	 */
	private static int FB_ENUM_RUNNING = 0;
	public static final int FB_RESULT_OK 					     = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_START            	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_GENERAL          	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_NO_INTERNET      	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_REQUEST_REJECTED 	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_STRING_CONVERT   	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_OUT_OF_MEM       	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_NOT_LOGIN			 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_NOT_LOGIN_CANCELLED  = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_INCOMPLETE_PARAMS	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_OVERLAP_CALL		 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_DOWNLOAD_CONNECT	 = FB_ENUM_RUNNING++;
	public static final int FB_RESULT_ERROR_DOWNLOAD_GENERAL	 = FB_ENUM_RUNNING++;

	/**
	 * Runs once when the class loads, after all static fields above are set.
	 */
	static
	{
		nativeInit();
	}
}
