/*
 * Fills one page of the extra-menu grid from a list of maps, where each entry's key is the label
 * and its value is the icon's drawable id. A recycled cell is bound again with the label and icon
 * of its position.
 */
package com.torviza.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;

import java.util.List;
import java.util.Map;

/**
 * 扩展菜单一页: each entry maps its label to its icon.
 */
public class ExMenuGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Integer>> list;

	public ExMenuGridViewAdapter(Context context, List<Map<String, Integer>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exmenu_grid, parent, false);
		}
		// Only the first entry the map's iterator gives is shown, so each map is meant to hold one
		// entry.
		Map.Entry<String, Integer> menu = list.get(position).entrySet().iterator().next();
		((TextView) convertView.findViewById(R.id.tvExMenu)).setText(menu.getKey());
		((ImageView) convertView.findViewById(R.id.ivExMenu)).setImageResource(menu.getValue());
		return convertView;
	}
}
