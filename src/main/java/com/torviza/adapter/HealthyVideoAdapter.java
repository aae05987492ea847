/*
 * Renders each HealthyVideo as an item_title_desc row with its title and description. No other
 * field of the video is shown.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.HealthyVideo;

import java.util.List;

/**
 * 健康小视频: title and description per row; getItem gives the HealthyVideo.
 */
public class HealthyVideoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference, so it must be non-null. Any change to it needs
	 * notifyDataSetChanged before it appears.
	 */
	private List<HealthyVideo> mList;

	public HealthyVideoAdapter(Context context, List<HealthyVideo> list) {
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
			// The row is inflated once with no parent. Later calls only rebind the two texts on
			// the recycled row.
			convertView = mInflater.inflate(R.layout.item_title_desc, null);
		}
		HealthyVideo video = mList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(video.getVideoTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(video.getVideoDesc());
		return convertView;
	}
}
