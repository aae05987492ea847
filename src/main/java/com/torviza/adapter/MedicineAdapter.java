package com.torviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Medicine;
import com.torviza.uitl.MySectionIndexer;
import com.torviza.uitl.PinYin;
import com.torviza.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of medicines grouped into sections by the indexer. It is also its own scroll
 * listener, so the pinned header follows the first visible row.
 */
public class MedicineAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
        AbsListView.OnScrollListener {
    private List<Medicine> list = new ArrayList<Medicine>();
    private int mLocationPosition = -1;
    private LayoutInflater mInflater;
    private Context mContext;
    ViewHolder hold = null;
    private MySectionIndexer mIndexer;

    public MedicineAdapter(Context context, List<Medicine> medicine,
                           MySectionIndexer indexer) {
        setData(medicine);
        mIndexer = indexer;
        mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
    }

    public void setData(List<Medicine> Medicine) {
        this.list = Medicine;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the Medicine, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.medicine_list_item_checkbox, null);
            hold = new ViewHolder();

            hold.medicine_line = (CheckBox) convertView.findViewById(R.id.medicine_raidobutton);
            hold.alpha = (TextView) convertView.findViewById(R.id.alpha);

            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        hold.medicine_line.setText(list.get(position).getMpName());
        hold.medicine_line.setChecked(list.get(position).isSecled());
        // The listener is replaced on every bind because a recycled row now stands for a different
        // position.
        hold.medicine_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                notifyDataSetChanged();

                // 将点击转交给列表的条目点击监听
                ListView lv = (ListView) parent;
                if (lv.getOnItemClickListener() != null) {
                    // The row position is passed as both the position and the id, matching
                    // getItemId.
                    lv.getOnItemClickListener().onItemClick(lv, v, position, position);
                }
            }
        });
        // The letter is shown only on the first row of a section, where the indexer's start
        // position for that section equals this row.
        int section = mIndexer.getSectionForPosition(position);
        if (mIndexer.getPositionForSection(section) == position) {
            hold.alpha.setVisibility(View.VISIBLE);
            hold.alpha.setText(PinYin.getAlpha(list.get(position).getPinyin()));
        } else {
            hold.alpha.setVisibility(View.GONE);
        }


        return convertView;

    }

    class ViewHolder {
        CheckBox medicine_line;
        TextView alpha;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = position;
        // A negative position gives state 0.
        if (realPosition < 0
                || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
            return 0;
        }

        mLocationPosition = -1;
        int section = mIndexer.getSectionForPosition(realPosition);
        // The indexer returns -1 when there is no next section, which falls through to state 1.
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        // State 2 is the last row before the next section starts. For example, if the next section
        // starts at 5, row 4 gives 2, so the header can be pushed up.
        if (nextSectionPosition != -1
                && realPosition == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int realPosition = position;
        int section = mIndexer.getSectionForPosition(realPosition);
        String title = (String) mIndexer.getSections()[section];
        ((TextView) header.findViewById(R.id.group_title)).setText(title);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

}
