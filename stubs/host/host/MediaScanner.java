// Stand-in for the phone's media scanner (the MediaStore provider, authority "media", that
// MediaScannerConnection asks to scan a file): keeps each path it was asked to scan and answers with a
// content URI for it. Install with Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanner extends ContentProvider
{
	public static final List<String> scanned = new CopyOnWriteArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		Bundle out = new Bundle();
		scanned.add(arg);
		out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(scanned.size())).build());
		return out;
	}

	@Override public boolean onCreate() { return true; }
	@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
