/*
 * Record entry screen with five entries: questionnaire, measurement, treatment, diagnosis and
 * five-step therapy. Each click opens its activity and passes the current user under "USERINFO".
 */
package com.torviza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelix.doctor.R;
import com.torviza.activity.DiagnosisActivity;
import com.torviza.activity.FiveStepTherapyActivity;
import com.torviza.activity.HistoryMeasureActivity;
import com.torviza.activity.QuestionnaireActivity;
import com.torviza.activity.TreatmentActivity;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.uitl.ActivityJump;

/**
 * 记录碎片，里面有问卷、测量、诊疗、诊断、五步疗法入口
 */
public class RecordFragment extends Fragment implements View.OnClickListener{
	
	private DoctorUserInfo user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_fragment,null);
		// The user is read once, when the view is created; later changes to the application's user
		// appear only after the view is recreated.
		user = TorviZaApplication.getUser_2();
		view.findViewById(R.id.wenjuan).setOnClickListener(this);
		view.findViewById(R.id.celiang).setOnClickListener(this);
		view.findViewById(R.id.zhenliao).setOnClickListener(this);
		view.findViewById(R.id.zhenduan).setOnClickListener(this);
		view.findViewById(R.id.ll_wubu).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		// Each case builds a fresh bundle holding the same user, and clicks on any other id do
		// nothing.
		switch (v.getId()) {
		case R.id.wenjuan:
			//跳转到问卷界面
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(getActivity(), QuestionnaireActivity.class, bundle);
			break;
		case R.id.celiang:
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(getActivity(), HistoryMeasureActivity.class, bundle);
			break;
		case R.id.zhenliao:
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(getActivity(), TreatmentActivity.class, bundle);
			break;
		case R.id.zhenduan:
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(getActivity(), DiagnosisActivity.class, bundle);
			break;
			
		case R.id.ll_wubu:
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(getActivity(), FiveStepTherapyActivity.class, bundle);
			break;
		}
	}
}
