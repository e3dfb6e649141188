/*
 * Holds one nearby-user entry and turns a server JSON array into a list of them. StringToArray
 * reads each object's distance, image, last visit time, name and uid, rounding the distance to two
 * decimals before storing it as a float. Parsing stops at the first malformed element or missing
 * key, and the entries read before it are still returned, so callers get an empty or shortened
 * list rather than an exception.
 */
package encounter.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  附近
 */
public class EncounterModel {
	private int uid; // 用户id
	private String img;// 头像地址
	private String name;// 昵称
	private float far;// 距离
	private String lasttime;// 最后来过时间
	private String msg;// 动态内容
	
	public int getuid() {
		return uid;
	}
	public void setuid(int uid)
	{
		this.uid=uid;
	}
	public String getlasttime()
	{
		return lasttime;
	}
	public void setlasttime(String lasttime)
	{
		this.lasttime=lasttime;
	}
	public String getmsg()
	{
		return msg;
	}
	public String getname()
	{
		return name;
	}
	public void setname(String name)
	{
		this.name=name;
	}
	public String getimg()
	{
		return img;
	}
	public void setimg(String img)
	{
		this.img=img;
	}
	public float getfar()
	{
		return far;
	}
	public void setfar(float far)
	{
		this.far=far;
	}
	/**
	 * String  ---> List<EncounterModel>
	 * @param result  服务器返回的数据
	 * @return
	 */
	public static List<EncounterModel> StringToArray(String result)
	{
		List<EncounterModel> list=new ArrayList<EncounterModel>();
		try{
			JSONArray jarr=new JSONArray(result);
			for(int i=0;i<jarr.length();i++)
			{
				JSONObject jobj=jarr.getJSONObject(i);
				EncounterModel model=new EncounterModel();
				// getDouble and the getString and getInt calls below throw on a missing key, which
				// ends the loop and drops the partly built model for this element.
				double far=jobj.getDouble("far");
				model.setimg(jobj.getString("img"));
				// Keeps two decimals, e.g. 3.14159 becomes "3.14" and 0.5 becomes ".50", which
				// parseFloat reads as 0.5. The point is used whatever the device's locale.
				DecimalFormat df=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)); 
				model.setfar(Float.parseFloat(df.format(far)));
				model.setlasttime(jobj.getString("lasttime"));
				model.setname(jobj.getString("name"));
				model.setuid(jobj.getInt("uid"));
				list.add(model);
			}
			return list;
		}catch(Exception e)
		{
			
		}
		return list;
	}
}
