/*
 * Shows a list of replies as a vertical layout that holds one ScrollListView filling it. Calling
 * initview(list) binds an adapter that turns each MsgBdReplyList into one line of styled text:
 * nickname, then message, then time.
 */
package encounter.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import encounter.model.MsgBdReplyList;

import java.util.List;

public class ReplyView extends LinearLayout {
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	private Context context;
	private ScrollListView slistview;
	private List<MsgBdReplyList> list;

	public ReplyView(Context context) {
		super(context);
		this.context = context;
		initview();
	}

	public ReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initview();
	}

	public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initview();
	}

	private void initview() {
		slistview = new ScrollListView(context);
		this.addView(slistview, params);
	}

	/**
	 * A null list is ignored, so any adapter bound earlier stays in place. The adapter reads the
	 * list field rather than the parameter, so a later call replaces the data and sets a fresh
	 * adapter.
	 */
	public void initview(final List<MsgBdReplyList> list) {
		if (list != null) {
			this.list = list;
			slistview.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return ReplyView.this.list.size();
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
				public View getView(int position, View convertView, ViewGroup parent) {
					MsgBdReplyList model = ReplyView.this.list.get(position);
					// A new TextView is built for every row and convertView is never reused.
					TextView txt = new TextView(context);
					// For nickname "Ann", message "hi" and time "10:00", this gives "Ann" in blue,
					// a full-width colon, "hi", then "10:00" in gray with no space before it.
					txt.setText(Html.fromHtml("<font color='#0098ff'>" + model.getnickname() + "</font>：" + model.getmsg()
							+ "<font color='#999999'>" + model.gettime() + "</font>"));
					return txt;
				}
			});
		}
	}

}
