/*
 * Obtains a member ID and then either starts a PayPal purchase or collects the result of an
 * earlier one, using form POSTs to a web backend. TryRegisterID records the context and a jump
 * flag, then starts a worker thread. The thread reads the ID from the "JapanLifeSP" preferences,
 * or registers a guest and stores the ID there. OnRetrievedMemberID then branches. With the flag
 * set it requests a payment URL, saves the payment key and opens the URL in a browser; otherwise
 * it looks up a saved key, passes the outcome to native callbacks and clears the key. All state is
 * static, and progress is exposed as a status code.
 */
package com.fenvimex.japanlife.payment.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;
import com.fenvimex.japanlife.PhoneUtil;
import com.fenvimex.japanlife.payment.android.Consts;
import com.fenvimex.japanlife.payment.paypal.parser.GuestRegistXmlParser;
import com.fenvimex.japanlife.payment.paypal.parser.PaymentInfoEntity;
import com.fenvimex.japanlife.payment.paypal.parser.PaymentInfoXmlParser;
import com.fenvimex.japanlife.payment.paypal.parser.PaymentURLEntity;
import com.fenvimex.japanlife.payment.paypal.parser.PaymentUrlXmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class PayPalManager {
	/**
	 * Status codes stored in m_nCurrentPurchaseStatus, in the order a purchase moves through them;
	 * PURCHASE_STATUS_ERROR can be set from any step.
	 */
	public static final int PURCHASE_STATUS_IDLE = 0;
	public static final int PURCHASE_STATUS_ID_RETRIVING = 1;
	public static final int PURCHASE_STATUS_ID_RETRIVED = 2;
	public static final int PURCHASE_STATUS_RETRIVING_URL = 3;
	public static final int PURCHASE_STATUS_PAYPAL_REDIRECTED = 4;
	public static final int PURCHASE_STATUS_ERROR = 5;
	
	public static final String MEMBER_ID_FIELD = "MEMBER_ID";
	public static final String PAYMENT_KEY_ID = "PAYMENT_ID";
	
	/**
	 * Written from the worker thread as each step begins or fails, and read by callers through
	 * GetPurchaseStatus.
	 */
	private static int m_nCurrentPurchaseStatus = PURCHASE_STATUS_IDLE;
	/**
	 * Filled from preferences or from the registration response, and sent as the "id" parameter in
	 * both payment requests.
	 */
	private static String m_szUserID = null;
	/**
	 * Replaced on each TryGetMemberID call and set back to null in the finally block after every
	 * request attempt.
	 */
	private static GetMemberIDThread m_cGetMemberThread = null;
	/**
	 * Used for preferences, device info and, on the payment path, cast to Activity to launch the
	 * browser and finish; TryPaypal reuses whatever was stored here by the last TryRegisterID.
	 */
	private static Context m_cStaticContext = null;
	/**
	 * Selects the branch in OnRetrievedMemberID: true requests a new payment URL, false checks a
	 * previously saved payment key.
	 */
	private static boolean m_bJumpToPayment = false;
	
	//singleton
	private static PayPalManager m_cInstance = new PayPalManager();
	public static PayPalManager GetInstance(){
		return m_cInstance;
	}
    
   
    
    /**
     * Both values must be stored before the thread starts, because the worker reads them from the
     * static fields rather than from arguments.
     */
    public void TryRegisterID(Context cContext, boolean bJumpToPayment){
    	m_cStaticContext = cContext;
    	m_bJumpToPayment = bJumpToPayment;
    	
    	TryGetMemberID(cContext);
    }    
    
    private void TryGetMemberID(Context cContext){
    	JLogger.d("GameLog", "TryGetMemberID running");
    	// The status is set to retrieving before start, so a caller polling GetPurchaseStatus sees
    	// progress even before the thread runs.
    	m_cGetMemberThread = new GetMemberIDThread();
    	m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVING;
    	
    	try{
    		m_cGetMemberThread.start();
    	}
    	catch(Exception ex){
    		JLogger.e("Crash", ex.getClass().getName() + " > " + ex.getMessage());
    	}
    }
    
    /**
     * Runs the ID lookup or registration off the caller's thread; everything after it, including
     * OnRetrievedMemberID and the payment requests, also runs on this thread.
     */
    private final class GetMemberIDThread extends Thread{
    	public GetMemberIDThread(){
    		super("PayPalManager.GetMemberIDThread");
    	}
    	
    	@Override
		public void run() {
    		JLogger.d("GameLog", "GetMemberIDThread: running");
    		
    		SharedPreferences cSharedPref = m_cStaticContext.getSharedPreferences("JapanLifeSP", m_cStaticContext.MODE_PRIVATE);
    		
    		//check if we have a member id already
    		m_szUserID = cSharedPref.getString(MEMBER_ID_FIELD, null);
    		// A stored ID skips the network entirely and goes straight to the payment or
    		// session-check step.
    		if (m_szUserID != null){
    			m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVED;
    			OnRetrievedMemberID();
    			return; //don't need to retrieve ID
    		}
    		else{
    			String szDeviceID = PhoneUtil.GenerateUniqueID(m_cStaticContext);
    			String szHashedID = PhoneUtil.GetHashedUniqueID(m_cStaticContext);
    			// Without both device values no request is made and the status stays at error.
    			if (szDeviceID == null || szHashedID == null){
    				JLogger.e("GameLog", "GetMemberIDThread: no device info!");
    				m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
    				return;
    			}
    			
    			int nRetryNum = 0;
    			// At most three attempts (nRetryNum 0, 1, 2). Every failed attempt sets error, and
    			// the loop resets the status to retrieving before the next one, so after three
    			// failures the status remains error and nothing further happens.
    			while(3 > nRetryNum){
    				m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVING;
    				if(TryExecute(szDeviceID, szHashedID))
    					return;
    				nRetryNum++;
    				JLogger.e("GameLog", "GetMemberIDThread: retry:"+nRetryNum);
    			}
    		}
    	}
    	
    	/**
    	 * Returns true only when the response is HTTP 200, the result code is 0 and an ID is
    	 * present. In that case it saves the ID and runs OnRetrievedMemberID before returning; any
    	 * other outcome or exception returns false so the caller retries.
    	 */
    	private Boolean TryExecute(String szDeviceID, String szHashedDeviceID){
    		JLogger.e("XmlParser", "PayPalManager.TryExecute");
			//Initialize default HttpClient
    		DefaultHttpClient cClient = new DefaultHttpClient();
    		
    		//params
			ArrayList<NameValuePair> cParams = new ArrayList<NameValuePair>();
			cParams.add(new BasicNameValuePair("page_id", "guest_regist"));
			cParams.add(new BasicNameValuePair("device_info", szDeviceID));
			cParams.add(new BasicNameValuePair("device_id", szHashedDeviceID));
			cParams.add(new BasicNameValuePair("contents_id", "13"));
			cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
			cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));
			cParams.add(new BasicNameValuePair("display_size", PhoneUtil.GetScreenDimensions()));
			cParams.add(new BasicNameValuePair("machine", PhoneUtil.GetModel()));
			cParams.add(new BasicNameValuePair("systemVersion", PhoneUtil.GetVersion()));
			
    		try {
				//create HttpPost
				String szUrl;
				// The live server is used only when the USE_LIVE_SERVER define is set; otherwise
				// requests go to staging.
				if(!GameActivity.IfDefined("USE_LIVE_SERVER")){
				    szUrl = "https://staging.members.example/index.php";
				}
				else{
					szUrl = "https://live.members.example/index.php";
				}
				HttpPost cPost = new HttpPost(szUrl);				
				cPost.setEntity(new UrlEncodedFormEntity(cParams, HTTP.UTF_8));
				
				
				// Ten-second limits for both connecting and waiting on data, so a stalled server
				// fails an attempt rather than blocking the thread indefinitely.
				HttpConnectionParams.setConnectionTimeout(cClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(       cClient.getParams(), 10000);

				// Split the target URL
				String urlProtocol = new URL(szUrl).getProtocol();
				String urlHost = new URL(szUrl).getHost();
				int urlPort = new URL(szUrl).getPort();
				// URL.getPort returns -1 when the URL names no port; for example, an https URL
				// without a port becomes 443, and anything else becomes 80.
				if (urlPort == -1) {
					if (urlProtocol.equals("https")) {
						urlPort = 443;
					} else {
						urlPort = 80;
					}
				}
				
				// Create HttpHost
				HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);

				// With debug enabled, the target and every form parameter are logged before the
				// request is sent.
				if (Consts.GetInstance().getDebug()) {
					JLogger.i("XmlParser", cHost.getSchemeName() + "://"
							+ cHost.getHostName() + ":" + cHost.getPort());
					for (int i = 0; i < cParams.size(); i++) {
						NameValuePair nvp = (NameValuePair) cParams.get(i);
						JLogger.i("XmlParser", nvp.getName() + "="
								+ nvp.getValue());
					}
				}
				HttpResponse cResponse = cClient.execute(cHost, cPost);
                
				InputStream cInputStream = cResponse.getEntity().getContent();

				// Read the whole response into memory before parsing
				ByteArrayOutputStream cOutStream = new ByteArrayOutputStream(); 
				// The body is copied into memory so the network stream can be closed before the
				// status check and parse, which then read from the byte copy.
				byte[] buffer = new byte[1024];
				
				int n;
				while((n = cInputStream.read(buffer)) != -1){ 
					cOutStream.write(buffer,0,n); 
				}
				InputStream cInputStreamXml = new ByteArrayInputStream(cOutStream.toByteArray());
				
				if (cInputStream != null) {
					cInputStream.close();
				}
				if (cOutStream != null) {
					cOutStream.close();
				}

				//decode http code
				int nStatusCode = cResponse.getStatusLine().getStatusCode();
		        // The status line is checked only after the body has been drained; a non-200 code
		        // counts as a failed attempt.
		        if (HttpStatus.SC_OK != nStatusCode) { 
		           JLogger.e("GameLog", "GetMemberIDThread: http error code:"+nStatusCode);
		           m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
		           return false; //retry
		        }
		        
				//parse
		        GuestRegistXmlParser cParser = new GuestRegistXmlParser(cInputStreamXml);
		        cParser.BasicParse();
		        
		        // The code passes through getStringToInt, so text such as "0.0" also reads as 0;
		        // any nonzero value fails the attempt.
		        int nResult = getStringToInt(String.valueOf(cParser.getCODE()));
		        if (nResult != 0){
		        	JLogger.e("GameLog", "GetMemberIDThread: rescode error:"+nResult);
		        	m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
		        	return false; //retry
		        }
		        
		        // The full parse runs only after the basic result code has been accepted.
		        cParser.parse();
		        
		        m_szUserID = cParser.getId();
		        if (m_szUserID == null){
		        	JLogger.e("GameLog", "GetMemberIDThread: m_szUserID null");
		        	m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
		        	return false; //retry
		        }
		        
		        JLogger.d("GameLog", "GetMemberIDThread: user_id :" + m_szUserID);
		        // Persisting the ID makes later runs take the stored-ID shortcut in run(); commit
		        // writes synchronously, and its result is not checked here.
		        m_cStaticContext.getSharedPreferences("JapanLifeSP", m_cStaticContext.MODE_PRIVATE).edit().putString(MEMBER_ID_FIELD, m_szUserID).commit();
		        m_nCurrentPurchaseStatus = PURCHASE_STATUS_ID_RETRIVED;
		        
		        // Continues into the payment or session-check step on this same worker thread
		        // before reporting success.
		        OnRetrievedMemberID();
		        return true;
    		}
    		catch(Exception ex){
    			JLogger.e("GameLog", "GetMemberIDThread: exception occurred:"+ex.toString());
		    	m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
		    	return false; //retry
    		}
    		finally{
    			JLogger.e("GameLog", "GetMemberIDThread: completed thread:");
    			// Runs after every attempt, including successful ones, releasing the client's
    			// connections and dropping the thread reference.
    			cClient.getConnectionManager().shutdown();
    			m_cGetMemberThread = null;
    		}
    	}
    }
    
    private void OnRetrievedMemberID(){
    	if (m_bJumpToPayment)
    	{
    		// Cleared before the request, so any later retrieval in the same process takes the
    		// session-check branch unless TryRegisterID or TryPaypal sets it again.
    		m_bJumpToPayment = false;
    		//we already have the member id, now send the session id		
	    	m_nCurrentPurchaseStatus = PURCHASE_STATUS_RETRIVING_URL;
			    	
	    	try {
				// A false return or any exception, including a failed cast of the context to
				// Activity, leaves the status at error.
				if (!TryRequestPaypalSessionID()){
					JLogger.e("GameLog","failed TryRequestPaypalSessionID");
					m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;					
				}
			}
			catch(Exception ex){
				JLogger.e("GameLog","OnRetrievedMemberID:Exception :" + ex.getMessage());
				m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
			}
    	}
    	else{
    		// Failures here are only logged; the status remains at ID retrieved.
    		try{
    			TryCheckPaypalSession();
    		}
    		catch(Exception ex){
    			JLogger.e("GameLog", "OnRetrievedMemberID:exception"+ex.getMessage());
    		}
    	}
    }
    
    /**
     * Requests a payment key and URL for the member ID and saves the key. It then opens the URL in
     * a browser and finishes the current activity. It returns false on a nonzero result code or a
     * failed save, and throws on network or parse errors.
     */
    private boolean TryRequestPaypalSessionID() throws Exception{
    	//Initialize default HttpClient
		DefaultHttpClient cClient = new DefaultHttpClient();
		
		//params
		ArrayList<NameValuePair> cParams = new ArrayList<NameValuePair>();
		// device_info carries the same GenerateUniqueID value that registration sends as
		// device_info.
		String szHashedID = PhoneUtil.GenerateUniqueID(m_cStaticContext);
		
		cParams.add(new BasicNameValuePair("page_id", "payment_url"));
		cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
		cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));		
		cParams.add(new BasicNameValuePair("device_info", szHashedID));
		cParams.add(new BasicNameValuePair("id", m_szUserID));
		cParams.add(new BasicNameValuePair("contents_id", "13"));
		cParams.add(new BasicNameValuePair("item_type", "1"));
		cParams.add(new BasicNameValuePair("machine", PhoneUtil.GetModel()));
		cParams.add(new BasicNameValuePair("systemVersion", PhoneUtil.GetVersion()));
		cParams.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
		cParams.add(new BasicNameValuePair("os_device", "Android"));
		cParams.add(new BasicNameValuePair("appVersion", "1.0.0"));
		
		//create HttpPost
		String szUrl;
		if(!GameActivity.IfDefined("USE_LIVE_SERVER")){
		    szUrl = "https://staging.payment.example/";
		}
		else{
			szUrl = "https://live.payment.example/";
		}
		HttpPost cPost = new HttpPost(szUrl);				
		cPost.setEntity(new UrlEncodedFormEntity(cParams, HTTP.UTF_8));
		
		
		HttpConnectionParams.setConnectionTimeout(cClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(       cClient.getParams(), 10000);

		// Split the target URL
		String urlProtocol = new URL(szUrl).getProtocol();
		String urlHost = new URL(szUrl).getHost();
		int urlPort = new URL(szUrl).getPort();
		if (urlPort == -1) {
			if (urlProtocol.equals("https")) {
				urlPort = 443;
			} else {
				urlPort = 80;
			}
		}
		
		// Create HttpHost
		HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);

		if (Consts.GetInstance().getDebug()) {
			JLogger.i("XmlParser", cHost.getSchemeName() + "://"
					+ cHost.getHostName() + ":" + cHost.getPort());
			for (int i = 0; i < cParams.size(); i++) {
				NameValuePair nvp = (NameValuePair) cParams.get(i);
				JLogger.i("XmlParser", nvp.getName() + "="
						+ nvp.getValue());
			}
		}
		HttpResponse cResponse = cClient.execute(cHost, cPost);
        
		InputStream cInputStream = cResponse.getEntity().getContent(); 
		
		//parse the response and save paypal URL
		PaymentUrlXmlParser cParser = new PaymentUrlXmlParser(cInputStream);
		cParser.BasicParse();
		cInputStream.close();
		
		// Unlike registration, the code is parsed with Integer.valueOf, so a non-integer code
		// throws and the caller sets error.
		int nResult = Integer.valueOf(cParser.getCODE());
		if (nResult != 0){
			JLogger.e("GameLog", "parse Error:"+cParser.getERRORMESSAGE());
			m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
			return false;
		}
		
		cParser.parse();
		
		PaymentURLEntity cPaypalEntity = cParser.getResult();
		
		String szPaymentKey = cPaypalEntity.getPaymentKey();
		String szPaymentUrl = cPaypalEntity.getPaymentUrl();
		
		
		JLogger.d("GameLog", "paymentkey:"+szPaymentKey+" url:"+szPaymentUrl);
		
		//save for later handling of payment acknowledgment
		SharedPreferences cSharedPref = m_cStaticContext.getSharedPreferences("JapanLifeSP", m_cStaticContext.MODE_PRIVATE);
		// The key must be stored before leaving for the browser, because TryCheckPaypalSession
		// reads it on a later run to fetch the payment result; if the save fails, the browser is
		// not opened.
		boolean bSaveSuccess = cSharedPref.edit().putString(PAYMENT_KEY_ID, szPaymentKey).commit();
		if (!bSaveSuccess){
			JLogger.e("GameLog", "Error saving payment key!");
			m_nCurrentPurchaseStatus = PURCHASE_STATUS_ERROR;
			return false;
		}
		
		//try to open it in browser
		Uri uri = Uri.parse(szPaymentUrl);
		Intent intent = new Intent( "android.intent.action.VIEW", uri );
		// FLAG_ACTIVITY_NO_HISTORY keeps the opened page out of the back stack once the user
		// leaves it.
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		((Activity)m_cStaticContext).startActivity( intent );
		((Activity)m_cStaticContext).finish();
		// Set only after the browser has been launched and the current activity finished.
		m_nCurrentPurchaseStatus = PURCHASE_STATUS_PAYPAL_REDIRECTED;
		
		return true;
    }
    
    /**
     * Looks for a payment key left by an earlier redirect. If one exists, it asks the server for
     * that payment's details, reports them or the error to native code, and clears the key so the
     * same payment is not reported twice.
     */
    private void TryCheckPaypalSession() throws Exception{
    	SharedPreferences cSharedPref = m_cStaticContext.getSharedPreferences("JapanLifeSP", m_cStaticContext.MODE_PRIVATE);
    	String szPaymentKey = cSharedPref.getString(PAYMENT_KEY_ID, null);
    	
    	//check if session id exists
    	if (szPaymentKey == null){
    		JLogger.d("GameLog", "no payment key");
    		//do nothing
    	}
    	else{
    		//check if sid exists on the session server
    		
    		//Initialize default HttpClient
    		DefaultHttpClient cClient = new DefaultHttpClient();
    		
    		//params
    		ArrayList<NameValuePair> cParams = new ArrayList<NameValuePair>();
    		// Same GenerateUniqueID value as in the other requests, sent as device_info.
    		String szHashedID = PhoneUtil.GenerateUniqueID(m_cStaticContext);
    		
    		cParams.add(new BasicNameValuePair("page_id", "payment_info"));
    		cParams.add(new BasicNameValuePair("gmtdiff", PhoneUtil.GetGMTDiff()));
    		cParams.add(new BasicNameValuePair("key", PhoneUtil.GetLanguage()));		
    		cParams.add(new BasicNameValuePair("payment_key", szPaymentKey));
    		cParams.add(new BasicNameValuePair("device_info", szHashedID));
    		cParams.add(new BasicNameValuePair("id", m_szUserID));
    		
    		//create HttpPost
    		String szUrl;
    		if(!GameActivity.IfDefined("USE_LIVE_SERVER")){
    		    szUrl = "https://staging.payment.example/";
    		}
    		else{
    			szUrl = "https://live.payment.example/";
    		}
    		HttpPost cPost = new HttpPost(szUrl);				
    		cPost.setEntity(new UrlEncodedFormEntity(cParams, HTTP.UTF_8));
    		
    		
    		HttpConnectionParams.setConnectionTimeout(cClient.getParams(), 10000);
    		HttpConnectionParams.setSoTimeout(       cClient.getParams(), 10000);

    		// Split the target URL
    		String urlProtocol = new URL(szUrl).getProtocol();
    		String urlHost = new URL(szUrl).getHost();
    		int urlPort = new URL(szUrl).getPort();
    		if (urlPort == -1) {
    			if (urlProtocol.equals("https")) {
    				urlPort = 443;
    			} else {
    				urlPort = 80;
    			}
    		}
    		
    		// Create HttpHost
    		HttpHost cHost = new HttpHost(urlHost, urlPort, urlProtocol);

    		HttpResponse cResponse = cClient.execute(cHost, cPost);
            
    		InputStream cInputStream = cResponse.getEntity().getContent(); 
    		
    		PaymentInfoXmlParser cParser = new PaymentInfoXmlParser(cInputStream);
    		cParser.BasicParse();
    		int nResult = Integer.valueOf(cParser.getCODE());
    		// A nonzero code goes to the native error callback with the code, the payment key and
    		// the server's message, and the key is cleared so this payment is not checked again.
    		if (nResult != 0){
    			OnPaypalPaymentError(nResult, szPaymentKey, cParser.getERRORMESSAGE());
    			JLogger.e("GameLog", "TryCheckPaypalSession: rescode error:"+nResult+" msg:"+cParser.getERRORMESSAGE());
    			
    			//have to clear the key here
    			cSharedPref.edit().putString(PAYMENT_KEY_ID, null).commit();
    			return;
    		}
    		
    		cParser.parse();
    		
    		//process the result
    		PaymentInfoEntity cPaymentInfo = cParser.getResult();
    		
    		// Both values are parsed with Integer.valueOf, so a non-numeric value throws before
    		// the native call and before the key is cleared, leaving the key for the next check.
    		String szItemType = cPaymentInfo.getItemType();
    		String szQuantity = cPaymentInfo.getQuantity();
    		
    		JLogger.d("GameLog", "IT:"+szItemType+" Q:"+szQuantity);
    		
    		//pass item type and quantity to native code
    		OnPaypalReceivePaymentInfo(Integer.valueOf(szItemType),Integer.valueOf(szQuantity));
    		
    		//have to clear the key here
			cSharedPref.edit().putString(PAYMENT_KEY_ID, null).commit();
    	}
    }
    
    /**
     * Parses as a double and truncates toward zero, so "12.9" gives 12 and "-1.5" gives -1; null
     * or unparsable text is logged and yields 0.
     */
    public static int getStringToInt(String number)
	{
		int ret = 0;
		
		try
		{
			ret = (int)Double.parseDouble(number);
		}
		catch(Exception e)
		{
			JLogger.e("GameLog", "GetMemberIDThread: getStringToInt exception:"+e.getMessage());
		}
		return ret;
	}
    
    /** Implemented in native code */
    public static native void OnPaypalReceivePaymentInfo( int a_purchaseType, int a_multiplier );
    
    /** Implemented in native code */
    public static native void OnPaypalPaymentError( int a_errorCode, String a_refenceNr, String a_debugMessage );
    
    //action to trigger member id then paypal
    public static void TryPaypal(){
    	// Starts the same flow as TryRegisterID with the jump flag set, using the context saved by
    	// the previous TryRegisterID call.
    	JLogger.d("GameLog", "PayPalManager.TryPaypal");
    	GetInstance().TryRegisterID(m_cStaticContext, true);
    }
    
    //easy accessor for purchase status
    public static int GetPurchaseStatus(){ return m_cInstance.m_nCurrentPurchaseStatus; }
}
