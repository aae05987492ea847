/*
 * Lets the user reject a friend application that arrives as the "FAPPLY" intent extra. The
 * activity finishes at once if that extra is missing. Tapping the confirm button sends one handle
 * request through ContactsUitl with the application's record id, the current user id, a group id
 * derived from the applicant's user type, a fixed action code 2 and a memo. The screen closes only
 * when the request succeeds.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.bean.FriendsApply;
import com.torviza.contacts.ContactsUitl;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class RefuseAddFriendActivity extends Activity implements
		View.OnClickListener {

	private FriendsApply fApply;
	private int groupId;
	private EditText liyou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fridend_reason);
		// Finishing and returning before any view is wired means onClick can never run with a null
		// fApply.
		fApply = (FriendsApply) getIntent().getSerializableExtra("FAPPLY");
		if (fApply == null) {
			finish();
			return;
		}
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		// Example: userType 1 gives groupId 2, and any other value (0, 2, …) gives 3; the value is
		// sent unchanged in the handle request.
		if (fApply.getUserType() == 1)
			groupId = 2;
		else
			groupId = 3;
		liyou = (EditText) findViewById(R.id.liyou);
		// The reason field is hidden here, so the user cannot type into it and memo normally stays
		// the empty string.
		liyou.setVisibility(View.GONE);
		rightTv.setText("确定");
		rightTv.setVisibility(View.VISIBLE);
		title_name.setText("拒绝好友添加");
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ll_group).setVisibility(View.GONE);
		liyou.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only warns and does not truncate; once the text reaches 30 characters,
				// every further change shows the toast again.
				if(liyou.getText().toString().length()>= 30){
					Toast.makeText(RefuseAddFriendActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();			
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_bt:
			String memo = "";
			// An empty reason keeps memo as "" rather than null.
			if (!TextUtils.isEmpty(liyou.getText().toString())) {
				memo = liyou.getText().toString();
			}
			ContactsUitl contactsUitl = new ContactsUitl();
			// Failure only shows a toast and leaves the screen open, so the user can tap confirm
			// again to retry.
			contactsUitl.getHandleFriendsApply(fApply.getRecordId(),
					Web.getgUserID(), groupId, 2, memo, new OnResultListener() {
						@Override
						public void onResult(boolean isSuccess, int errorCode,
								Object obj) {
							if (isSuccess) {
								TaostShow.showCustomToast("已成功");
								finish();
							} else {
								TaostShow.showCustomToast("拒绝失败");
							}
						}
					});
			break;
		case R.id.back:
			finish();
			break;
		default:
			;
		}
	}
}
