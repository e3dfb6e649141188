/*
 * Moves the header only through the layout's top padding: -headerHeight hides it, 0 shows it
 * whole, and values between follow the finger. onInterceptTouchEvent watches every gesture. Once
 * startDrag sees a downward move beyond the touch slop while the view is at its top, it takes the
 * gesture over from the refreshable view. onTouchEvent then moves the header and switches between
 * the pull and release states. While REFRESHING, no new drag can start; only resetHeader, reached
 * through onRefreshComplete or a short pull, leaves that state.
 */
package encounter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

/**
 * A vertical layout: the pull_to_refresh_header, hidden by a negative top padding, above the
 * refreshable view. Dragging down while the refreshable view is at its top uncovers the header;
 * let go after dragging past the header's height and onRefresh is called, the header staying shown
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View header;
	private ImageView headerImage;
	private View headerProgress;
	private TextView headerText;
	private int headerHeight;
	/**
	 * One of the three constants above; REFRESHING is entered only on a release past the header's
	 * height.
	 */
	private int state = PULL_TO_REFRESH;
	private boolean dragging;
	/**
	 * Y of the ACTION_DOWN; the pull distance is measured from here, so it includes the slop moved
	 * before dragging began.
	 */
	private float startY;
	private int touchSlop;
	private OnRefreshListener listener;
	protected T refreshableView;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Inflated with this as parent only for its layout params, then added as the first child
		// so it sits above the refreshable view.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height left after the header.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		// Measured unconstrained because layout hasn't run yet, so the header's natural height is
		// known for hiding it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		resetHeader();
	}

	/** The view below the header, built in code. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the refreshable view shows its very top, so a drag down may start a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	private void setHeaderTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerImage.setRotation(0);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = e.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(e);
			break;
		default:
			dragging = false;
			break;
		}
		// Returning true once dragging starts takes the rest of the gesture: the child gets a
		// cancel and later events come to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			startDrag(e);
			if (dragging) {
				// Upward movement counts as 0. With headerHeight 60 and a finger 90 below startY,
				// the top padding is 30 and the state becomes RELEASE_TO_REFRESH.
				int pull = (int) Math.max(0, e.getY() - startY);
				setHeaderTop(pull - headerHeight);
				int newState = pull > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				// Text and arrow change only when the state flips, not on every move.
				if (newState != state) {
					state = newState;
					headerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					headerImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
					headerImage.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					// Keeps the header fully shown while the refresh runs.
					setHeaderTop(0);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					resetHeader();
				}
			}
			return true;
		}
		return false;
	}

	private void startDrag(MotionEvent e) {
		// A drag starts at most once per gesture, never during a refresh, and only for a downward
		// move beyond touchSlop while isReadyForPull holds.
		if (!dragging && state != REFRESHING && e.getY() - startY > touchSlop && isReadyForPull()) {
			dragging = true;
		}
	}
}
