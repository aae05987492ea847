/*
 * Binds each Comment to an item_comment row showing the writer's name, the creation time formatted
 * by DateUtil.showDate, and the text. A ViewHolder is stored as the row's tag and keeps the three
 * TextViews, so a recycled row skips the lookups.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Comment;
import com.torviza.uitl.DateUtil;

import java.util.List;

/**
 * Rows of a news item's comments: who wrote it, when, and the text.
 */
public class CommentAdapter extends BaseAdapter {
	private List<Comment> mList;
	private LayoutInflater mInflater;

	public CommentAdapter(Context ctx, List<Comment> list) {
		mInflater = LayoutInflater.from(ctx);
		mList = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			// The tag is set on every row inflated here. A convertView coming back from this
			// adapter therefore always carries a ViewHolder for the cast in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		holder.name.setText(comment.getUserName());
		// The pattern gives year-month-day and 24-hour time to the minute.
		holder.time.setText(DateUtil.showDate("yyyy-MM-dd HH:mm", comment.getCreateTime()));
		holder.content.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
	}
}
