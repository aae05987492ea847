/*
 * Shows one patient's paged history of a single measurement type, under a header with the
 * patient's health code, name, sex icon and portrait. onCreate reads the patient and type from the
 * intent, binds MeasureAdapter to the shared mList and asks for page 1. Pull-to-refresh reloads
 * page 1 and replaces the rows, while pull-up asks for the next page and appends it. The callbacks
 * change mList in place and then notify the adapter. The "新测量" entry is offered only when the
 * patient is the logged-in account.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.MeasureAdapter;
import com.torviza.bean.Measures;
import com.torviza.bean.PatientUserInfo;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.measure.MeasureUitl;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * health_my界面，历史测量记录情景
 */
public class HistoryMeasureActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * The adapter holds this same list instance, so callbacks must clear or append to it and then
	 * call notifyDataSetChanged rather than assign a new list.
	 */
	List<Measures> mList = new ArrayList<Measures>();
	private TextView code;
	private CircleImageView head;
	private IImageFileManager man;
	private ImageView sex;
	private XListView mListView;
	private MeasureAdapter mAdapter;
	/**
	 * One-based number of the page last asked for; initData resets it to 1 and onLoadMore raises
	 * it before each request.
	 */
	private int page = 1;
	/**
	 * Also marks the end of the data: a page that comes back with fewer than 20 rows turns off
	 * further loading.
	 */
	private int pageSize = 20;
	private PatientUserInfo user;
	private TextView title_name;
	private int meaType;
	private TextView userName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyquse);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		meaType = getIntent().getExtras().getInt("meaType");
		// Without a patient there is nothing to query, so the screen closes before any view is
		// bound.
		if (user == null) {
			finish();
			return;
		}
		man = ImageFileManager.getInstance();
		mListView = (XListView) findViewById(R.id.listview);
		mAdapter = new MeasureAdapter(this, mList, meaType, user);
		mListView.setAdapter(mAdapter);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		title_name = (TextView) findViewById(R.id.title_name);
		// For a patient other than the logged-in account, right_bt gets no click listener, so the
		// new-measurement screen cannot be opened from here.
		if (user.getUserId() == Web.getgUserID()) {
			rightTv.setText("新测量");
			rightTv.setVisibility(View.VISIBLE);
			findViewById(R.id.right_bt).setOnClickListener(this);
		} else {
			rightTv.setVisibility(View.GONE);
		}
		findViewById(R.id.title_img).setVisibility(View.VISIBLE);
		setTitle();
		head = (CircleImageView) findViewById(R.id.child_image);
		sex = (ImageView) findViewById(R.id.sex);
		userName = (TextView) findViewById(R.id.userName);
		code = (TextView) findViewById(R.id.code);
		code.setText("健康号:" + user.getCode());
		userName.setText(user.getUserName());
		if (user.getSex() == 1) {
			sex.setImageResource(R.drawable.icon_man);
		} else if(user.getSex() == 2) {
			sex.setImageResource(R.drawable.icon_woman);
		}
		if (user.getHeadPortralt() != null) {
			// The portrait loads asynchronously into the friends picture folder; only the success
			// callback replaces the image, by decoding the saved file.
			man.download(user.getHeadPortralt(),
					PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,
					new SimpleOnFileDownLoaderListener(){

						@Override
						public void onDownloadSuccess(String localSavePath) {
							Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
							head.setImageBitmap(bmp);
						}
					}
			);

		} else {
			head.setImageResource(R.drawable.bg_touxiang_large);
		}
		mList.clear();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// 设置刷新时间
		mListView
				.setRefreshTime("" + DateFormat.format("HH:mm", System.currentTimeMillis()));
		findViewById(R.id.back).setOnClickListener(this);
		initData(false);
	}

	private void setTitle() {
		String title = null;
		// Any type not listed here, such as 4 or 5, leaves title null.
		switch (meaType) {
		case 1:
			title = "血压测量";
			break;
		case 2:
			title = "血糖测量";
			break;
		case 3:
			title = "体温测量";
			break;
		case 6:
			title = "脉搏测量";
			break;
		case 7:
			title = "体脂测量";
			break;
		case 8:
			title = "吸烟量测量";
			break;
		case 9:
			title = "体重测量";
			break;
		case 10:
			title = "身高测量";
			break;
		case 11:
			title = "血氧测量";
			break;
		}
		title_name.setText(title);
	}

	private void initData(final boolean isRef) {
		// A refresh always restarts paging; after pages 1 to 3 have loaded, a refresh asks for
		// page 1 and the next load-more asks for page 2.
		page = 1;
		new MeasureUitl().getMeasureList(user.getUserId(), meaType, page,
				pageSize, new OnResultListener() {

					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						// Called before the success check so that the refresh header stops even
						// when the request fails.
						mListView.stopRefresh();
						if (isSuccess) {
							List<Measures> list = (List<Measures>) obj;
							// A null result leaves the current rows in place; a non-null one
							// replaces them all and re-enables loading after a previous "no more"
							// state.
							if (list != null) {
								mList.clear();
								mList.addAll(list);
								mListView.setfootText("加载更多");
								mListView.setPullLoadEnable(true);
								mAdapter.notifyDataSetChanged();
							}
							// Only a user-started refresh shows the toast and updates the refresh
							// time; the first load from onCreate passes false.
							if (isRef) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplication(), "刷新完成", Toast.LENGTH_SHORT).show();
										// 设置刷新时间
										mListView
												.setRefreshTime("" + DateFormat.format(
														"HH:mm",
														System.currentTimeMillis()));
									}
								});
							}
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_bt:
			Intent intent = new Intent(this,NewMeasureActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		initData(true);
	}

	@Override
	public void onLoadMore() {
		// Example: with page 1 shown, this asks for page 2; if 12 rows come back (fewer than 20),
		// they are appended and the footer switches to "没有更多了".
		page++;
		new MeasureUitl().getMeasureList(user.getUserId(), meaType, page,
				pageSize, new OnResultListener() {

					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						mListView.stopLoadMore();
						if (isSuccess) {
							List<Measures> l = (List<Measures>) obj;
							if (l != null) {
								mList.addAll(l);
								if (l.size() < pageSize) {
									mListView.setfootText("没有更多了");
									mListView.setPullLoadEnable(false);
								}
							} else {
								// A null page is treated like a short one and ends loading.
								mListView.setfootText("没有更多了");
								mListView.setPullLoadEnable(false);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// The page is asked for again on the next load.
							page--;
						}
					}
				});
	}
}
