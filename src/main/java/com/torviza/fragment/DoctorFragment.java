/*
 * Searches users by a typed keyword when the keyboard's search key is pressed, and shows the
 * matches in a list. initView() binds the list view to mList through the adapter. onEditorAction()
 * sends the request, and its callback clears and refills that same list before notifying the
 * adapter.
 */
package com.torviza.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.AddDectorAdapter;
import com.torviza.bean.User;
import com.torviza.search.SearchUitl;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.ClearEditText;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加医生界面
 * 
 */
public class DoctorFragment extends Fragment implements
		TextView.OnEditorActionListener {
	/**
	 * Shared with the adapter; results are written into this list in place and the list is never
	 * replaced.
	 */
	private  List<User> mList = new ArrayList<User>();
	private  AddDectorAdapter mAdapter;
	private InputMethodManager imm;
	private ClearEditText search;
	private ListView mListView;
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_add_doctor,
				null);
		initView();
		return view;
	}

	private void initView() {
		mList.clear();
		search = (ClearEditText) view.findViewById(R.id.search);
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new AddDectorAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		//注册键盘搜索事件
		search.setOnEditorActionListener(this);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			//显示等待框
			ShowDialog.showWaitting();
			final String key = search.getText().toString().trim();
			//强制隐藏软键盘
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			new SearchUitl().searchUser(Web.getgUserID(), 1, 0, key,
	                new OnResultListener() {
	                    @Override
	                    public void onResult(boolean isSuccess, int errorCode, Object obj) {
	                        //隐藏等待框
	                        ShowDialog.hideWaitting();
	                        // On failure the previous results stay on screen; on success the old
	                        // results are cleared first, and an empty result leaves the list empty
	                        // with a toast.
	                        if(isSuccess){
	                            List<User> list = (List<User>) obj;
	                            if(mList != null) {
	                                mList.clear();
	                                mAdapter.notifyDataSetChanged();
	                            }
	                            if(list != null && list.size() != 0) {
	                            	mList.addAll(list);
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(), "没有搜到匹配的信息", Toast.LENGTH_SHORT).show();
								}

	                        }
	                    }
	                });
			// Returning true marks the search action as handled; any other editor action returns
			// false so the field handles it as usual.
			return true;
		}
		return false;
	}


	
}
