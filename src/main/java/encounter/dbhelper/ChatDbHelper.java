/*
 * Opens the database named chat at version 1 and defines its one chat table, whose autoincrement
 * ID is what ChatCmd orders by to get newest-first pages.
 */
package encounter.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {

	private static String DbName = "chat";
	private static int DbLV = 1;

	public ChatDbHelper(Context context) {
		super(context, DbName, null, DbLV);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS chat (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid integer,"
				+ "touid integer,"
				+ "fromorto bool,"
				+ "msg varchar,"
				+ "time varchar,"
				+ "img varchar,"
				+ "name varchar,"
				+ "pic varchar,"
				+ "unread int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version bump the table and all stored messages are dropped and recreated empty, so
		// raising DbLV discards chat history.
		db.execSQL(" drop table chat ");
		onCreate(db);
	}
}
