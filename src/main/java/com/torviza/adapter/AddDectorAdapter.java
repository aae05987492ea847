/*
 * Adapts a list of User search results into "add friend" rows. Each row shows a portrait, a sex
 * icon, a name, the user's code and an introduction. The portrait is downloaded through the shared
 * ImageFileManager, with a fallback drawable picked by user type. Whether the row shows an add
 * button, an awaiting-review label, or neither depends on friendship, user type, verification,
 * satrap and whether the row is the current user. Add opens AddFriendReasonActivity, and tapping
 * an existing friend opens FriendDetailsActivity.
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
import com.torviza.activity.FriendDetailsActivity;
import com.torviza.bean.User;
import com.torviza.entity.Friend;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * 
 *添加朋友列表数据适配器
 */
public class AddDectorAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is held directly, so changes to it show after notifyDataSetChanged.
	 */
	private List<User> mList; // 数据源
	private IImageFileManager man;
	private Context context;

	public AddDectorAdapter(Context context, List<User> list) {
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
			convertView = mInflater.inflate(R.layout.item_add_doctor, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.sex=(ImageView)convertView.findViewById(R.id.sex);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.desc=(TextView) convertView.findViewById(R.id.tv_desc);
			holder.btAdd=(TextView) convertView.findViewById(R.id.bt_add);
			holder.shenhe=(TextView) convertView.findViewById(R.id.shenhe);
			holder.biaoshi=(ImageView) convertView.findViewById(R.id.biaoshi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User u = mList.get(position);
		final CircleImageView imageView = holder.head;
		// The tag names the portrait this row waits for, so a download finishing for an earlier
		// user of the reused row is not shown on it.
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
			// With no portrait URL, types 1 and 2 get a default avatar, except user id 2, which
			// gets its own icon. Type 3 gets the server icon.
			if (u.getUserType() ==2 || u.getUserType() ==1) {
				if (u.getUserId() == 2) {
					imageView.setImageResource(R.drawable.icon_weiyisheng);
				}else {
					imageView.setImageResource(R.drawable.bg_touxiang_large);
				}
			} else if(u.getUserType() ==3){
				imageView.setImageResource(R.drawable.server);
			}
        }
		
		// The badge is shown only for user type 1.
		if (u.getUserType() ==1) {
			holder.biaoshi.setVisibility(View.VISIBLE);
		}else {
			holder.biaoshi.setVisibility(View.GONE);
		}
		if (u.getSex() == 1) {
			holder.sex.setBackgroundResource(R.drawable.icon_man);
		}else if (u.getSex()==2) {
			holder.sex.setBackgroundResource(R.drawable.icon_woman);
		}
		holder.tvName.setText(u.getUserName());
		holder.tvHospital.setText(u.getCode());
		holder.desc.setText(u.getIntroduce());
		// For a non-friend of type 1, verify 0 shows the review label instead of add, and verify 1
		// shows add. Other types always show add. A nonzero satrap then hides add in every case.
		// The row click is cleared, so a reused friend row does not keep opening details.
		if (u.getIsFriend() == 0) {
			if (u.getUserType() == 1) {
				if (u.getVerify() == 0) {
					holder.btAdd.setVisibility(View.GONE);
					holder.shenhe.setVisibility(View.VISIBLE);
				}else if (u.getVerify() == 1) {
					holder.btAdd.setVisibility(View.VISIBLE);
					holder.shenhe.setVisibility(View.GONE);
				}
			}else {
				holder.btAdd.setVisibility(View.VISIBLE);
				holder.shenhe.setVisibility(View.GONE);
			}
			if (u.getSatrap()!=0) {
				holder.btAdd.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(null);
		}else if (u.getIsFriend() == 1) {
			holder.shenhe.setVisibility(View.GONE);
			holder.btAdd.setVisibility(View.GONE);
			// A Friend is built from the user's id, type and satrap with the other fields blank or
			// zero, and passed under "FRIEND".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, FriendDetailsActivity.class);
					Friend friend=new Friend(0, u.getUserId(), u.getUserType(), u.getSatrap(), "", 0, "", "", "", "", 0, 0);
					Bundle mBundle=new Bundle();
					mBundle.putSerializable("FRIEND", friend);
					intent.putExtras(mBundle);
					context.startActivity(intent);
				}
			});
		}
		
		// The current user never gets an add button or review label on their own row.
		if (u.getUserId() == Web.getgUserID()) {
			holder.shenhe.setVisibility(View.GONE);
			holder.btAdd.setVisibility(View.GONE);
		}
		
		if (u.getUserId() == Web.getgUserID()) {
			holder.shenhe.setVisibility(View.GONE);
			holder.btAdd.setVisibility(View.GONE);
		}
		final TextView btAdd=holder.btAdd;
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
		ImageView sex,biaoshi;
		TextView tvName,tvHospital,desc,btAdd,shenhe;
	}
}
