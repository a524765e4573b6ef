/*
 * Stand-in for jingchen's PullToRefreshLayout (outside code, not served by a registry): a layout
 * around one list. Pulling down at the top of the list, or autoRefresh(), calls
 * OnPullListener.onRefresh; refreshFinish ends the refresh. Pulling up to load more is off unless
 * setPullUpEnable(true), and then a pull up at the end calls onLoadMore.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	/** 触发刷新所需的下拉距离(px) */
	private static final float PULL_DISTANCE = 100;

	public interface OnPullListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnPullListener listener = null;
	private boolean pullUpEnable = true;
	private boolean refreshing = false;
	private float downY = 0;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
	}

	public void setPullUpEnable(boolean enable) {
		this.pullUpEnable = enable;
	}

	public View getPullableView() {
		return getChildAt(0);
	}

	public void autoRefresh() {
		startRefresh();
	}

	/**
	 * refreshResult is ignored here; the library's layout shows the success or failure state
	 * before hiding its header.
	 */
	public void refreshFinish(int refreshResult) {
		refreshing = false;
	}

	private void startRefresh() {
		if (!refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			AbsListView list = (AbsListView) getPullableView();
			if (dy > PULL_DISTANCE && !list.canScrollVertically(-1)) {
				startRefresh();
			} else if (-dy > PULL_DISTANCE && pullUpEnable && !list.canScrollVertically(1) && listener != null) {
				listener.onLoadMore(this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
