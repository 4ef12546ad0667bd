/*
 * Lays out a hidden header above the child from createRefreshableView and drives it from touches.
 * onInterceptTouchEvent takes over a move that goes down past the touch slop while the child is at
 * its top. onTouchEvent shows the header while pulling and refreshes if the finger lifts past
 * pullDistance. A refresh stays on, refusing new pulls, until onPullDownRefreshComplete hides the
 * header.
 */
package com.beltevex.qiangqiangle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view of type T under a header. Pulling it down while it is at its top, or doPullRefreshing,
 * shows the refreshing header and calls the listener's onPullDownToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LinearLayout header;
	private final TextView hintText;
	private final TextView timeText;
	private final T refreshableView;
	private final int pullDistance;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		hintText = new TextView(context);
		timeText = new TextView(context);
		header.addView(hintText);
		header.addView(timeText);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Called while the base constructor runs, before a subclass's own fields are set, so an
		// override must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the child all the height that the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// 60 dp in pixels; at density 2.0 a pull must pass 120 px.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down refreshes it. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		timeText.setText("最后更新: " + label);
	}

	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Runs on the UI thread after delayMillis; if a refresh is already on by then, nothing
		// happens.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void startRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		hintText.setText("正在刷新...");
		header.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPullDown()
				&& event.getY() - downY > touchSlop) {
			pulling = true;
		}
		// Returning true takes the rest of the gesture from the child, which gets ACTION_CANCEL
		// and stops scrolling.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Measured from the downY of ACTION_DOWN in either method, so a negative value means the
		// finger is back above where it started.
		float pulled = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = !refreshing && isReadyForPullDown();
			return pulling;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				header.setVisibility(pulled > 0 ? VISIBLE : GONE);
				hintText.setText(pulled > pullDistance ? "松开后刷新" : "下拉可以刷新");
			}
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				header.setVisibility(GONE);
				// A cancel, or a lift short of pullDistance, only hides the header.
				if (event.getAction() == MotionEvent.ACTION_UP && pulled > pullDistance) {
					startRefreshing();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
