/*
 * Shows a questionnaire web page for the patient and medicine passed in the intent, and hands the
 * finished answer on to QuestionnaireResultsActivity. The page reports completion by calling
 * clickOnAndroid on the object registered as "demo". That call carries the record id into a new
 * Papers entry stamped with the current time.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Medicine;
import com.torviza.bean.Papers;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.WenJuan;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.DateUtil;

public class AnswerActivity extends BaseTitleActivity {

	private WebView webView;
	private PatientUserInfo user;
	private Medicine medicine;
	private WenJuan wj;
	/**
	 * Created along with the activity on the main thread, so posted work runs there.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("问卷调查");
		user = (PatientUserInfo) getIntent().getSerializableExtra("USERINFO");
		medicine = (Medicine) getIntent().getSerializableExtra("MEDICINE");
		wj=(WenJuan)getIntent().getSerializableExtra("WENJUAN");
		// Both go into the page address; without them the screen closes at once.
		if(medicine == null || wj ==null) {
			finish();
			return;
		}
			
		webView = (WebView) findViewById(R.id.wbview);
		// The query carries the user id, the paper id, the medicine id and the client type.
		webView.loadUrl("http://survey.example:81/wjk_questionn/app/wj/?uid="
				+ user.getUserId()
				+ "&paperid="+wj.getPaperId()+"&bzid="+medicine.getMpId()+"&mt=android");
		// 设置是否启用javascript，用来加载web url地址
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
	}
	/**
     * 点击按钮事件
     */
	final class DemoJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(final int recordid) {
            // JavaScript interface calls arrive on a WebView background thread, so the screen
            // switch is posted to the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	Papers p=new Papers();
                	p.setCreateTime(DateUtil.showDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                	p.setRecordId(recordid);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("WENJUAN", wj);
                    bundle.putSerializable("MEDICINE", medicine);
                    bundle.putSerializable("USERINFO", user);
                    bundle.putSerializable("PAPERS", p);
                    ActivityJump.jumpActivity(AnswerActivity.this, QuestionnaireResultsActivity.class,bundle);
                    // Closing the survey keeps Back on the results screen from returning to the
                    // page.
                    finish();
                }
            });
        }
    }
	// 弹出框需要用到的内容
		final class MyWebChromeClient extends WebChromeClient {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirms every alert and returns true, so page alerts go on without any dialog
				// appearing.
				result.confirm();
				return true;
			}
		}
}
