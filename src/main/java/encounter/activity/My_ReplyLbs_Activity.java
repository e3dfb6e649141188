/*
 * Two-tab list of the user's own posts and the user's replies, sharing one ListView. onCreate
 * requests page 1 of both lists through MsgBdConn. Parsed results go to handler, which builds the
 * adapters and attaches whichever one matches the current tab. ismy decides which list handles
 * item clicks, paging and adapter swaps. When scrolling stops at the end, the next page for the
 * current tab is fetched, appended to its list and pushed to its adapter through handler.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.adapter.MyLbsAdapter;
import encounter.adapter.MyReplyLbsAdapter;
import encounter.model.MsgBd;
import encounter.model.MyReplyList;
import encounter.netconn.MsgBdConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpStatusListener;

import java.util.List;

public class My_ReplyLbs_Activity extends BaseActivity implements View.OnClickListener{
	private View back_bar;
	private View my_replylbs_my;
	private View my_replylbs_re;
	private View my_re_view;
	private View my_my_view;
	private TextView title_bar;
	private ListView listview;
	/**
	 * Each list holds every page loaded so far for its tab, with later pages appended at the end.
	 */
	private List<MsgBd> mylist;
	private List<MyReplyList> replylist;
	private MyLbsAdapter myadapter;
	private MyReplyLbsAdapter replyadapter;
	/**
	 * These hold the last page number requested for each tab. Each starts at 1 and is raised just
	 * before the next request is sent.
	 */
	private int mypindex=1;
	private int replyindex=1;
	/**
	 * True means the own-posts tab is shown, which is the default at start.
	 */
	private boolean ismy=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_replylbs);
		initview();
		back_bar.setOnClickListener(this);
		my_replylbs_my.setOnClickListener(this);
		my_replylbs_re.setOnClickListener(this);
		mypindex=1;
		replyindex=1;
		MsgBdConn.GetMyCodeList(mypindex, umodel.getid(), new HttpStatusListener() {
			
			@Override
			public void success(String msg) {
				mylist=MsgBd.StringToArray(msg);
				// Adapter work is passed to handler, which was created on the main thread along
				// with the activity, so the ListView is touched there.
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void failed(String msg) {
				Log.e("a", "b");
			}
		});
		
		
		MsgBdConn.GetMyReplyList(replyindex, umodel.getid(), new HttpStatusListener() {
			
			@Override
			public void success(String msg) {
				replylist=MyReplyList.StringToArray(msg);
				// The reply adapter is attached now only if the reply tab is already shown.
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void failed(String msg) {
				Log.e("a", "b");
			}
		});
		// A click opens Lbs_Detail_Activity with "msgid" taken from the row at that position in
		// the current tab's list.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(ismy){
					MsgBd model=mylist.get(position);
					Intent intent=new Intent(context,Lbs_Detail_Activity.class);
					intent.putExtra("msgid", model.getID());
					context.startActivity(intent);
				}else{
					MyReplyList model=replylist.get(position);
					Intent intent=new Intent(context,Lbs_Detail_Activity.class);
					intent.putExtra("msgid", model.getid());
					context.startActivity(intent);
				}
			}

	
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// mylist.size() is read on every idle scroll, whichever tab is shown, so mylist
				// must be loaded by then. A next page is requested when the last row of the
				// current list is visible.
				if(scrollState==SCROLL_STATE_IDLE){
					//滚动到底部时加载下一页
					if(((view.getLastVisiblePosition()>=mylist.size()-1)&&ismy)||
							(view.getLastVisiblePosition()>=replylist.size()-1&&!ismy)){
						// For example, with 10 own posts and last visible position 9, the check 9
						// >= 9 passes, so page 2 is requested.
						if(ismy){
							mypindex++;
							MsgBdConn.GetMyCodeList(mypindex, umodel.getid(), new HttpStatusListener() {
								
								@Override
								public void success(String msg) {
									List<MsgBd> list=MsgBd.StringToArray(msg);
									// If the first page never arrived, the new page becomes the
									// whole list.
									if(mylist!=null){
										mylist.addAll(list);
									}else{
										mylist=list;
									}
									// Message 3 hands the whole accumulated list to the existing
									// own-posts adapter.
									handler.sendEmptyMessage(3);
									
								}
								
								@Override
								public void failed(String msg) {
								}
							});
						}else{
							replyindex++;
							MsgBdConn.GetMyReplyList(replyindex, umodel.getid(), new HttpStatusListener() {
								
								@Override
								public void success(String msg) {
									List<MyReplyList> list=MyReplyList.StringToArray(msg);
									if(replylist!=null){
										replylist.addAll(list);
									}else{
										replylist=list;
									}
									// Message 4 hands the whole accumulated reply list to the
									// existing reply adapter.
									handler.sendEmptyMessage(4);
									
								}
								
								@Override
								public void failed(String msg) {
								}
							});
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	private void initview(){
		back_bar=findViewById(R.id.content_bar_back);
		my_replylbs_my=findViewById(R.id.my_replylbs_my);
		my_replylbs_re=findViewById(R.id.my_replylbs_re);
		my_re_view=findViewById(R.id.my_re_view);
		my_my_view=findViewById(R.id.my_my_view);
		title_bar=(TextView)findViewById(R.id.content_bar_title);
		listview=(ListView)findViewById(R.id.listview);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Switching tabs swaps the adapter and the underline views. An adapter whose first page
		// has not arrived is still null at that point.
		case R.id.my_replylbs_my:
			ismy=true;
			my_re_view.setVisibility(View.INVISIBLE);
			my_my_view.setVisibility(View.VISIBLE);
			listview.setAdapter(myadapter);
			break;
		case R.id.my_replylbs_re:
			ismy=false;
			my_re_view.setVisibility(View.VISIBLE);
			my_my_view.setVisibility(View.INVISIBLE);
			listview.setAdapter(replyadapter);
			break;
		case R.id.content_bar_back:
			finish();
			break;
		}	
	}
	/**
	 * 1 builds the own-posts adapter, 2 the reply adapter; each is attached only while its tab is
	 * shown. 3 and 4 refresh an adapter after a page has been appended.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					myadapter=new MyLbsAdapter(context, mylist);
					if(ismy)
						listview.setAdapter(myadapter);
					break;
				case 2:
					replyadapter=new MyReplyLbsAdapter(context, replylist);
					if(!ismy)
						listview.setAdapter(replyadapter);
					break;
				case 3:
					myadapter.updData(mylist);
					break;
				case 4:
					replyadapter.updData(replylist);
					break;
			}
		}
	};
}
