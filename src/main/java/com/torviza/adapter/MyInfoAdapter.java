package com.torviza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrelix.doctor.R;
import com.torviza.bean.Informations;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.view.RoundImageView;

import java.util.List;

/**
 * Rows of the info list, each with an image, title, intro, praise count and comment count.
 */
public class MyInfoAdapter extends BaseAdapter {
	private Context mContext;
	private IImageFileManager man;
	private List<Informations> mList;
	private LayoutInflater mInflater;

	public MyInfoAdapter(Context ctx, List<Informations> list) {
		mContext = ctx;
		this.mInflater = LayoutInflater.from(mContext);
		mList = list;
		man = ImageFileManager.getInstance();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_info, null);
			holder = new ViewHolder();
			holder.infoZoomImg = (RoundImageView) convertView
					.findViewById(R.id.info_img);
			holder.infoTitle = (TextView) convertView
					.findViewById(R.id.info_title);
			holder.infoContent = (TextView) convertView
					.findViewById(R.id.info_conetent);
			holder.tvZan = (TextView) convertView
					.findViewById(R.id.tv_zan);
			holder.tvPinglun= (TextView) convertView
					.findViewById(R.id.tv_pinglun);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Informations info = mList.get(position);
		final RoundImageView iv = holder.infoZoomImg;
		if (info.getZoomUrl() != null) {
			// The URL is stored as the tag before loading starts, so a finished load can check
			// whether this view still wants that URL.
			iv.setTag(info.getZoomUrl());
			ImageLoader.getInstance()
					.displayImage(info.getZoomUrl(),
							iv,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// On failure the placeholder is shown.
									iv.setImageResource(R.drawable.bg_pic_05);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// 只在视图仍对应此地址时显示，避免复用错位
									String rowUrl = info.getZoomUrl();
									if (rowUrl.equals(iv.getTag())) {
										iv.setImageBitmap(loadedImage);
									}
								}
							});
		} else {
			// With no URL the placeholder is set explicitly and a load still pending for the view is
			// cancelled, so a recycled view does not keep or later get the previous row's picture.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.bg_pic_05);
		}
		holder.infoTitle.setText(info.getInfoTitle());
		holder.infoContent.setText(info.getInfoIntro());
		// Appending "" turns the count into text. Passing the int directly would call
		// setText(int), which treats it as a string resource id.
		holder.tvZan.setText(info.getPraiseCount()+"");
		holder.tvPinglun.setText(info.getCommentCount()+"");
		
		return convertView;
	}

	public static class ViewHolder {
		RoundImageView infoZoomImg;
		TextView infoTitle;
		TextView infoContent;
		TextView tvZan;
		TextView tvPinglun;
	}
}
