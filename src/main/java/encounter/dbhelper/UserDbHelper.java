/*
 * Defines the myuser database at version 1 with one table of user fields and no primary key, so
 * keeping to one row depends on UserCmd.adduser updating instead of inserting once a row exists.
 */
package encounter.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

	private static String DbName = "myuser";
	private static int DbLV = 1;

	public UserDbHelper(Context context) {
		super(context, DbName, null, DbLV);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" create table if not EXISTS myuser (uid INTEGER,"
				+ "account nvarchar,"
				+ "password nvarchar,"
				+ "img nvarchar,"
				+ "info nvarchar," + "nickname nvarchar," + "lv integer,"
				+ "score integer," + "sex integer )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the stored user, account and password included, and rebuilds the
		// table empty.
		db.execSQL(" drop table myuser ");
		onCreate(db);
	}
}
