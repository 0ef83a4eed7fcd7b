/*
 * All gesture handling happens in onTouchEvent, and the header content's layout height is the pull
 * state. The owner answers onRefresh by calling stopRefresh, which collapses the header, and
 * answers onLoadMore by calling stopLoadMore; until then, refreshing or loadingMore blocks a
 * second request. Every event is still passed on to ListView, so scrolling and item clicks keep
 * working.
 */
package com.e23.jinannews.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e23.jinannews.R;

/**
 * A ListView whose header, pulled down past a threshold and released, starts a refresh, and
 * whose footer, shown while pull-load is enabled, starts loading more when tapped or when the
 * end of the list is pushed up.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View footer;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * Tracks whether the footer is attached, so setPullLoadEnable adds or removes it at most once.
	 */
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/** How far, in pixels, a pull must go to refresh or to load more. */
	private int threshold;
	private float lastY;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sixty density-independent pixels: on a screen with density 2 this is 120 pixels.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = LayoutInflater.from(context).inflate(R.layout.footer, null);
		footerText = (TextView) footer.findViewById(R.id.loadmoretxt);
		footerProgress = (ProgressBar) footer.findViewById(R.id.loadmoreprogressbar);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !pullLoadEnable) {
			// Added as not selectable, so a tap on it is not handled as a list item click; its own
			// click listener starts the load instead.
			addFooterView(footer, null, false);
		} else if (!enable && pullLoadEnable) {
			removeFooterView(footer);
		}
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.pulldown);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setFooterText(String text) {
		footerText.setText(text);
	}

	private void startLoadMore() {
		// A tap or a push-up while a load is running, or before a listener is set, does nothing.
		if (!loadingMore && listener != null) {
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		params.height = Math.max(height, 0);
		headerContent.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before the switch, so the hint and the release decision use the height from before
		// this event's change.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Applies only at the top of the list, when the header is already open or the finger
			// moves down; an upward move then shrinks the header, and setHeaderHeight clamps it at
			// 0.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The header follows the finger at half its speed.
				setHeaderHeight(height + (int) (dy / 2));
				headerHint.setText(height > threshold ? R.string.release : R.string.pulldown);
				// Keeps the list pinned to its first row while the header changes height.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release while refreshing leaves the header open at the threshold until
			// stopRefresh.
			if (refreshing) {
				break;
			}
			// With a threshold of 120, a header of 130 pixels at release starts a refresh and
			// snaps back to 120; a header of 100 collapses to 0.
			if (height > threshold) {
				refreshing = true;
				headerHint.setText(R.string.refreshing);
				setHeaderHeight(threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
				// Pushing up also loads more: the last adapter entry must be visible and the
				// finger must have risen more than the threshold since ACTION_DOWN. A drag from
				// 300 to 20 rises 280 pixels.
				if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
						&& downY - ev.getRawY() > threshold) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
