/*
 * Shows two image lists as one run of item_addimg rows. Positions below getimgs.size() load a URL
 * through the shared imageLoader. Later positions decode a local path with
 * BitmapUtil.converToBitmap.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.File;
import com.torviza.uitl.BitmapUtil;

import java.util.List;

/**
 * Shows a treatment's images without editing: the server's images (getimgs) first, then local
 * ones (addimgs).
 */
public class ShowImgAdapter extends BaseAdapter {
	private Context context;
	private List<File> getimgs;
	private List<File> addimgs;

	public ShowImgAdapter(Context context, List<File> getimgs, List<File> addimgs) {
		this.context = context;
		this.getimgs = getimgs;
		this.addimgs = addimgs;
	}

	@Override
	public int getCount() {
		return getimgs.size() + addimgs.size();
	}

	@Override
	public Object getItem(int position) {
		// With 2 server images and 3 local ones, the count is 5, and position 3 maps to
		// addimgs.get(3 - 2), the second local image.
		return position < getimgs.size() ? getimgs.get(position) : addimgs.get(position - getimgs.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_addimg, null);
			// The delete button is hidden once, at inflation. Nothing here shows it again, so
			// recycled rows keep it hidden.
			convertView.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (position < getimgs.size()) {
			TorviZaApplication.imageLoader.displayImage(getimgs.get(position).getFileUrl(), image,
					TorviZaApplication.options);
		} else {
			image.setImageBitmap(BitmapUtil.converToBitmap(addimgs.get(position - getimgs.size()).getFileUrl()));
		}
		return convertView;
	}
}
