/*
 * Shows friend applications in a list whose rows can be swiped open to reveal a menu, built on the
 * swipe library's base adapter. A new row is inflated and filled by generateView, and every row,
 * new or reused, is then filled again by fillValues for the position being shown, so fillValues
 * decides what the row ends up showing. Each row shows the applicant's portrait or a type icon, a
 * sex icon, the name and memo, and either agree and refuse buttons or a status label. The agree
 * and refuse buttons open their screens with the application passed as a serializable extra under
 * "FAPPLY", and menu taps go to the listener set through setOnRightItemClickListener.
 */
package com.torviza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrelix.doctor.R;
import com.torviza.activity.AgreeAddFriendActivity;
import com.torviza.activity.RefuseAddFriendActivity;
import com.torviza.bean.FriendsApply;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.listener.OnRightItemClickListener;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;

import java.util.List;

/**
 * 好友申请的Adapter
 *
 * @Title: ApplyListAdapter.java
 */
public class ApplyListAdapter extends BaseSwipeAdapter {

    /**
     * Used both to inflate rows and to start the agree and refuse screens.
     */
    private Context context;
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<FriendsApply> mList;
    private LayoutInflater mInflater;
    /**
     * Downloads portraits to local files for fillValues.
     */
    private IImageFileManager man;

    /**
     * Stays null until a listener is set; until then a menu tap only closes the row.
     */
    private OnRightItemClickListener mListener = null;

    public ApplyListAdapter(Context con, List<FriendsApply> list) {
        this.context = con;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.man = ImageFileManager.getInstance();
    }

    /**
     * Swaps in the new list by reference and asks the list view to redraw, so the rows are rebuilt
     * from it.
     */
    public void setData(List<FriendsApply> list) {
        this.mList = list;
        notifyDataSetChanged();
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
        // The id is just the position, so it changes when items shift.
        return position;
    }

    /**
     * 单击事件监听器
     */
    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which generateView also uses to find the layout
        // it closes after a menu tap.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the layout parameters on the row's root in the layout file
        // are not applied.
        View view = mInflater.inflate(R.layout.item_newfragment, null);
        holder.head = (CircleImageView) view.findViewById(R.id.iv_head);
        holder.sex = (ImageView) view.findViewById(R.id.sex);
        holder.tvName = (TextView) view.findViewById(R.id.tv_Name);
        holder.tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
        holder.btrefuse = (TextView) view.findViewById(R.id.refuse);
        holder.btAdd = (TextView) view.findViewById(R.id.bt_add);
        holder.shenhe = (TextView) view.findViewById(R.id.shenhe);
        // The holder is stored on the row so fillValues can reuse these lookups instead of finding
        // the views again.
        view.setTag(holder);
        final FriendsApply fApply = mList.get(position);
        final CircleImageView iv = holder.head;
        // With a portrait URL the image goes through the shared image loader, and the URL is put
        // in the tag first so the callbacks can check that the row still shows this applicant;
        // without one, user types 1, 2 and 3 each get a fixed icon and any other type leaves the
        // image unchanged.
        if (fApply.getHeadprotrait() != null) {
            iv.setTag(fApply.getHeadprotrait());
            ImageLoader.getInstance().displayImage(fApply.getHeadprotrait(), iv, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // If loading fails, a fixed placeholder is shown instead of leaving the image
                    // blank, on the row only while it still shows this item.
                    if (fApply.getHeadprotrait().equals(iv.getTag())) {
                        iv.setImageResource(R.drawable.bg_pic_05);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Skips the bitmap when the row has since been bound to another applicant,
                    // whose portrait URL now sits in the tag.
                    if (fApply.getHeadprotrait().equals(iv.getTag())) {
                        iv.setImageBitmap(loadedImage);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

        } else if (fApply.getUserType() == 1) {
            iv.setImageResource(R.drawable.icon_weiyisheng);
        } else if (fApply.getUserType() == 2) {
            iv.setImageResource(R.drawable.bg_touxiang_large);
        } else if (fApply.getUserType() == 3) {
            iv.setImageResource(R.drawable.server);
        }
        // Sex 1 and 2 pick an icon; other values leave the background as it was.
        if (fApply.getSex() == 1) {
            holder.sex.setBackgroundResource(R.drawable.icon_man);
        } else if (fApply.getSex() == 2) {
            holder.sex.setBackgroundResource(R.drawable.icon_woman);
        }


        holder.tvName.setText(fApply.getOperateName());
        holder.tvHospital.setText(fApply.getMemo());


        // Status 0 is still pending and shows both buttons; 1 and 2 hide them and show an agreed
        // or refused label instead, and any other value leaves the visibility as it was.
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


        holder.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                Intent intent = new Intent(context,
                        AgreeAddFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FAPPLY", fApply);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.btrefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                Intent intent = new Intent(context,
                        RefuseAddFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FAPPLY", fApply);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The swipe layout is looked up through getSwipeLayoutResourceId so the close call in the
        // menu handler acts on this row's layout.
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        // The open callback is empty, so opening a row has no side effect here.
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        View menuView = view.findViewById(R.id.ll_menu);
        // A tap on the revealed menu reports the position fillValues last bound to this row, then
        // closes the row so it does not stay swiped open. Without a listener, the tap only closes
        // the row.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onRightItemClick(arg0, (Integer) arg0.getTag());
                }
                swipeLayout.close();
            }
        });
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        ViewHolder holder;

