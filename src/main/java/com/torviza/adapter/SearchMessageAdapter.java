/*
 * Lists ChatMessage hits. Each row shows the content passed through ChatActivity.emotionText and
 * the creation date formatted to the minute by DateUtil.showDate. setData swaps in a new list and
 * refreshes, so one adapter can serve successive searches.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.entity.ChatMessage;
import com.torviza.ui.chat.ChatActivity;
import com.torviza.uitl.DateUtil;

import java.util.List;

/**
 * 聊天搜索结果: each found message with its time.
 */
public class SearchMessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> list;

	public SearchMessageAdapter(Context context, List<ChatMessage> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<ChatMessage> list) {
		// The reference is replaced rather than copied into. The list passed must be non-null,
		// because getCount reads its size.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the list's layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_message, parent, false);
		}
		ChatMessage msg = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_search_content)).setText(ChatActivity.emotionText(context,
				msg.getContent()));
		((TextView) convertView.findViewById(R.id.tv_search_time)).setText(DateUtil.showDate("yyyy-MM-dd HH:mm",
				msg.getCreateDate()));
		return convertView;
	}
}
