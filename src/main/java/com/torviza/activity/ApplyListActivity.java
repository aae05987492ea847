/*
 * Shows the current user's friend applications in a list whose rows can be deleted through the
 * adapter's right-side action. onCreate builds the list once and shows a wait dialog; every
 * onResume reloads from ContactsUitl, and the callback hides the dialog. mList is shared with
 * ApplyListAdapter, so loads and deletes change it in place and then notify the adapter.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.ApplyListAdapter;
import com.torviza.bean.FriendsApply;
import com.torviza.contacts.ContactsUitl;
import com.torviza.listener.OnRightItemClickListener;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请列表
 */
public class ApplyListActivity extends BaseTitleActivity implements OnRightItemClickListener {

	private XListView mListView;
	private ApplyListAdapter mAdapter;
	/**
	 * Handed to the adapter by reference, so it is cleared and refilled rather than replaced, and
	 * the adapter keeps seeing the same object.
	 */
	List<FriendsApply> mList = new ArrayList<FriendsApply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_newfriends);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("申请列表");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		// Shown once per creation but hidden at the end of every load callback, including reloads
		// from later onResume calls.
		ShowDialog.showWaitting();
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(null);
		// 隐藏下拉、加载更多
		mListView.sethidefoot();
		// Pull-to-refresh and load-more are both off, so onResume is the only way the list is
		// refreshed.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(null);
		mAdapter = new ApplyListAdapter(this, mList);
		mAdapter.setOnRightItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		new ContactsUitl().getSeeFriendsApply(Web.getgUserID(),
				new OnResultListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						ShowDialog.hideWaitting();
						if (isSuccess) {
							List<FriendsApply> list = (List<FriendsApply>) obj;
							// A null result leaves the old rows on screen; an empty list clears
							// them.
							if (list != null) {
								mList.clear();
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public void onRightItemClick(View v, final int position) {
		// The record id comes from the row at the clicked position. On success that entry, not the
		// index, is removed from mList; a list reloaded meanwhile holds new entries and stays.
		final FriendsApply apply = mList.get(position);
		new ContactsUitl().delFriendsApply(
				apply.getRecordId(), new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							mList.remove(apply);
							mAdapter.setData(mList);
							Toast.makeText(ApplyListActivity.this,
									"删除好友申请成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ApplyListActivity.this,
									"删除好友申请失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
