package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Referral;
import com.torviza.referrals.ReferralsUitl;
import com.torviza.uitl.DateUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * Referral requests. Status 0 is pending and shows agree and refuse buttons. Status 1 is agreed
 * and 2 is refused; both show a text label instead.
 */
public class ReferralListAdapter extends BaseAdapter {
	private List<Referral> mList;
	private LayoutInflater mInflater;

	public ReferralListAdapter(Context con, List<Referral> list) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(con);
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
			convertView = mInflater.inflate(R.layout.item_referral, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.disease = (TextView) convertView.findViewById(R.id.disease);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.add = (TextView) convertView.findViewById(R.id.bt_add);
			holder.refuse = (TextView) convertView.findViewById(R.id.refuse);
			holder.shenhe = (TextView) convertView.findViewById(R.id.shenhe);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Referral referral = mList.get(position);
		// Statuses other than 0 to 2 leave the button and label visibility as the view already had
		// it.
		if(referral.getStatus()==0){
			holder.add.setVisibility(View.VISIBLE);
			holder.refuse.setVisibility(View.VISIBLE);
			holder.shenhe.setVisibility(View.GONE);
		}else if(referral.getStatus()==1){
			holder.add.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.shenhe.setText("已同意");
			holder.shenhe.setVisibility(View.VISIBLE);
		}else if(referral.getStatus()==2){
			holder.add.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.shenhe.setText("已拒绝");
			holder.shenhe.setVisibility(View.VISIBLE);
		}
		holder.tv_Name.setText(referral.getUserName());
		holder.code.setText(referral.getCode());
		// Medicine names are joined with "、". For example, names A and B build "A、B、", and the
		// trailing separator is then cut, giving "A、B".
		StringBuffer s_disease = new StringBuffer();
		for (int i = 0; i < referral.getMedicinelist().size(); i++) {
			s_disease.append(referral.getMedicinelist().get(i).getMpName()
					+ "、");
		}
		// 去掉末尾的分隔符
		if (s_disease.length() > 0) {
			holder.disease.setText(s_disease.substring(0,
					s_disease.length() - 1).toString());
		} else {
			holder.disease.setText("");
		}
		// The hospital, department and objective names are concatenated with no separator.
		holder.content.setText(referral.getHospitalName()
				+ referral.getDeptName() + referral.getObjectiveName());
		TorviZaApplication.imageLoader.displayImage(
				referral.getHeadportrait(), holder.head,
				TorviZaApplication.options);

		if (referral.getSex() == 1) {
			holder.sex.setBackgroundResource(R.drawable.icon_man);
		} else if (referral.getSex() == 2) {
			holder.sex.setBackgroundResource(R.drawable.icon_woman);
		}

		// These are final copies so the async result callbacks can update the views captured at
		// bind time.
		final TextView add = holder.add;
		final TextView refuse = holder.refuse;
		final TextView shenhe =  holder.shenhe;
		System.out.println("----referral.getTransId()"
				+ referral.getTransId() + "Web.getgUserID():"
				+ Web.getgUserID() + "referral.getDoctorId():"
				+ referral.getDoctorId());
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReferralsUitl util = new ReferralsUitl();

				// The decision code 1 means agree and matches status 1 above.
				util.disposeReferralApply(referral.getTransId(),
						referral.getUserId(), referral.getDoctorId(), 1,
						new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								if (isSuccess) {
									TaostShow.showCustomToast("同意转诊成功");
									referral.setStatus(1);
									add.setVisibility(View.GONE);
									refuse.setVisibility(View.GONE);
									shenhe.setText("已同意");
									shenhe.setVisibility(View.VISIBLE);
								} else {
									TaostShow.showCustomToast("同意转诊失败");
								}
							}

						});
			}
		});

		holder.refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReferralsUitl util = new ReferralsUitl();

				// The decision code 2 means refuse and matches status 2 above.
				util.disposeReferralApply(referral.getTransId(),
						referral.getUserId(), referral.getDoctorId(), 2,
						new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								if (isSuccess) {
									TaostShow.showCustomToast("拒绝转诊成功");
									referral.setStatus(2);
									add.setVisibility(View.GONE);
									refuse.setVisibility(View.GONE);
									shenhe.setText("已拒绝");
									shenhe.setVisibility(View.VISIBLE);
								} else {
									TaostShow.showCustomToast("拒绝转诊失败");
								}
							}

						});
			}
		});
		// The creation time is shown as a full date without the time of day.
		holder.time.setText(DateUtil.showDate("yyyy-MM-dd",
				referral.getCreateTime()));
		return convertView;
	}

	public static class ViewHolder {
		CircleImageView head;
		ImageView sex;
		TextView tv_Name;
		TextView code;
		TextView disease;
		TextView content;
		TextView add;
		TextView refuse;
		TextView shenhe;
		TextView time;

	}
}
