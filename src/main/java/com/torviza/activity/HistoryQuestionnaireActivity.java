/*
 * Shows one patient's past answer records for a single questionnaire, headed by the patient's
 * code, name, sex icon and portrait and by the questionnaire title and description. onCreate takes
 * the patient, medicine and questionnaire from the intent and asks for page 1. Pull-to-refresh
 * reloads page 1 and pull-up appends further pages, both into mList, which the adapter shares.
 * Tapping a row opens QuestionnaireResultsActivity with the chosen Papers. The start button opens
 * AnswerActivity and the row's right-side action deletes a record, but both are offered only for
 * the logged-in account's own records.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.QuestionnaireRecordAdapter;
import com.torviza.bean.Medicine;
import com.torviza.bean.Papers;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.listener.OnRightItemClickListener;
import com.torviza.measure.MeasureUitl;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.wenjuan.WenJuanUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * health_my界面，进入后的历史问卷情景
 */
public class HistoryQuestionnaireActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener,OnRightItemClickListener
{
	/**
	 * One-based number of the page last asked for; initData sets it to 1 and onLoadMore raises it
	 * before each request.
	 */
	private int page = 1;
	/**
	 * A page shorter than this is taken as the last one.
	 */
	private int pageSize = 20;
	private TextView code;
	private EditText content;
	private CircleImageView head;
	private IImageFileManager man;
	private ImageView sex;
	private PatientUserInfo user;
	private Medicine medicine;
	private WenJuan wj;
	private XListView mListView;
	private QuestionnaireRecordAdapter mAdapter;
	private Dialog myDialog;
	private TextView userName;
	/**
	 * Shared with QuestionnaireRecordAdapter; onRightItemClick indexes into it with the adapter's
	 * position, so both must hold the same rows in the same order.
	 */
	private List<Papers> mList = new ArrayList<Papers>();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyquse);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		medicine = (Medicine) getIntent().getSerializableExtra("MEDICINE");
		wj = (WenJuan) getIntent().getSerializableExtra("WENJUAN");
		// The screen closes when either the patient or the medicine extra is missing, because both
		// are forwarded to the answer and results screens.
		if (medicine == null || user == null) {
			finish();
			return;
		}
		man = ImageFileManager.getInstance();
		mListView = (XListView) findViewById(R.id.listview);
		TextView rightTv = (TextView)findViewById(R.id.right_tv);
		TextView tv = (TextView)findViewById(R.id.tv);
		tv.setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.title_name);
		ImageView title_img = (ImageView) findViewById(R.id.title_img);
		title_img.setVisibility(View.VISIBLE);
		title.setText(wj.getPaperTitle());
		head = (CircleImageView) findViewById(R.id.child_image);
		sex = (ImageView) findViewById(R.id.sex);
		userName = (TextView) findViewById(R.id.userName);
		code = (TextView) findViewById(R.id.code);
		code.setText("健康号:" + user.getCode());
		TextView des = (TextView)findViewById(R.id.des);
		des.setText("问卷描述："+wj.getPaperDesc());
		userName.setText(user.getUserName());
		if (user.getSex() == 1) {
			sex.setImageResource(R.drawable.icon_man);
		} else if(user.getSex() == 2) {
			sex.setImageResource(R.drawable.icon_woman);
		}
		if (user.getHeadPortralt() != null) {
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
		// For someone else's records the start label is hidden and right_bt's listener is cleared,
		// so no new answer can be started for them.
		if (user.getUserId() == Web.getgUserID()) {
			rightTv.setText("开始");
			rightTv.setVisibility(View.VISIBLE);
			findViewById(R.id.right_bt).setOnClickListener(this);
		} else {
			rightTv.setVisibility(View.GONE);
			findViewById(R.id.right_bt).setOnClickListener(null);
		}
		tv.setText("历史问卷");
		mAdapter = new QuestionnaireRecordAdapter(this,mList);
		mAdapter.setOnRightItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.sethidefoot();
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		// 设置刷新时间
		mListView
				.setRefreshTime("" + DateFormat.format("HH:mm", System.currentTimeMillis()));
		findViewById(R.id.back).setOnClickListener(this);
		initData(false);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		case R.id.right_bt:
			// The extras go out under the same three keys this screen reads in onCreate.
			Bundle bundle = new Bundle();
			bundle.putSerializable("WENJUAN", wj);
			bundle.putSerializable("MEDICINE", medicine);
			bundle.putSerializable("USERINFO", user);
			ActivityJump.jumpActivity(this, AnswerActivity.class,bundle);
			break;
		default:
			break;
		}
	}

	
	private void initData(final boolean isRef) {
		// Every refresh restarts paging from page 1, whatever page onLoadMore had reached.
		page = 1;
		new WenJuanUitl().getQuestionnaireRecord(user.getUserId(), wj.getPaperId(), page, pageSize, new OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopRefresh();
				if (isSuccess) {
                    List<Papers> list = (List<Papers>) obj;
					// Only a non-empty result replaces the rows; an empty page 1 leaves the
					// earlier rows and the footer as they were.
					if (list.size() > 0) {
						mList.clear();
						mList.addAll(list);
						mListView.setfootText("加载更多");
						mListView.setPullLoadEnable(true);
						mAdapter.notifyDataSetChanged();
					} 
					// Only a user-started refresh shows "刷新完成" and updates the refresh time; the
					// first load passes false.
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
			long id) 
	{
		// The list position is shifted down by one before the adapter lookup: position 3 reads
		// item 2, and positions 0 and 1 both read item 0.
		int i = 0;
		if (position > 0) {
			i = position - 1;
		} else {
			i = position;
		}
		Papers p = (Papers)mAdapter.getItem(i);
		Bundle bundle = new Bundle();
		bundle.putSerializable("WENJUAN", wj);
		bundle.putSerializable("MEDICINE", medicine);
		bundle.putSerializable("USERINFO", user);
		// The chosen record travels with the same three extras, so the results screen gets the
		// questionnaire, medicine and patient together.
		bundle.putSerializable("PAPERS", p);
		Intent intent =  new Intent(this,QuestionnaireResultsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}



	@Override
	public void onRefresh() {
		initData(true);
	}
	
	@Override
	public void onLoadMore() {
		// Example: after page 1, this asks for page 2; if it returns 20 rows, loading stays on,
		// and if it returns 5, the footer switches to "没有更多了".
		page++;
		new WenJuanUitl().getQuestionnaireRecord(user.getUserId(), wj.getPaperId(), page, pageSize, new OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				mListView.stopLoadMore();
				if (isSuccess) {
					List<Papers> l = (List<Papers>) obj;
					// A null page ends loading in the same way as a short one.
					if (l != null) {
						mList.addAll(l);
						if (l.size() < pageSize) {
							mListView.setfootText("没有更多了");
							mListView.setPullLoadEnable(false);
						}
					} else {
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



	@Override
	public void onRightItemClick(View v,final int position) {
		// Only the logged-in account's own records can be deleted; for another patient a toast
		// refuses and nothing is sent.
		if (user.getUserId() == Web.getgUserID()) {
			// The record id is read from mList at the tapped position when the click happens, not
			// when the response comes back.
			new MeasureUitl().delete(user.getUserId(), 0, mList.get(position).getRecordId(), new OnResultListener() {
				
				@Override
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					if (isSuccess) {
						// The row is removed only after the server reports success, using the
						// position captured at click time.
						mList.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			TaostShow.showCustomToast("不能删除被监护人的问卷记录");
		}
	}
}
