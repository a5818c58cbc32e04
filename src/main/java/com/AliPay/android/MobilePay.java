/*
 * Shows a payment page in a WebView and records each successful purchase in the game's
 * preferences. open stores the credentials and product in static fields, asks the Checker for a
 * page URL and shows the page. Each finished page load starts the Checker's polling, whose result
 * comes back through OnPaymentSucceed or OnPaymentFailed.
 */
package com.AliPay.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;

public class MobilePay {
	public static final String TAG = "ALIPAY";
	public static final String SERVER = "https://iap-api.example";
	public static final String RETURN_URL = "http://pay-return.example";
	public static String APP_ID;
	public static String APP_SIGN;
	public static String ACC_TOKEN;
	public static int    PLR_ID = 0;
	
	private WebView mWebView;
	private Button mClose;
	private Checker mCkr;
	
	private static GameActivity gameActivity;
	/**
	 * The product being bought; it is null when no purchase is pending.
	 */
	private static String productId = null;
	public static void OnPaymentSucceed()
	{
		if (!GameActivity.IfDefined("ALIPAY"))
		{
			JLogger.e(TAG, "Alipay Not defined");
		}
		else if (productId == null)
		{
			JLogger.e(TAG, "Product ID null");
		}
		else
		{
			JLogger.d(TAG, "writeSuccessfulPurchase: " + productId);
			SharedPreferences pref = gameActivity.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			
			// Counts successful purchases per product: a stored 2 becomes 3, and a missing or
			// non-positive value becomes 1.
			int iQuantity = pref.getInt(productId, 0);
			if (iQuantity > 0)
				iQuantity++;
			else
				iQuantity = 1;
			
			edit.putInt(productId, iQuantity);
			edit.commit();
			
			JLogger.d(TAG, "Products saved: " + productId + " Quantity = " + iQuantity);
			// With the id cleared, a second success report for the same purchase is logged rather
			// than counted again.
			FinishPurchasing();
		}
	}
	public static void OnPaymentFailed()
	{
		FinishPurchasing();
	}
	private static void FinishPurchasing()
	{
		productId = null;
	}
	
	public MobilePay(GameActivity ga, int wvid, int rid){
		gameActivity = ga;
		mWebView = (WebView)ga.findViewById(wvid);
		mClose = (Button)ga.findViewById(rid);
		mCkr= new Checker();
		// set webview
		setupView();
		
		// set close button
		setupClose();
		
		// hide the web view.
		hideView();
	}
	
	public void open(String APPID, 
					String APPSIGN, 
					String ACCTOKEN, 
					int   plrid, 
					String pStr,
					int   merId){
		// set parameters external
		APP_ID    = APPID;
		APP_SIGN  = APPSIGN;
		ACC_TOKEN = ACCTOKEN;
		PLR_ID    = plrid;
		productId = pStr;
		
		
		// The static fields must be set first, because the Checker sends PLR_ID and HttpUtils
		// sends the three credentials as headers.
		String URL = mCkr.getURL(merId);
		// An empty URL means the transaction request failed, so the views stay hidden.
		if("".equals(URL)){
			Log.e(TAG, "stopped.");
		}else{
			mWebView.loadUrl(URL);
			showView();
		}
	}
	
	public void stopCheckingResult(){
		mCkr.stop();
	}
	
	private class Callback extends WebViewClient{
		// never override.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	// Returning false lets the WebView follow every link itself.
        	return(false);
        }

        public void onPageFinished(WebView view, String url) {
        	// Runs after every page load, but the Checker starts a thread only when none is
        	// running.
        	mCkr.check();
        }
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	// Marking the checker finished makes a running poll loop end after its current round.
        	mCkr.finishChecking();
			MobilePay.OnPaymentFailed();
        }
}
	
	private void setupView(){
		mWebView.setWebViewClient(new Callback());
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollContainer(false);
	}
	
	private void setupClose(){
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Only hides the views; polling that has already started keeps running.
				hideView();
            }
		});
	}
	
	private void hideView(){
		mWebView.setVisibility(View.INVISIBLE);
		mClose.setVisibility(View.INVISIBLE);

	}
	private void showView(){
		mWebView.setVisibility(View.VISIBLE);
		mClose.setVisibility(View.VISIBLE);

	}
}
