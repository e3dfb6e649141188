/*
 * Adapts a list of MyReplyList entries to rows of the item_myreplylbs layout, each pairing a reply
 * with the main post it answers, shown by that post's author name and text. The replying side on
 * every row is the locally stored user, whose nickname and portrait are read once through
 * UserCmd.getone in the constructor. updData swaps the list and redraws, and getView reuses rows
 * through a ViewHolder in the view tag.
 */
package encounter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;
import encounter.model.MyReplyList;
import encounter.model.UserModel;
import encounter.ui.CircleImageView;

import java.util.List;

public class MyReplyLbsAdapter extends BaseAdapter {
	private List<MyReplyList> list;
	private Context context;
	private BitmapUtils bitutil;
	/**
	 * Read once in the constructor, so they stay fixed for this adapter's lifetime even if the
	 * stored user changes.
	 */
	private String simg, sname;
	private LayoutInflater inflater;

	public MyReplyLbsAdapter(Context context, List<MyReplyList> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		UserCmd ucmd = new UserCmd(context);
		UserModel umodel = ucmd.getone();
		simg = umodel.getimg();
		sname = umodel.getnickname();
		this.list = list;
		bitutil = new BitmapUtils(context);
	}

	/**
	 * Stores the given list reference and notifies observers, so every visible row is rebound
	 * through getView.
	 */
	public void updData(List<MyReplyList> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		// First use of a row: inflate the layout and keep its child views in a holder set as the
		// tag, while a reused v already carries its holder.
		if (v == null) {
			v = inflater.inflate(R.layout.item_myreplylbs, null);
			holder = new ViewHolder();
			holder.item_myreplylbs_hp = (CircleImageView) v
					.findViewById(R.id.item_myreplylbs_hp);
			holder.item_myreplylbs_lzname = (TextView) v
					.findViewById(R.id.item_myreplylbs_lzname);
			holder.item_myreplylbs_nick = (TextView) v
					.findViewById(R.id.item_myreplylbs_nick);
			holder.item_myreplylbs_time = (TextView) v
					.findViewById(R.id.item_myreplylbs_time);
			holder.item_myreplylbs_rep = (TextView) v
					.findViewById(R.id.item_myreplylbs_rep);
			holder.item_myreplylbs_msg = (TextView) v
					.findViewById(R.id.item_myreplylbs_msg);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Every text view is set again on each call because a reused row still holds the text of
		// its previous position.
		MyReplyList model = list.get(position);
		holder.item_myreplylbs_lzname.setText(model.getmainname());
		holder.item_myreplylbs_msg.setText(model.getmainmsg());
		holder.item_myreplylbs_nick.setText(sname);
		holder.item_myreplylbs_rep.setText(model.getmsg());
		holder.item_myreplylbs_time.setText(model.gettime());
		// The same portrait goes on each row, loaded through BitmapUtils from the cached user
		// image.
		bitutil.display(holder.item_myreplylbs_hp, simg);
		return v;
	}

	class ViewHolder {
		CircleImageView item_myreplylbs_hp;
		TextView item_myreplylbs_nick;
		TextView item_myreplylbs_lzname;
		TextView item_myreplylbs_time;
		TextView item_myreplylbs_msg;
		TextView item_myreplylbs_rep;
	}
}
