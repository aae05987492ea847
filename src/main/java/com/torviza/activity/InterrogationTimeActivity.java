/*
 * Edits the clinic hours text: initData loads the current value from the server into the content
 * field, and the save button posts that field back. Saving rejects empty text, shows the server's
 * reply and closes on success, and stays open on failure.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.wenzhentime.WenzhenTimeUitl;

public class InterrogationTimeActivity extends Activity implements OnClickListener {
	/**
	 * Holds the fetched text and is the source of the value saved.
	 */
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_diagnosis);
	    TextView rightTv = (TextView) findViewById(R.id.right_tv);
	    ImageView title_imag = (ImageView) findViewById(R.id.title_img);
	    TextView title_name = (TextView) findViewById(R.id.title_name);
	    content = (TextView) findViewById(R.id.content);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("保存");
		title_name.setText("门诊时间");
		title_imag.setVisibility(View.VISIBLE);
		title_imag.setOnClickListener(this);
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		initData();
	}  
	/**
	 * 获取数据
	 */
	private void initData() {
		new WenzhenTimeUitl().getWenzhenTime(Web.getgUserID(), new OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object r) {
				// On failure the field keeps its layout text, and saving would send that.
				if(isSuccess)
				{
					content.setText(r.toString());
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View view) { 
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Both the back button and the title image simply close the screen.
		case R.id.title_img:
			finish();
			break;
		case R.id.right_bt:
				// The waiting dialog appears before validation, so the empty branch must hide it
				// again.
				ShowDialog.showWaitting("数据保存中");

				if (TextUtils.isEmpty(content.getText().toString())) {
					ShowDialog.hideWaitting();
					TaostShow.showCustomToast("问诊时间不能为空");
				} else {
					new WenzhenTimeUitl().setWenzhenTime(Web.getgUserID(), content.getText().toString(),
							new OnResultListener() {

								@Override
								public void onResult(boolean isSuccess, int errorCode, Object r) {
									ShowDialog.hideWaitting();
									if (isSuccess) {
										// The success toast shows the server's returned object as
										// text rather than a fixed message.
										TaostShow.showCustomToast(r.toString());
										finish();
									} else {
										TaostShow.showCustomToast("保存失败");
									}
								}
							});
				}

			break;
		}

	
	}
}
