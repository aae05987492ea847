/*
 * Sends a friend request, with a reason and a target group, to the User passed in the intent as
 * "USER". onCreate picks a default group from that user's type. Tapping the group row opens
 * GroupListActivity, and its result replaces groupId and the group label. Tapping the send button
 * checks that the reason is non-empty and groupId is set. It then calls ContactsUitl.getAddFriends
 * and closes the screen only on success.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.bean.User;
import com.torviza.contacts.ContactsUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class AddFriendReasonActivity extends Activity implements View.OnClickListener{
	
	private User user;
	
	private EditText liyou;
	
	/**
	 * -1 marks "no group yet"; sending is refused while it holds.
	 */
	private int groupId = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fridend_reason);
		
		user  =(User)getIntent().getSerializableExtra("USER");
		// Returning right after finish is needed because every later step dereferences user.
		if(user == null){
			finish();
			return;
		}
		
		TextView right = (TextView) findViewById(R.id.right_tv);
		ImageView title_image = (ImageView) findViewById(R.id.title_img);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		liyou = (EditText) findViewById(R.id.liyou);
		TextView title = (TextView) findViewById(R.id.title);
		
		
		right.setText("发送");
		right.setVisibility(View.VISIBLE);
		title_name.setText("添加好友");
		
		// Type 1 gives groupId 2 and type 2 gives groupId 3, each with its own label. Any other
		// type leaves -1, so the user must pick a group before sending.
		if(user.getUserType() == 1){
			//医生
			groupId=2;
			title.setText("医生分组");
		}else if(user.getUserType() == 2){
			//用户
			groupId=3;
			title.setText("健康小伙伴");
		}
		
		title_image.setVisibility(View.VISIBLE);
		title_image.setOnClickListener(this);
		
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ll_group).setOnClickListener(this);
		
		liyou.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check runs on every edit and only warns; input is not cut. Typing the 30th,
				// 31st or 32nd character each shows the toast again.
				if(liyou.getText().toString().length() >= 30){
					Toast.makeText(AddFriendReasonActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();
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
		switch(v.getId()){
		case R.id.back:
			//返回
			finish();
			break;
		case R.id.title_img:
			finish();
			break;
		case R.id.ll_group:
			//选择分组
			Bundle bundle = new Bundle();
			bundle.putInt("USERTYPE", user.getUserType());
			// Request code 1 is the value onActivityResult matches to take the chosen group.
			ActivityJump.jumpforResultActivity(this, GroupListActivity.class, bundle, 1);
			break;
		case R.id.right_bt:
			//发送
			if(TextUtils.isEmpty(liyou.getText().toString())){
				TaostShow.showCustomToast("理由不能为空");
				break;
			}
			if(groupId == -1){
				TaostShow.showCustomToast("未选择分组");
				break;
			}
			String reason = liyou.getText().toString();
			
			// The request carries the current user id, the constant 1, the target's id and type,
			// the group and the reason. A failure shows a toast and keeps the screen open for a
			// retry.
			new ContactsUitl().getAddFriends(Web.getgUserID(), 1, user.getUserId(), user.getUserType(), groupId, reason, new OnResultListener() {
				
				@Override
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					if(isSuccess){
						TaostShow.showCustomToast("好友添加申请成功");
						finish();
					}else{
						TaostShow.showCustomToast("好友添加申请失败");
					}
				}
			});
			
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GroupListActivity answers resultCode 0 with the group; back gives no data and keeps the
		// group chosen earlier.
		if(data != null){
			switch(requestCode){
			case 1:
				// If the result lacks "GROUPID", groupId falls back to -1, and sending is blocked
				// until a group is picked again.
				groupId = data.getIntExtra("GROUPID", -1);
				((TextView) findViewById(R.id.title)).setText(data.getStringExtra("GROUPNAME"));
				//选择分组
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
