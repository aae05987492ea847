/*
 * Shows the doctor-assigned measurement questionnaires for one patient and opens the questionnaire
 * history screen for a tapped entry. setUser must be called before the view is created, because
 * onCreateView reads the patient's id to request the questionnaires. The result callback fills the
 * list field and switches between the list and the empty-state layout. onItemClick reads that same
 * list by position and pairs the entry with a locally stored medicine whose id matches the
 * questionnaire's disease id.
 */
package com.torviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.activity.HistoryQuestionnaireActivity;
import com.torviza.adapter.DoctorQuesAdapter;
import com.torviza.bean.Medicine;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.wenjuan.WenJuanUitl;

import java.util.List;

public class DoctorMeasureFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	private LinearLayout ll_wujieguo;
	/**
	 * Filled only by a successful fetch; onItemClick indexes it by the tapped position, so rows
	 * exist to tap only after the adapter built from this list is set.
	 */
	private List<WenJuan> list;
	private PatientUserInfo user;
	private PublicDataBaseManager pData;
	private List<Medicine> medicines;
	private Medicine medicine;
	
	public PatientUserInfo getUser() {
		return user;
	}
	public void setUser(PatientUserInfo user) {
		this.user = user;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database manager is kept for onItemClick, which queries the local medicines on every
		// tap.
		pData=PublicDataBaseManager.getInstance(getActivity());
		View view=inflater.inflate(R.layout.doctor_measure_fragment, null);
		final ListView listview=(ListView)view.findViewById(R.id.doctor_measure);
		ll_wujieguo=(LinearLayout)view.findViewById(R.id.ll_wujieguo);
		listview.setOnItemClickListener(this);
		//获取用户的测量医嘱
		WenJuanUitl wjUitl=new WenJuanUitl();
		wjUitl.getDoctorMeasure(user.getUserId(),new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				// On failure the visibility of the list and the empty-state layout is left as
				// inflated, and only a toast is shown.
				if(isSuccess){
					list=(List<WenJuan>) obj;
					// An empty result shows the no-result layout instead of the list.
					if(list.size()>0){
						ll_wujieguo.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						
						DoctorQuesAdapter adapter=new DoctorQuesAdapter(getActivity(), list);
						listview.setAdapter(adapter);
					}else{
						ll_wujieguo.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}
				}else{
					TaostShow.showCustomToast("获取医生问卷失败");
				}
			}
		
		
		});
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// find the local medicine matching the questionnaire's disease
		medicines=pData.queryAllMedicine(2);
		// Reset on each tap so that, when nothing matches, null is passed rather than the previous
		// tap's medicine; if several medicines share the id, the loop keeps the last one.
		medicine=null;
		for(int i=0;i<medicines.size();i++){
			if(medicines.get(i).getMpId()==list.get(position).getDiseaseId()){
				 medicine=medicines.get(i);
			}
		}
		WenJuan wj=list.get(position);
		Bundle bundle=new Bundle();
		bundle.putSerializable("WENJUAN", wj);
		// This value is null when no local medicine matched the disease id.
		bundle.putSerializable("MEDICINE", medicine);
        bundle.putSerializable("USERINFO", user);
        ActivityJump.jumpActivity(getActivity(), HistoryQuestionnaireActivity.class, bundle);
	}
}
