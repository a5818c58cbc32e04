/*
 * Receives the broadcasts attached to outgoing SMS parts and reports each sent result to the game
 * as true or false, while delivery reports are received but not acted on.
 */
package com.fenvimex.japanlife.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;

public class SmsDeliveryReceiver extends BroadcastReceiver {
	/**
	 * These action strings are used both when ContactManager builds the intents and when they are
	 * matched here.
	 */
	public static final String INTENT_SENT = "com.fenvimex.japanlife.contacts.SMS_SENT";
	public static final String INTENT_DELIVERED = "com.fenvimex.japanlife.contacts.SMS_DELIVERED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String szAction = intent.getAction();
		JLogger.d("SmsDeliveryReceiver", "onReceive action: " + szAction);
		
		// Other actions are only logged.
		if (INTENT_SENT.equals(szAction)) {//sent
			onReceiveIntentSent(context, intent);
		} else if (INTENT_DELIVERED.equals(szAction)) {//delivered
			onReceiveIntentDelivered(context, intent);
		}
	}
	
	private void onReceiveIntentSent(Context context, Intent intent) {
		// The system sets RESULT_OK when a part leaves the device and an error code otherwise, and
		// since each part has its own intent, a multipart message reports once per part.
		if (getResultCode() == Activity.RESULT_OK) {
			GameActivity.AndroidSMSCallback(true);
		} else {
			GameActivity.AndroidSMSCallback(false);
		}
	}
	private void onReceiveIntentDelivered(Context context, Intent intent) {
	}
}
