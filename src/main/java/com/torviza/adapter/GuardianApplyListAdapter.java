/*
 * Binds each guardian application in the given list to a recycled row, showing the applicant's
 * portrait, gender icon, name and memo, plus either accept and refuse buttons or a status label.
 * Portraits come from the image file manager's download into a local folder, and the avatar's tag
 * keeps late results off rows that were rebound. A button click sends the application's record id,
 * the current user id and the chosen action to the server. On success the row switches to the
 * label, the item's status is updated and the list is redrawn. The adapter reads and writes the
 * caller's list directly, so outside changes to it need notifyDataSetChanged.
 */
package com.torviza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.GuardianApply;
import com.torviza.contacts.ContactsUitl;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.List;

public class GuardianApplyListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list itself, not a copy; the click handlers change item statuses in it.
     */
    private List<GuardianApply> mList;
    /**
     * Obtained once from ImageFileManager.getInstance() and used for every row's portrait
     * download.
     */
    private IImageFileManager man;

    public GuardianApplyListAdapter(final Context con, final List<GuardianApply> list) {
        super();
        context = con;
        mList = list;
        mInflater = LayoutInflater.from(con);
        man = ImageFileManager.getInstance();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and kept in a ViewHolder tag, so later binds skip findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_newfragment, null);
            holder = new ViewHolder();
            holder.head = (CircleImageView) view.findViewById(R.id.iv_head);
            holder.sex = (ImageView) view.findViewById(R.id.sex);
            holder.tvName = (TextView) view.findViewById(R.id.tv_Name);
            holder.tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
            holder.btrefuse = (TextView) view.findViewById(R.id.refuse);
            holder.btAdd = (TextView) view.findViewById(R.id.bt_add);
            holder.shenhe = (TextView) view.findViewById(R.id.shenhe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final GuardianApply fApply = mList.get(position);
        final CircleImageView imageView = holder.head;
        // Final copies, so the download and click callbacks below can capture the holder and image
        // view of this bind.
        final ViewHolder fHolder = holder;
        // The reused row drops the earlier avatar, and its tag names the portrait it now waits for,
        // so a download finishing for another applicant is not shown on it.
        imageView.setImageResource(R.drawable.bg_touxiang_large);
        imageView.setTag(fApply.getHeadprotrait());
        // Saves into the folder named by PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD. The callback may
        // fire after this row has been rebound to another item.
        man.download(fApply.getHeadprotrait(),
                PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,
                new SimpleOnFileDownLoaderListener() {
                    @Override
                    public void onDownloadSuccess(String localSavePath) {
                        // The file is decoded before the tag check and shown only if the view
                        // still waits for this portrait. For example, a row showing A is rebound
                        // to B and its tag becomes B's portrait, so A's finished download is
                        // decoded but dropped.
                        Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
                        if (fApply.getHeadprotrait().equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
        // Code 1 picks the man icon and code 2 the woman icon, set as the view's background.
        if (fApply.getSex() == 1) {
            holder.sex.setBackgroundResource(R.drawable.icon_man);
        } else if (fApply.getSex() == 2) {
            holder.sex.setBackgroundResource(R.drawable.icon_woman);
        }
        holder.tvName.setText(fApply.getOperateName());
        holder.tvHospital.setText(fApply.getMemo());
        // Status 0 is pending, so both buttons show and the label hides. Statuses 1 and 2 hide the
        // buttons and show the label with matching text; these are the same codes the click
        // handlers send.
        if (fApply.getOpreateStatus() == 0) {
            holder.btAdd.setVisibility(View.VISIBLE);
            holder.btrefuse.setVisibility(View.VISIBLE);
            holder.shenhe.setVisibility(View.GONE);
        } else if (fApply.getOpreateStatus() == 1) {
            holder.btAdd.setVisibility(View.GONE);
            holder.btrefuse.setVisibility(View.GONE);
            holder.shenhe.setText("已同意");
            holder.shenhe.setVisibility(View.VISIBLE);
        } else if (fApply.getOpreateStatus() == 2) {
            holder.btAdd.setVisibility(View.GONE);
            holder.btrefuse.setVisibility(View.GONE);
            holder.shenhe.setText("已拒绝");
            holder.shenhe.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind, so a recycled row's buttons act on the item bound
        // last.
        holder.btAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Action 1 accepts the application, identified by its record id, on behalf of the
                // current user.
                new ContactsUitl().getHandleGuardianApply(
                        fApply.getRecordId(),
                        Web.getgUserID(),
                        1,
                        new OnResultListener() {
                            @Override
                            public void onResult(final boolean isSuccess,
                                    final int errorCode, final Object obj) {
                                if (isSuccess) {
                                    System.err.println("----------同意");
                                    // fHolder is the holder from this bind; its views change at
                                    // once, before the rebind below.
                                    fHolder.btAdd.setVisibility(View.GONE);
                                    fHolder.btrefuse.setVisibility(View.GONE);
                                    fHolder.shenhe.setText("已同意");
                                    fHolder.shenhe.setVisibility(View.VISIBLE);
                                    // The item keeps its new status, and the rows are bound
                                    // again, should this one show another item by now.
                                    fApply.setOpreateStatus(1);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
        holder.btrefuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Action 2 refuses; the success path mirrors the accept handler, with status 2 and
                // the refused text.
                new ContactsUitl().getHandleGuardianApply(
                        fApply.getRecordId(),
                        Web.getgUserID(),
                        2,
                        new OnResultListener() {
                            @Override
                            public void onResult(final boolean isSuccess,
                                    final int errorCode, final Object obj) {
                                if (isSuccess) {
                                    System.err.println("----------拒绝");
                                    fHolder.btAdd.setVisibility(View.GONE);
                                    fHolder.btrefuse.setVisibility(View.GONE);
                                    fHolder.shenhe.setText("已拒绝");
                                    fHolder.shenhe.setVisibility(View.VISIBLE);
                                    fApply.setOpreateStatus(2);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
        return view;
    }

    /**
     * Caches a row's child views in the row's tag; its fields are package-visible so getView fills
     * them directly.
     */
    public static class ViewHolder {
        CircleImageView head;
        TextView tvName;
        TextView tvHospital;
        ImageView sex;
        TextView btAdd;
        TextView btrefuse;
        TextView shenhe;
    }

}
