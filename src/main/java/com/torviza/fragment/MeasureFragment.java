/*
 * Shows a patient's medicines that have questionnaires as expandable groups, with their
 * questionnaires as children. setUser must be called before the view is created, because initData
 * reads the user's medicine list. initData sends one request per medicine of extend type 2. Each
 * successful, non-empty reply appends the medicine to mList and its questionnaires to the
 * medicine's own list, so group order follows the order in which replies arrive. onChildClick
 * reads the children from that per-medicine list.
 */
package com.torviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.zalrelix.doctor.R;
import com.torviza.activity.HistoryQuestionnaireActivity;
import com.torviza.adapter.QuestionnaireAdapter;
import com.torviza.bean.Medicine;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.uitl.ActivityJump;
import com.torviza.web.util.OnResultListener;
import com.torviza.wenjuan.WenJuanUitl;

import java.util.ArrayList;
import java.util.List;

public class MeasureFragment extends Fragment implements ExpandableListView.OnChildClickListener {

	private ExpandableListView mListView;
	private QuestionnaireAdapter mAdapder;
	private List<Medicine> mList = new ArrayList<Medicine>();
	private List<List<WenJuan>> wenjuan = new ArrayList<List<WenJuan>>();
	private PatientUserInfo user;
	private List<Medicine> medicinelist;
	private LinearLayout ll_wujieguo;
	/**
	 * Counts the medicines whose replies held questionnaires; all callbacks of one initData pass
	 * share it to choose between the list and the empty view.
	 */
	private int count = 0;

	public PatientUserInfo getUser() {
		return user;
	}

	public void setUser(PatientUserInfo user) {
		this.user = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_wenjuan, null);
		mListView = (ExpandableListView) view.findViewById(R.id.listview);
		ll_wujieguo = (LinearLayout) view.findViewById(R.id.ll_wujieguo);
		mAdapder = new QuestionnaireAdapter(getActivity(), mList, wenjuan);
		mListView.setAdapter(mAdapder);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		mListView.setOnChildClickListener(this);
		initData();
		return view;
	}

	private void initData() {
		mList.clear();
		wenjuan.clear();
		count = 0;
		medicinelist = user.getMedicinelist();
		// Visibility is first set from the total medicine count, and each callback overrides it as
		// its reply arrives.
		if (medicinelist.size() > 0) {
			ll_wujieguo.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			ll_wujieguo.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

				// load the questionnaires of every medicine with extend type 2
				for (int i =0;i<medicinelist.size();i++) {
					// A final copy of the loop index that the callback captures.
					final int j = i;
				if (medicinelist.get(j).getExtendType() == 2) {
					// Cleared before the request so that a repeated initData does not duplicate
					// the questionnaires.
					medicinelist.get(j).getWenjuan().clear();
					WenJuanUitl wjUitl = new WenJuanUitl();
					wjUitl.getWenJuan(medicinelist.get(j).getMpId() + "",
							new OnResultListener() {

								@SuppressWarnings("unchecked")
								@Override
								public void onResult(boolean isSuccess,
										int errorCode, Object obj) {
									if (isSuccess) {
										List<WenJuan> list = (List<WenJuan>) obj;
										if (list != null && list.size() > 0) {
											count++;
											mList.add(medicinelist.get(j));
											medicinelist.get(j).getWenjuan()
													.addAll(list);
										}
									}
									// Each reply re-evaluates visibility. While count is still 0,
									// for example after an empty first reply, the empty view shows
									// even if later replies add groups.
									if (count > 0) {
										ll_wujieguo
												.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
									} else {
										ll_wujieguo
												.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									}
									mAdapder.notifyDataSetChanged();
								}
							});
				}
			}
	}

	/**
	 * Recursively walks the indices from index to length-1, sending one request per extend-type-2
	 * medicine; for example, loadWenJuan(0,3) recurses through 1, 2 and stops at 3. The recursion
	 * does not wait for replies, and unlike initData it neither clears the lists nor updates
	 * visibility.
	 */
	public void loadWenJuan(final int index, final int length) {
		if (index < length) {
			if (medicinelist.get(index).getExtendType() == 2) {
				final WenJuanUitl wjUitl = new WenJuanUitl();
				wjUitl.getWenJuan(medicinelist.get(index).getMpId() + "",
						new OnResultListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								if (isSuccess) {
									List<WenJuan> list = (List<WenJuan>) obj;
									if (list != null && list.size() > 0) {
										mList.add(medicinelist.get(index));
										medicinelist.get(index).getWenjuan().addAll(list);
										mAdapder.notifyDataSetChanged();
									}
								}
							}
						});
			}
			loadWenJuan(index + 1, length);
		} else {
			return;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition indexes mList, which is the group list the adapter was given.
		Medicine medicine = mList.get(groupPosition);
		WenJuan wj = mList.get(groupPosition).getWenjuan().get(childPosition);
	
		Bundle bundle = new Bundle();
        bundle.putSerializable("WENJUAN", wj);
        bundle.putSerializable("MEDICINE", medicine);
        bundle.putSerializable("USERINFO", user);
		ActivityJump.jumpActivity(getActivity(),
				HistoryQuestionnaireActivity.class, bundle);

		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}
}
