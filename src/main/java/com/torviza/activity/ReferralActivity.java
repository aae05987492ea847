/*
 * Shows the current doctor's referral list. initView binds the adapter to the empty shared mList
 * first. initData then requests the list with the doctor's ID from Web and, on success with a
 * non-null result, replaces the list contents and refreshes the adapter.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.ReferralListAdapter;
import com.torviza.bean.Referral;
import com.torviza.referrals.ReferralsUitl;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 转诊
 * */
public class ReferralActivity extends BaseTitleActivity {
	private ListView mListView;
	private ReferralListAdapter mAdapter;
	private List<Referral> mList = new ArrayList<Referral>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("转诊列表");
		// initView must run first, because the request callback uses mAdapter.
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mList.clear();
		mAdapter = new ReferralListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		new ReferralsUitl().DoctorReferralList(Web.getgUserID(),
				new OnResultListener() {

					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						// A failed request or a null result leaves the list as it was, which is
						// empty on first load.
						if (isSuccess) {
							@SuppressWarnings("unchecked")
							List<Referral> list = (List<Referral>) obj;
							if (list != null) {
								mList.clear();
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
}
