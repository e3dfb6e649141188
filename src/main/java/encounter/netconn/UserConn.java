/*
 * Wraps the user-account server calls: login, registration, third-party login and binding, profile
 * updates, password changes, profile viewing, like state, avatar upload and nearby-people search.
 * Each method builds its URL from Config.theurl plus a /User/ path and hands it to HttpHelper
 * together with the caller's listener. Numbers are turned into strings with String.valueOf, and
 * parameters go as name/value pairs in alternating order. No state is kept here, so the calls can
 * be made in any order.
 */
package encounter.netconn;

import encounter.util.Config;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

import java.io.File;

public class UserConn {
	/// <summary>
	/// 用户登录
	/// </summary>
	/// <param name="account">手机号</param>
	/// <param name="password">密码</param>
	/// <param name="listener">用户返回</param>
	public static void Login(String account,String password,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/Login", true, listener
    			, "account", account, "password", password);
    }
	
	/**
	 * Registration sends the SMS code along with the account and password, all as given, with no
	 * checks here.
	 */
	public static void Reg(String account,String password,String sms_code,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/Reg", true, listener
    			, "account", account, "password", password, "sms_code",sms_code);
    }
	
	/**
	 * The names appid, appscrect and type are sent exactly as spelled, since they are the
	 * parameter names this request uses.
	 */
	public static void ThirdLogin(String appid,String appscrect,String type,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/ThirdLogin", true, listener
    			,"appid", appid, "appscrect", appscrect, "type",type);
    }

	/**
	 * sex is sent as its decimal string, so 1 becomes "1".
	 */
	public static void ThirdBind(String appid,String appscrect,String img,String nickname,int sex,String type,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/ThirdBind", true, listener
    			,"appid", appid, "appscrect", appscrect, "img",img,"nickname",nickname,"sex",String.valueOf(sex),"type",type);
    }
	
	public static void Update(String info ,String nickname,int sex,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/Update", true, listener
    			,"info",info,"nickname",nickname,"sex",String.valueOf(sex),"uid",String.valueOf(uid));
    }
	
	public static void ModifyHead(){
    }
	
	/**
	 * Sends both the current and the new password; the pairs go as account, newpassword, password,
	 * whatever the argument order.
	 */
	public static void ModifyPsw(String account,String newpassword,String password,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/ModifyPsw", true, listener
    			, "account", account
    			, "newpassword", newpassword
    			, "password", password);
    }
	
	/**
	 * Unlike ModifyPsw, this takes an SMS code instead of the old password.
	 */
	public static void ForgetPsw(String account,String password,String sms_code,HttpStatusListener listener){
		HttpHelper.HttpPostParms(Config.theurl+"/User/ForgetPsw", true, listener
    			,"account", account 
    			, "password", password 
    			, "sms_code",sms_code);
	}
	
	/// <summary>
	/// 获取用户信息
	/// </summary>
	/// <param name="showuid">被查看的用户id</param>
	/// <param name="uid">本尊id</param>
	/// <param name="listener">用户返回信息</param>

	public static void ViewUserDetail(int showuid,int uid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/ViewUserDetail", true, listener
    			,"showuid", String.valueOf(showuid) 
    			, "uid", String.valueOf(uid));
    }
	
	/// <summary>
	/// 喜欢与不喜欢
	/// </summary>
	/// <param name="like">是否喜欢</param>
	/// <param name="uid">发出者（userid）</param>
	/// <param name="touid">接受者（userid）</param>
	/// <param name="listener">返回信息</param>
	public static void LikeorHite(int like,int uid,int touid,HttpStatusListener listener){
    	// The pairs are sent as like, touid, uid, not in argument order; like is an int sent as
    	// its decimal string.
    	HttpHelper.HttpPostParms(Config.theurl+"/User/LikeorHite", true, listener
    			,"like",String.valueOf(like),"touid",String.valueOf(touid),"uid",String.valueOf(uid));
    }
	
	
	/// <summary>
	/// 获取某用户对另一用户的喜好属性
	/// </summary>
	/// <param name="uid">用户编码</param>
	/// <param name="touid"> 另一用户编码</param>
	/// <param name="listener">返回信息</param>
	public static void GetLike(int uid,int touid,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/User/GetLike", true, listener
    			,"touid",String.valueOf(touid),"uid",String.valueOf(uid));
    }
	
	
	/// <summary>
	/// 上传头像
	/// </summary>
	/// <param name="imgfile">图片文件</param>
	/// <param name="uid">用户编码</param>
	/// <param name="listener">返回信息</param>
	public static void UploadImg(File imgfile,int uid,HttpStatusListener listener){
		// Uploads through UploadFile to the /User/ModifyHead path, adding fixed extra pairs before
		// uid.
		HttpHelper.UploadFile(Config.theurl+"/User/ModifyHead", imgfile, listener,  "x","c","e","e", "uid", String.valueOf(uid));
	}
	
	/// <summary>
	/// 获取自己周边的人
	/// </summary>
	/// <param name="lat">纬度</param>
	/// <param name="lng">经度</param>
	/// <param name="pindex">页码</param>
	/// <param name="uid">用户编码</param>
	/// <param name="listener">返回信息</param>
	public static void GetNearPeople(float lat,float lng,int pindex,int uid,HttpStatusListener listener){
    	// lat and lng are floats, so String.valueOf gives forms like "31.2"; pindex selects the
    	// page.
    	HttpHelper.HttpPostParms(Config.theurl+"/User/GetNearPeople", true, listener
    			,"lat",String.valueOf(lat)
    			,"lng",String.valueOf(lng)
    			,"pindex",String.valueOf(pindex)
    			,"uid", String.valueOf(uid));
    }
}
