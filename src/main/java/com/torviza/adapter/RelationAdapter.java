/*
 * Lists the given relation strings, one item_relation row each. getItem returns the string and
 * getItemId returns its index.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;

/**
 * 与被监护人关系的选择列表
 */
public class RelationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The array is kept as passed, so its length fixes the row count. An empty array gives an
	 * empty list, and a null array cannot be used.
	 */
	private String[] relation;

	public RelationAdapter(Context context, String[] relation) {
		mInflater = LayoutInflater.from(context);
		this.relation = relation;
	}

	@Override
	public int getCount() {
		return relation.length;
	}

	@Override
	public Object getItem(int position) {
		return relation[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_relation, null);
		}
		((TextView) convertView.findViewById(R.id.relation)).setText(relation[position]);
		return convertView;
	}
}
