/*
 * Shows one row per Papers record with its creation time, inside a SwipeLayout that the swipe
 * library opens to reveal the menu. generateView only inflates the row. fillValues runs for each
 * position, binding the time and reattaching the menu's click handler.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.zalrelix.doctor.R;
import com.torviza.bean.Papers;
import com.torviza.listener.OnRightItemClickListener;

import java.util.List;

/**
 * 历史问卷: one answered record per row; swiping a row reveals "删除", whose tap reports the row's
 * position to the OnRightItemClickListener and closes the row.
 */
public class QuestionnaireRecordAdapter extends BaseSwipeAdapter {
	private LayoutInflater mInflater;
	private List<Papers> mList;
	/**
	 * The listener is optional. With none set, a menu tap only closes the row.
	 */
	private OnRightItemClickListener mListener = null;

	public QuestionnaireRecordAdapter(Context context, List<Papers> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void setOnRightItemClickListener(OnRightItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses this same view id: the SwipeLayout inside item_questionnaire_record.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mInflater.inflate(R.layout.item_questionnaire_record, null);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		((TextView) convertView.findViewById(R.id.time)).setText(mList.get(position).getCreateTime());
		final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		// The listener is replaced on each fill, so a recycled row reports its current position
		// rather than the one it was first built for.
		convertView.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
				swipeLayout.close();
			}
		});
	}
}
