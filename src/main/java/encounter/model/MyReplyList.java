/*
 * Model of one of the user's replies: the reply's id, time and text, plus the text and author name
 * of the post it answers. JOBJToModel maps one JSON object, and StringToArray maps a JSON array
 * through it.
 */
package encounter.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyList {
	private int id;
	private String time;
	private String msg;
	private String mainmsg;
	private String mainname;

	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String gettime() {
		return time;
	}

	public void settime(String time) {
		this.time = time;
	}

	public String getmsg() {
		return msg;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}

	public String getmainmsg() {
		return mainmsg;
	}

	public void setmainmsg(String mainmsg) {
		this.mainmsg = mainmsg;
	}

	public String getmainname() {
		return mainname;
	}

	public void setmainname(String mainname) {
		this.mainname = mainname;
	}

	/**
	 * Missing keys leave zero or null, and a non-numeric id throws JSONException to the caller.
	 */
	public static MyReplyList JOBJToModel(JSONObject jobj) throws JSONException {
		MyReplyList mylist = new MyReplyList();
		if (jobj.has("id"))
			mylist.setid(jobj.getInt("id"));
		if (jobj.has("time"))
			mylist.settime(jobj.getString("time"));
		if (jobj.has("msg"))
			mylist.setmsg(jobj.getString("msg"));
		if (jobj.has("mainmsg"))
			mylist.setmainmsg(jobj.getString("mainmsg"));
		if (jobj.has("mainname"))
			mylist.setmainname(jobj.getString("mainname"));
		return mylist;
	}

	public static List<MyReplyList> StringToArray(String result) {
		List<MyReplyList> list = new ArrayList<MyReplyList>();
		try {
			JSONArray jarr = new JSONArray(result);
			// A failing element ends the loop, and the replies parsed before it are returned.
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.getJSONObject(i);
				list.add(JOBJToModel(jobj));
			}
			return list;
		} catch (Exception e) {

		}
		return list;
	}
}
