/*
 * Third step of a province, city and area picker: lists the areas of the given city and returns
 * the choice to the caller. Both the CITY and PROVINCE extras are required, and without either the
 * activity closes at once. Picking a row returns AREA together with the unchanged CITY and
 * PROVINCE, then finishes.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.AreaAdapter;
import com.torviza.bean.Area;
import com.torviza.bean.City;
import com.torviza.bean.Identity;
import com.torviza.db.PublicDataBaseManager;

import java.util.ArrayList;
import java.util.List;

public class AreaListActivity extends BaseTitleActivity  implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private PublicDataBaseManager pData;
	private AreaAdapter mAdapter;
	private List<Area> mList = new ArrayList<Area>();
	private City city;
	private Identity province;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("选择省份");

		city = (City) getIntent().getSerializableExtra("CITY");
		province = (Identity) getIntent().getSerializableExtra("PROVINCE");
		// Checked before any view setup, because initData reads city right away.
		if(city == null || province == null) {
			finish();
			return;
		}
		
		pData = PublicDataBaseManager.getInstance(this);
		mListView = (ListView) findViewById(R.id.lv);
		mList.clear();
		mAdapter =new AreaAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		initData();
	}
	
	/**
	 * 读取数据
	 */
	private void initData() {
		// Rows come from the local database by city id; a null or empty result keeps the list
		// empty.
		List<Area> list = pData.queryAreasList(city.getCityId());
		if(list != null && list.size()>0){
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("------- 点击");
		Area a = (Area) mAdapter.getItem(position);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The city and province go back with the area, so the caller receives the whole selection
		// in one result.
		b.putSerializable("AREA", a);
		b.putSerializable("CITY", city);
		b.putSerializable("PROVINCE", province);
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
