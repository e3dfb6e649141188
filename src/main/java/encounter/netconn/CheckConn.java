/*
 * Sends a help request to the /MsgBd/Check endpoint, with action AskHelper, the problem text and
 * the asking user's id as alternating name/value pairs.
 */
package encounter.netconn;

import encounter.util.Config;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

public class CheckConn {
	/// <summary>
	/// 向护舞队员请求帮助
	/// </summary>
	/// <param name="uid">发出求助的UserId</param>
	/// <param name="problem">求助的问题</param>
	/// <param name="listener">返回信息</param>
	public static void AskHelper(int uid,String problem,HttpStatusListener listener){
    	HttpHelper.HttpPostParms(Config.theurl+"/MsgBd/Check", true, listener, "action"
    			, "AskHelper","problem"
    			, problem,"uid", String.valueOf(uid));
    }
}
