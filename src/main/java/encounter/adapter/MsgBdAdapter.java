/*
 * Shows each MsgBd post in one of three layouts in item_lbs: image, voice or plain text. getView
 * inflates all three once per row and caches them in ViewHolder, then shows exactly one of them.
 * An image post wins over a voice post, and a post with neither falls back to text. Voice rows get
 * a play button that hands the post's voices address, its length, the row's progress bar and the
 * play icon to AudioPlayHelper.
 */
package encounter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.model.MsgBd;
import encounter.util.AudioPlayHelper;

import java.util.List;

// 信息列表的适配器
public class MsgBdAdapter extends BaseAdapter {

	private Context context;
	private List<MsgBd> list;
	private LayoutInflater inflater;
	private BitmapUtils imgutil;

	public MsgBdAdapter(Context context, List<MsgBd> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		imgutil = new BitmapUtils(context);
	}

	public void DataUpd(List<MsgBd> newlist) {
		this.list = newlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the MsgBd at the position, or null when no list is set; getItemId is
		// always 0.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View currentv, ViewGroup parent) {
		View v;
		ViewHolder holder;
		// A row is inflated only when no recycled view arrives. A reused row gets its holder back
		// from the tag, so every field below must be set again for each item.
		if (currentv == null) {
			v = inflater.inflate(R.layout.item_lbs, null);
			holder = new ViewHolder();
			// 列表显示的各种布局
			holder.img = v.findViewById(R.id.item_lbs_img);
			holder.voice = v.findViewById(R.id.item_lbs_voice);
			holder.words = v.findViewById(R.id.item_lbs_words);
			holder.voice_words = (TextView) v.findViewById(R.id.item_lbs_voice_msg);
			holder.img_words = (TextView) v.findViewById(R.id.item_lbs_img_msg);
			holder.words_words = (TextView) v.findViewById(R.id.item_lbs_wrods_msg);
			holder.voice_far = (TextView) v.findViewById(R.id.item_lbs_voice_addr);
			holder.img_far = (TextView) v.findViewById(R.id.item_lbs_img_addr);
			holder.words_far = (TextView) v.findViewById(R.id.item_lbs_wrods_addr);
			holder.voice_time = (TextView) v.findViewById(R.id.item_lbs_voice_time);
			holder.img_time = (TextView) v.findViewById(R.id.item_lbs_img_time);
			holder.words_time = (TextView) v.findViewById(R.id.item_lbs_wrods_time);
			holder.voice_len = (TextView) v.findViewById(R.id.item_lbs_voice_len);
			holder.voice_play = (ImageView) v.findViewById(R.id.item_lbs_voice_play);
			holder.img_img = (ImageView) v.findViewById(R.id.item_lbs_img_img);
			holder.voice_jdt = (ProgressBar) v.findViewById(R.id.item_lbs_voice_jdt);
			// 设置标签
			v.setTag(holder);
		} else {// 当视图不为空时
			v = currentv;
			holder = (ViewHolder) v.getTag();
		}
		MsgBd model = list.get(index);
		// The checks run in order, so a post with both an image and a voice address shows only the
		// image layout. getimg and getvoices must not return null here, because isEmpty is called
		// on them.
		if (!model.getimg().isEmpty()) {// 如果信息中有图片
			holder.img.setVisibility(View.VISIBLE);
			holder.voice.setVisibility(View.GONE);
			holder.words.setVisibility(View.GONE);
			holder.img_far.setText(model.getaddr());
			holder.img_time.setText(model.gettime());
			holder.img_words.setText(model.gettitle());
			imgutil.display(holder.img_img, model.getimg());
		} else if (!model.getvoices().isEmpty()) {// 如果信息中有声音
			holder.img.setVisibility(View.GONE);
			holder.voice.setVisibility(View.VISIBLE);
			holder.words.setVisibility(View.GONE);
			// The length is shown with a fixed ".00" suffix, so 5 becomes "5.00".
			holder.voice_len.setText(model.getvoice_length() + ".00");
			holder.voice_far.setText(model.getaddr());
			holder.voice_time.setText(model.gettime());
			holder.voice_words.setText(model.gettitle());
			// These values are copied into finals because the click listener outlives this call. A
			// new listener is set on every voice bind, so a reused row plays its current post.
			final String voices = model.getvoices();
			final int voice_length = model.getvoice_length();
			final ProgressBar vjdt = holder.voice_jdt;
			final ImageView ijdt = holder.voice_play;
			holder.voice_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap builds a new AudioPlayHelper and passes it the address, the
					// progress bar, the length and the play icon.
					AudioPlayHelper ah = new AudioPlayHelper(context);
					ah.palyFromUrl(voices, vjdt, voice_length, ijdt);
				}
			});
		} else {
			holder.img.setVisibility(View.GONE);
			holder.voice.setVisibility(View.GONE);
			holder.words.setVisibility(View.VISIBLE);
			holder.words_far.setText(model.getaddr());
			holder.words_time.setText(model.gettime());
			holder.words_words.setText(model.gettitle());
		}
		return v;
	}

	class ViewHolder {
		View img, voice, words;
		TextView voice_words, img_words, words_words, voice_far, img_far, words_far, voice_time, img_time, words_time;
		TextView voice_len;
		ImageView voice_play, img_img;
		ProgressBar voice_jdt;
	}
}
