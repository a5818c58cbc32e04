package com.fenvimex.FBConnect;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.fenvimex.japanlife.JLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base of FacebookMgr's request listeners: subclasses give onComplete, and every failure is
 * reported to native code through FacebookMgr.FBCallback:
 * IOException - FB_RESULT_ERROR_NO_INTERNET (the server could not be reached or read),
 * FileNotFoundException - FB_RESULT_ERROR_REQUEST_REJECTED (the server refused the path),
 * MalformedURLException - FB_RESULT_ERROR_GENERAL,
 * FacebookError - FB_RESULT_ERROR_GENERAL (as FacebookMgr reports Facebook errors elsewhere).
 */
public abstract class FBBaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	@Override
	public void onIOException(IOException e, Object state)
	{
		JLogger.e("Fenvimex", FacebookMgr.FB_MGR_TAG + "request onIOException", e);
		FacebookMgr.FBCallback(FacebookMgr.FB_RESULT_ERROR_NO_INTERNET);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state)
	{
		JLogger.e("Fenvimex", FacebookMgr.FB_MGR_TAG + "request onFileNotFoundException", e);
		FacebookMgr.FBCallback(FacebookMgr.FB_RESULT_ERROR_REQUEST_REJECTED);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state)
	{
		JLogger.e("Fenvimex", FacebookMgr.FB_MGR_TAG + "request onMalformedURLException", e);
		FacebookMgr.FBCallback(FacebookMgr.FB_RESULT_ERROR_GENERAL);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state)
	{
		JLogger.e("Fenvimex", FacebookMgr.FB_MGR_TAG + "request onFacebookError", e);
		FacebookMgr.FBCallback(FacebookMgr.FB_RESULT_ERROR_GENERAL);
	}
}
