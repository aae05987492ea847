package com.torviza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is the list's first
 * row, so the adapter's item i shows at list position i + 1 (callers use position - 1).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final XListViewPull pull;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new XListViewPull(this, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		addHeaderView(pull.header, null, false);
		addFooterView(pull.footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setPullRefreshEnable(enable);
	}

	/** Enabling shows the footer; disabling stops loading more and leaves the footer's text showing. */
	public void setPullLoadEnable(boolean enable) {
		pull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	/** The time shown under the header's hint. */
	public void setRefreshTime(String time) {
		pull.setRefreshTime(time);
	}

	public void setfootText(String text) {
		pull.setFootText(text);
	}

	/** Hides the footer until loading more is enabled again. */
	public void sethidefoot() {
		pull.hideFoot();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pull.onTouchEvent(this, ev);
		return super.onTouchEvent(ev);
	}
}
