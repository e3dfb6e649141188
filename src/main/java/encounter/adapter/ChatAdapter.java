/*
 * Turns a list of ChatModel entries into chat rows. Each row inflates both a left and a right
 * half, and getfromorto decides which half is shown. The avatar, the nickname and either the text
 * or the picture are then filled into that half. Row views are recycled through ViewHolder, and
 * DataUpd swaps in a new list and refreshes the list view.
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

import encounter.model.ChatModel;
import encounter.ui.CircleImageView;

import java.util.List;

// 聊天的适配器
public class ChatAdapter extends BaseAdapter {
	private Context context;
	private List<ChatModel> list;
	private LayoutInflater inflater;
	private BitmapUtils bitutil;

	public ChatAdapter(Context context, List<ChatModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitutil = new BitmapUtils(context);
	}

	/**
	 * The adapter keeps the given list reference, not a copy; passing null makes getCount return
	 * 0.
	 */
	public void DataUpd(List<ChatModel> newlist) {
		this.list = newlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position, so callers cannot read entries
	 * back through the adapter.
	 */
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
		// A null v means there is no row to reuse. The layout is then inflated once and its views
		// are cached in a ViewHolder stored as the tag; later calls read them back from the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_chat, null);
			holder.item_chat_left = v.findViewById(R.id.item_chat_left);
			holder.item_chat_right = v.findViewById(R.id.item_chat_right);
			holder.item_chat_left_img = (CircleImageView) v.findViewById(R.id.item_chat_left_img);
			holder.item_chat_right_img = (CircleImageView) v.findViewById(R.id.item_chat_right_img);
			holder.item_chat_left_msg = (TextView) v.findViewById(R.id.item_chat_left_msg);
			holder.item_chat_right_msg = (TextView) v.findViewById(R.id.item_chat_right_msg);
			holder.item_chat_right_nick = (TextView) v.findViewById(R.id.item_chat_right_nick);
			holder.item_chat_left_nick = (TextView) v.findViewById(R.id.item_chat_left_nick);
			holder.item_chat_left_pic = (ImageView) v.findViewById(R.id.item_chat_left_pic);
			holder.item_chat_right_pic = (ImageView) v.findViewById(R.id.item_chat_right_pic);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ChatModel model = list.get(position);
		// Rows are reused, so both halves, and both the text and picture views, get their
		// visibility set on every bind. Without this, a row could keep the other side's layout
		// from its previous item.
		if (model.getfromorto()) {
			// 如果是发送方
			holder.item_chat_left.setVisibility(View.VISIBLE);
			holder.item_chat_right.setVisibility(View.GONE);
			// A null or empty avatar address falls back to ic_launcher, which replaces any image
			// left from the reused row.
			if (model.getimg() != null && !model.getimg().isEmpty()) {
				bitutil.display(holder.item_chat_left_img, model.getimg());
			} else {
				holder.item_chat_left_img.setImageResource(R.drawable.ic_launcher);
			}
			// A non-empty pic hides the text and shows the picture; the text is still set below,
			// it just isn't visible.
			if (model.getpic() != null && !model.getpic().isEmpty()) {
				holder.item_chat_left_msg.setVisibility(View.GONE);
				holder.item_chat_left_pic.setVisibility(View.VISIBLE);
				bitutil.display(holder.item_chat_left_pic, model.getpic());
			} else {
				holder.item_chat_left_msg.setVisibility(View.VISIBLE);
				holder.item_chat_left_pic.setVisibility(View.GONE);
			}
			holder.item_chat_left_msg.setText(model.getmsg());
			holder.item_chat_left_nick.setText(model.getname());
		} else {
			// 如果是接收方
			holder.item_chat_left.setVisibility(View.GONE);
			holder.item_chat_right.setVisibility(View.VISIBLE);
			if (model.getimg() != null && !model.getimg().isEmpty()) {
				bitutil.display(holder.item_chat_right_img, model.getimg());
			} else {
				holder.item_chat_right_img.setImageResource(R.drawable.ic_launcher);
			}
			if (model.getpic() != null && !model.getpic().isEmpty()) {
				holder.item_chat_right_msg.setVisibility(View.GONE);
				holder.item_chat_right_pic.setVisibility(View.VISIBLE);
				bitutil.display(holder.item_chat_right_pic, model.getpic());
			} else {
				holder.item_chat_right_msg.setVisibility(View.VISIBLE);
				holder.item_chat_right_pic.setVisibility(View.GONE);
			}
			holder.item_chat_right_msg.setText(model.getmsg());
			holder.item_chat_right_nick.setText(model.getname());
		}
		return v;
	}

	class ViewHolder {
		View item_chat_left, item_chat_right;
		CircleImageView item_chat_left_img, item_chat_right_img;
		TextView item_chat_left_msg, item_chat_right_msg, item_chat_right_nick, item_chat_left_nick;
		ImageView item_chat_left_pic, item_chat_right_pic;
	}

}
