/*
 * Lists health videos for one patient in a pull-to-refresh list and opens the player for a tapped
 * item. The list loads once in onCreate and again on each pull-down, and both loads replace mList,
 * the adapter's backing list. Load-more is disabled, so onLoadMore does nothing. The tapped
 * HealthyVideo goes to HealthyVideoPlayActivity as the "HEALTHYVIDEO" extra.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.HealthyVideoAdapter;
import com.torviza.bean.HealthyVideo;
import com.torviza.bean.PatientUserInfo;
import com.torviza.healthyvideo.HealthyVideoUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class HealthyVideoListActivity extends BaseTitleActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private HealthyVideoAdapter mAdapter;
	private XListView mListView;
	private List<HealthyVideo> mList = new ArrayList<HealthyVideo>();
	private PatientUserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_video);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		if (user == null)
			this.finish();
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("健康小视频");
		mListView = (XListView) this.findViewById(R.id.listview);
		mList.clear();
		mAdapter = new HealthyVideoAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.sethidefoot();
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setRefreshTime(DateFormat.format("HH:mm", System.currentTimeMillis()) + "");
		new HealthyVideoUitl().getHealthyVideo(user.getUserId(), new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<HealthyVideo> list = (List<HealthyVideo>) obj;
					// A null or empty reply keeps the videos already shown instead of clearing
					// them.
					if (list != null && list.size() > 0) {
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		new HealthyVideoUitl().getHealthyVideo(user.getUserId(), new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				// Called before the success check so a failed refresh still closes the header.
				mListView.stopRefresh();
				if (isSuccess) {
					List<HealthyVideo> list = (List<HealthyVideo>) obj;
					if (list != null && list.size() > 0) {
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position runs one ahead of the adapter index: the first video arrives as
		// position 1 and maps to adapter item 0.
		HealthyVideo healthyVideo = (HealthyVideo) mAdapter.getItem(position - 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("HEALTHYVIDEO", healthyVideo);
		ActivityJump.jumpActivity(this, HealthyVideoPlayActivity.class, bundle);
	}
}
