/*
 * Builds its whole sticker grid in the constructor. It picks one of two drawable tables by the
 * stored user's sex, then adds four rows of four ImageViews. Each image has a click listener that
 * reports the sticker's place to whatever BCListener is set at tap time.
 */
package encounter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;

/**
 * Sticker panel: the 8 "wz" and the 8 "yz" stickers of the stored user's sex ("b" for sex 1, "g"
 * otherwise, as the chat screens build the sticker urls), in rows of 4. A tap calls
 * BCListener.imgclick(index 0-7, left 0 for wz, 1 for yz).
 */
public class BottomCollection extends LinearLayout {
	/**
	 * Indexed as [left][index]: row 0 holds the eight wz drawables, row 1 the eight yz ones.
	 */
	private static final int[][] BOY = {
			{ R.drawable.bwz1, R.drawable.bwz2, R.drawable.bwz3, R.drawable.bwz4,
					R.drawable.bwz5, R.drawable.bwz6, R.drawable.bwz7, R.drawable.bwz8 },
			{ R.drawable.byz1, R.drawable.byz2, R.drawable.byz3, R.drawable.byz4,
					R.drawable.byz5, R.drawable.byz6, R.drawable.byz7, R.drawable.byz8 } };
	private static final int[][] GIRL = {
			{ R.drawable.gwz1, R.drawable.gwz2, R.drawable.gwz3, R.drawable.gwz4,
					R.drawable.gwz5, R.drawable.gwz6, R.drawable.gwz7, R.drawable.gwz8 },
			{ R.drawable.gyz1, R.drawable.gyz2, R.drawable.gyz3, R.drawable.gyz4,
					R.drawable.gyz5, R.drawable.gyz6, R.drawable.gyz7, R.drawable.gyz8 } };

	private BCListener listener;

	public interface BCListener {
		public void imgclick(int index, int left);
	}

	public BottomCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Reads the stored user each time the view is built; any sex other than 1, including 0,
		// takes GIRL.
		int[][] imgs = new UserCmd(context).getone().getsex() == 1 ? BOY : GIRL;
		// 4 dp in pixels: on a density 2.0 screen this is 8.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int left = 0; left < 2; left++) {
			for (int row = 0; row < 2; row++) {
				LinearLayout line = new LinearLayout(context);
				for (int col = 0; col < 4; col++) {
					// Position within its half: row 1, col 2 gives 6, the seventh sticker.
					final int index = row * 4 + col;
					// A final copy of left, since the anonymous listener can't capture the
					// changing loop variable.
					final int l = left;
					ImageView img = new ImageView(context);
					img.setImageResource(imgs[left][index]);
					img.setAdjustViewBounds(true);
					img.setPadding(pad, pad, pad, pad);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.imgclick(index, l);
							}
						}
					});
					// Width 0 with weight 1 splits each row's width equally among its four images.
					line.addView(img, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
				addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public void setBCListener(BCListener listener) {
		this.listener = listener;
	}
}
