/*
 * Runs a nearby chat room over XMPP through ChatRoom. Once login succeeds, it asks whether a room
 * exists: by location when no "li" extra came in, or by that id otherwise. The "has" reply either
 * names a room to enter or makes this user create one named after their own uid, which is how
 * ownership is recognized later. Server replies and room messages reach MessageGet and are passed
 * to the Handler, which changes the list, shows toasts and sets the title. Leaving sends
 * gooutroom, but an owner must confirm in a dialog first.
 */
package encounter.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renriria.doudoubbs.R;

import encounter.adapter.ChatAdapter;
import encounter.dialog.MessageDialog;
import encounter.model.ChatModel;
import encounter.netconn.MsgConn;
import encounter.ui.BaseActivity;
import encounter.ui.BottomCollection;
import encounter.ui.Send_Words_View;
import encounter.util.Config;
import encounter.util.HttpStatusListener;
import encounter.util.Util;
import encounter.xmpp.ChatRoom;
import encounter.xmpp.XmppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;

public class Chat_Room_Activity extends BaseActivity implements View.OnClickListener {

	private View bar_back;
	private TextView bar_title;
	private ListView chat_list;
	private Send_Words_View lbs_send_wrods_view;
	private ChatAdapter adapter;
	private List<ChatModel> list=new ArrayList<ChatModel>();	
	private ChatRoom chatroom;
	/**
	 * Empty until the "has" reply arrives, so until then the user is never treated as owner.
	 */
	private String roomName="";
	private int uid=0;
	private float lat=0;
	private float lng=0;
	/**
	 * The room id from the "li" extra; an empty value selects location-based lookup and creation.
	 */
	private String lis="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		initview();
		// The ChatRoom client id, room naming and every owner check all use this id.
		uid=umodel.getid();
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			lat=b.getFloat("lat");
			lng=b.getFloat("lng");
			lis=b.getString("li");
		}
		lbs_send_wrods_view.setSendType(Send_Words_View.SendType.ChatRoom);
		lbs_send_wrods_view.setlistener(new Send_Words_View.SendWordsListener() {
			
			@Override
			public void send(String str) {
				// Only a zero-length string is skipped; whitespace-only text is still sent.
				if(!str.isEmpty()){
					lbs_send_wrods_view.clearwords();
					ChatModel cm=new ChatModel();
					cm.setimg(umodel.getimg());
					cm.setname(umodel.getnickname());
					cm.setfromorto(false);
					cm.settime("");
					cm.setmsg(str);
					list.add(cm);
					// The message is shown before it is sent; case 0 with no object just
					// refreshes, since the item is already in the list.
					handler.sendEmptyMessage(0);
					chatroom.chatroom(str, umodel.getimg(), umodel.getnickname(), roomName);
				}
			}
		});
		lbs_send_wrods_view.setBCListener(new BottomCollection.BCListener() {
			
			@Override
			public void imgclick(int index, int left) {
				String imgurl="";
				if(umodel.getsex()==1)
					imgurl="/licons/b";
				else
					imgurl="/licons/g";
				// Same naming as the one-to-one chat: sex 2, left 1 and index 0 give Config.theurl
				// plus "/licons/gyz1.jpg".
				if(left==0){
					imgurl=imgurl+"wz"+(index+1);
				}else{
					imgurl=imgurl+"yz"+(index+1);
				}
				imgurl=Config.theurl+imgurl+".jpg";
				chatroom.chatroomImg("", umodel.getimg(), umodel.getnickname(), roomName, imgurl);
				lbs_send_wrods_view.hidebottom();
				ChatModel cm=new ChatModel();
				cm.setimg(umodel.getimg());
				cm.setname(umodel.getnickname());
				cm.setfromorto(false);
				cm.setpic(imgurl);
				cm.settime("");
				cm.setmsg("");
				list.add(cm);
				handler.sendEmptyMessage(0);
			}
		});
		bar_back.setOnClickListener(this);
		bar_title.setText("近场聊天室");
		adapter=new ChatAdapter(context, list);
		chat_list.setAdapter(adapter);
		
		chatroom=new ChatRoom(String.valueOf(uid));
		// Set before createoneclient runs, so the listener is in place for the login and the
		// replies that follow it.
		chatroom.setmsgreceived(new XmppController.MessageReceived() {
			
			@Override
			public void PresenceGet(PresenceModule.PresenceEvent _presence) {
				Log.e("xxx", "aaa");
			}
 			
			@Override
			public void MessageGet(MessageModule.MessageEvent msg) {
				try {
					String type=msg.getMessage().getAttribute("type");
					if(type!=null){
						if(type.equals("has")){
							String has=msg.getMessage().getAttribute("rm");
							// A non-empty rm attribute names an existing room to join; otherwise
							// this user opens a room named by their uid.
							if(has!=null&&!has.isEmpty()){
								roomName=has;
								chatroom.enterroom(roomName, uid);
							}else{
								roomName=String.valueOf(uid);
								if(lis.isEmpty()){
									// Without a room id, the new room is tied to the stored
									// latitude and longitude.
									chatroom.addlatroom(lat, lng, roomName);
								}else{
									chatroom.addroom(roomName,uid);
								}
							}
							// Case 4 then titles the screen after the room's owner.
							handler.sendEmptyMessage(4);
						}else if(type.equals("create")){
							handler.sendEmptyMessage(3);
						}else if(type.equals("enter")){
							Log.e("x","进入房间");
							handler.sendEmptyMessage(2);
						}else if(type.equals("cantjoin")){
							
						}else if(type.equals("closed")){
							// The closed-room toast is queued before finish is called.
							handler.sendEmptyMessage(1);
							finish();
						}else if(type.equals("roomchat")){
							String name=msg.getMessage().getAttribute("name");
							String img=msg.getMessage().getAttribute("img");
							String picimg=msg.getMessage().getAttribute("pic");
							// Sender names arrive URL-encoded and are decoded before display.
							name=Util.toURLDecoded(name);
							String content=msg.getMessage().getBody();
							ChatModel cm=new ChatModel();
							cm.setimg("");
							cm.setname(name);
							cm.setimg(img);
							cm.setpic(picimg);
							cm.setfromorto(true);
							cm.settime("");
							cm.setmsg(content);
							// The list is only changed on the UI thread, where the adapter reads it.
							handler.obtainMessage(0, cm).sendToTarget();
						}
					}
				} catch (Exception e) {
					// Any exception while reading a message ends its handling with only a log
					// line.
					Log.e("a","b");
				}
			}
			
			@Override
			public void LoginSuccess() {
				if(lis.isEmpty()){
					chatroom.haslatroom(lat, lng);
				}else{
					chatroom.hasroom(lis);
				}
			}
		});
		chatroom.createoneclient(String.valueOf(uid));
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Incoming messages carry their model in obj; local sends pass none because they
				// already added it.
				if(msg.obj!=null)
					list.add((ChatModel)msg.obj);
				adapter.DataUpd(list);
				chat_list.setSelection(chat_list.getCount()-1);
				break;
			case 1:
				Toast.makeText(context, "房主已关闭该房间", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "进入房间", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "创建房间成功", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// A room named with this user's uid is their own; otherwise the room name is the
				// owner's id, which is used to fetch the owner's nickname.
				if(roomName.equals(String.valueOf(uid)))
				bar_title.setText(umodel.getnickname()+"的聊天室");
				else{
					MsgConn.GetNickName(roomName, new HttpStatusListener() {
						
						@Override
						public void success(String status) {
							try {
								// The reply is JSON with a "name" field; on a parse error the
								// title keeps its previous text.
								String name=new JSONObject(status).getString("name");
								bar_title.setText(name+"的聊天室");
							} catch (Exception e) {}
						}
						
						@Override
						public void failed(String status) {}
					});
				}
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The owner gets a confirmation dialog; anyone else leaves the room and the screen at
			// once.
			if(roomName.equals(String.valueOf(uid))){
				askgoout();
			}else{
				chatroom.gooutroom(roomName, uid);
				finish();
			}
		}
		return false;
	}
	
	/**
	 * Asks the owner to confirm: the left button leaves the room and finishes, and the right one
	 * only closes the dialog.
	 */
	private void askgoout(){
		MessageDialog md=new MessageDialog(context);
		md.setBtnText("退出", "取消");
		md.setMessage("", "您是房主，退出房间后将关闭聊天室");
		md.setDialogLeftClickListener(new MessageDialog.DialogLeftClickListener() {
			@Override
			public void leftclick(Dialog dialog) {
				dialog.dismiss();
				chatroom.gooutroom(roomName, uid);
				finish();
			}
		});
		md.setDialogRightClickListener(new MessageDialog.DialogRightClickListener() {
			
			@Override
			public void rightclick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		md.show();
	}
	
	private void initview() {
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView) findViewById(R.id.content_bar_title);
		chat_list=(ListView) findViewById(R.id.chat_list);
		lbs_send_wrods_view=(Send_Words_View) findViewById(R.id.lbs_send_wrods_view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			// Same owner rule as the back key.
			if(roomName.equals(String.valueOf(uid))){
				askgoout();
			}else{
				chatroom.gooutroom(roomName, uid);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}
