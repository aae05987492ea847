/*
 * Shows each WenJuan as a row of the shared item_title_desc layout. The paper title goes into the
 * title view and the paper description into the desc view.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.WenJuan;

import java.util.List;

/**
 * The questionnaires the doctors gave a patient: title and description per row.
 */
public class DoctorQuesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference and must be non-null, since getCount reads its size. getItem
	 * returns the WenJuan at that position.
	 */
	private List<WenJuan> mList;

	public DoctorQuesAdapter(Context context, List<WenJuan> list) {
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
			convertView = mInflater.inflate(R.layout.item_title_desc, null);
		}
		WenJuan wj = mList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(wj.getPaperTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(wj.getPaperDesc());
		return convertView;
	}
}
