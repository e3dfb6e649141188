/*
 * Handles push-service callbacks for chat. On a successful bind it saves the push ids locally and
 * registers them with the server for the local user. On each incoming message it stores a chat
 * record, and shows it in the open chat screen when that screen belongs to the sender. Messages of
 * type "ai" also trigger an automatic reply, which is sent back, stored and shown the same way.
 */
package encounter.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import encounter.activity.Chat_Activity;
import encounter.dbhelper.ChatCmd;
import encounter.dbhelper.UserCmd;
import encounter.model.ChatModel;
import encounter.model.UserModel;
import encounter.netconn.MsgConn;
import encounter.util.EncounterChatHelper;
import encounter.util.ShareUtils;

import java.util.List;

import org.json.JSONObject;

public class MyPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context ctx, int res, String appid, String userId,
			String channelId, String reqid) {
		// Only res 0 is handled; any other code stores and sends nothing.
		if (res == 0) {//已接受推送
			ShareUtils sutil = new ShareUtils(ctx);
			sutil.setbduserid(userId);
			sutil.setchannelid(channelId);
			try {
				UserCmd ucmd = new UserCmd(ctx);
				UserModel umodel=ucmd.getone();
				// The server call is made only when the local user has a positive id; any
				// exception while reading the user is swallowed, and the saved ids stay in place.
				if (umodel.getid() > 0) {
					MsgConn.PushSet(userId, channelId, umodel.getid(), null);
				}
			} catch (Exception e) {
				
			}
		}

	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {

	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2,
			String arg3) {

	}

	@Override
	public void onMessage(Context ctx, String message, String customContentString) {
		// Created outside the try, so a failure here is not caught below.
		ChatCmd chatcmd=new ChatCmd(ctx);
		try {
			JSONObject jobj = new JSONObject(message);
			// Messages with no type, or a type other than msg, pic or ai, are ignored; a missing
			// required field makes getString or getInt throw, so that message is dropped.
			if (jobj.has("type")) {
				String type = jobj.getString("type");
				if (type.equals("msg")) {
					ChatModel chat = new ChatModel();
					String msg = jobj.getString("title");
					int fromuid = jobj.getInt("fromuid");
					String fromname = jobj.getString("fromname");
					String uimg = jobj.getString("uimg");
					// true marks the record as received; touid holds the sender, so the record
					// files under the conversation with them.
					chat.setfromorto(true);
					chat.setmsg(msg);
					chat.setimg(uimg);
					chat.settouid(fromuid);
					chat.setname(fromname);
					chatcmd.AddChat(chat);
					//如果正在和此人聊天
					if(Chat_Activity.staticInstance!=null&&Chat_Activity.staticInstance.uid==fromuid){
						Chat_Activity.staticInstance.addMessage(chat);
					}
				}else if(type.equals("pic")){
					ChatModel chat = new ChatModel();
					// The result is discarded, but the call still throws when title is absent, so
					// pic messages must carry it.
					jobj.getString("title");
					String pic=jobj.getString("pic");
					int fromuid = jobj.getInt("fromuid");
					String fromname = jobj.getString("fromname");
					String uimg = jobj.getString("uimg");
					chat.setfromorto(true);
					chat.setmsg("");
					chat.setimg(uimg);
					chat.settouid(fromuid);
					chat.setname(fromname);
					chat.setpic(pic);
					chatcmd.AddChat(chat);
					//如果正在和此人聊天
					if(Chat_Activity.staticInstance!=null&&Chat_Activity.staticInstance.uid==fromuid){
						Chat_Activity.staticInstance.addMessage(chat);
					}
				}else if(type.equals("ai")){
					ChatModel chat = new ChatModel();
					int l=jobj.getInt("l");
					int ll=jobj.getInt("ll");
					String msg = jobj.getString("title");
					int fromuid = jobj.getInt("fromuid");
					jobj.getString("fromname");
					String uimg = jobj.getString("uimg");
					chat.setfromorto(true);
					chat.setmsg(msg);
					chat.setimg(uimg);
					chat.settouid(fromuid);
					// The sender's name is read, so it must be present, but it is replaced by a
					// fixed label.
					chat.setname("TA的豆豆");
					chatcmd.AddChat(chat);
					//如果正在和此人聊天
					if(Chat_Activity.staticInstance!=null&&Chat_Activity.staticInstance.uid==fromuid){
						Chat_Activity.staticInstance.addMessage(chat);
					}
					EncounterChatHelper echelper=new EncounterChatHelper(ctx);
					// The reply is looked up one step further on: l=2, ll=3 asks for (2, 4) and
					// sends ll=4. An empty result means no reply is sent.
					String reply=echelper.GetOneWords(l, ll+1);
					if(!reply.isEmpty()){
						UserCmd ucmd = new UserCmd(ctx);
						UserModel umodel=ucmd.getone();
						MsgConn.SendAIMsg(umodel.getid(), fromuid, l, ll+1, reply, null);
						ChatModel chat1 = new ChatModel();
						// false marks this record as outgoing.
						chat1.setfromorto(false);
						chat1.setmsg(reply);
						chat1.setimg(umodel.getimg());
						chat1.settouid(fromuid);
						chat1.setname("我的豆豆");
						chatcmd.AddChat(chat1);
						//如果正在和此人聊天
						if(Chat_Activity.staticInstance!=null&&Chat_Activity.staticInstance.uid==fromuid){
							Chat_Activity.staticInstance.addMessage(chat1);
						}
					}
				}
				}
			} catch (Exception ee) {
				
			}
	}

	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2,
			String arg3) {

	}

	@Override
	public void onNotificationClicked(Context arg0, String arg1, String arg2,
			String arg3) {

	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {

	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {

	}
}
