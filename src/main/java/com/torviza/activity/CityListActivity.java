/*
 * Second step of the picker: lists the cities of the PROVINCE extra and opens AreaListActivity for
 * the picked city. It passes that screen's result straight back to its own caller. A missing
 * province closes the screen at once.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.CityAdapter;
import com.torviza.bean.City;
import com.torviza.bean.Identity;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.uitl.ActivityJump;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private PublicDataBaseManager pData;
	private CityAdapter mAdapter;
	private List<City> mList = new ArrayList<City>();
	private Identity province;
	private String cityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("选择省份");

		province = (Identity) getIntent().getSerializableExtra("PROVINCE");
		if(province == null) {
			finish();
			return;
		}
		
		pData = PublicDataBaseManager.getInstance(this);
		mListView = (ListView) findViewById(R.id.lv);
		mList.clear();
		mAdapter = new CityAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		initData();
	}
	
	/**
	 * 读取数据
	 */
	private void initData() {
		// A null or empty query result leaves the list empty.
		List<City> list = pData.queryCityList(province.getProvinceId());
		if(list != null && list.size()>0){
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		City c = (City) mAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CITY", c);
		bundle.putSerializable("PROVINCE", province);
		// Request code 1 must match the case in onActivityResult, or the area result is not
		// forwarded.
		ActivityJump.jumpforResultActivity(this, AreaListActivity.class, bundle, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled area screen, leaves this list open
		// so another city can be picked.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				// The area screen's Intent already carries AREA, CITY and PROVINCE, so it is
				// returned unchanged.
				this.setResult(RESULT_OK, data);
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
