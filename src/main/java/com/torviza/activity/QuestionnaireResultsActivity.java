/*
 * Shows a questionnaire's result page in a WebView and lets the doctor send advice about it.
 * onCreate reads the patient, medicine, questionnaire and paper record from the Intent. It closes
 * at once if the questionnaire, medicine or paper is missing; otherwise it loads a page keyed by
 * the paper's record ID. The right title button opens a dialog at the bottom of the screen from
 * showMyDialog. That dialog's post button sends the text through addAdvice, and the dialog closes
 * when the answer returns, with a toast for success or failure.
 */
package com.torviza.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.bean.Medicine;
import com.torviza.bean.Papers;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.measure.MeasureUitl;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

/**
 * 问卷结果
 * */
public class QuestionnaireResultsActivity extends BaseTitleActivity {
	private WenJuan wj;
	@SuppressWarnings("unused")
	private TextView desc,totalscore;
	private Papers p;
	private Medicine medicine;
	private PatientUserInfo user;
	private Dialog myDialog;
	private EditText content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenjuan_results);
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		medicine = (Medicine) getIntent().getSerializableExtra("MEDICINE");
		wj = (WenJuan) getIntent().getSerializableExtra("WENJUAN");
		p = (Papers) getIntent().getSerializableExtra("PAPERS");
		if (wj == null || medicine == null || p == null) {
			finish();
			return;
		}
		// settitleTextRight returns the title-bar view, and the tap listener is attached to it
		// directly.
		settitleTextRight("建议").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyDialog();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("问卷结果");
		
		WebView webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false); // 去除WebView中密码保存提示框
		webSettings.setSaveFormData(false); // 去除WebView中自动完成用户名功能
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false); // 去除WebView缩放功能
		// The time parameter is the current millisecond clock, so the address is different on
		// every load.
		webview.loadUrl("https://h5.medportal.example/process.html?rid="+p.getRecordId()+"&time="+System.currentTimeMillis());

	}

	private void showMyDialog() {
		// Each tap inflates a new view and dialog and overwrites the content and myDialog fields,
		// so the listeners always refer to the dialog now on screen.
		View view = LayoutInflater.from(this).inflate(R.layout.post_advice,
				null);
		content = (EditText) view.findViewById(R.id.content);
		view.findViewById(R.id.post_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// myDialog is assigned below before show, so it is set by the time either
						// button can be tapped.
						myDialog.dismiss();
					}
				});
		view.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text only shows a toast, and the dialog stays open for editing.
				if (TextUtils.isEmpty(content.getText().toString())) {
					Toast.makeText(QuestionnaireResultsActivity.this, "建议不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The arguments are the patient's user ID, the current doctor's ID from Web,
					// 0, the paper's record ID and the advice text, in that order.
					new MeasureUitl().addAdvice(user.getUserId(), Web.getgUserID(), 0, p.getRecordId(), content.getText().toString(), new OnResultListener() {
						
						@Override
						public void onResult(boolean isSuccess, int errorCode, Object obj) {
							// The dialog closes before the toast on either outcome.
							myDialog.dismiss();
							if(isSuccess){
								TaostShow.showCustomToast("添加建议成功");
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
		// Touches outside the dialog do not close it, so it stays open until a button or the
		// system back action closes it.
		myDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Together with the MATCH_PARENT width and WRAP_CONTENT height below, this pins the dialog
		// to the bottom edge, full width and as tall as its content.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		@SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// An alpha of 1.0f draws the dialog window fully opaque.
		lp.alpha = 1.0f;

		dialogWindow.setAttributes(lp);
		myDialog.show();
	}

}
