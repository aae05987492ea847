/*
 * A menu screen for the five therapy steps, where each of five buttons opens another screen. Only
 * the questionnaire screen receives the patient, passed on under the same "USERINFO" extra that
 * onCreate reads.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.view.View;

import com.zalrelix.doctor.R;
import com.torviza.bean.PatientUserInfo;
import com.torviza.uitl.ActivityJump;

public class FiveStepTherapyActivity extends BaseTitleActivity implements View.OnClickListener {

	private PatientUserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_therapy);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		if (user == null) {
			this.finish();
		}
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("五步疗法");
		findViewById(R.id.jiancha).setOnClickListener(this);
		findViewById(R.id.wenjuan).setOnClickListener(this);
		findViewById(R.id.idea).setOnClickListener(this);
		findViewById(R.id.auxiliary).setOnClickListener(this);
		findViewById(R.id.arrange).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// jiancha and idea open the same screen.
		switch (v.getId()) {
		case R.id.jiancha:
			ActivityJump.jumpActivity(this, TherapyJianChaActivity.class);
			break;
		case R.id.wenjuan:
			Bundle bundle = new Bundle();
			// The same PatientUserInfo object is forwarded under the same key, so
			// QuestionnaireActivity reads it the same way this screen does.
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(this, QuestionnaireActivity.class, bundle);
			break;
		case R.id.idea:
			ActivityJump.jumpActivity(this, TherapyJianChaActivity.class);
			break;
		case R.id.auxiliary:
			ActivityJump.jumpActivity(this, TherapyAuxiliaryActivity.class);
			break;
		case R.id.arrange:
			ActivityJump.jumpActivity(this, TherapyArrangeActivity.class);
			break;
		}
	}

}
