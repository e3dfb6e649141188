/*
 * Keeps the local user record in the myuser table. adduser updates every row when any row exists
 * and inserts otherwise, getone reads the record into a UserModel, hasuser tests whether one is
 * there, and clearuser empties the table. The constructor runs the create statement directly,
 * which IF NOT EXISTS makes harmless when the table is already there.
 */
package encounter.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import encounter.model.UserModel;

public class UserCmd {
	private UserDbHelper dbhelper;

	public UserCmd(Context context) {
		dbhelper = new UserDbHelper(context);
		dbhelper.onCreate(dbhelper.getWritableDatabase());
	}

	public boolean hasuser() {
		boolean has = false;
		Cursor c = dbhelper.getReadableDatabase().rawQuery(
				" select * from myuser ", null);
		if (c.getCount() > 0) {
			has = true;
		}
		c.close();
		return has;
	}

	public void adduser(UserModel user) {
		ContentValues cv = new ContentValues();
		cv.put("uid", user.getid());
		cv.put("sex", user.getsex());
		cv.put("info", user.getinfo());
		cv.put("img", user.getimg());
		cv.put("account", user.getaccount());
		cv.put("password", user.getpassword());
		cv.put("nickname", user.getnickname());
		cv.put("lv", user.getlv());
		cv.put("score", user.getscore());
		if (hasuser()) {
			// The always-true where clause overwrites all rows with the new values, so adduser
			// alone never takes the table past one row.
			dbhelper.getWritableDatabase().update("myuser", cv, " 1=1 ", null);
		} else {
			dbhelper.getWritableDatabase().insert("myuser", null, cv);
		}
	}

	public void clearuser() {
		dbhelper.getWritableDatabase().execSQL("delete from myuser");
	}

	public UserModel getone() {
		UserModel umodel = new UserModel();
		Cursor c = dbhelper.getReadableDatabase().rawQuery(
				" select * from myuser ", null);

		// If several rows exist the last one read wins, and with no rows a fresh UserModel comes
		// back with none of its setters called.
		while (c.moveToNext()) {
			umodel.setaccount(c.getString(c.getColumnIndex("account")));
			umodel.setpassword(c.getString(c.getColumnIndex("password")));
			umodel.setnickname(c.getString(c.getColumnIndex("nickname")));
			umodel.setinfo(c.getString(c.getColumnIndex("info")));
			umodel.setimg(c.getString(c.getColumnIndex("img")));
			umodel.setlv(c.getInt(c.getColumnIndex("lv")));
			umodel.setscore(c.getInt(c.getColumnIndex("score")));
			umodel.setsex(c.getInt(c.getColumnIndex("sex")));
			umodel.setid(c.getInt(c.getColumnIndex("uid")));
		}
		c.close();
		return umodel;
	}
}
