/*
 * Adapts a list of User search results into "add friend" rows for patients. Each row shows a
 * portrait, a sex icon, a name, the user's code and an introduction. The portrait is downloaded
 * through the shared ImageFileManager, with a fallback drawable picked by user type. The add
 * button shows only for non-friends other than the current user, and opens AddFriendReasonActivity
 * with the User passed in.
 */
package com.torviza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.activity.AddFriendReasonActivity;
import com.torviza.bean.User;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * 
 * 添加好友适配器
 */
public class AddPatientAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is held directly, so changes to it show after notifyDataSetChanged.
	 */
	private List<User> mList; // 数据源
	private IImageFileManager man;
	private Context context;

	public AddPatientAdapter(Context context, List<User> list) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		// One shared downloader instance serves every row.
		man=ImageFileManager.getInstance();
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
			convertView = mInflater.inflate(R.layout.item_add_patien, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.sex=(ImageView)convertView.findViewById(R.id.sex);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.desc=(TextView) convertView.findViewById(R.id.tv_desc);
			holder.btAdd=(TextView) convertView.findViewById(R.id.bt_add);
			holder.shenhe=(TextView) convertView.findViewById(R.id.shenhe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User u = mList.get(position);
		final CircleImageView imageView = holder.head;
        // The portrait downloads asynchronously into the friends picture folder. The bitmap is set
        // on the view captured at bind time when the download finishes, if the view's tag still
        // names that portrait (a reused row may show another user by then).
        imageView.setTag(u.getHeadPortrait());
        if (u.getHeadPortrait() != null) {
            // Placeholder shown until the download finishes. It also clears the previous user's
            // bitmap from a reused row.
            imageView.setImageResource(R.drawable.bg_touxiang_large);
            man.download(u.getHeadPortrait(), PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD, new SimpleOnFileDownLoaderListener() {
                @Override
                public void onDownloadSuccess(String localSavePath) {
                    Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
                    if (u.getHeadPortrait().equals(imageView.getTag())) {
                        imageView.setImageBitmap(bmp);
                    }
                }
            });
        } else {
			// With no portrait URL, the icon depends on user type alone: type 1, type 2 and type 3
			// each get their own drawable, and any other type keeps whatever the reused row
			// showed.
			if (u.getUserType() ==1 ) {
				imageView.setImageResource(R.drawable.icon_weiyisheng);
			} else if (u.getUserType() ==2) {
				imageView.setImageResource(R.drawable.bg_touxiang_large);
			} else if(u.getUserType() ==3){
				imageView.setImageResource(R.drawable.server);
			}
        }
		// The icon is set only for sex codes 1 and 2.
		if (u.getSex() == 1) {
			holder.sex.setBackgroundResource(R.drawable.icon_man);
		}else if (u.getSex()==2) {
			holder.sex.setBackgroundResource(R.drawable.icon_woman);
		}
		holder.tvName.setText(u.getUserName());
		holder.tvHospital.setText(u.getCode());
		holder.desc.setText(u.getIntroduce());
		// Non-friends get the add button and friends get neither control. The review label is
		// always hidden here, because this adapter has no verification state.
		if (u.getIsFriend() == 0) {
			holder.btAdd.setVisibility(View.VISIBLE);
			holder.shenhe.setVisibility(View.GONE);
		}else if (u.getIsFriend() == 1) {
			holder.shenhe.setVisibility(View.GONE);
			holder.btAdd.setVisibility(View.GONE);
		}
		
		// Applied last, so the current user's row hides add even if the friend check showed it.
		if (u.getUserId() == Web.getgUserID()) {
			holder.shenhe.setVisibility(View.GONE);
			holder.btAdd.setVisibility(View.GONE);
		}
		
		// The User is serialized under "USER" for AddFriendReasonActivity to read.
		holder.btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, AddFriendReasonActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("USER", u);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public static class ViewHolder {
		CircleImageView head;
		ImageView sex;
		TextView tvName,tvHospital,desc,btAdd,shenhe;
	}
}
