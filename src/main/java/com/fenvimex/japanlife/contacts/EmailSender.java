/*
 * Hands an EmailMessage to an email app through a chooser, or sends it straight from the device
 * with a fixed sender account. One shared instance comes from getInstance, and SendThroughMail
 * does nothing until Initialize has supplied a context. SendThroughMail copies each preset part of
 * the message into intent extras. SendThroughBackground uses only the subject, the body and the To
 * list.
 */
package com.fenvimex.japanlife.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvimex.japanlife.JLogger;

import java.util.ArrayList;

public class EmailSender {
	private static EmailSender s_cInstance = null;
	private Context m_pContext = null;
	
	/**
	 * Log tag that EmailMessage also uses.
	 */
	public static final String DEBUG_TAG = "Email";
	public static final boolean DEBUG = true;
	
	static {
		// Runs once when the class loads, before any instance exists.
		nativeInit();	
	}
	
	//---------------------------------------------------------------------------------
	private EmailSender() {
		
	}
	
	public void Initialize(Context pContext) {
		m_pContext = pContext;
	}
	
	//---------------------------------------------------------------------------------
	public static EmailSender getInstance() {
		// The first call creates the instance, which has no context until Initialize is called.
		if (s_cInstance == null) {
			s_cInstance = new EmailSender();
		}
		return s_cInstance;
	}
	
	//---------------------------------------------------------------------------------
	public void SendThroughMail(EmailMessage pMessage) {
		// A null message or a missing context returns silently, so no chooser appears.
		if (pMessage == null) {
			return;
		}
		
		if (m_pContext == null) {
			return;
		}
		
		//Send email through access email client
		final Intent pEmailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
        // The content type set here limits which apps the chooser offers, and a message whose type
        // was never set passes null.
        pEmailIntent.setType(pMessage.getContentType());
        
        //To
        if (pMessage.presetTo()) {
        	// Each address list is copied into a String array because the address extras take
        	// arrays.
        	ArrayList<String> strList = pMessage.getTo();
        	String[] strArray = new String[strList.size()];
        	int m = 0;
        	for (String str : strList) {
        		strArray[m++] = str;
        	}
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strArray);
        }
        
        //Cc
        if (pMessage.presetCc()) {
        	ArrayList<String> strList = pMessage.getCc();
        	String[] strArray = new String[strList.size()];
        	int m = 0;
        	for (String str : strList) {
        		strArray[m++] = str;
        	}
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_CC, strArray);
        }
        
        //Bcc
        if (pMessage.presetBcc()) {
        	ArrayList<String> strList = pMessage.getBcc();
        	String[] strArray = new String[strList.size()];
        	int m = 0;
        	for (String str : strList) {
        		strArray[m++] = str;
        	}
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_BCC, strArray);
        }
        
        //--
        if (pMessage.presetSubject()) {
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pMessage.getSubject());
        }
        
        //--
        if (pMessage.presetBody()) {
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, pMessage.getBody());
        }
        
        //--
        if (pMessage.presetAttachment()) {
        	// Attachments are passed together as the list of file uris.
        	pEmailIntent.putExtra(android.content.Intent.EXTRA_STREAM, pMessage.getAttachment());
        }
        
        // The user picks the app, and nothing here learns whether the mail was actually sent.
        m_pContext.startActivity(Intent.createChooser(pEmailIntent, "Send email..."));
	}
	
	//---------------------------------------------------------------------------------
	public boolean SendThroughBackground(EmailMessage pMessage) {
		// Returns whatever sendMail reports, or false after logging if it throws. Cc, Bcc and
		// attachments are not passed on, and the To list is joined with commas.
		boolean bSendSuccess = false;
		
		//Send email through background service
		try {
			GmailSender sender = new GmailSender("sender@mail.example", "YOUR_PASSWORD");
			bSendSuccess = sender.sendMail(pMessage.getSubject(),	pMessage.getBody(), "sender@mail.example", pMessage.getToWithSeparator(","));
		} catch (Exception e) {   
			
			bSendSuccess = false;
			JLogger.e("EmailSender", "" + e.getMessage());
	    } 
		
		return bSendSuccess;
	}
	
	//---------------------------------------------------------------------------------
	private static native void nativeInit();
}
