/*
 * Reads the device address book into an in-memory list of contacts, passes each phone entry to
 * native code, and sends SMS text whose sent and delivered results come back as broadcasts. One
 * shared instance comes from getInstance. Initialize must receive an Activity before any query or
 * send, because the queries cast the stored context to Activity and sending builds broadcasts from
 * it. loadPhoneBook calls queryAllContacts, which fills m_pContacts and runs queryAllPhones for
 * each contact. It then walks the list and calls OnLoadPhoneBook for every entry, while the debug
 * methods only log rows.
 */
package com.fenvimex.japanlife.contacts;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;

import com.fenvimex.japanlife.JLogger;

import java.util.ArrayList;

public class ContactManager {
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static ContactManager s_cInstance = null;
	/**
	 * Contacts from the latest queryAllContacts in display-name order, emptied at the start of
	 * each query so repeated loads don't pile up entries.
	 */
	private ArrayList<ContactData> m_pContacts;
	/**
	 * Set by Initialize and null until then.
	 */
	private Context m_pContext = null;
	
	static {
		// Runs once when the class loads, before getInstance can create any instance.
		nativeInit();	
	}
	
	//---------------------------------------------------------------------------------
	private ContactManager() {
		// Creates the list on first use, so the other methods can rely on m_pContacts being
		// non-null.
		clearContacts();
	}
	
	/**
	 * Must receive an Activity, since the query methods cast this context to Activity.
	 */
	public void Initialize(Context context) {
		m_pContext = context;
	}
	
	private ContactData addContact(long id, String displayName) {
		ContactData contact = new ContactData(id, displayName);
		m_pContacts.add(contact);
		return contact;
	}
	
	private void clearContacts() {
		// Allocated lazily so the constructor and queryAllContacts can share this one method.
		if (m_pContacts == null) {
			m_pContacts = new ArrayList<ContactData>();
		}
		m_pContacts.clear();
	}
	
	//---------------------------------------------------------------------------------
	public void loadPhoneBook() {
		// If memory runs out partway through the query, the contacts gathered before the failure
		// stay in the list and are still reported below.
		try {
			queryAllContacts();
		} catch (OutOfMemoryError oome) {
			JLogger.d("Fenvimex", "OutOfMemoryError: ContactManager.loadPhoneBook " + oome.getMessage());
		}
		
		// Makes one native call per stored phone entry, so a contact with two numbers gives two
		// calls with the same name, and a contact with no stored phones gives none.
		for (ContactData pData : m_pContacts) {
			for (int i = 0; i < pData.getPhones().size(); ++i) {
				OnLoadPhoneBook(pData.getDisplayName(), pData.getPhones().keyAt(i), pData.getPhones().valueAt(i));
			}
		}
	}
	
