// Stand-in for the phone book (the contacts provider, authority com.android.contacts): contacts and their
// numbers in an in-memory SQLite database, filled by the run through insert and queried for real.
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhoneBook extends ContentProvider
{
	private SQLiteDatabase m_cDb;

	/** Installs an empty phone book on the phone. */
	public static void install()
	{
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with its numbers, given as type, number pairs, as a contacts app does. */
	public static void add(String name, Object... typeAndNumber)
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, contact));
		for (int i = 0; i < typeAndNumber.length; i += 2)
		{
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.TYPE, (Integer) typeAndNumber[i]);
			phone.put(Phone.NUMBER, (String) typeAndNumber[i + 1]);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	@Override
	public boolean onCreate()
	{
		m_cDb = SQLiteDatabase.create(null);
		m_cDb.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT)");
		m_cDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		m_cDb.execSQL("CREATE VIEW contacts AS SELECT _id, display_name,"
				+ " EXISTS (SELECT 1 FROM data WHERE contact_id = raw._id) AS has_phone_number FROM raw");
		m_cDb.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, data1, data2"
				+ " FROM data JOIN raw ON raw._id = contact_id");
		return true;
	}

	/** The table an insert goes to and the view a query reads, by the URI's path. */
	private static String[] tables(Uri uri)
	{
		if (uri.getPath().equals("/contacts"))
			return new String[] { "raw", "contacts" };
		if (uri.getPath().equals("/data/phones"))
			return new String[] { "data", "phones" };
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
	{
		return m_cDb.query(tables(uri)[1], projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, m_cDb.insertOrThrow(tables(uri)[0], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