        // A row that arrives without a view is built here the same way generateView builds one;
        // otherwise the holder stored on the row is reused.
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


        final FriendsApply fApply = mList.get(position);
        // The menu reads this tag when tapped, so it reports the position of the latest bind
        // rather than the one the row was created for.
        view.findViewById(R.id.ll_menu).setTag(position);
        final CircleImageView imageView = holder.head;
        // A row bound to another applicant drops the image loader's load that generateView began,
        // and the tag names the portrait the row now waits for, as generateView's does.
        if (imageView.getTag() != null && !imageView.getTag().equals(fApply.getHeadprotrait())) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
        imageView.setTag(fApply.getHeadprotrait());
        if (fApply.getHeadprotrait() != null) {

            // A placeholder goes up at once so a reused row does not keep the previous applicant's
            // portrait while the download runs; the downloaded file then replaces it.
            imageView.setImageResource(R.drawable.bg_touxiang_large);
            man.download(fApply.getHeadprotrait(), PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD, new SimpleOnFileDownLoaderListener() {
                @Override
                public void onDownloadSuccess(String localSavePath) {
                    // The file is decoded before the tag check; if the row has moved on to another
                    // applicant, the decoded bitmap is simply dropped.
                    Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
                    if (fApply.getHeadprotrait().equals(imageView.getTag())) {
                        imageView.setImageBitmap(bmp);
                    }
                }
            });

        } else if (fApply.getUserType() == 1) {
            imageView.setImageResource(R.drawable.icon_weiyisheng);
        } else if (fApply.getUserType() == 2) {
            imageView.setImageResource(R.drawable.bg_touxiang_large);
        } else if (fApply.getUserType() == 3) {
            imageView.setImageResource(R.drawable.server);
        }
        if (fApply.getSex() == 1) {
            holder.sex.setBackgroundResource(R.drawable.icon_man);
        } else if (fApply.getSex() == 2) {
            holder.sex.setBackgroundResource(R.drawable.icon_woman);
        }

        holder.tvName.setText(fApply.getOperateName());
        holder.tvHospital.setText(fApply.getMemo());
        // Same status rule as in generateView, applied again because a reused row may still show
        // the previous applicant's buttons or label.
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


        // These listeners replace those set in generateView, so the buttons start the screens with
        // the application bound at this position.
        holder.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AgreeAddFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FAPPLY", fApply);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.btrefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefuseAddFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FAPPLY", fApply);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the row's child views; fillValues reads it back from the row's tag.
     */
    public static class ViewHolder {
        CircleImageView head;
        ImageView sex;
        TextView tvName;
        TextView tvHospital;
        TextView btrefuse;
        TextView btAdd;
        TextView shenhe;
    }
}
