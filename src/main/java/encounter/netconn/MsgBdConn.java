package encounter.netconn;

import encounter.util.Config;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

import java.io.File;

//留言板
public class MsgBdConn {
	/**
	 * 获取某分类下，指定含义下的留言信息
	 * @param groupid
	 * @param lat
	 * @param lng
	 * @param pindex
	 * @param listener
	 */
	public static void GetList(int groupid,float lat,float lng,int pindex,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/GetList", true, listener
    			, "groupid", String.valueOf(groupid)
    			, "lat", String.valueOf(lat)
    			, "lng", String.valueOf(lng)
    			, "pindex",String.valueOf(pindex));
    }
	
	/**
	 * 获取某条留言的详情
	 * @param id
	 * @param uid
	 * @param listener
	 */
	public static void GetDetail(int id,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/GetDetail", true, listener
    			, "id", String.valueOf(id)
    			, "uid", String.valueOf(uid));
    }
	
	/**
	 * 获取某条留言的详情列表
	 * @param id
	 * @param pindex
	 * @param uid
	 * @param listener
	 */
	public static void GetDetailList(int id,int pindex,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/GetDetailList", true, listener
    			, "id", String.valueOf(id)
    			, "pindex", String.valueOf(pindex)
    			, "uid", String.valueOf(uid));
    }
	
	/**
	 * 发布留言、回复
	 * @param addr
	 * @param img
	 * @param lat
	 * @param lng
	 * @param parentid
	 * @param title
	 * @param uid
	 * @param voices
	 * @param voice_length
	 * @param listener
	 */
	public static void Publish(String addr,String img,float lat,float lng,int parentid,String title,int uid,String voices,int voice_length,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/Publish", true, listener
    			, "addr", addr
    			, "img", img
    			, "lat", String.valueOf(lat)
    			, "lng", String.valueOf(lng)
    			, "parentid", String.valueOf(parentid)
    			, "title",title
    			, "uid", String.valueOf(uid)
    			, "voices",voices
    			, "voice_length",String.valueOf(voice_length));
    }
	
	/**
	 * 上传语音
	 * @param voice
	 * @param uid
	 * @param second
	 * @param listener
	 */
	public static void UpdVoices(File voice,int uid,int second,HttpStatusListener listener){
		HttpHelper.UploadFile(Config.theurl+"/MsgBd/UpdVoices", voice, listener,"uid", String.valueOf(uid),"second",String.valueOf(second));
	}
	
	/**
	 * 上传留言、回复图片
	 * @param imgfile
	 * @param uid
	 * @param listener
	 */
	public static void UpdImg(File imgfile,int uid,HttpStatusListener listener){
		HttpHelper.UploadFile(Config.theurl+"/MsgBd/UpdImg", imgfile, listener, "uid", String.valueOf(uid));
	}
	
	/**
	 * 回复
	 * @param msg
	 * @param msgid
	 * @param parentid
	 * @param replyimg
	 * @param uid
	 * @param listener
	 */
	public static void Reply(String msg,int msgid,int parentid,String replyimg,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/Reply", true, listener
    			, "msg", msg
    			, "msgid",String.valueOf(msgid)
    			, "parentid", String.valueOf(parentid)
    			, "replyimg", replyimg
    			, "uid", String.valueOf(uid));
    }
	
	/**
	 * 获取我的留言
	 * @param pindex
	 * @param uid
	 * @param listener
	 */
	public static void GetMyCodeList(int pindex,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/GetMyCodeList", true, listener
    			, "pindex",String.valueOf(pindex)
    			, "uid",String.valueOf(uid));
    }
	
	/**
	 * 获取我的回复
	 * @param pindex
	 * @param uid
	 * @param listener
	 */
	public static void GetMyReplyList(int pindex,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/GetMyReplyList", true, listener
    			, "pindex",String.valueOf(pindex)
    			, "uid",String.valueOf(uid));
    }
}
