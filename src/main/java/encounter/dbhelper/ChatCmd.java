/*
 * Stores and pages chat messages in the chat table that ChatDbHelper manages. AddChat flattens a
 * ChatModel into one row, writing the boolean fromorto as 1 or 0. GetList reads back one page of
 * ten rows for a given touid, newest first by id, and turns 1 back into true.
 */
package encounter.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import encounter.model.ChatModel;

import java.util.ArrayList;
import java.util.List;

public class ChatCmd {
	private Context context;
	private ChatDbHelper helper;

	public ChatCmd(Context context) {
		this.context = context;
		helper = new ChatDbHelper(context);
	}

	public void AddChat(ChatModel model) {
		ContentValues cv = new ContentValues();
		cv.put("uid", model.getuid());
		cv.put("touid", model.gettouid());
		cv.put("fromorto", model.getfromorto() ? 1 : 0);
		cv.put("msg", model.getmsg());
		cv.put("time", model.gettime());
		cv.put("img", model.getimg());
		cv.put("name", model.getname());
		cv.put("pic", model.getpic());
		cv.put("unread", model.getunread());
		helper.getWritableDatabase().insert("chat", null, cv);
	}

	public List<ChatModel> GetList(int touid, int pindex) {
		List<ChatModel> list = new ArrayList<ChatModel>();
		// Despite its name this holds the row offset: page 1 gives 0, and page 3 gives (3-1)*10 =
		// 20, so rows 21 to 30 counted from the newest.
		int pagesize = (pindex - 1) * 10;
		Cursor c = helper
				.getReadableDatabase()
				.rawQuery(
						"select * from chat where touid = "
								+ touid
								+ " order by id desc LIMIT 10 OFFSET "
								+ pagesize,
						null);
		while (c.moveToNext()) {
			ChatModel model = new ChatModel();

			model.setuid(c.getInt(c.getColumnIndex("uid")));
			model.settouid(c.getInt(c.getColumnIndex("touid")));
			model.setmsg(c.getString(c.getColumnIndex("msg")));
			model.settime(c.getString(c.getColumnIndex("time")));
			model.setimg(c.getString(c.getColumnIndex("img")));
			model.setname(c.getString(c.getColumnIndex("name")));
			model.setpic(c.getString(c.getColumnIndex("pic")));
			// unread is written by AddChat but not read back into the model here.
			model.setfromorto(c.getInt(c.getColumnIndex("fromorto")) == 1);

			list.add(model);
		}
		c.close();
		return list;
	}
}
