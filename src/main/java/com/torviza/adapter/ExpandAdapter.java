/*
 * Binds a two-level list of contact groups and their members. Each group in mGroups becomes a
 * header row with a name, an icon chosen by group type and an arrow that follows its expanded
 * state, and the group's own friend list gives its child rows. Child rows show the name, an
 * optional code and introduction, an icon shown when getIsMyPatient is 1, and an avatar loaded
 * through the application's shared image loader unless a fixed icon applies.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ExpandAdapter
 */
public class ExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Each group carries its own child list, which getChild, getChildrenCount and getChildView
	 * read directly.
	 */
	private List<Groups> mGroups = null;
	private IImageFileManager man;
	/**
	 * Flat list of all friends; only getShowChild reads it.
	 */
	private List<Friend> mList;
	private List<Friend> mFriend;

	public ExpandAdapter(Context ctx, List<Friend> list, List<Groups> mgroups) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroups = mgroups;
		mList = list;
		man = ImageFileManager.getInstance();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are looked up in the group's own list, so both indices must be in range for
		// that group.
		return mGroups.get(groupPosition).getFrieList().get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).getFrieList().size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_listview, null);
		}
		TextView title01 = (TextView) convertView
				.findViewById(R.id.content_001);
		title01.setText(mGroups.get(groupPosition).getGroupName());
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.ImageView01);
		// Types 4 and 5 share one icon; any other type leaves the icon a reused view already had.
		switch (mGroups.get(groupPosition).getGrouptype()) {
		case 1:
			imageView.setImageResource(R.drawable.icon_body_hospital);
			break;
		case 2:
			imageView.setImageResource(R.drawable.icon_buddy);
			break;
		case 3:
			imageView.setImageResource(R.drawable.icon_server);
			break;
		case 4:
			imageView.setImageResource(R.drawable.icon_jianhuren);
			break;
		case 5:
			imageView.setImageResource(R.drawable.icon_jianhuren);
			break;
		default:
			break;
		}

		// 切换箭头的方向
		ImageView img = (ImageView) convertView.findViewById(R.id.tubiao);
		if (isExpanded) {
			img.setBackgroundResource(R.drawable.icon_arrowdown);
		} else {
			img.setBackgroundResource(R.drawable.icon_arrowup);
		}

		// The keyed tag holds the group index and the plain tag marks the view as a group row;
		// they use separate tag slots, so neither overwrites the other.
		convertView.setTag(R.id.group_position, Integer.valueOf(groupPosition));
		convertView.setTag("group");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_childitem, null);
		}
		LinearLayout title = (LinearLayout) convertView
				.findViewById(R.id.ll_ys);
		TextView childname = (TextView) convertView.findViewById(R.id.yname);
		TextView code = (TextView) convertView.findViewById(R.id.ycode);
		TextView title03 = (TextView) convertView.findViewById(R.id.child_text3);
		ImageView zhuguan = (ImageView) convertView.findViewById(R.id.zhuguan);

		Friend f = mGroups.get(groupPosition).getFrieList()
				.get(childPosition);

		childname.setText(f.getUserName());
		// Null and empty values hide their line entirely, so no blank gap is left in the row.
		if (f.getCode() == null || ("").equals(f.getCode())) {
			code.setVisibility(View.GONE);
		} else {
			code.setVisibility(View.VISIBLE);
			code.setText(f.getCode());
		}
		if (f.getIntroduce() == null || ("").equals(f.getIntroduce())) {
			title03.setVisibility(View.GONE);
		} else {
			title03.setVisibility(View.VISIBLE);
			title03.setText(f.getIntroduce());
		}
		// Values other than 0 and 1 leave the icon as the reused view had it.
		if (f.getIsMyPatient() == 0) {
			zhuguan.setVisibility(View.GONE);
		} else if (f.getIsMyPatient() == 1) {
			zhuguan.setVisibility(View.VISIBLE);
		}
		CircleImageView child_image = (CircleImageView) convertView
				.findViewById(R.id.child_image);

		// Friend type 3 and then the name "卫医生" each take a fixed icon, so their avatar is not
		// loaded; a row without a loaded avatar drops the load its view may still have pending.
		if (f.getHead_portrait() != null && f.getFriendType() != 3 && !f.getUserName().equals("卫医生")) {
			TorviZaApplication.imageLoader.displayImage(
					f.getHead_portrait(), child_image,
					TorviZaApplication.options);
		} else {
			TorviZaApplication.imageLoader.cancelDisplayTask(child_image);
			child_image.setImageResource(R.drawable.bg_touxiang_large);
		}
		// These overrides run after the avatar branch, so the name check wins: a type 3 friend
		// named "卫医生" ends with the 卫医生 icon. getUserName must not return null here or in the
		// check above.
		if (f.getFriendType() == 3) {
			child_image.setImageResource(R.drawable.server);
		}
		if(f.getUserName().equals("卫医生")){
			child_image.setImageResource(R.drawable.icon_weiyisheng);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Fills a new mFriend list with the entries of mList whose group id equals that of the group
	 * at groupPosition, keeping mList order; a group with no matches gives an empty list.
	 */
	private void getShowChild(int groupPosition) {
		mFriend = new ArrayList<Friend>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getGroupId() == mGroups.get(groupPosition)
					.getGroupId()) {
				mFriend.add(mList.get(i));
			}
		}
	}

}
