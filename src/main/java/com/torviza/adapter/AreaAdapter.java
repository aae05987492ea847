/*
 * Lists the given Area objects by area name, one item_region row per entry. getItem returns the
 * Area itself.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Area;

import java.util.List;

/**
 * 区域列表
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged. It must not be null, because getCount reads its size.
	 */
	private List<Area> mList;

	public AreaAdapter(Context context, List<Area> list) {
		mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// Rows are inflated without a parent. Recycled rows only get their name text replaced.
			convertView = mInflater.inflate(R.layout.item_region, null);
		}
		((TextView) convertView.findViewById(R.id.region_name)).setText(mList.get(position).getAreaName());
		return convertView;
	}
}
