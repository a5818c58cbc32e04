package com.fenvimex.japanlife.c2dm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;

public class C2DMManager extends Activity {
	
	public static native void nativeInit();
	
//
//	Constants
//
	
	//	Minimum required Android OS version for C2DM to work. 2.2+
	private static final int s_nMinSdkVersion = Build.VERSION_CODES.FROYO;
	
	//	The maximum number of times that we will try to register with the C2DM server.
	public static final int s_nMaxRetryCount = 10;
	
	//	Sender account used for C2DM registration
	private static final String s_szEmailOfSender = "sender@mail.example";
	
//	Intents
	private static final String s_szIntentRegister = "com.google.android.c2dm.intent.REGISTER";
	private static final String s_szIntentUnregister = "com.google.android.c2dm.intent.UNREGISTER";


//
//	Members
//
	
	//	C2DM Manager singleton
	private static C2DMManager s_cInstance = null;
	
	//	We need the application context for this to work
	private static Context s_cContext = null;
	
	//	Number of registration attempts. Once it reaches s_nMaxRetryCount, 
	//	no further registration is tried until unregister() resets it.
	private static int s_nRegisterTryCount = 0;
	
	//	True if user cancels getting an AuthToken. This prevents us from trying to 
	//	retry to register with the C2DM server.
	private static boolean s_bUserCanceledGetAuthToken = false;
	
	
//
//	Functions
//	
	
	//	Sets the flag for user canceled getting AuthToken
	public static void setUserCanceledGetAuthToken(boolean bFlag)
	{
		s_bUserCanceledGetAuthToken = bFlag;
	}

	
	//	Returns how many times we have tried registering
	public static int GetRegisterTryCount() { return s_nRegisterTryCount; }
	
	
	public final static C2DMManager getInstance()
	{
		if (s_cInstance == null)
		{
			try{
				s_cInstance = new C2DMManager();
			}catch (Exception e){
				JLogger.e("C2DMManger", e.toString());
				s_cInstance = null;
			}
		}
		
		return s_cInstance;
	}
	
	
	public void Initialize(Context pContext)
	{
		JLogger.d("C2DMManager", "Initializing.");
		
		s_cContext = pContext;
	}
	
	
	//	Registers with the C2DM server to receive C2DM messages
	public void register()
	{
		if (isVersionSupported() == true)
		{
			//	Already registered with server?
			if ((C2DMReceiver.getInstance().getRegistrationId() != null) && (C2DMReceiver.getInstance().getRegistrationId().length() > 0))
			{
				JLogger.e("C2DMManager", "Abort: Already registered with C2DM server. id: " + C2DMReceiver.getInstance().getRegistrationId());
				return;
			}
			
			//	Max number of retries reached?
			if ((s_nRegisterTryCount >= s_nMaxRetryCount) || (s_bUserCanceledGetAuthToken == true))
				return;

			++s_nRegisterTryCount;
			JLogger.d("C2DMManager", "Register with C2DM server - tries: " + s_nRegisterTryCount);
			
			C2DMReceiver.getInstance().SetAllowReceiveMessages(true);
		    
			final Intent registrationIntent = new Intent(s_szIntentRegister);
		    registrationIntent.putExtra("app", PendingIntent.getBroadcast(s_cContext, 0, new Intent(), 0)); // boilerplate
		    registrationIntent.putExtra("sender", s_szEmailOfSender);
		    s_cContext.startService(registrationIntent);
		}
	}
	
	//	Unregisters with the C2DM server from receing C2DM messages
	public void unregister()
	{
		if (isVersionSupported() == true)
		{
			JLogger.d("C2DMManager", "UnRegister with C2DM server.");
			
			final Intent unregIntent = new Intent(s_szIntentUnregister);
		    unregIntent.putExtra("app", PendingIntent.getBroadcast(s_cContext, 0, new Intent(), 0));
		    s_cContext.startService(unregIntent);
		    
		    s_nRegisterTryCount = 0;
		}
	}
	
//	Checks to see whether C2DM is supported on this device.
	public static boolean isVersionSupported()
	{
		//	Amazon device does NOT support C2DM.
		if (GameActivity.IsAmazonKindle())
		{
			JLogger.d("C2DMReceiver", "Amazon Kindle not supported! No Android Market!");
			return false;
		}
		
		//	Android version is lower than 2.2?
		else if(Build.VERSION.SDK_INT < s_nMinSdkVersion)
		{
			JLogger.d("C2DMReceiver", "OS Version " + Build.VERSION.SDK_INT + " is less than MinSdkVersion " + s_nMinSdkVersion + "!");			
			return false;
		}else
		{
			JLogger.d("C2DMReceiver", "OS Version = " + Build.VERSION.SDK_INT);
			
			return true;
		}
	}
}
