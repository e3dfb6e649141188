package encounter.netconn;

import encounter.util.Config;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

public class MsgConn {
	/// <summary>
	/// 发布一条Msg信息
	/// </summary>
	/// <param name="addr">地址</param>
	/// <param name="img">封面图</param>
	/// <param name="lat">纬度</param>
	/// <param name="lng">经度</param>
	/// <param name="parentid">上级Id</param>
	/// <param name="title">文章内容,摘要content</param>
	/// <param name="uid">userid</param>
	/// <param name="voices">语音</param>
	/// <param name="listener">返回接口</param>
	public static void Publish(String addr,String img,double lat,double lng,int parentid,String title,int uid,String voices,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/Publish", true, listener
    			, "addr", addr
    			, "img",img
    			, "lat",String.valueOf(lat)
    			, "lng",String.valueOf(lng)
    			, "parentid", String.valueOf(parentid)
    			, "title",title
    			, "uid",String.valueOf(uid)
    			, "voices",voices);
    }
	
	/**发送消息
	 * @param uid
	 * @param touid
	 * @param msg
	 * @param pic
	 * @param listener
	 */
	public static void SendMsg(int uid,int touid,String msg,String pic,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/Msg/SendMsg", true, listener, "uid", String.valueOf(uid)
				,"touid",String.valueOf(touid),"msg",msg,"pic",pic);
	}
	
	/**发送AI消息
	 * @param uid
	 * @param touid
	 * @param l
	 * @param ll
	 * @param msg
	 * @param listener
	 */
	public static void SendAIMsg(int uid,int touid,int l,int ll,String msg,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/Msg/SendAIMsg",true,listener,"uid", String.valueOf(uid)
				,"touid",String.valueOf(touid),"l",String.valueOf(l),"ll",String.valueOf(ll),"msg",msg);
		
	}
	
	/**在服务器端保存百度推送相关数据
	 * @param bduserid
	 * @param channelid
	 * @param uid
	 * @param listener
	 */
	public static void PushSet(String bduserid,String channelid,int uid,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/Msg/PushSet",true,listener,"bduserid",bduserid,
				"channelid",channelid,"uid",String.valueOf(uid));
	}
	
	public static void GetNickName(String uid,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/Msg/GetNickName",true,listener,"uid",uid);
	}
}
