/*
 * Requests the newest home images for a level, and separately turns a JSON array text into HomeImg
 * objects; the two static methods share no state.
 */
package encounter.netconn;

import encounter.model.HomeImg;
import encounter.util.Config;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeImgConn {
	/**
	 * 获取最新的图片url
	 * @param lv
	 * @param listener
	 */
	public static void GetNewImgs(int lv,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/Home/GetNewImgs", true, listener, "lv", String.valueOf(lv));
	}
	
	/**
	 * Never returns null. Invalid text gives an empty list, and a failure on element i keeps
	 * elements 0 to i-1: with three items where the second lacks lv, one image comes back.
	 */
	public static List<HomeImg> StringToList(String str){
		List<HomeImg> list=new ArrayList<HomeImg>();
		try {
			JSONArray jsonarray=new JSONArray(str);
			for (int i=0;i<jsonarray.length();i++){//解析Json字符串
				JSONObject jsonobj=jsonarray.getJSONObject(i);
				HomeImg img=new HomeImg();
				img.setclickurl(jsonobj.getString("clickurl"));
				img.setimgurl(jsonobj.getString("imgurl"));
				img.setlv(jsonobj.getInt("lv"));
				img.settitle(jsonobj.getString("title"));
				img.settype(jsonobj.getInt("type"));
				
				list.add(img);
			}
			} catch (Exception ee) {
				// 解析失败时返回已解析的部分
			}
		
		return list;
	}
}
