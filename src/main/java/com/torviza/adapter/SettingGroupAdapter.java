/*
 * Shows each Groups entry as a CheckBox row named after the group and ticked from its isSelect
 * flag. The CheckBox itself takes the click, and its listener forwards it through performItemClick
 * to the list's item click listener, with the position as both position and id.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zalrelix.doctor.R;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;

import java.util.List;

/**
 * 设置好友分组：每个分组一行，好友所在的分组打勾。行本身就是CheckBox，点击后把选中状态交给列表的点击事件。
 */
public class SettingGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Groups> mGroups;

	public SettingGroupAdapter(Context context, List<Groups> groups, List<Friend> friends) {
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Every row this adapter returns is a CheckBox, so a recycled convertView can be cast
		// directly. A null convertView means the row must be inflated for the first time.
		CheckBox cb = (CheckBox) convertView;
		if (cb == null) {
			cb = (CheckBox) mInflater.inflate(R.layout.item_setting_group, parent, false);
		}
		Groups g = mGroups.get(position);
		cb.setText(g.getGroupName());
		// isSelect starts as the friend's membership (SettingGroupActivity sets it from the friend's
		// rows) and then follows the user's ticks, so a recycled row shows its own group's state.
		cb.setChecked(g.getIsSelect());
		// A clickable CheckBox that fills the row consumes the touch. Without forwarding it, the
		// list's OnItemClickListener would never fire.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdapterView<?>) parent).performItemClick(v, position, position);
			}
		});
		return cb;
	}
}