	/**
	 * Implemented in native code and receives the entry's key as the phone type, plus the number.
	 */
	public native void OnLoadPhoneBook(String szDisplayName, int iType, String szPhoneNumber);
	//---------------------------------------------------------------------------------
	public void sendTextMessage(String szPhoneNumber, String szText) {
		// A null or empty number or text returns at once, with nothing logged or sent.
		if (szPhoneNumber == null || szText == null || szPhoneNumber.equals("") || szText.equals("")) {//bad request
			return;
		}
		
		JLogger.e("ContactManager", "sendTextMessage: " + szPhoneNumber + " text: " + szText);
		// Splits the text into parts that each fit in one SMS, so a short text gives a single
		// part.
		ArrayList<String> szMessages = SmsManager.getDefault().divideMessage(szText);
		
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
		
		// Builds one sent and one delivered intent per part, so both lists match the part count
		// that the multipart call expects.
		for(int i = 0; i < szMessages.size(); ++i) {
			PendingIntent sentPI = PendingIntent.getBroadcast(m_pContext, 0,new Intent(SmsDeliveryReceiver.INTENT_SENT), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(m_pContext, 0,new Intent(SmsDeliveryReceiver.INTENT_DELIVERED), 0);
			sentIntents.add(sentPI);
			deliveredIntents.add(deliveredPI);
		}
		
		// A single part goes through the plain send call with the first intents, while text that
		// divides into three parts goes through the multipart call with both three-element lists.
		if (szMessages.size() == 1) {
			SmsManager.getDefault().sendTextMessage(szPhoneNumber, null, szText, sentIntents.get(0), deliveredIntents.get(0));
		} else {
			SmsManager.getDefault().sendMultipartTextMessage(szPhoneNumber, null, szMessages, sentIntents, deliveredIntents);
		}
	}
	
	//---------------------------------------------------------------------------------
	public void queryAllContacts() {
		// Clearing first means a failed query below leaves an empty list rather than the previous
		// contacts.
		clearContacts();
		
		String[] projections = new String[] {
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER
		};
		
		Cursor pCursor = null;
		try {
			// Returns only contacts flagged as having a phone number, sorted by display name, and
			// managedQuery ties the cursor to the activity's lifecycle.
			pCursor = ((Activity)m_pContext).managedQuery(Contacts.CONTENT_URI, projections, Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME + " ASC");
		} catch (IllegalStateException e) {
			JLogger.e("Fenvimex", "IllegalStateException accessing " + Contacts.CONTENT_URI);
		} catch (Exception e) {
			JLogger.e("Fenvimex", e.getMessage() + " accessing " + Contacts.CONTENT_URI);
		}
		
		// A thrown exception above also leaves the cursor null, so this one check covers query
		// failures too.
		if (pCursor == null) {
			JLogger.e("Fenvimex", "queryAllContacts: managedQuery returns null");
			return;
		}
		
		// An empty result makes moveToFirst false, which skips the loop and goes straight to
		// closing.
		if (pCursor.moveToFirst()) {
			int iId = pCursor.getColumnIndex(Contacts._ID);
			int iName = pCursor.getColumnIndex(Contacts.DISPLAY_NAME);
			
			do {
				// Runs one extra phone query per contact while this cursor stays open.
				ContactData contact = addContact(pCursor.getLong(iId), pCursor.getString(iName));
				queryAllPhones(contact);
			} while (pCursor.moveToNext());
		}
		// Closed here, so the activity must not requery it when it restarts.
		((Activity) m_pContext).stopManagingCursor(pCursor);
		pCursor.close();
	}
	
	/**
	 * Stores every phone row matching the contact's id on that contact, and if the query fails the
	 * contact keeps no phones.
	 */
	public void queryAllPhones(ContactData contact) {
		String[] projection = new String[] {
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Phone.TYPE
		};
		
		Cursor pCursor = null;
		try {
			// The id is passed as a selection argument instead of being joined into the where
			// clause.
			pCursor = ((Activity) m_pContext).managedQuery(
					Phone.CONTENT_URI, projection,
					Phone.CONTACT_ID + "=?",
					new String[] {Long.toString(contact.getId())}, null);
		} catch (IllegalStateException e) {
			JLogger.e("Fenvimex", "IllegalStateException accessing " + Phone.CONTENT_URI);
		} catch (Exception e) {
			JLogger.e("Fenvimex", e.getMessage() + " accessing " + Phone.CONTENT_URI);
		}
		
		if (pCursor == null) {
			JLogger.e("Fenvimex", "queryAllPhones: managedQuery returns null");
			return;
		}
		
		if (pCursor.moveToFirst()) {
			int iNum = pCursor.getColumnIndex(Phone.NUMBER);
			int iType = pCursor.getColumnIndex(Phone.TYPE);
			do {
				// No sort order was given, so rows arrive in the provider's default order.
				contact.setPhone(pCursor.getInt(iType), pCursor.getString(iNum));
			} while (pCursor.moveToNext());
		}
		((Activity) m_pContext).stopManagingCursor(pCursor);
		// Unmanaged before closing, for the same reason as in queryAllContacts.
		pCursor.close();
	}
	
	/**
	 * Logs the id and name of every contact and then its phone rows, asking for all columns
	 * without the phone-number filter.
	 */
	public void debugNames() {
		Cursor c = ((Activity)m_pContext).managedQuery(Contacts.CONTENT_URI, null, null, null, null);
		
		if (c.moveToFirst()) {
			int iId = c.getColumnIndex(Contacts._ID);
			int iName = c.getColumnIndex(Contacts.DISPLAY_NAME);
			
			while (!c.isAfterLast()) {
				String szId = c.getString(iId);
				String szName = c.getString(iName);
				
				JLogger.d("Contact", szId + ". " + szName);
				debugPhones(szId);
				
				c.moveToNext();
			}
		}
		((Activity) m_pContext).stopManagingCursor(c);
		c.close();
	}
	
	/**
	 * Dumps every phone data row for one contact id through debugCursor.
	 */
	public void debugPhones(String szId) {
		Cursor c = ((Activity)m_pContext).managedQuery(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { szId }, null);
		debugCursor(c);
	}
	
	/**
	 * Logs the column names of any content uri, then one line per row with each column shown as
	 * name : value.
	 */
	public void debugQuery(Uri uri) {
		JLogger.d("Contact", "DebugQuery: " + uri.toString());
		
		Cursor pCursor = ((Activity)m_pContext).managedQuery(uri, null, null, null, null);
		
		String[] colNames = new String[pCursor.getColumnCount()];
		for (int i = 0; i < pCursor.getColumnCount(); ++i) {
			String colName = pCursor.getColumnName(i);
			colNames[i] = colName;
			JLogger.d("Contact", "columns: " + i + ". " + colName);
		}
		
		if (pCursor.moveToFirst()) {
			int iIndex = 0;
			while(!pCursor.isAfterLast()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < pCursor.getColumnCount(); ++i) {
					sb.append(colNames[i]);
					sb.append(" : ");
					sb.append(pCursor.getString(i));
					sb.append(" | ");
				}
				
				JLogger.d("Contact", "Data: " + iIndex + " => " + sb.toString());
				
				++iIndex;
				pCursor.moveToNext();
			}
		}
	}
	
	/**
	 * Logs each column name, then one line per cell, tagged with its row index.
	 */
	public void debugCursor(Cursor pCursor) {
		String[] columns = new String[pCursor.getColumnCount()];
		for (int i = 0; i < columns.length; ++i) {
			columns[i] = pCursor.getColumnName(i);
			JLogger.d("Contact", "columns: " + i + ". " + columns[i]);
		}
		
		if (pCursor.moveToFirst()) {
			int iIndex = 0;
			while(!pCursor.isAfterLast()) {
				for (int i = 0; i < pCursor.getColumnCount(); ++i) {
					JLogger.d("Contact", "Data: " + iIndex + ". " + columns[i] + " => " + pCursor.getString(i));
				}
				
				++iIndex;
				pCursor.moveToNext();
			}
		}
	}
	//---------------------------------------------------------------------------------
	//Singleton Class...
	
	public static ContactManager getInstance() {
		// Initialize still has to be called on the returned instance before it is used.
		if (s_cInstance == null) {
			s_cInstance = new ContactManager();
		}
		return s_cInstance;
	}
	
	private static native void nativeInit();
}
