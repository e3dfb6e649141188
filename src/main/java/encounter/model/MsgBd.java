/*
 * Model of one message-square post, along with its JSON parsing. StringToArray turns a server
 * array into posts by passing each element to JOBJToModel. JOBJToModel copies only the keys that
 * are present and leaves the rest at zero or null.
 */
package encounter.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  信息广场（动态）
 */
public class MsgBd  {

	/**
	 * Filled from the upper-case JSON key "ID", unlike the other lower-case keys.
	 */
	private int ID;
	private int uid;
	private String title;
	private String img;
	private String voices;
	private int isgroup;
	private String time;
	private String addr;// 地点
	private int voice_length;

	public void setID(int ID)
	{
		this.ID=ID;
	}
	public int getID()
	{
		return ID;
	}
	public void settitle(String title)
	{
		this.title=title;
	}
	public String gettitle()
	{
		return title;
	}
	
	public void setimg(String img)
	{
		this.img=img;
	}
	public String getimg()
	{
		return img;
	}
	public void settime(String time)
	{
		this.time=time;
	}
	public String gettime()
	{
		return time;
	}
	public void setaddr(String addr)
	{
		this.addr=addr;
	}
	public String getaddr()
	{
		return addr;
	}
	public void setuid(int uid)
	{
		this.uid=uid;
	}
	public void setisgroup(int isgroup)
	{
		this.isgroup=isgroup;
	}
	public int getisgroup()
	{
		return isgroup;
	}
	public String getvoices() {
		return voices;
	}
	public void setvoices(String voices) {
		this.voices = voices;
	}
	
	public int getvoice_length() {
		return voice_length;
	}
	public void setvoice_length(int voice_length) {
		this.voice_length = voice_length;
	}
	/**
	 * String --> List	
	 * @param result
	 * @return
	 */
	public static List<MsgBd> StringToArray(String result)
	{
		// The outer catch fires only when the text is not a JSON array or an element is not an
		// object, and the posts added before that point are returned.
		List<MsgBd> list=new ArrayList<MsgBd>();
		try{
			JSONArray jarr=new JSONArray(result);
			for(int i=0;i<jarr.length();i++)
			{
				JSONObject jobj=jarr.getJSONObject(i);
				list.add(JOBJToModel(jobj));
			}
			return list;
		}catch(Exception e)
		{
			
		}
		return list;
	}
	/**
	 * JSONObject -->Model
	 * @param jobj
	 * @return
	 */
	public static MsgBd JOBJToModel(JSONObject jobj)
	{
		MsgBd model=new MsgBd();
		// Errors are swallowed here, so a post with a bad value is still added, holding the fields
		// read before it. The ints are read first, so a non-numeric ID also skips title, image,
		// time, place and voices.
		try{
			if(jobj.has("ID"))
				model.setID(jobj.getInt("ID"));
			if(jobj.has("uid"))
			 model.setuid(jobj.getInt("uid"));
			if(jobj.has("isgroup"))
			 model.setisgroup(jobj.getInt("isgroup"));
			if(jobj.has("voice_length"))
				 model.setvoice_length(jobj.getInt("voice_length"));
			if(jobj.has("title"))
			  model.settitle(jobj.getString("title"));
			if(jobj.has("img"))
			 model.setimg(jobj.getString("img"));
			if(jobj.has("time"))
			  model.settime(jobj.getString("time"));
			if(jobj.has("addr"))
			  model.setaddr(jobj.getString("addr"));
			if(jobj.has("voices"))
				  model.setvoices(jobj.getString("voices"));
			
		}catch(Exception e)
		{
			
		}
		return model;
	}

	
}
