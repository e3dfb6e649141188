/*
 * Model of one reply, with a nested list of second-level replies of the same type. JOBJToModel
 * copies the keys that are present and recurses into the "list" array, so the nesting depth
 * follows the JSON. StringToArray applies it to each element of a top-level array.
 */
package encounter.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBdReplyList {
	private int id; // 回复Id
	private String nickname;
	private String img;// 头像地址
	private String time;
	private String msg;
	private String replyimg;// 回复Id的地址
	/**
	 * Null when the JSON had no list key or when a nested reply failed to parse.
	 */
	private List<MsgBdReplyList> list; // 二级回复

	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String getnickname() {
		return nickname;
	}

	public void setnickname(String nickname) {
		this.nickname = nickname;
	}

	public String getimg() {
		return img;
	}

	public void setimg(String img) {
		this.img = img;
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

	public String getreplyimg() {
		return replyimg;
	}

	public void setreplyimg(String replyimg) {
		this.replyimg = replyimg;
	}

	public List<MsgBdReplyList> getlist() {
		return list;
	}

	public void setlist(List<MsgBdReplyList> list) {
		this.list = list;
	}

	/**
	 * String --> List
	 * 
	 * @param result
	 *            服务器返回的数据
	 * @return
	 */
	public static List<MsgBdReplyList> StringToArray(String result) {
		List<MsgBdReplyList> rlist = new ArrayList<MsgBdReplyList>();
		try {
			JSONArray jarr = new JSONArray(result);
			// A reply whose own fields fail makes JOBJToModel throw, which ends this loop, and the
			// replies before it are returned.
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.getJSONObject(i);
				rlist.add(MsgBdReplyList.JOBJToModel(jobj)); 
			}
			return rlist;
		} catch (Exception e) {

		}
		return rlist;
	}
	/**
	 * JSONObject --> Model
	 * @param jobj
	 * @return
	 * @throws JSONException
	 */
	public static MsgBdReplyList JOBJToModel(JSONObject jobj) throws JSONException
	{
		MsgBdReplyList mbrlist = new MsgBdReplyList();
		if (jobj.has("id"))
			mbrlist.setid(jobj.getInt("id"));
		if (jobj.has("nickname"))
			mbrlist.setnickname(jobj.getString("nickname"));
		if (jobj.has("img"))
			mbrlist.setimg(jobj.getString("img"));
		if (jobj.has("msg"))
			mbrlist.setmsg(jobj.getString("msg"));
		if (jobj.has("time"))
			mbrlist.settime(jobj.getString("time"));
		if (jobj.has("replyimg"))
			mbrlist.setreplyimg(jobj.getString("replyimg"));
		// Only the nested part is guarded here. Errors in the fields above propagate to the
		// caller, while a failure inside the list is swallowed and the reply keeps its own fields.
		try {
			if(jobj.has("list"))
			{
					List<MsgBdReplyList> ilist=new ArrayList<MsgBdReplyList>();
					JSONArray jarr=jobj.getJSONArray("list");
					for(int i=0;i<jarr.length();i++)
					{
						JSONObject obj= jarr.getJSONObject(i);
						ilist.add(JOBJToModel(obj));
					}
					// Set only after the whole nested array has parsed, so a partly read sub-list
					// is never attached.
					mbrlist.setlist(ilist);
			}
		} catch (Exception e) {

		}
		
		return mbrlist;
	}
}
