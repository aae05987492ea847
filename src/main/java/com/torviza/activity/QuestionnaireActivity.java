/*
 * Shows questionnaires grouped by the patient's diseases in an expandable list. initData keeps the
 * patient's Medicine entries whose extend type is 2 as groups. loadWenJuan then requests
 * questionnaires for each entry of the patient's medicine list and appends each answer to that
 * Medicine's own wenjuan list, refreshing the adapter as answers arrive. Tapping a child opens
 * HistoryQuestionnaireActivity with the questionnaire, its medicine and the patient.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.QuestionnaireAdapter;
import com.torviza.bean.Medicine;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.wenjuan.WenJuanUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷
 * */
public class QuestionnaireActivity extends BaseTitleActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView mListView;
	private QuestionnaireAdapter mAdapder;
	private List<Medicine> mList = new ArrayList<Medicine>();
	private PatientUserInfo user;
	private List<List<WenJuan>> wenjuan = new ArrayList<List<WenJuan>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenjuan);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("问卷");
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		if (user == null) {
			finish();
			// Returning right after finish keeps the rest of onCreate from using a null patient.
			return;
		}
		mListView = (ExpandableListView) findViewById(R.id.listview);
		// The adapter shares mList, so groups added later show after notifyDataSetChanged.
		mAdapder = new QuestionnaireAdapter(this, mList, wenjuan);
		mListView.setAdapter(mAdapder);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		mListView.setOnChildClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mList.clear();
		wenjuan.clear();
		List<Medicine> medicinelist = user.getMedicinelist();
		// An empty medicine list adds no groups, shows no toast and does not refresh the adapter.
		if (medicinelist.size() > 0) {
			for (int i = 0; i < medicinelist.size(); i++) {
				// For example, entries with extend types 1, 2 and 2 produce two groups.
				if (medicinelist.get(i).getExtendType() == 2) {
					mList.add(medicinelist.get(i));
				}
			}
			if (mList.size() > 0 && mList != null) {
				loadWenJuan(0, medicinelist.size(), medicinelist);
			} else {
				TaostShow.showCustomToast("暂无病种信息，请到用户信息添加病种 ");
			}
			mAdapder.notifyDataSetChanged();
		}
	}

	public void loadWenJuan(final int index, final int length,
			final List<Medicine> medicinelist) {

		// The next call is made right after a request is sent, without waiting for its answer. All
		// requests are therefore in flight together and their answers may come back in any order.
		// Each callback captures its own index, so an answer is still added to the right Medicine.
		// The recursion goes one level deep per entry.
		if (index < length) {
			new WenJuanUitl().getWenJuan(
					"" + medicinelist.get(index).getMpId(),
					new OnResultListener() {

						@Override
						public void onResult(boolean isSuccess, int errorCode,
								Object obj) {
							if (isSuccess) {
								@SuppressWarnings("unchecked")
								List<WenJuan> list = (List<WenJuan>) obj;
								if (list != null) {
									// The answer is added to the Medicine object itself, which is
									// where the adapter and onChildClick read the children from.
									medicinelist.get(index).getWenjuan()
											.addAll(list);
									mAdapder.notifyDataSetChanged();
								}
							}
						}
					});
			loadWenJuan(index + 1, length, medicinelist);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition indexes the filtered mList, and the child comes from that Medicine's
		// questionnaire list.
		Medicine medicine = mList.get(groupPosition);
		WenJuan wj = mList.get(groupPosition).getWenjuan().get(childPosition);
		Bundle bundle = new Bundle();
		bundle.putSerializable("WENJUAN", wj);
		bundle.putSerializable("MEDICINE", medicine);
		bundle.putSerializable("USERINFO", user);
		ActivityJump.jumpActivity(QuestionnaireActivity.this,
				HistoryQuestionnaireActivity.class, bundle);
		return false;
	}

}
