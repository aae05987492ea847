/*
 * Shows a list of ChatMsg as chat bubbles. Each row gets the left or right layout depending on
 * whether the message came from chFriend, and ChatActivity.bindBubble then fills it.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrelix.doctor.R;
import com.torviza.bean.ChatMsg;
import com.torviza.entity.ChatFriend;
import com.torviza.ui.chat.ChatActivity;

import java.util.List;

/**
 * 聊天记录 with one peer, as the server keeps it: the peer's messages on the left, the user's on
 * the right.
 */
public class ChatMsgLogAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMsg> list;
	private ChatFriend chFriend;

	public ChatMsgLogAdapter(Context context, List<ChatMsg> list, ChatFriend chFriend) {
		this.context = context;
		this.list = list;
		this.chFriend = chFriend;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a message whose fromId equals the peer's userId; anything else is type 1. For
		// example, with a peer id of 7, a message from 7 is type 0 and goes on the left.
		return list.get(position).getFromId() == chFriend.getUserId() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg msg = list.get(position);
		boolean isSend = getItemViewType(position) == 1;
		if (convertView == null) {
			// getViewTypeCount is 2, so the list only recycles a row into a position of the same
			// type. An existing convertView therefore already has the right left or right layout.
			convertView = LayoutInflater.from(context).inflate(isSend ? R.layout.chat_item_right : R.layout.chat_item_left,
					parent, false);
		}
		ChatActivity.bindBubble(context, convertView, isSend, msg.getMsgType(), msg.getContent(), msg.getCreateTime(), 1);
		return convertView;
	}
}
