/*
 * Holds the parts of an email (content type, subject, body, To, Cc and Bcc lists, and attachment
 * file uris) for the sender to turn into an intent or a background send. The preset methods tell
 * whether each part was given, and the add methods filter what goes into the lists.
 */
package com.fenvimex.japanlife.contacts;

import android.net.Uri;

import com.fenvimex.japanlife.JLogger;

import java.io.File;
import java.util.ArrayList;

public class EmailMessage {
	private String contentType, subject, body;
	private ArrayList<String> toList, ccList, bccList;
	private ArrayList<Uri> attachmentList;
	
	//--------------------------------------------------------------------
	public EmailMessage() {
		// Null subject, body and type read as not given in the preset checks, and the lists start
		// out empty.
		setContentType(null);
		setSubject(null);
		setBody(null);
		toList = new ArrayList<String>();
		ccList = new ArrayList<String>();
		bccList = new ArrayList<String>();
		attachmentList = new ArrayList<Uri>();
	}
	
	//--------------------------------------------------------------------
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean presetSubject() {
		return (subject != null);
	}
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean presetBody() {
		return (body != null);
	}
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	//---
	public boolean presetTo() {
		return (toList.size() > 0);
	}
	/**
	 * Returns the live list, so anything added through it skips the filtering in addTo.
	 */
	public ArrayList<String> getTo() {
		return toList;
	}
	public void addTo(String szEmail) {
		addEmail(toList, szEmail);
	}
	public String getToWithSeparator(String szSeparator) {
		StringBuilder sb = new StringBuilder();
		
		int iSize = toList.size();
		for (int i = 0; i < iSize; ++i) {
			String szAddress = toList.get(i);
			sb.append(szAddress);
			
			if (i + 1 < iSize) {
				sb.append(szSeparator);
			}
		}
		
		return sb.toString();
	}
	//---
	public boolean presetCc() {
		return (ccList.size() > 0);
	}
	public ArrayList<String> getCc() {
		return ccList;
	}
	public void addCc(String szEmail) {
		addEmail(ccList, szEmail);
	}
	//---
	public boolean presetBcc() {
		return (bccList.size() > 0);
	}
	public ArrayList<String> getBcc() {
		return bccList;
	}
	public void addBcc(String szEmail) {
		addEmail(bccList, szEmail);
	}
	//---
	public boolean presetAttachment() {
		return (attachmentList.size() > 0);
	}
	public ArrayList<Uri> getAttachment() {
		return attachmentList;
	}
	/**
	 * Ignores null paths, logs and drops paths to files that don't exist, and stores existing
	 * files as file uris.
	 */
	public void addAttachment(String szPath) {
		if (szPath != null) {
			File pFile = new File(szPath);
			if (pFile.exists() == false) {
				JLogger.e(EmailSender.DEBUG_TAG, "EmailMessage > File not exist: " + szPath);
				return;
			}
			Uri u = Uri.fromFile(pFile);
			JLogger.e(EmailSender.DEBUG_TAG, "URL: " + u.toString());
			attachmentList.add(u);
		}
	}
	
	//-------------------------------------------------------------------------------
	private void addEmail(ArrayList<String> emailList, String szEmail) {
		// Skips nulls and exact duplicates, then keeps only strings with an at sign and a dot
		// anywhere in them, so "a.b@c" is accepted and "a@b" is rejected.
		if (emailList == null || szEmail == null) {
			return;
		}
		
		if (emailList.contains(szEmail)) {//duplicate
			return;
		}
		
		//TODO add proper validation
		if (szEmail.indexOf('@') >= 0 && szEmail.indexOf('.') >= 0) {
			emailList.add(szEmail);
		} else {
			JLogger.e(EmailSender.DEBUG_TAG, "EmailMessage > Attempting to add invalid address: " + szEmail);
		}
	}
}
