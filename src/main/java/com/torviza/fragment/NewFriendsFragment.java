/*
 * Shows the friend applications for the logged-in user and fetches them again on every resume.
 * initView binds the adapter to mList once. The callback replaces the list's contents in place and
 * notifies the adapter, so both use the same list object.
 */
package com.torviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.ApplyListAdapter;
import com.torviza.bean.FriendsApply;
import com.torviza.contacts.ContactsUitl;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsFragment extends Fragment{

	private ListView mListView;
	/**
	 * This is the list object the adapter holds, so it is refilled in place rather than
	 * reassigned.
	 */
	List<FriendsApply> mList = new ArrayList<FriendsApply>();
	private ApplyListAdapter mAdapter;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newfriends, null);
		initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
	mListView = (ListView)view.findViewById(R.id.listview);
	// Cleared before the adapter is built so it starts with no rows.
	mList.clear();
	mAdapter = new ApplyListAdapter(getActivity(), mList);
	mListView.setAdapter(mAdapter);
	
	}

	private void initData() {
		ContactsUitl cUitl = new ContactsUitl();
		cUitl.getSeeFriendsApply(Web.getgUserID(), new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if(isSuccess){
					List<FriendsApply> list = (List<FriendsApply>)obj;
					// A null result or a failed request leaves the rows that were already shown.
					if(list != null){
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
