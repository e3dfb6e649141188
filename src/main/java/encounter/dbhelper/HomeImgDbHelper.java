/*
 * Defines the HomeImg database at version 1 with one banner table whose id is an INTEGER PRIMARY
 * KEY, so SQLite assigns it on insert when it is left out, as AddList does.
 */
package encounter.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeImgDbHelper extends SQLiteOpenHelper {

	private static String DbName = "HomeImg";
	private static int DbLV = 1;

	public HomeImgDbHelper(Context context) {
		super(context, DbName, null, DbLV);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" create table if not EXISTS HomeImg (id INTEGER PRIMARY KEY,"
				+ "imgurl varchar,"
				+ "clickurl varchar,"
				+ "title varchar,"
				+ "type integer,"
				+ "lv integer) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop and recreate repeat the onCreate statement inline, so a schema change has to be
		// made in both places to keep them matching.
		db.execSQL(" drop table HomeImg ");
		db.execSQL(" create table if not EXISTS HomeImg (id INTEGER PRIMARY KEY,"
				+ "imgurl varchar,"
				+ "clickurl varchar,"
				+ "title varchar,"
				+ "type integer,"
				+ "lv integer) ");
	}
}
