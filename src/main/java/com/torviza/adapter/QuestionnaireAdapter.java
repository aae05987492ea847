/*
 * Drives an expandable list of Medicine groups. Each group row shows getMpName, and each child row
 * shows a WenJuan's title and description. Child counts and children are read from each Medicine's
 * getWenjuan() on every call, not from a stored copy, so edits to those lists appear after
 * notifyDataSetChanged.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Medicine;
import com.torviza.bean.WenJuan;

import java.util.List;

/**
 * 问卷列表: the diseases as groups, each with its questionnaires (Medicine.getWenjuan()) as
 * children. Both lists are held, not copied.
 */
public class QuestionnaireAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Every Medicine here must return a non-null getWenjuan(), because getChildrenCount and
	 * getChild call size and get on it directly.
	 */
	private List<Medicine> mGroups;

	public QuestionnaireAdapter(Context context, List<Medicine> groups, List<List<WenJuan>> wenjuan) {
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).getWenjuan().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For example, getChild(1, 0) is the first questionnaire of the second disease.
		return mGroups.get(groupPosition).getWenjuan().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, so they are declared unstable and the list does not rely on them
		// across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_questionnaire_group, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mGroups.get(groupPosition).getMpName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_title_desc, null);
		}
		WenJuan wj = mGroups.get(groupPosition).getWenjuan().get(childPosition);
		((TextView) convertView.findViewById(R.id.title)).setText(wj.getPaperTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(wj.getPaperDesc());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}
}
