/*
 * Lets the user save a Beizhu text for one contact. onCreate reads the contact id from the
 * launching intent and wires the back and save views. A save tap checks the text, then sends the
 * current user id, contact id and text through ContactsUitl.addBeizhu. Only a successful result
 * closes the screen.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.contacts.ContactsUitl;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class AddBeizhuActivity extends Activity implements View.OnClickListener{
	
	private TextView content,right_tv;
	private int friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbeizhu);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_img).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("备注");
		
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("保存");
		right_tv.setOnClickListener(this);
		
		// The launching intent must carry extras; Bundle.getInt gives 0 when "toId" is absent, so
		// a missing key sends id 0.
		friendId = getIntent().getExtras().getInt("toId");
		
		content = (TextView) findViewById(R.id.content);
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back :
			finish();
			break;
		case R.id.right_tv:
			//保存
			String c = content.getText().toString();
			// TextUtils.isEmpty only rejects null or zero-length text, so a note of spaces still
			// goes through.
			if(TextUtils.isEmpty(c)){
				TaostShow.showCustomToast("备注不能为空");
				return;
			}
			new ContactsUitl().addBeizhu(Web.getgUserID(), friendId, c, new OnResultListener() {
				
				@Override
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					// On failure nothing is shown and the screen stays open, so the user can tap
					// save again.
					if(isSuccess){
						TaostShow.showCustomToast("备注保存成功");
						finish();
					}
				}
			});
			
			
		}
	}
	
	
	
}
