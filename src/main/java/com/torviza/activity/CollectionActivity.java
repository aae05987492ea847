/*
 * Shows the user's collected informations as a paged list with pull-to-refresh and load-more, and
 * opens the detail screen on tap. Every onResume and every pull reloads page 1 with pageSize 20
 * and replaces the list. Load-more increments page and appends the rows it gets. page is shared
 * between initData and onLoadMore, so a reload resets the paging.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.InfoAdapter;
import com.torviza.bean.Informations;
import com.torviza.infos.InformationUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener,XListView.IXListViewListener {

	private XListView mListView;
	private InfoAdapter mAdapter;
	List<Informations> mList = new ArrayList<Informations>();
	/**
	 * page counts from 1, and pageSize also decides when load-more is turned off.
	 */
	private int page = 1,pageSize = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_fragment);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("收藏");
		initView();
	}

	private void initView() {
		mList.clear();
		mListView = (XListView) findViewById(R.id.listview);
		mAdapter = new InfoAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.sethidefoot();
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(""+DateFormat.format("HH:mm", System.currentTimeMillis()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched each time the screen comes to the front, not only on first open.
		initData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the clicked position, so position 1 opens the first
		// item.
		Informations info = (Informations) mAdapter.getItem(position - 1);
		Bundle bundle = new Bundle();
		bundle.putInt("infodId", info.getInfoId());
		ActivityJump.jumpActivity(this, InformationDetailsActivity.class, bundle);
	}

	private void initData(final boolean isRef) {
		// Resetting here means the next load-more asks for page 2.
		page = 1;
		new InformationUitl().getSeeInfoCollection(Web.getgUserID(), page, pageSize, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopRefresh();
				if (isSuccess) {
					List<Informations> l = (List<Informations>) obj;
					// An empty first page clears the previously shown items.
					if (l != null) {
						mList.clear();
						mList.addAll(l);
						// The footer text and load-more come back on, because a full reload can
						// follow an earlier "no more" state.
						mListView.setfootText("加载更多");
						mListView.setPullLoadEnable(true);
						mAdapter.notifyDataSetChanged();
					}
					// Only a pull shows the toast and updates the refresh time; a reload from
					// onResume is silent.
					if(isRef){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplication(), "刷新完成", Toast.LENGTH_SHORT).show();
								mListView.setRefreshTime(""+DateFormat.format("HH:mm", System.currentTimeMillis()));				
							}

						});
					}
				}
			}
		});
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		initData(true);
	}

	//加载更多
	@Override
	public void onLoadMore() {
		page++;
		new InformationUitl().getSeeInfoCollection(Web.getgUserID(), page, pageSize, new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopLoadMore();
				if(isSuccess){
					List<Informations> l = (List<Informations>) obj;
					if(l!= null){
						mList.addAll(l);
						// A short page, such as 12 rows when pageSize is 20, counts as the last
						// page and turns load-more off. Exactly 20 rows leave it on, so the next
						// request may return an empty list, which then turns it off.
						if(l.size()<pageSize){
							mListView.setfootText("没有更多了");
							mListView.setPullLoadEnable(false);
						}
					}else{
						mListView.setfootText("没有更多了");
						mListView.setPullLoadEnable(false);
					}
					mAdapter.notifyDataSetChanged();
					
				}
			}
		});
	}
}
