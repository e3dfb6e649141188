/*
 * Defines the encounteruser database at version 1 with one table of encountered users keyed by an
 * autoincrement ID; uid carries no uniqueness constraint.
 */
package encounter.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EncounterDbHelper extends SQLiteOpenHelper {

	private static String DbName = "encounteruser";
	private static int DbLV = 1;

	public EncounterDbHelper(Context context) {
		super(context, DbName, null, DbLV);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS encounteruser (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid integer,"
				+ "lasttime varchar(30),"
				+ "far float,"
				+ "msg varchar(300),"
				+ "name varchar," + "img varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with all its rows and rebuilds the version-1 layout, so no
		// data carries across a version change.
		db.execSQL("drop table encounteruser");
		onCreate(db);
	}
}
