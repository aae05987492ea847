/*
 * Hosts the add-contact screen, where a radio group swaps the realtabcontent container between a
 * DoctorFragment list and a PatientFragment list. initView creates one instance of each fragment.
 * It shows whichever one matches the button checked in the layout, and if neither is checked the
 * container stays empty until the user picks. The listener then replaces the container contents on
 * every change.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.fragment.DoctorFragment;
import com.torviza.fragment.PatientFragment;

public class AddFriendsActivity extends Activity implements View.OnClickListener{
	
	private RadioGroup rg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		
		TextView right = (TextView) findViewById(R.id.right_tv);
		TextView title = (TextView) findViewById(R.id.title_name);
		ImageView right_iv = (ImageView) findViewById(R.id.right_iv);
		ImageView title_img = (ImageView) findViewById(R.id.title_img);
		
		title.setText("添加联系人");
		right.setVisibility(View.GONE);
		right_iv.setVisibility(View.GONE);
		title_img.setVisibility(View.VISIBLE);
		title_img.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);

		
		initView();
	}
	
	private void initView(){
		rg = (RadioGroup) findViewById(R.id.radiogroup);
		
		final FragmentManager fm = getFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		// Both fragments are final so the listener captures these same instances. Switching back
		// to a list re-adds the existing object instead of building a new one.
		final DoctorFragment doctor = new DoctorFragment();
		final PatientFragment patien = new PatientFragment();
		//选中医生时打开医生列表
		if(rg.getCheckedRadioButtonId() == R.id.yisheng){
			trans.replace(R.id.realtabcontent, doctor);
			trans.commit();
		}else if(rg.getCheckedRadioButtonId() == R.id.huanzhe){
			//打开患者列表
			trans.replace(R.id.realtabcontent, patien);
			trans.commit();
		}
		
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change needs a fresh transaction, because a FragmentTransaction can be
				// committed only once.
				final FragmentManager fm = getFragmentManager();
				FragmentTransaction trans = fm.beginTransaction();
				if(checkedId == R.id.yisheng){
					//医生
					trans.replace(R.id.realtabcontent, doctor);
					trans.commit();
				}else if(checkedId == R.id.huanzhe){
					//患者
					trans.replace(R.id.realtabcontent, patien);
					trans.commit();
				}
			}
		});
		
	}

	/**
	 * Both the back view and the title image just close the screen; right_bt opens
	 * ApplyListActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.back:
			//返回
			finish();
			break;
		case R.id.title_img:
			finish();
			break;
		case R.id.right_bt:
			intent = new Intent(this,ApplyListActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
}
