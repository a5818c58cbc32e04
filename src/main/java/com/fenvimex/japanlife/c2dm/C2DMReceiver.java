package com.fenvimex.japanlife.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;
import com.fenvimex.japanlife.StatusNotificationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {
	
	//	C2DM
	private static final String s_szC2DMService = "ac2dm";							//	Service accessed by google for c2dm messaging
	
	//	intents
	private static final String s_szIntentRegistration = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String s_szIntentReceive = "com.google.android.c2dm.intent.RECEIVE";
	
	//	message structure
	private static final String s_szMessageJsonMessage = "message";					//	text to display as an alert
	private static final String s_szMessageJsonType = "type";						//	type of notification - mapped to notification list
	private static final String s_szMessageJsonSound = "sound";						//	sound to use for playing
	private static final String s_szMessageJsonBadge = "badge";
	private static final String s_szMessagePayloadIdentifier = "payload";			//	payload identifier for message
	private static final String C2DM_MESSAGE_REGISTRATION_ID = "registrationId";	//	identifies message with registrationId
	private static final String C2DM_MESSAGE_NOTIFICATION_ID = "notificationId";	//	identifies message with notificationId
	
	// seconds to retry registering
	// used when error occurs during registration
	private static final int s_nRetryRegisterTimeIntervalSeconds = 3;

//
//	Members
//

	//	Allows/disallows receiving of messages
	private static boolean s_bAllowReceiveMessages = true;
	
	//	Stores the registration id for comparing with the one sent with C2DM messages. 
	//	This is to verify that the messages came from our server.
	private static String s_szRegistrationId = null;

	private static C2DMReceiver s_cInstance = null;
	//	Game activity, set while the game is running
	private static GameActivity s_cContext = null;

	public static C2DMReceiver getInstance()
	{
		if (s_cInstance == null)
			s_cInstance = new C2DMReceiver();

		return s_cInstance;
	}
//
//	Functions
//
	public void SetAllowReceiveMessages(boolean bFlag)
	{
		s_bAllowReceiveMessages = bFlag;
	}
	//	Returns the registration id
	public String getRegistrationId()
	{
		return s_szRegistrationId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		JLogger.e("C2DMReceiver", "C2DMReceiver.onReceive");
		
		if(C2DMManager.isVersionSupported() == false)
			return;
		
		//	Validate intent
		if ((intent == null) ||(intent.getAction() == null) || (intent.getAction().length() == 0))
		{
			JLogger.e("C2DMReceiver", "Null or empty intent!");
			return;
		}
		
		if (intent.getAction().equals(s_szIntentRegistration)) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(s_szIntentReceive)) {
			handleMessage(context, intent);
		}else
		{
			JLogger.e("C2DMReceiver", "Unknown intent: " + intent.getAction());
		}	
	}
	

	private void handleRegistration(Context context, Intent intent) {
		if(C2DMManager.isVersionSupported() == false)
			return;

		//	Validate intent
		if ((intent == null) ||(intent.getAction() == null) || (intent.getAction().length() == 0))
		{
			JLogger.e("C2DMReceiver", "Null or empty intent!");
		}
		
		if (s_bAllowReceiveMessages == false)	//	already unregistered?
		{
			JLogger.d("C2DMReceiver", "Already unregistered. C2DM message ignored.");
			return;
		}

		final String szRegistrationId = intent.getStringExtra("registration_id");
		final String szError = intent.getStringExtra("error");
		final String szUnregister = intent.getStringExtra("unregistered");
		
		if (szError != null)	//	registration failed
		{
			JLogger.e("C2DMReceiver", "C2DM registration failed. Error = '" + szError + "'. Retry " + s_nRetryRegisterTimeIntervalSeconds + " secs later.");
			
			//	retry using timer
			final Timer registrationTimer = new Timer();
			registrationTimer.schedule(new RegistrationTimerTask() {
				@Override
				public void run() {
					super.run();
					registrationTimer.cancel();	//	its thread ends after the retry
				}
			}, new Date(System.currentTimeMillis() + (s_nRetryRegisterTimeIntervalSeconds * 1000)));
		}
		else if (szUnregister != null)	//	unregister with C2DM server.
		{
			JLogger.d("C2DMReceiver", "Unregistered with C2DM server. Subsequent messages will be ignored.");
			
			//	Ignore messages from C2DM until the next registration
			s_bAllowReceiveMessages = false;
			
			//	Clear the registration ID
			s_szRegistrationId = null;
		}
		else if (szRegistrationId != null)	//	registration succeeded
		{
			JLogger.d("C2DMReceiver", "C2DM registration completed. id = '" + szRegistrationId + "'");
	
			//	save the registration id
			s_szRegistrationId = new String(szRegistrationId.trim());
			
			//	hand the registration id to native code
			PostRegistrationID(s_szRegistrationId);
		}
	}

	public native void PostRegistrationID(String szRegistrationId);
	
	//	Initializing the singleton instance.
	public void Initialize(GameActivity pContext)
	{
		JLogger.d("C2DMReceiver","Initializing.");
		
		s_cContext = pContext;
	}
	
	public native void OnReceiveNotification(int nNotificationType);

	private void handleMessage(Context context, Intent intent) 
	{
		if(C2DMManager.isVersionSupported() == false)
			return;

		JLogger.d("C2DMReceiver", "C2DM message received.");
		
		//	#1 - Check registration ID
		//	Get registration id of received message
		final String szRegistrationID = intent.getStringExtra(C2DM_MESSAGE_REGISTRATION_ID);	
		
		//	If does not equal, then it did NOT come from us. Discard the message.
		if ((szRegistrationID != null) && (szRegistrationID.equals(s_szRegistrationId) == false))
		{
			JLogger.e("C2DMReceiver", "Received registration id " + szRegistrationID + " is not equal to stored " + s_szRegistrationId);
			return;
		}

		//	#2 - Parse payload data
		//	Data Structure ---------------------------------------------------------
		//		message
		//		badge
		//		sound
		//		type
		//	------------------------------------------------------------------------
		//	get key called payload, should only consist of keys: message,badge,sound,type
		//	if some unknown key is sent, we ignore it
		final String szPayload = intent.getStringExtra(s_szMessagePayloadIdentifier);
		
		try
		{
			//	Validate payload
			if((szPayload == null) || (szPayload.length() == 0))
			{
				throw new JSONException("empty payload received!");
			}
			
			//	convert payload into JSON object format	
			final JSONObject payload = new JSONObject(szPayload);
			
			//	get message from payload
			String szMessage = null;
			if(payload.has(s_szMessageJsonMessage) == true)
			{
				//	NOTE: Message is URL encoded. 
				//	We need to decode it so that we don't see %3D inside our notification.
				final String szEncodedMessage = payload.getString(s_szMessageJsonMessage);
				try{
					szMessage = URLDecoder.decode(szEncodedMessage, "UTF-8");
				}catch(UnsupportedEncodingException e2){
					e2.printStackTrace();
					szMessage = szEncodedMessage;
				}
			}

			//	get type from payload
			int nType = -1; //default
			if(payload.has(s_szMessageJsonType) == true)
			{
				nType = payload.getInt(s_szMessageJsonType);
			}
				
			//	get sound from payload
			String szSound = null;
			if(payload.has(s_szMessageJsonSound) == true)
			{
				szSound = payload.getString(s_szMessageJsonSound);
			}
				
			JLogger.d("C2DMReceiver", "C2DM message: " + szMessage + " " + nType + " " + szSound);
				
			//	#3 - Display to user given the purpose
			//		if user is not in the application
			if(s_cContext == null)
			{
				//	display a message in the NotificationManager
				JLogger.d("C2DMReceiver", "Context is null. Game is not running.");
				
				StatusNotificationManager.getInstance().Initialize(context);
				StatusNotificationManager.getInstance().ScheduleNotificationOn(nType, 0, "JapanLife", szMessage, szSound);
			}
			else
			{
				//	In the background, show the message as notification.
				if((s_cContext.isPaused() == true) && (szMessage != null))
				{
					JLogger.d("C2DMReceiver", "Game is paused and running in background.");
					
					StatusNotificationManager.getInstance().ScheduleNotificationOn(nType, 0, "JapanLife", szMessage, szSound);
				}else
				{
					//	let the running game handle the notification
					OnReceiveNotification(nType);
				}
			}

		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
