/*
 * Runs a one-to-one chat with the user whose id and name arrive as intent extras. History comes
 * page by page from the local ChatCmd store: the first page is reversed for display, and each
 * pull-to-refresh loads the next page and prepends it. Typed text and picked pictures are stored
 * through ChatCmd, appended to the shared list and sent with MsgConn. Each list change is followed
 * by a Handler message that pushes the list into the adapter.
 */
package encounter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.adapter.ChatAdapter;
import encounter.dbhelper.ChatCmd;
import encounter.model.ChatModel;
import encounter.netconn.MsgConn;
import encounter.ui.BaseActivity;
import encounter.ui.BottomCollection;
import encounter.ui.PullToRefreshBase;
import encounter.ui.PullToRefreshListView;
import encounter.ui.Send_Words_View;
import encounter.util.Config;
import encounter.util.HttpStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chat_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only between those calls.
	 */
	public static Chat_Activity staticInstance=null;
	private View bar_back;
	private TextView bar_title;
	private PullToRefreshListView chat_list;
	private Send_Words_View lbs_send_wrods_view;	
	/**
	 * The peer's user id; it stays 0 when the launch intent carries no extras.
	 */
	public int uid=0;
	private String nickname="";
	private ChatAdapter adapter;
	private ListView actualListView;
	private ChatCmd chatcmd;
	private List<ChatModel> list=new ArrayList<ChatModel>();
	/**
	 * The number of local history pages already loaded; it starts at 1 and grows by one per
	 * refresh.
	 */
	private int pindex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		staticInstance=this;
		initview();
		lbs_send_wrods_view.setSendType(Send_Words_View.SendType.ChatRoom);
		lbs_send_wrods_view.setBCListener(new BottomCollection.BCListener() {
			
			@Override
			public void imgclick(int index, int left) {
				String imgurl="";
				// The URL is built from sex, side and index: for sex 1, left 0 and index 2 it is
				// Config.theurl plus "/licons/bwz3.jpg".
				if(umodel.getsex()==1)
					imgurl="/licons/b";
				else
					imgurl="/licons/g";
				if(left==0){
					imgurl=imgurl+"wz"+(index+1);
				}else{
					imgurl=imgurl+"yz"+(index+1);
				}
				imgurl=Config.theurl+imgurl+".jpg";
				// Sent with empty text, the picture URL and no status listener.
				MsgConn.SendMsg(umodel.getid(), uid, "", imgurl, null);
				lbs_send_wrods_view.hidebottom();
				ChatModel cm=new ChatModel();
				cm.setimg(umodel.getimg());
				cm.setname(umodel.getnickname());
				// false marks a message written on this device; received room messages use true.
				cm.setfromorto(false);
				cm.setpic(imgurl);
				cm.settime("");
				cm.setmsg("");
				cm.settouid(uid);
				chatcmd.AddChat(cm);
				list.add(cm);
				handler.sendEmptyMessage(1);
			}
		});
		chatcmd=new ChatCmd(context);
		bar_back.setOnClickListener(this);
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			uid=b.getInt("uid");
			nickname=b.getString("name");
		}
		bar_title.setText(nickname);
		list=chatcmd.GetList(uid, pindex);
		Collections.reverse(list);
		adapter=new ChatAdapter(context, list);
		chat_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pindex++;
				List<ChatModel> listtmp=chatcmd.GetList(uid, pindex);
				// Each row is inserted at index 0, so the page lands reversed above the current
				// rows: a page [a, b, c] becomes [c, b, a, ...old rows].
				for (int i = 0; i < listtmp.size(); i++) {
					list.add(0, listtmp.get(i));
				}
				// Case 2 refreshes the list and ends the pull animation without scrolling to the
				// bottom.
				handler.sendEmptyMessage(2);
			}
		});
		actualListView = chat_list.getRefreshableView();
		actualListView.setAdapter(adapter);
	}
	
	/**
	 * Appends a message from outside this screen, such as through staticInstance, and scrolls to
	 * it via case 1.
	 */
	public void addMessage(ChatModel cm){
		list.add(cm);
		handler.sendEmptyMessage(1);
	}
	
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				adapter.DataUpd(list);
				actualListView.setSelection(actualListView.getCount()-1);
				break;
			case 2:
				adapter.DataUpd(list);
				chat_list.onRefreshComplete();
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		staticInstance=null;
	}
	
	private void initview() {
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView) findViewById(R.id.content_bar_title);
		chat_list=(PullToRefreshListView) findViewById(R.id.chat_list);
		lbs_send_wrods_view=(Send_Words_View) findViewById(R.id.lbs_send_wrods_view);
		lbs_send_wrods_view.setlistener(new Send_Words_View.SendWordsListener() {
			
			@Override
			public void send(String str) {
				lbs_send_wrods_view.clearwords();
				ChatModel cm=new ChatModel();
				cm.setfromorto(false);
				cm.setmsg(str);
				cm.setimg(umodel.getimg());
				cm.settouid(uid);
				cm.setname(umodel.getnickname());
				// Text messages are saved locally before sending, as imgclick saves its pictures.
				chatcmd.AddChat(cm);
				list.add(cm);
				// Both callbacks do nothing, so the message stays listed and stored whatever the
				// send outcome.
				MsgConn.SendMsg(umodel.getid(), uid, str, "", new HttpStatusListener() {
					
					@Override
					public void success(String status) {
						
					}
					
					@Override
					public void failed(String status) {
						
					}
				});
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
