/*
 * Fills one page of the emotion grid from a list of maps, each holding a face's drawable id under
 * "image", and adds one delete cell after them. The count is the list size plus one, so the delete
 * cell's position equals the face count. getItem returns null for that cell.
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
 * 表情面板一页: one cell per face (its "image"), then the delete cell, whose id is the face count.
 */
public class EmotionGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public EmotionGridViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_emotion_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ivEmotion);
		TextView delete = (TextView) convertView.findViewById(R.id.tvEmotionDelete);
		// A recycled cell may have been either kind, so both views' visibility is set on every
		// bind.
		boolean isDelete = position == list.size();
		image.setVisibility(isDelete ? View.GONE : View.VISIBLE);
		delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		if (!isDelete) {
			image.setImageResource((Integer) list.get(position).get("image"));
		}
		return convertView;
	}
}
