/*
 * Shows one treatment record read-only and lets the user attach advice to it. onCreate reads the
 * user id and the Treatments object from the intent, and initView fills in the creation time,
 * content, advice text and image grid from it. The title button opens a bottom dialog whose post
 * button sends the typed advice with addAdvice. On success the advice appears in the advice field,
 * and the dialog closes on either result.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.ShowImgAdapter;
import com.torviza.bean.File;
import com.torviza.bean.Treatments;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.measure.MeasureUitl;
import com.torviza.uitl.DateUtil;
import com.torviza.view.NoScrollGridView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class TrearmentInfoActivity extends Activity implements View.OnClickListener{

	private Dialog dialog;
	private EditText report; 
	private EditText content;
	private Dialog myDialog;
	private NoScrollGridView gridview;
	private ShowImgAdapter adapter;
	private List<File> getImgs = new ArrayList<File>();
	private List<File> addImgs = new ArrayList<File>();
	private Treatments t;
	/**
	 * The user id from the intent, sent first to addAdvice alongside the current user's id.
	 */
	private int userid;
	private int treatId = 0;
	private TextView advice;
	private IImageFileManager imageFileManager;
	
	private String filePath;
	private TextView time;
	private long treatTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addtreatment);
		imageFileManager = ImageFileManager.getInstance();
		// The intent must carry extras; a missing userid reads as 0.
		userid = getIntent().getExtras().getInt("userid");
		initView();
	}

	private void initView() {
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		
		findViewById(R.id.time).setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		report = (EditText) findViewById(R.id.report);
		// Not focusable, so the treatment content can be read but not edited.
		report.setFocusable(false);
		title_name.setText("诊疗详情");
		rightTv.setText("建议");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog();
			}
		});
		// Save is hidden; nothing on this screen writes the treatment back.
		findViewById(R.id.save).setVisibility(View.GONE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_img).setVisibility(View.VISIBLE);
		gridview = (NoScrollGridView) findViewById(R.id.imgs);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉 gridview 点击项的背景色
		advice = (TextView) findViewById(R.id.advice);
		
		// The treatments extra must be present, since every following line reads from it.
		t = (Treatments) getIntent().getExtras().getSerializable("treatments");
		getImgs = t.getFileList();
		
		String getTime = DateUtil.showDate("yyyy-MM-dd HH:mm", t.getCreateTime());
		time.setText(getTime);
		report.setText(t.getContent());
		treatId =t.getTreatId();
		advice.setText(t.getAdviceContent());
		// The adapter gets the record's files and the empty addImgs list; nothing here adds to
		// addImgs.
		adapter = new ShowImgAdapter(this,getImgs,addImgs);
		gridview.setAdapter(adapter);
		
	}

	
	//添加建议对话框
	private void showMyDialog(){
		LayoutInflater mInflater = LayoutInflater.from(this);
		// A new dialog and content field are made on every open, so the post handler reads the
		// latest text.
		View view = mInflater.inflate(R.layout.post_advice, null);
		content = (EditText) view.findViewById(R.id.content);
		view.findViewById(R.id.post_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		view.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(content.getText().toString())){
					Toast.makeText(TrearmentInfoActivity.this, "建议不能为空", Toast.LENGTH_SHORT).show();
				}else{
					//发送建议到服务器
					MeasureUitl measureUitl = new MeasureUitl();
					// Sends the intent's user id, the current user id, the literal 2, the
					// treatment id and the advice text.
					measureUitl.addAdvice(userid, Web.getgUserID(), 2, t.getTreatId(), content.getText().toString(), new OnResultListener() {
						
						@Override
						public void onResult(boolean isSuccess, int errorCode, Object obj) {
							// Dismissed on both results; on success the text is read again from
							// the dismissed dialog's field to update the screen.
							myDialog.dismiss();
							if(isSuccess){
								TaostShow.showCustomToast("添加建议成功");
								advice.setText(content.getText().toString());
							}else{
								TaostShow.showCustomToast("添加建议失败");
							}
						}
					});
				}
			}
		});
		myDialog = new Dialog(this, R.style.myDialogTheme);
		myDialog.setContentView(view);
		// Only post_back, a finished post or the system back key close it.
		myDialog.setCanceledOnTouchOutside(false);  //点击 外面不会消失对话框
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 设置宽度
		getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// Full width and content height, anchored to the bottom by the gravity above.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;// 透明度
		dialogWindow.setAttributes(lp);
		myDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}
	
}
