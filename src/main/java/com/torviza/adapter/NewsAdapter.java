package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.Sessions;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.listener.OnRightItemClickListener;
import com.torviza.uitl.DateUtil;
import com.torviza.view.CircleImageView;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * Conversation sessions, each row with a content area and a right-side area of mRightWidth pixels
 * beside it.
 */
public class NewsAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Sessions> data;
	private int mRightWidth = 0;
	private IImageFileManager man;
	private IDatabaseManager.IDBMChatMessage chatMsgDBM;

	public NewsAdapter(Context ctx, List<Sessions> list, int rightWidth) {
		mContext = ctx;
		this.data = list;
		mRightWidth = rightWidth;
		man = ImageFileManager.getInstance();
		chatMsgDBM = DatabaseManager
				.queryInterface(IDatabaseManager.IDBMChatMessage.class, IDatabaseManager.IDBMChatMessage.ID);
	}

	public void setData(List<Sessions> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.biaoshi = (ImageView) convertView.findViewById(R.id.biaoshi);
			holder.iv_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.drop = (TextView) convertView.findViewById(R.id.drop);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 设置内容布局和右侧隐藏布局的宽度
		 */
		android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The params are re-applied on every bind. The left area matches the parent width, and the
		// right area is exactly mRightWidth wide.
		holder.item_left.setLayoutParams(lp1);
		android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		Sessions msg = data.get(position);
		System.out.println("position:" + position + msg.getHeadPortrait());
		holder.tv_title.setText(msg.getUserName());
		// Type 0 shows the text. Types 1 to 3 show a fixed label. Any other type leaves the text
		// the view already had.
		switch (msg.getMsgType()) {
		case 0:
			holder.tv_msg.setText(msg.getContent());
			break;
		case 1:
			holder.tv_msg.setText("[图片]");
			break;
		case 2:
			holder.tv_msg.setText("[语音]");
			break;
		case 3:
			holder.tv_msg.setText("[视频]");
			break;
		default:
			break;
		}

		// Only month and day are compared. If they match today, just HH:mm is shown; otherwise the
		// month and day are shown.
		String serDate = DateUtil.showDate("MM月dd日", msg.getCreateTime());
		String curDate = DateUtil.showDate("MM月dd日",
				System.currentTimeMillis());
		if (serDate.equals(curDate)) {
			holder.tv_time.setText(DateUtil.showDate("HH:mm",
					msg.getCreateTime()));
		} else {
			holder.tv_time
					.setText(DateUtil.showDate("MM月dd日", msg.getCreateTime()));
		}

		// User type 3 always gets the server icon, even when a head portrait URL exists.
		if (msg.getUerType() == 3) {
			holder.iv_icon.setImageResource(R.drawable.server);
		} else if (msg.getHeadPortrait() != null) {
			TorviZaApplication.imageLoader.displayImage(
					msg.getHeadPortrait(), holder.iv_icon,
					TorviZaApplication.options);
		} else {
			// 如果是卫医生
			if (msg.getUserName() != null && msg.getUserName().equals("卫医生")) {
				holder.iv_icon.setImageResource(R.drawable.icon_weiyisheng);
			} else {
				holder.iv_icon.setImageResource(R.drawable.bg_touxiang_large);
			}
		}

		// The unread count is read from the database on each bind for this user and the session's
		// peer.
		int unread = chatMsgDBM.queryIsThere(Web.getgUserID(), msg.getUserId());
		// 0 hides the badge, 1 to 9 shows the number, and anything else, including negatives,
		// shows "...".
		if (unread == 0) {
			holder.drop.setVisibility(View.GONE);
		} else if (unread > 0 && unread <= 9) {
			holder.drop.setVisibility(View.VISIBLE);
			holder.drop.setText(unread + "");
		} else {
			holder.drop.setVisibility(View.VISIBLE);
			holder.drop.setText("...");
		}

		// Types 1 and 3 show a marker, type 2 hides it, and other types leave it as it was.
		if (msg.getUerType() == 1) {
			holder.biaoshi.setVisibility(View.VISIBLE);
			holder.biaoshi.setImageResource(R.drawable.icon_doctor_tr);
		} else if (msg.getUerType() == 2) {
			holder.biaoshi.setVisibility(View.GONE);

		} else if (msg.getUerType() == 3) {
			holder.biaoshi.setVisibility(View.VISIBLE);
			holder.biaoshi.setImageResource(R.drawable.icon_server_tr);
		}

		// Sex values other than 1 or 2 leave the icon unchanged.
		if (msg.getSex() == 1) {
			holder.sex.setImageResource(R.drawable.icon_man);
		} else if (msg.getSex() == 2) {
			holder.sex.setImageResource(R.drawable.icon_woman);
		}

		// The listener is rebuilt on every bind so the reported position matches the current row.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onRightItemClick(v, position);
			}
		});
		// 复用的条目恢复到未滑动的位置
		convertView.scrollTo(0, 0);
		return convertView;
	}

	static class ViewHolder {
		ImageView biaoshi;
		CircleImageView iv_icon;
		TextView tv_title;
		TextView tv_msg;
		TextView tv_time;
		ImageView sex;
		TextView item_right_txt;
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView drop;
	}

	private OnRightItemClickListener mListener = null;

	/**
	 * Passing null turns right-area clicks into no-ops.
	 */
	public void setOnRightItemClickListener(OnRightItemClickListener listener) {
		mListener = listener;
	}

}
