package com.torviza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView with the pull-to-refresh header and load-more footer of {@link XListView}.
 */
public class XExpandableListView extends ExpandableListView {

	public interface IXExpandableListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXExpandableListViewListener listener;
	private final XListViewPull pull;

	public XExpandableListView(Context context) {
		this(context, null);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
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

	public void setExpandableListViewListener(IXExpandableListViewListener l) {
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

	/** The time shown under the header's hint. */
	public void setRefreshTime(String time) {
		pull.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pull.onTouchEvent(this, ev);
		return super.onTouchEvent(ev);
	}
}
