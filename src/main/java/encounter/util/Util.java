/*
 * Static helpers for the app: whether external storage is mounted, the file path behind a content
 * or file Uri, and UTF-8 URL encoding and decoding.
 */
package encounter.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Util {

	/**
	 * 是否有SD卡（外部存储已挂载）
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 由Uri得到文件路径：content uri 查 MediaStore 的 DATA 列，file uri 直接取路径
	 */
	public static String getPath(Context context, Uri uri) {
		// Scheme checks ignore case; any scheme other than content or file falls through to null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				// An empty result skips the return and reaches the final null; finally closes the
				// cursor on every path.
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} finally {
				cursor.close();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * UTF-8 URL编码；null 得到空串
	 */
	public static String toURLEncoded(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * UTF-8 URL解码；null 得到空串
	 */
	public static String toURLDecoded(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
