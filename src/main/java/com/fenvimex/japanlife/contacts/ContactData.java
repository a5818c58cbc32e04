package com.fenvimex.japanlife.contacts;

import android.util.SparseArray;

/**
 * One phone-book contact: its id, display name and numbers keyed by phone type
 * (ContactsContract.CommonDataKinds.Phone.TYPE). One number is kept per type; a later number of
 * the same type replaces the earlier one.
 */
public class ContactData {
	private final long m_lId;
	private final String m_szDisplayName;
	private final SparseArray<String> m_pPhones = new SparseArray<String>();
	
	public ContactData(long id, String displayName) {
		m_lId = id;
		m_szDisplayName = displayName;
	}
	
	public long getId() {
		return m_lId;
	}
	
	public String getDisplayName() {
		return m_szDisplayName;
	}
	
	public SparseArray<String> getPhones() {
		return m_pPhones;
	}
	
	public void setPhone(int type, String number) {
		m_pPhones.put(type, number);
	}
}
