package com.fenvimex.ntwitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvimex.japanlife.JLogger;

/**
 * Shows Twitter's authorisation page in a WebView. When the page sends the browser to
 * TwitterMgr.TWITTER_CALLBACK, that URL (which carries oauth_verifier) goes to the listener's
 * onComplete and the dialog closes. A page that fails to load goes to onError and the dialog
 * closes; so does a cancel (the back key).
 */
public class TwitterDialog extends Dialog {
	private static final String LOG_TAG = "Fenvimex";
	
	private String m_szUrl;
	private TwDialogListener m_cListener;
	
	public interface TwDialogListener {
		public void onComplete(String value);
		public void onError(String value);
	}
	
	public TwitterDialog(Context context, String url, TwDialogListener listener) {
		super(context);
		m_szUrl = url;
		m_cListener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_cListener.onError("cancelled");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WebView cWebView = new WebView(getContext());
		cWebView.getSettings().setJavaScriptEnabled(true);
		cWebView.setWebViewClient(new TwitterWebViewClient());
		setContentView(cWebView);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		JLogger.d(LOG_TAG, "TwitterDialog loading " + m_szUrl);
		cWebView.loadUrl(m_szUrl);
	}
	
	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(TwitterMgr.TWITTER_CALLBACK)) {
				JLogger.d(LOG_TAG, "TwitterDialog callback " + url);
				m_cListener.onComplete(url);
				dismiss();
				return true;
			}
			return false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			JLogger.e(LOG_TAG, "TwitterDialog error " + errorCode + " " + description + " at " + failingUrl);
			m_cListener.onError(description);
			dismiss();
		}
	}
}
