/*
 * Adapts a list of MsgBd posts to rows of the item_mylbs layout, showing every row under the
 * nickname and portrait of the single locally stored user, not a per-post author. The constructor
 * reads that user once through UserCmd.getone, so a later change to the stored user does not show
 * until a new adapter is built. updData swaps in a new list and triggers a redraw, and getView
 * reuses rows through a ViewHolder kept in the view tag.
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

import encounter.dbhelper.UserCmd;
import encounter.model.MsgBd;
import encounter.model.UserModel;
import encounter.ui.CircleImageView;

import java.util.List;

public class MyLbsAdapter extends BaseAdapter {
	/**
	 * Portrait URL and nickname taken from the stored user at construction and shared by every
	 * row.
	 */
	private String simg, sname;
	private List<MsgBd> list;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitutil;

	public MyLbsAdapter(Context context, List<MsgBd> list) {
		this.context = context;
		this.list = list;
		UserCmd ucmd = new UserCmd(context);
		UserModel umodel = ucmd.getone();
		simg = umodel.getimg();
		sname = umodel.getnickname();
		inflater = LayoutInflater.from(context);
		bitutil = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Keeps the given list reference as is and tells the attached list view to rebind all visible
	 * rows.
	 */
	public void updData(List<MsgBd> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// A null v means no row to reuse, so the layout is inflated and its views looked up once,
		// then the holder goes into the tag so later calls skip findViewById.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_mylbs, null);
			holder.item_mylbs_hportrait = (CircleImageView) v
					.findViewById(R.id.item_mylbs_hportrait);
			holder.item_mylbs_img = (ImageView) v
					.findViewById(R.id.item_mylbs_img);
			holder.item_mylbs_msg = (TextView) v
					.findViewById(R.id.item_mylbs_msg);
			holder.item_mylbs_nick = (TextView) v
					.findViewById(R.id.item_mylbs_nick);
			holder.item_mylbs_time = (TextView) v
					.findViewById(R.id.item_mylbs_time);
			holder.item_mylbs_replycount = (TextView) v
					.findViewById(R.id.item_mylbs_replycount);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		MsgBd model = list.get(position);
		holder.item_mylbs_msg.setText(model.gettitle());
		holder.item_mylbs_nick.setText(sname);
		holder.item_mylbs_time.setText(model.gettime());
		holder.item_mylbs_replycount.setText(model.getisgroup() + "");
		bitutil.display(holder.item_mylbs_hportrait, simg);
		// Rows are reused, so visibility must be set in both branches, or a row last used for a
		// post with an image would keep showing it; getimg() must not return null here, since
		// isEmpty is called on it.
		if (!model.getimg().isEmpty()) {
			holder.item_mylbs_img.setVisibility(View.VISIBLE);
			bitutil.display(holder.item_mylbs_img, model.getimg());
		} else {
			holder.item_mylbs_img.setVisibility(View.GONE);
		}
		return v;
	}

	class ViewHolder {
		CircleImageView item_mylbs_hportrait;
		ImageView item_mylbs_img;
		TextView item_mylbs_msg;
		TextView item_mylbs_nick;
		TextView item_mylbs_time;
		TextView item_mylbs_replycount;
	}
}
