/*
 * Renders each MeasureChild as a row with its name and icon. The adapter keeps the caller's list
 * reference, so changes made to that list appear after a notify. getView reuses recycled rows
 * through a holder stored in the row's tag.
 */
package com.torviza.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.entity.MeasureChild;

import java.util.List;

public class MeasureAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater = null;

	private List<MeasureChild> mGroups = null;

	public MeasureAdapter(Context ctx, List<MeasureChild> groups) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;

		// A new row is inflated only when none is recycled; the holder in the tag saves the
		// findViewById lookups on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.measure_child, null);
			hold = new ViewHold();
			hold.measure_cl =  (TextView)convertView.findViewById(R.id.measure_cl);
			hold.measure_img =  (ImageView) convertView.findViewById(R.id.measure_img);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		
		// Both views are set every time, because a recycled row still shows the previous item.
		hold.measure_cl.setText(mGroups.get(position).getMCName());
		hold.measure_img.setImageResource(mGroups.get(position).getImgSrouce());
		return convertView;
	}
	
	class ViewHold {
		TextView measure_cl;
		ImageView measure_img;
	}

}
