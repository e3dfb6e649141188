/*
 * Wraps the encounteruser table. Add inserts one row per EncounterModel, hasuid tests whether any
 * row holds a uid, and deleteuid removes every row holding it. Add never checks for an existing
 * uid, so the same uid can sit in several rows, and deleteuid then removes all of them.
 */
package encounter.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import encounter.model.EncounterModel;

public class EncounterCmd {
	private EncounterDbHelper helper;

	public EncounterCmd(Context context) {
		helper = new EncounterDbHelper(context);
	}

	public void Add(EncounterModel model) {
		ContentValues cv = new ContentValues();
		cv.put("uid", model.getuid());
		cv.put("lasttime", model.getlasttime());
		cv.put("far", model.getfar());
		cv.put("msg", model.getmsg());
		cv.put("name", model.getname());
		cv.put("img", model.getimg());
		helper.getWritableDatabase().insert("encounteruser", null, cv);
	}

	public boolean hasuid(int uid) {
		boolean b = false;
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select * from encounteruser where uid =" + uid, null);
		// True for one or more matching rows, and the cursor is closed before returning in both
		// cases.
		if (c.getCount() > 0) {
			b = true;
		}
		c.close();
		return b;
	}

	public void deleteuid(int uid) {
		helper.getWritableDatabase().execSQL(
				"delete from encounteruser where uid =" + uid);
	}
}
