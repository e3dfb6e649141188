/*
 * Binds a list of MsgBdReplyList replies into item_lbs_detail rows. Each row shows avatar,
 * nickname, time, text, an optional image and the nested replies, which are handed to
 * ReplyView.initview. Relative image paths are completed with Config.theurl. A tap on a row's
 * reply view calls the replyListener registered through setreplyListener, passing that reply's id
 * and nickname.
 */
package encounter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.model.MsgBdReplyList;
import encounter.ui.ReplyView;
import encounter.util.Config;

import java.util.List;

public class LsbDetailAdapter extends BaseAdapter {
	private Context context;
	private List<MsgBdReplyList> list;
	private LayoutInflater inflater;
	private BitmapUtils bitutil;
	/**
	 * Receives the id and nickname of the reply whose reply view was tapped.
	 */
	public interface replyListener{
		void replyclick(int rid,String sname);
	}
	private replyListener listener;
	/**
	 * The listener may be set or replaced at any time, because each click reads the field when it
	 * happens; a null listener makes the click do nothing.
	 */
	public void setreplyListener(replyListener li){
		this.listener=li;
	}
	public LsbDetailAdapter(Context context, List<MsgBdReplyList> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitutil = new BitmapUtils(context);
	}

	public void DataUpd(List<MsgBdReplyList> newlist) {
		this.list = newlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_lbs_detail, null);
			holder.item_lbs_detail_head = (ImageView) v.findViewById(R.id.item_lbs_detail_head);
			holder.item_lbs_detail_img = (ImageView) v.findViewById(R.id.item_lbs_detail_img);
			holder.item_lbs_detail_msg = (TextView) v.findViewById(R.id.item_lbs_detail_msg);
			holder.item_lbs_detail_nick = (TextView) v.findViewById(R.id.item_lbs_detail_nick);
			holder.item_lbs_detail_reply = v.findViewById(R.id.item_lbs_detail_reply);
			holder.item_lbs_detail_time = (TextView) v.findViewById(R.id.item_lbs_detail_time);
			holder.item_lbs_detail_replyview = (ReplyView) v.findViewById(R.id.item_lbs_detail_replyview);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		MsgBdReplyList model = list.get(position);
		holder.item_lbs_detail_msg.setText(model.getmsg());
		holder.item_lbs_detail_nick.setText(model.getnickname());
		holder.item_lbs_detail_time.setText(model.gettime());
		// A null or empty reply image hides the image view. A value starting with "http" is used
		// as it is; anything else is joined to Config.theurl, so "upload/a.jpg" becomes
		// Config.theurl + "upload/a.jpg".
		if(model.getreplyimg()!=null&&!model.getreplyimg().isEmpty()){
			holder.item_lbs_detail_img.setVisibility(View.VISIBLE);
			if(model.getreplyimg().startsWith("http")){
				bitutil.display(holder.item_lbs_detail_img, model.getreplyimg());
			}else{
				bitutil.display(holder.item_lbs_detail_img, Config.theurl+model.getreplyimg());
			}
		}else{
			holder.item_lbs_detail_img.setVisibility(View.GONE);
		}
		// The avatar uses the same "http" rule as the reply image. An empty value shows the
		// default avatar.
		if(!model.getimg().isEmpty()){
			if(model.getimg().startsWith("http")){
				bitutil.display(holder.item_lbs_detail_head, model.getimg());
			}else{
				bitutil.display(holder.item_lbs_detail_head, Config.theurl+model.getimg());
			}
		}else{
			holder.item_lbs_detail_head.setImageResource(R.drawable.ic_launcher);
		}
		// initview is called on every bind with the current item's nested list, so a reused row is
		// given fresh data.
		holder.item_lbs_detail_replyview.initview(model.getlist());
		// The id and nickname are copied into finals for the click listener. The listener is
		// replaced on every bind, so a reused row reports its current item and not an earlier one.
		final int reid=model.getid();
		final String sname=model.getnickname();
		holder.item_lbs_detail_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.replyclick(reid, sname);
				}
			}
		});
		return v;
	}

	class ViewHolder {
		ImageView item_lbs_detail_head, item_lbs_detail_img;
		TextView item_lbs_detail_msg, item_lbs_detail_nick, item_lbs_detail_time;
		View item_lbs_detail_reply;
		ReplyView item_lbs_detail_replyview;
	}

}
