/*
 * Binds a list of treatment records to item_treatment rows, showing each record's formatted
 * creation time, report, advice and a thumbnail grid. A row click and its edit button both go
 * through open(). open() packs the patient's user id and the whole serializable record into a
 * Bundle, then starts the target screen from the adapter's context. The list is held by reference,
 * not copied, so later changes to it show only after the owner calls notifyDataSetChanged.
 */
package com.torviza.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.activity.AddTreatmentActivity;
import com.torviza.activity.TrearmentInfoActivity;
import com.torviza.bean.File;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.Treatments;
import com.torviza.uitl.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊疗列表: time, report, thumbnails and advice per row. A row opens its details
 * (TrearmentInfoActivity); "修改" opens AddTreatmentActivity with type 1 to edit it.
 */
public class TreatmentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Treatments> mList;
	private PatientUserInfo user;

	public TreatmentAdapter(Context context, List<Treatments> list, PatientUserInfo user) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		this.user = user;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not treatIds, so an id shifts whenever the list is reordered or
		// shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may come back here; every text, the grid adapter and both listeners are
		// set again below, so nothing from the row's earlier position stays.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_treatment, null);
		}
		// final so the listeners below keep this row's record itself rather than reading the list
		// again when clicked; the grid gets a fresh ShowImgAdapter on each bind.
		final Treatments t = mList.get(position);
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtil.showDate("yyyy-MM-dd HH:mm", t.getCreateTime()));
		((TextView) convertView.findViewById(R.id.report)).setText(t.getContent());
		((TextView) convertView.findViewById(R.id.advice)).setText(t.getAdviceContent());
		((GridView) convertView.findViewById(R.id.imgs)).setAdapter(new ShowImgAdapter(context, t.getFileList(),
				new ArrayList<File>()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing -1 stores no type extra, so the detail screen receives only userid and
				// treatments.
				open(TrearmentInfoActivity.class, -1, t);
			}
		});
		convertView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(AddTreatmentActivity.class, 1, t);
			}
		});
		return convertView;
	}

	private void open(Class<?> cls, int type, Treatments t) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		// Type -1 leaves the key out of the Bundle instead of storing -1, so the receiving screen
		// finds no type at all.
		if (type != -1) {
			bundle.putInt("type", type);
		}
		// user must be non-null when a row is clicked, or this line throws NullPointerException.
		bundle.putInt("userid", user.getUserId());
		bundle.putSerializable("treatments", t);
		intent.putExtras(bundle);
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context given to the constructor should be an
		// Activity.
		context.startActivity(intent);
	}
}
