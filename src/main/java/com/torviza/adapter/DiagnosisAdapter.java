/*
 * Lists diagnoses as check boxes grouped by the first letter of their pinyin, for a list view with
 * a pinned section header. The section indexer given to the constructor maps rows to sections;
 * getView shows a letter above the first row of each section, and the pinned header methods and
 * onScroll use the same indexer to choose and title the header at the top.
 */
package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Diagonsis;
import com.torviza.uitl.MySectionIndexer;
import com.torviza.uitl.PinYin;
import com.torviza.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DiagnosisAdapter
 */
public class DiagnosisAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context mContext;
	private List<Diagonsis> list = new ArrayList<Diagonsis>();
	private LayoutInflater mInflater;
	private int mLocationPosition = -1;
	private MySectionIndexer mIndexer;

	/**
	 * One holder field is reused across getView calls; it only holds the holder of the row being
	 * bound.
	 */
	DiagnosisAdapter.ViewHolder hold = null;

	@SuppressWarnings("static-access")
	public DiagnosisAdapter(Context context, List<Diagonsis> diagonsis,
			MySectionIndexer mIndexer) {
		this.setData(diagonsis);
		this.mIndexer = mIndexer;
		this.mContext = context;
		// from is static, so calling it through the still-null field just calls
		// LayoutInflater.from; the warning for that is suppressed above.
		mInflater = mInflater.from(mContext);
	}

	/**
	 * Replaces the list by reference without redrawing; callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void setData(List<Diagonsis> diagonsis) {
		list = diagonsis;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.medicine_list_item_checkbox,
					null);
			hold = new ViewHolder();
			hold.medicine_line = (CheckBox) convertView
					.findViewById(R.id.medicine_raidobutton);
			hold.alpha = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		hold.medicine_line.setText(list.get(position).getIcName());
		// The check state always comes from the item's isIn value, so a rebind undoes a tap unless
		// the item itself has changed.
		hold.medicine_line.setChecked(list.get(position).isIn());
		hold.medicine_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox) v;
				// The rebind asked for here happens on a later layout pass, after the item-click
				// listener below has had its chance to update isIn. The parent must be a
				// PinnedHeaderListView for the cast, and the position is passed as the id too.
				notifyDataSetChanged();
				PinnedHeaderListView list = (PinnedHeaderListView) parent;
				if (list.getOnItemClickListener() != null) {
					list.getOnItemClickListener().onItemClick(list, v,
							position, position);
				}
			}
		});
		int section = mIndexer.getSectionForPosition(position);
		// The letter shows only on the first row of a section; if a section starts at position 4,
		// row 4 shows it and rows 5 onward hide it.
		if (mIndexer.getPositionForSection(section) == position) {
			hold.alpha.setVisibility(View.VISIBLE);
			hold.alpha.setText(PinYin.getAlpha(list.get(position).getPinyin()));
		} else {
			hold.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		if (mLocationPosition != -1 && mLocationPosition == position) {
			return 0;
		}
		mLocationPosition = -1;
		int section = mIndexer.getSectionForPosition(position);
		int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
		// The last row of a section returns 2; for example, if the next section starts at 10, row
		// 9 returns 2 and the rows before it return 1.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = mIndexer.getSectionForPosition(realPosition);
		// The title is the indexer's section entry for the section holding this row.
		String title = (String) mIndexer.getSections()[section];
		((TextView) header.findViewById(R.id.group_title)).setText(title);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header updated to the first visible row.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}

	}

	class ViewHolder {
		CheckBox medicine_line;
		TextView alpha;
	}

}
