/*
 * Stand-in for a phone's media store (the content provider of authority "media"), registered by
 * the start. Android asks it to scan a file ("scan_file") when an app of an old target SDK hands
 * a file:// Uri to the camera; it answers with a content://media/external/... Uri for that file,
 * and a query of the DATA column of such a Uri gives the file's path back, as a gallery pick is
 * read. Called members only.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStoreStandIn extends ContentProvider {
	/** The paths of the files scanned; a file's id is its index here plus one. */
	private final List<String> paths = new CopyOnWriteArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		int id = paths.indexOf(arg) + 1;
		if (id == 0) {
			paths.add(arg);
			id = paths.size();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", id));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		int id = Integer.parseInt(uri.getLastPathSegment());
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		if (id >= 1 && id <= paths.size())
			c.addRow(new Object[] { paths.get(id - 1) });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
