/*
 * Patient search screen. When the keyboard's search action is pressed, it hides the keyboard,
 * shows a wait dialog, sends the trimmed query and replaces the list contents with the results.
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
import com.torviza.adapter.AddPatientAdapter;
import com.torviza.bean.User;
import com.torviza.search.SearchUitl;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.ClearEditText;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者搜索碎片
 */
public class PatientFragment extends Fragment implements TextView.OnEditorActionListener{
	/**显示内容*/
	private View view;
	/**搜索框*/
	private ClearEditText search;
	/**显示数据*/
	private ListView mListView;
	/**适配器*/
	private AddPatientAdapter mAdapter;
	/**数据*/
	private List<User> mList = new ArrayList<User>();
	/**输入控制*/
	private InputMethodManager imm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_add_doctor, null);
		initView();
		return view;
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		search = (ClearEditText) view.findViewById(R.id.search);
		mListView = (ListView) view.findViewById(R.id.listview);
		// The adapter holds mList itself, so later clears and additions show after each notify
		// call.
		mAdapter = new AddPatientAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		search.setOnEditorActionListener(this);
		imm = (InputMethodManager) PatientFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * 搜索
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; returning false for other actions lets the editor
		// handle them as usual.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			ShowDialog.showWaitting();
			//进行搜索
			String str = search.getText().toString().trim();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			new SearchUitl().searchUser(Web.getgUserID(), 2,0, str, new OnResultListener() {
				@Override
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					ShowDialog.hideWaitting();
					if(isSuccess){
						List<User> list = (List<User>) obj;
						// Old results are cleared before the new ones are checked. An empty reply
						// leaves the list empty with a toast, and a failed request leaves the old
						// results in place.
						if(mList != null){
							mList.clear();
							mAdapter.notifyDataSetChanged();
						}
						if(list!=null&&list.size()!=0){
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(getActivity(), "没有搜到匹配的信息", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return true;
		}
		return false;
	}
}
