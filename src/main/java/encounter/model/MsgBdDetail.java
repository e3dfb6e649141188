/*
 * Detail of one post: its author, text, image, voice clip, time and replies. StringToModel reads a
 * JSON object key by key. It then builds the replies through MsgBdReplyList.JOBJToModel, which
 * also fills in nested replies.
 */
package encounter.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgBdDetail {
	private int uid;// 发起者的ID
	private int voice_length;
	private String words;
	private String img;
	private String voices;
	private String nickname;
	private String headimg;
	private String time;
	private List<MsgBdReplyList> replylist;

	public void setuid(int uid)
	{
		this.uid=uid;
	}
	public int getvoice_length() {
		return voice_length;
	}

	public void setvoice_length(int voice_length) {
		this.voice_length = voice_length;
	}

	public String getwords() {
		return words;
	}

	public void setwords(String words) {
		this.words = words;
	}

	public String getimg() {
		return img;
	}

	public void setimg(String img) {
		this.img = img;
	}

	public String getvoices() {
		return voices;
	}

	public void setvoices(String voices) {
		this.voices = voices;
	}

	public String getnickname() {
		return nickname;
	}

	public void setnickname(String nickname) {
		this.nickname = nickname;
	}

	public String getheadimg() {
		return headimg;
	}

	public void setheadimg(String headimg) {
		this.headimg = headimg;
	}

	public String gettime() {
		return time;
	}

	public void settime(String time) {
		this.time = time;
	}

	public List<MsgBdReplyList> getreplylist() {
		return replylist;
	}

	public void setreplylist(List<MsgBdReplyList> replylist) {
		this.replylist = replylist;
	}

	public static MsgBdDetail StringToModel(String result) {
		MsgBdDetail detail = new MsgBdDetail();
		try {
			JSONObject jobj = new JSONObject(result);
			if (jobj.has("uid"))
				detail.setuid(jobj.getInt("uid"));
			// The server key here is voicelength, without the underscore that MsgBd reads.
			if (jobj.has("voicelength"))
				detail.setvoice_length(jobj.getInt("voicelength"));
			if (jobj.has("words"))
				detail.setwords(jobj.getString("words"));
			if (jobj.has("img"))
				detail.setimg(jobj.getString("img"));
			if (jobj.has("voices"))
				detail.setvoices(jobj.getString("voices"));
			if (jobj.has("nickname"))
				detail.setnickname(jobj.getString("nickname"));
			if (jobj.has("headimg"))
				detail.setheadimg(jobj.getString("headimg"));
			if (jobj.has("time"))
				detail.settime(jobj.getString("time"));
			// replylist stays null when the key is absent and becomes an empty list for an empty
			// array, so a caller can see either one.
			if (jobj.has("replylist")) {
				JSONArray jarr = jobj.getJSONArray("replylist");
				// The list is attached only after every reply has parsed. A reply with a bad value
				// throws out of JOBJToModel, the catch below skips setreplylist, and replylist
				// stays null while the fields read earlier remain.
				List<MsgBdReplyList> list=new ArrayList<MsgBdReplyList>();
				for(int i=0;i<jarr.length();i++)
				{
					JSONObject obj=jarr.getJSONObject(i);
					list.add(MsgBdReplyList.JOBJToModel(obj));
				}
				detail.setreplylist(list);
			}

		} catch (Exception e) {

		}
		return detail;
	}

}
