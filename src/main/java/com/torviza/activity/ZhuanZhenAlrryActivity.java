/*
 * Sends a referral request for the doctor passed in the "DOCTINFO" extra. It closes at once if
 * that extra is absent. "Send" posts the current user's id, the doctor's hospital, department and
 * user ids, and the typed reason through ReferralsUitl. Success shows a toast and closes the
 * screen; failure shows a toast and keeps the form open.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.referrals.ReferralsUitl;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class ZhuanZhenAlrryActivity extends Activity implements View.OnClickListener{
	private EditText liyou;
	private DoctorUserInfo doctInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanzhen);
		doctInfo = (DoctorUserInfo) getIntent().getSerializableExtra("DOCTINFO");
		if (doctInfo == null) {
			finish();
		}
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		rightTv.setText("发送");
		title_name.setText("转诊申请");
		liyou = (EditText) findViewById(R.id.liyou);
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_bt:
			// Only an empty field is rejected; the reason is sent as typed, without trimming.
			if (TextUtils.isEmpty(liyou.getText().toString())) {
				TaostShow.showCustomToast("理由不能为空");
			}else {
				String reason = liyou.getText().toString();
				new ReferralsUitl().setReferralApply(Web.getgUserID(), doctInfo.getHosPitalid(), doctInfo.getDeptid(), doctInfo.getUserId(), reason, new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode, Object obj) {
						if (isSuccess) {
							TaostShow.showCustomToast("转诊申请成功");
							finish();
						}else {
							TaostShow.showCustomToast("转诊申请失败");
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
