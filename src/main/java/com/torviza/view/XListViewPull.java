package com.torviza.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.doctor.R;

/**
 * The pull-to-refresh header and the load-more footer that XListView and XExpandableListView add
 * to their list, with the touch handling both share. Pulling the list down past the header's
 * height and letting go refreshes; pulling it up at the end, or tapping the footer, loads more.
 */
class XListViewPull {

	private static final float OFFSET_RADIO = 1.8f;

	final View header;
	final View footer;
	private final View headerContent;
	private final View headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footerContent;
	private final View footerProgress;
	private final TextView footerHint;
	private final int refreshHeight;
	private final int loadDistance;
	private final Runnable refresh;
	private final Runnable loadMore;

	boolean enableRefresh = true;
	boolean enableLoad = false;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private float pulledUp;

	/** refresh and loadMore call the list's listener. */
	XListViewPull(AbsListView list, Runnable refresh, Runnable loadMore) {
		this.refresh = refresh;
		this.loadMore = loadMore;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		float density = list.getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		loadDistance = (int) (40 * density);
	}

	void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	void setPullRefreshEnable(boolean enable) {
		enableRefresh = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	/** Enabling shows the footer; disabling stops loading more but leaves the footer's text showing. */
	void setPullLoadEnable(boolean enable) {
		enableLoad = enable;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
		}
	}

	void setFootText(String text) {
		footerHint.setText(text);
	}

	void hideFoot() {
		footerContent.setVisibility(View.GONE);
	}

	void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("加载更多");
		}
	}

	/** Follows a touch on the list; the list handles the event as usual after this. */
	void onTouchEvent(AbsListView list, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enableRefresh && !refreshing && list.getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight(Math.max(0, headerHeight() + (int) (dy / OFFSET_RADIO)));
				headerHint.setText(headerHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				list.setSelection(0);
			} else if (dy < 0 && list.getLastVisiblePosition() == list.getCount() - 1) {
				pulledUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight() > refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledUp > loadDistance) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(refreshHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在刷新...");
		refresh.run();
	}

	private void startLoadMore() {
		if (!enableLoad || loading || footerContent.getVisibility() != View.VISIBLE) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("正在加载...");
		loadMore.run();
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}
}
