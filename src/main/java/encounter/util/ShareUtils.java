/*
 * Stores two strings, bduserid and channelid, in a private preferences file named "ShareUtils".
 * Each setter commits at once, and each getter returns "" when the value was never set.
 */
package encounter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public ShareUtils(Context context) {
		sp = context.getSharedPreferences("ShareUtils", Context.MODE_PRIVATE);
		// One editor is kept and reused by both setters.
		editor = sp.edit();
	}

	public void setbduserid(String bduserid) {
		editor.putString("bduserid", bduserid);
		editor.commit();
	}

	public String getbduserid() {
		return sp.getString("bduserid", "");
	}

	public void setchannelid(String channelid) {
		editor.putString("channelid", channelid);
		editor.commit();
	}

	public String getchannelid() {
		return sp.getString("channelid", "");
	}
}
