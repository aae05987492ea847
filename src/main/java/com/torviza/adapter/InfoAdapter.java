/*
 * Lists saved information items as swipeable rows, each showing a thumbnail, title, intro and
 * praise and comment counts. Row views are made in generateView and filled in fillValues.
 * fillValues also stores the bound item on the row's menu view, which is how the menu click knows
 * what to delete. Deleting asks the server to drop the item from the current user's collection,
 * then removes it from the caller's list and refreshes. Thumbnails load through the application's
 * image loader, with disk caching only.
 */
package com.torviza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Informations;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.infos.InformationUitl;
import com.torviza.view.RoundImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.List;

public class InfoAdapter extends BaseSwipeAdapter {

    private Context mContext;
    /**
     * The caller's list itself; the delete path removes from it, so the caller sees the removal
     * too.
     */
    private List<Informations> mList;
    private IImageFileManager man;
    private LayoutInflater mInflater;

    public InfoAdapter(Context ctx, List<Informations> list) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mList = list;
        man = ImageFileManager.getInstance();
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
        return position;
    }

    /**
     * Every row uses the same swipe layout id, so the position argument is not used.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Runs once per created row view and wires its listeners there. The delete listener reads the
     * item fillValues last bound to the row from the menu's tag. fillValues binds the data.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated against the parent without attaching it, so the layout params of the XML root
        // are kept.
        View v = mInflater.inflate(R.layout.info_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.infoZoomImg = (RoundImageView) v.findViewById(R.id.info_img);
        holder.infoTitle = (TextView) v.findViewById(R.id.info_title);
        holder.infoContent = (TextView) v.findViewById(R.id.info_conetent);
        holder.tvZan = (TextView) v.findViewById(R.id.tv_zan);
        holder.tvPinglun = (TextView) v.findViewById(R.id.tv_pinglun);
        // The holder goes in the row tag, where fillValues reads it back when binding this view.
        v.setTag(holder);
        final SwipeLayout swipeLayout = (SwipeLayout) v
                .findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
                // Double-clicking the swipe layout only shows a short toast; it does not change
                // any data.
                Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Menu click removes the item from the user's collection
        v.findViewById(R.id.ll_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item comes from the tag fillValues set, not from a position. This
                        // listener is made once per view and outlives any single binding.
                        final Informations info = (Informations) view.getTag();
                        // Action code 2 with the current user and this info id. On success the
                        // item leaves the backing list and the adapter refreshes. On failure only a
                        // toast is shown.
                        new InformationUitl().getInfoCollection(
                                Web.getgUserID(), info.getInfoId(), 2,
                                new OnResultListener() {
                                    @Override
                                    public void onResult(
                                            final boolean isSuccess,
                                            final int errorCode,
                                            final Object obj) {
                                        if (isSuccess) {
                                            // remove(Object) drops the first element equal to
                                            // info, as decided by the item's equals.
                                            mList.remove(info);
                                            notifyDataSetChanged();
                                        } else {
                                            TaostShow.showCustomToast("删除收藏失败");
                                        }
                                    }
                                });
                        // Closing runs right after the request is sent, not after the result, so
                        // the row closes even when deletion fails.
                        swipeLayout.close();
                    }
                });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        ViewHolder holder;
        View view = convertView;
        // A null view gets a fresh inflate and holder, built the same way generateView builds
        // them.
        if (view == null) {
            view = mInflater.inflate(R.layout.info_list_item, null);
            holder = new ViewHolder();
            holder.infoZoomImg = (RoundImageView) view.findViewById(R.id.info_img);
            holder.infoTitle = (TextView) view.findViewById(R.id.info_title);
            holder.infoContent = (TextView) view.findViewById(R.id.info_conetent);
            holder.tvZan = (TextView) view.findViewById(R.id.tv_zan);
            holder.tvPinglun = (TextView) view.findViewById(R.id.tv_pinglun);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Informations info = mList.get(position);
        // Stamping the item on the menu at each bind keeps the delete listener pointed at the item
        // this row now shows.
        view.findViewById(R.id.ll_menu).setTag(info);
        // Options are rebuilt on each bind. The same placeholder shows while loading, for an empty
        // URL and on failure. The view resets before loading, and images skip the memory cache but
        // go to disk. They are downsampled by powers of two and fade in over 300 ms. The new
        // Handler binds to the looper of the thread calling fillValues.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_05)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.bg_pic_05)
                .showImageOnFail(R.drawable.bg_pic_05).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300)).handler(new Handler())
                .build();
        TorviZaApplication.imageLoader.displayImage(info.getZoomUrl(),
                holder.infoZoomImg, options);
        holder.infoTitle.setText(info.getInfoTitle());
        holder.infoContent.setText(info.getInfoIntro());
        // The counts are turned into strings because TextView.setText(int) would treat a number as
        // a resource id.
        holder.tvZan.setText(info.getPraiseCount() + "");
        holder.tvPinglun.setText(info.getCommentCount() + "");
    }

    public static class ViewHolder {
        RoundImageView infoZoomImg;
        TextView infoTitle;
        TextView infoContent;
        TextView tvZan;
        TextView tvPinglun;
    }
}
