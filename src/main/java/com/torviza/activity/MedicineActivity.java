/*
 * Shows a pinyin-sorted, letter-sectioned list of entries of the kind chosen by the "ExtendType"
 * extra (0, 1 or 2), lets the user tick entries and returns the ticked ones to the caller. Section
 * counts are computed once from the full list and given to MySectionIndexer, which the adapter and
 * the side letter bar use to map letters to rows. Typing in the search box builds a filtered list
 * for the adapter, while saving reads ticks from the full list.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.MedicineAdapter;
import com.torviza.bean.Medicine;
import com.torviza.db.IDatabaseManager;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.uitl.CharacterParser;
import com.torviza.uitl.MySectionIndexer;
import com.torviza.uitl.PinYin;
import com.torviza.uitl.PinyinComparator;
import com.torviza.view.BladeView;
import com.torviza.view.PinnedHeaderListView;
import com.torviza.view.TaostShow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 服药信息
 */
public class MedicineActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PinnedHeaderListView listview;
	private List<Medicine> medicines;
	private MedicineAdapter adapter;
	protected static final String TAG = null;
	private int[] counts;
	private MySectionIndexer mIndexer;
	/**
	 * The character order must match sections, because an index found here is used as a section
	 * index into counts and mIndexer.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	
	private PublicDataBaseManager pData;
	/**
	 * 拼音工具类
	 */
	private CharacterParser characterParser;
	private List<Medicine> filterDataList;
	/**
	 * 根据拼音来排列listview里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * 27 sections, "#" then A to Z, aligned index by index with ALL_CHARACTER.
	 */
	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private IDatabaseManager.IDBMp dbutil;

	/**
	 * Values 0, 1 and 2 pick the title and which rows queryAllMedicine returns; -1 means the extra
	 * was absent.
	 */
	private int extendType; // 搜索字段类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);

		// 初始化数据库字段
		pData = PublicDataBaseManager.getInstance(this);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		
		/** 实例化拼音排序比较器 */
		pinyinComparator = new PinyinComparator();
		rightTv.setText("保存");
		extendType = getIntent().getExtras().getInt("ExtendType", -1);
		if (extendType == -1) { // 没有获取到跳转新页面传过来的参数
			finish();
		}
		if(extendType == 0){
			title_name.setText("服药信息");
		}else if(extendType == 1){
			title_name.setText("过敏禁忌");
		}else if(extendType == 2){
			title_name.setText("病种");
		}
		EditText search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every change, including clearing the box, which brings back the full
				// list.
				filterData(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});

		/* 获取数据 */
		
		medicines = pData.queryAllMedicine(extendType);

		for (int i = 0; i < medicines.size(); i++) {
			isSelected.put(i, false);
		}

		/* 设置各个section所对应的item数量 */
		counts = new int[sections.length];
		// 计算每个section应款项的item数量
		for (Medicine med : medicines) {
			// Example: if PinYin.getAlpha returns "B", indexOf gives 2 and counts[2] is
			// incremented.
			String firstCharacter = PinYin.getAlpha(med.getPinyin());
			int section = ALL_CHARACTER.indexOf(firstCharacter);
			counts[section]++;
		}

		// Counts come from the full list and are not recomputed when filtering, so section
		// positions refer to the unfiltered order.
		mIndexer = new MySectionIndexer(sections, counts);
		listview = (PinnedHeaderListView) findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
		// filterDataList starts as the same list object as medicines, so the sort on the next line
		// orders both.
		filterDataList = medicines;
		Collections.sort(medicines,pinyinComparator);
		adapter = new MedicineAdapter(this, filterDataList, mIndexer);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(adapter);
		listview.setPinnedHeaderView(LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_group_item, listview, false));

		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						if (s != null) {
							int section = ALL_CHARACTER.indexOf(s);
							// The indexer maps the letter's section to the first row of that
							// section; -1 leaves the scroll where it is.
							int position = mIndexer.getPositionForSection(section);
							Log.i(TAG, "s:" + s + ",section:" + section
									+ ",position:" + position);
							if (position != -1) {
								listview.setSelection(position);
							}
						}
					}
				});

		listview.setOnItemClickListener(this);
		rightTv.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the tick on a row of the list currently shown. A filtered list holds the same
		// objects as medicines, so onClick still sees ticks made while filtering.
		filterDataList.get(position).setSecled(!filterDataList.get(position).isSecled());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			Intent intent = new Intent();
			List<Medicine> mList = new ArrayList<Medicine>();
			for (int i = 0; i < medicines.size(); i++) {
				// Only the ticked medicines are returned. If nothing is ticked, a toast is shown
				// and the screen stays open.
				if (medicines.get(i).isSecled()) {
					mList.add(medicines.get(i));
				}
			}
			if (mList != null && mList.size() > 0) {
				// The ticked entries go back as one Serializable list under "MEDICINE" with
				// RESULT_OK.
				intent.putExtra("MEDICINE", (Serializable) mList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				TaostShow.showCustomToast("未选择信息");
			}
			break;
		}
	}

	/**
	 * <p>
	 * Title: FilterData
	 * </p>
	 * <p>
	 * Description: 根据输入框中的值来过滤数据并更新ListView
	 * </p>
	 * 
	 */
	private void filterData(String filterStr) {
		// A new list is built on each call, so an earlier filtered list is left unchanged.
		filterDataList = new ArrayList<Medicine>();
		
		/* 实例化汉语转拼音类 */
		characterParser = CharacterParser.getInstance();
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = medicines;
		} else {
			filterDataList.clear();
			for (Medicine sortModel : medicines) {
				String name = sortModel.getMpName();
				// A row matches if its name contains the query anywhere or if its pinyin from
				// getSelling starts with the query; the name test is a substring match, the pinyin
				// test only a prefix match.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDataList.add(sortModel);
				}
			}
		}
		/* 根据a-z进行排序 */
		Collections.sort(filterDataList, pinyinComparator);
		adapter.setData(filterDataList);
	}
}
