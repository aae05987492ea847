/*
 * Shows a patient's diagnosis names on one line and opens an edit screen with their ids. The
 * PatientUserInfo comes from the "USERINFO" extra. initData runs on every onResume, so the text
 * refreshes after returning from UpdateDiagonsisActivity. It fills mList and idLsit from each
 * Diagnostic's ic list. onClick passes idLsit on only when the patient is the logged-in user.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Diagnostic;
import com.torviza.bean.PatientUserInfo;
import com.torviza.measure.MeasureUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisActivity extends Activity implements View.OnClickListener {

	List<Diagnostic> mList = new ArrayList<Diagnostic>();
	private PatientUserInfo user;
	private TextView content;
	/**
	 * Ids of every ic entry across all returned diagnoses, in the same order as the names shown;
	 * cleared before each reload that returns data.
	 */
	private List<Integer> idLsit = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		if (user == null) {
			this.finish();
		}
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		content = (TextView) findViewById(R.id.content);
		rightTv.setText("修改");
		title_name.setText("诊断结果");
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		new MeasureUitl().getDiagonsis(user.getUserId(), 1, 1, new OnResultListener() {
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<Diagnostic> list = (List<Diagnostic>) obj;
					StringBuffer d_diagnostic = new StringBuffer();
					// An empty reply leaves the previous lists and text as they are.
					if (list.size() > 0) {
						mList.clear();
						mList.addAll(list);
						idLsit.clear();
						for (int i = 0; i < list.size(); i++) {
							for (int j = 0; j < list.get(i).getIcList().size(); j++) {
								idLsit.add(list.get(i).getIcList().get(j).getIcId());
								d_diagnostic.append(list.get(i).getIcList().get(j).getIcName() + "、");
							}
						}
					}
					// Drops the trailing "、" added after every name: names A and B build "A、B、",
					// which is shown as "A、B".
					if (d_diagnostic.length() > 0)
						content.setText(d_diagnostic.substring(0, d_diagnostic.length() - 1).toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.right_bt:
			// Only the logged-in user's own diagnosis can be edited; for any other patient a toast
			// refuses the change.
			if (user.getUserId() == Web.getgUserID()) {
				Bundle bundle = new Bundle();
				// The cast holds because idLsit is created as an ArrayList.
				bundle.putIntegerArrayList("IDLIST", (ArrayList<Integer>) idLsit);
				ActivityJump.jumpActivity(this, UpdateDiagonsisActivity.class, bundle);
			} else
				TaostShow.showCustomToast("不能修改被监护人的诊断结果");
			break;
		}
	}
}
