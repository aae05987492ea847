/*
 * Shows, in one grid, the images already on the server, then images picked on the phone, then a
 * final "add photo" tile. getCount is the sum of both lists plus one. getView maps a position to a
 * list by offset: with 2 server and 3 local images, positions 0–1 are server images, 2–4 are local
 * indexes 0–2, and 5 is the add tile. The delete button removes an item from its list and
 * refreshes the grid.
 */
package com.torviza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.File;
import com.torviza.uitl.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/** 添加治疗界面 添加图片 **/
public class AddImgAdapter extends BaseAdapter {
	private Context context;
	private List<File> getimgs = new ArrayList<File>();
	private List<File> addimgs = new ArrayList<File>();

	public AddImgAdapter(Context context,List<File> getimgs, List<File> addimgs) {
		this.context = context;
		setData(getimgs, addimgs);
	}

	/**
	 * Only the references are stored: AddTreatmentActivity passes its own getImgs/addImgs, so a
	 * delete here removes the image from its lists too.
	 */
	public void setData(List<File> getimgs, List<File> addimgs) {
		this.getimgs = getimgs;
		this.addimgs = addimgs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The +1 is the trailing add tile, so an empty adapter still shows one cell.
		return getimgs.size() + addimgs.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_addimg, null);
			hold = new ViewHold();
			hold.image = (ImageView) convertView.findViewById(R.id.image);
			hold.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		if (position < getimgs.size()) {//服务器端获取到的图片
			hold.delete.setVisibility(View.VISIBLE);
			System.out.println("url:" + getimgs.get(position).getFileUrl()+"position:"+position);
			// Server images load by URL through the app-wide image loader and its display options.
			TorviZaApplication.imageLoader.displayImage(getimgs.get(position).getFileUrl(),
					hold.image, TorviZaApplication.options);
			hold.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes from the list the caller passed in, and the refresh rebinds every
					// row so later positions get listeners with their new indexes.
					getimgs.remove(position);
					notifyDataSetChanged();
				}
			});
		} else if (position >= getimgs.size()
				&& position < addimgs.size() + getimgs.size()) {//用户从本地手机获取到得图片
			// Local images are decoded from the file path held in getFileUrl.
			Bitmap bmp=BitmapUtil.converToBitmap(addimgs.get(position - getimgs.size())
					.getFileUrl());
			hold.image.setImageBitmap(bmp);
			hold.delete.setVisibility(View.VISIBLE);
			hold.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addimgs.remove(position - getimgs.size());
					notifyDataSetChanged();

				}
			});

		} else if (position == getimgs.size() + addimgs.size()) {
			hold.image.setImageResource(R.drawable.tianjiazhaopian2x);
			hold.delete.setVisibility(View.GONE);
			// The listener is cleared because this view may have been a deletable image row before
			// reuse.
			hold.delete.setOnClickListener(null);
		}
		return convertView;
	}

	class ViewHold {
		ImageView delete;
		ImageView image;

	}

}
