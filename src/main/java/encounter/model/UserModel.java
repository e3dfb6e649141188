/*
 * Profile data for one user, filled from a JSON object by StringToUmodel and read through plain
 * getters and setters.
 */
package encounter.model;

import org.json.JSONObject;

/**
 * 用户信息 
 */
public class UserModel {
	private int id;
	private int lv;
	private int score;
	private int sex;
	private String nickname;
	private String img;
	private String info;
	private String account;
	private String password;
	
	public int getid()
	{
		return id;
	}
	public void setid(int id)
	{
		this.id=id;
	}
	public int getlv()
	{
		return lv;
	}
	public void setlv(int lv)
	{
		this.lv=lv;
	}
	public int getscore()
	{
		return score;
	}
	public void setscore(int score)
	{
		this.score=score;
	}
	public int getsex()
	{
		return sex;
	}
	public void setsex(int sex)
	{
		this.sex=sex;
	}
	public String getnickname()
	{
		return nickname;
	}
	public void setnickname(String nickname)
	{
		this.nickname=nickname;
	}
	public String getimg()
	{
		return img;
	}
	public void setimg(String img)
	{
		this.img=img;
	}
	public String getinfo()
	{
		return info;
	}
	public void setinfo(String info)
	{
		this.info=info;
	}
	public String getaccount()
	{
		return account;
	}
	public void setaccount(String account)
	{
		this.account=account;
	}
	public String getpassword()
	{
		return password;
	}
	public void setpassword(String password)
	{
		this.password=password;
	}
	// 输入JSON 返回Model
	public static UserModel StringToUmodel(String result)
	{
		// A new model is returned even on failure, so bad input yields zero ids and null strings
		// rather than null.
		UserModel umodel=new UserModel();
		try{
			// Keys are optional, and each one present is copied in the order listed. The first
			// unreadable value, such as a non-numeric score, ends parsing while the earlier fields
			// stay set.
			JSONObject jobj=new JSONObject(result);
			// For example, {"id":5,"nickname":"a"} gives id 5 and nickname a, with lv, score and
			// sex left at 0.
			if(jobj.has("id"))
				umodel.setid(jobj.getInt("id"));
			if(jobj.has("lv"))
				umodel.setlv(jobj.getInt("lv"));
			if(jobj.has("score"))
				umodel.setscore(jobj.getInt("score"));
			if(jobj.has("sex"))
				umodel.setsex(jobj.getInt("sex"));
			if(jobj.has("nickname"))
				umodel.setnickname(jobj.getString("nickname"));
			if(jobj.has("img"))
				umodel.setimg(jobj.getString("img"));
			if(jobj.has("info"))
				umodel.setinfo(jobj.getString("info"));
			if(jobj.has("account"))
				umodel.setaccount(jobj.getString("account"));
			if(jobj.has("password"))
				umodel.setpassword(jobj.getString("password"));
		}catch(Exception e)
		{
			
		}
		
		return umodel;
	}
}
