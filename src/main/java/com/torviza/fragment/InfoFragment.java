/*
 * Pages news items into a pull-to-refresh list. onCreateView loads page 1 behind a wait dialog,
 * onRefresh reloads page 1 and replaces the rows, and onLoadMore requests the next page and
 * appends it. The list and adapter are static and shared with updateClickedCounts, which writes
 * comment and praise counts into the row recorded by the last click. That method therefore needs a
 * live instance and a prior click.
 */
package com.torviza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.activity.InformationDetailsActivity;
import com.torviza.adapter.MyInfoAdapter;
import com.torviza.bean.Informations;
import com.torviza.infos.InformationUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mListView;
	
	/**
	 * These are static so updateClickedCounts can update the clicked row's counts from another screen. Only the
	 * most recently created instance's list and adapter are held.
	 */
	private static MyInfoAdapter mAdapter;
	private static List<Informations> mList = new ArrayList<Informations>();
	
	/**
	 * Index into mList of the last tapped row, set in onItemClick after removing the header
	 * offset.
	 */
	private static int clickPosition = 0;
	
	/**
	 * 1-based page number: refresh resets it to 1 and load more increments it.
	 */
	private int page = 1;
	private int pageSize = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_fragment, null);
		// The static list is cleared because an earlier instance may have filled it.
		mList.clear();
		mListView = (XListView)view.findViewById(R.id.listview);
		mAdapter = new MyInfoAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The refresh time is shown as hour and minute, for example 14:05.
		mListView.setRefreshTime(DateFormat.format("HH:mm", System.currentTimeMillis())+ "");
		
		ShowDialog.showWaitting("数据加载中...");
		InformationUitl iUitl = new InformationUitl();
		// First page load. The callback hides the wait dialog whatever the outcome.
		iUitl.getInformation(Web.getgUserID(), page, pageSize, 0, 0, new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				ShowDialog.hideWaitting();
				if(isSuccess){
					List<Informations> l= (List<Informations>) obj;
					if(l != null){
						mList.clear();
						mList.addAll(l);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		return view;
	}
	/**
	 * Updates mList at clickPosition. For example, a tap at position 3 stores 2, so the counts go
	 * into mList.get(2) and the adapter redraws.
	 */
	public static void updateClickedCounts(int commCount, int zanCount){
		mList.get(clickPosition).setCommentCount(commCount);
		mList.get(clickPosition).setPraiseCount(zanCount);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initData(){
		page = 1;	
		InformationUitl iUitl = new InformationUitl();
		iUitl.getInformation(Web.getgUserID(), page, pageSize, 0, 0, new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				// The refresh spinner is stopped on every result, success or failure.
				mListView.stopRefresh();
				if(isSuccess){
					List<Informations> l= (List<Informations>) obj;
					if(l != null){
						mList.clear();
						mList.addAll(l);
						// A fresh first page turns load more back on, which a short page may have
						// turned off.
						mListView.setfootText("加载更多");
						mListView.setPullLoadEnable(true);
						mAdapter.notifyDataSetChanged();
					}
					// The toast and the time update are posted through runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), "刷新完成", Toast.LENGTH_SHORT).show();
							mListView.setRefreshTime(DateFormat.format("HH:mm", System.currentTimeMillis())+ "");
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list header takes position 0
		clickPosition = 	position - 1;
		Informations info = (Informations) mAdapter.getItem(position-1);
		Bundle bundle = new Bundle();
		bundle.putInt("infodId", info.getInfoId());
		bundle.putString("info", info.getInfoIntro());
		ActivityJump.jumpActivity(getActivity(), InformationDetailsActivity.class, bundle);
	}
	@Override
	public void onRefresh() {
		initData();
	}
	@Override
	public void onLoadMore() {
		// The page advances before the request is sent; the callback never changes it.
		page++;
		InformationUitl iUitl = new InformationUitl();
		iUitl.getInformation(Web.getgUserID(), page, pageSize, 0, 0, new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopLoadMore();
				if(isSuccess){
					List<Informations> l= (List<Informations>) obj;
					if(l != null){
						mList.addAll(l);
						// A page with fewer rows than pageSize is taken as the last one. With 20
						// per page, a reply of 7 rows turns load more off.
						if (l.size() < pageSize) {
							mListView.setfootText("没有更多了");
							mListView.setPullLoadEnable(false);
						}
					}else{
						// A null reply is also treated as the end of the data.
						mListView.setfootText("没有更多了");
						mListView.setPullLoadEnable(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}



}
