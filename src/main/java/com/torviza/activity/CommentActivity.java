/*
 * Shows the comments on one information item in a pull-to-refresh list, and lets the user post a
 * new comment from a dialog at the bottom of the screen. The item id comes from the "infodId"
 * intent extra. initData fetches page 1 and replaces mList. onLoadMore fetches the next page and
 * appends it to mList. CommentAdapter was given mList in initView, so it must be notified after
 * each change. Posting sends the text and then reloads page 1 so the new comment appears. initView
 * must run before initData, because the callbacks use mListView and mAdapter.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.CommentAdapter;
import com.torviza.bean.Comment;
import com.torviza.infos.InformationUitl;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private XListView mListView;
	private CommentAdapter mAdapter;
	/**
	 * Number of the last page requested; initData resets it to 1, and onLoadMore increments it
	 * before each request.
	 */
	private int page = 1;
	/**
	 * A reply shorter than this is taken as the last page and turns off pull-to-load.
	 */
	private final int pageSize = 20;
	/**
	 * Backing list of CommentAdapter; it is cleared and refilled in place rather than replaced, so
	 * the adapter keeps working on the same object.
	 */
	private List<Comment> mList = new ArrayList<Comment>();
	private int infoId;
	private LayoutInflater mInflater;
	private Dialog myDialog;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// A missing extra yields 0, which is treated as no item.
		infoId = getIntent().getIntExtra("infodId", 0);
		if (infoId == 0) {
			this.finish();
		}
		initView();
		initData(false);
	}

	/**
	 * Resets paging to page 1 and replaces the whole list with that page; isRef is true only from
	 * pull-to-refresh, which adds the toast and updates the refresh time.
	 */
	private void initData(final boolean isRef) {
		page = 1;
		new InformationUitl().getSeeInfoComment(page, pageSize, infoId, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				// Called before the success check so the refresh header is released even when the
				// request fails.
				mListView.stopRefresh();
				if (isSuccess) {
					List<Comment> list = (List<Comment>) obj;
					if (list != null) {
						// With pageSize 20, a reply of 12 comments shows the "no more" footer and
						// disables load-more; a reply of exactly 20 leaves it enabled, so one more
						// request that returns nothing is needed to reach the end.
						if (list.size() < pageSize) {
							mListView.setfootText("没有更多了");
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setfootText("加载更多");
							mListView.setPullLoadEnable(true);
						}
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					if (isRef) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplication(), "刷新完成", Toast.LENGTH_SHORT).show();
								mListView.setRefreshTime(DateFormat.format("HH:mm", System.currentTimeMillis()) + "");
							}
						});
					}
				}
			}
		});
	}

	private void initView() {
		mList.clear();
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		ImageView right_iv = (ImageView) findViewById(R.id.right_iv);
		ImageView title_img = (ImageView) findViewById(R.id.title_img);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("评论");
		rightTv.setVisibility(View.GONE);
		title_img.setVisibility(View.VISIBLE);
		right_iv.setVisibility(View.VISIBLE);
		right_iv.setImageResource(R.drawable.icon_xiugai);
		mListView = (XListView) findViewById(R.id.listview);
		mAdapter = new CommentAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.sethidefoot();
		mListView.setOnItemClickListener(this);
		mListView.setFocusable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(DateFormat.format("HH:mm", System.currentTimeMillis()) + "");
		title_img.setOnClickListener(this);
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.title_img:
			this.finish();
			break;
		case R.id.right_bt:
			showMyDialog();
			break;
		case R.id.post_back:
			myDialog.dismiss();
			break;
		case R.id.post:
			// Only zero-length text is refused, because TextUtils.isEmpty checks length only, so
			// text of just spaces is still posted.
			if (TextUtils.isEmpty(content.getText().toString())) {
				TaostShow.showCustomToast("评论内容不能为空");
				return;
			}
			ShowDialog.showWaitting();
			new InformationUitl().getInfoComment(Web.getgUserID(), 1, infoId, 0, 0, content.getText().toString(),
					new OnResultListener() {
						@Override
						public void onResult(boolean isSuccess, int errorCode, Object obj) {
							ShowDialog.hideWaitting();
							if (isSuccess) {
								TaostShow.showCustomToast("发表评论成功");
								// Reloads from page 1 rather than inserting locally, so the new
								// comment appears where the server's order puts it.
								initData(false);
							} else
								TaostShow.showCustomToast("发表评论失败");
							// Dismissed on both outcomes, so the typed text is dropped after a
							// failed post too.
							myDialog.dismiss();
						}
					});
			break;
		}
	}

	/**
	 * 显示自定义对话框
	 */
	private void showMyDialog() {
		// Builds a new dialog and EditText on every tap, so content and myDialog always point at
		// the latest dialog, whose post and back buttons are handled in onClick.
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.post_comments, null);
		content = (EditText) view.findViewById(R.id.content);
		view.findViewById(R.id.post_back).setOnClickListener(this);
		view.findViewById(R.id.post).setOnClickListener(this);
		myDialog = new Dialog(this, R.style.myDialogTheme);
		myDialog.setContentView(view);

		// 获取对话框所在的窗体
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// 设置Dialog从窗体底部居中弹出
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 获得窗体的宽高
		int cxScreen = getWindowManager().getDefaultDisplay().getWidth();
		int cyScreen = getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗体宽度为充满全屏
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗体高度为自动
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		// 将属性设置给窗体
		dialogWindow.setAttributes(lp);
		myDialog.show();// 显示对话框
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		initData(true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so it asks for the following page; after page 1 held 20
		// comments, this requests page 2.
		page++;
		new InformationUitl().getSeeInfoComment(page, pageSize, infoId, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopLoadMore();
				if (isSuccess) {
					List<Comment> list = (List<Comment>) obj;
					// A null or empty page only ends paging; the list shown is left unchanged.
					if (list == null || list.size() <= 0) {
						mListView.setfootText("没有更多了");
						mListView.setPullLoadEnable(false);
					} else {
						// Appended before the size check, so a short final page is still shown.
						mList.addAll(list);
						if (list.size() < pageSize) {
							mListView.setfootText("没有更多了");
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setfootText("加载更多");
							mListView.setPullLoadEnable(true);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
