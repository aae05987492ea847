/*
 * Change-password screen. It reads the stored account from the "userInfo" preferences and checks
 * the three fields when the right-hand button is pressed. It then sends MD5 hashes of the old and
 * new passwords through RessetPasswordUtil.updatePassword. On success it writes the hashed new
 * password back to the same preferences and closes. The text watchers on the new-password fields
 * warn once 30 characters are reached, and both the back view and the title image close the
 * screen.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.uns.util.MD5;
import com.torviza.resetPassword.RessetPasswordUtil;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;

/**
 * 修改密码
 * 
 * 
 */
public class UpdatePasswordActivity extends Activity implements View.OnClickListener {
	private EditText pwd, oldpwd;
	private EditText again_pwd;
	/**
	 * Taken from the "userInfo" preferences; a missing value closes the activity.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		ImageView title_imag = (ImageView) findViewById(R.id.title_img);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		rightTv.setText("修改");
		rightTv.setVisibility(View.VISIBLE);
		title_name.setText("修改密码");


		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		account = sharedPreferences.getString("account", null);
		if (account == null) {
			finish();
		}
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		pwd = (EditText) findViewById(R.id.pwd);
		again_pwd = (EditText) findViewById(R.id.again_pwd);
		title_imag.setVisibility(View.VISIBLE);
		title_imag.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right_bt).setOnClickListener(this);
		pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change once the length reaches 30, so each further edit repeats
				// the toast; it only warns and does not limit input.
				if (pwd.getText().toString().length() >= 30) {
					Toast toast = Toast.makeText(UpdatePasswordActivity.this,
							"不能超过30个字符", Toast.LENGTH_SHORT);
					toast.show();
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

		again_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (again_pwd.getText().toString().length() >= 30) {
					Toast toast = Toast.makeText(UpdatePasswordActivity.this,
							"不能超过30个字符", Toast.LENGTH_SHORT);
					toast.show();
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
		case R.id.back:
			finish();
			break;

		case R.id.title_img:
			finish();
			break;
		case R.id.right_bt:
			// Each failed check shows a toast and returns before any request. The old password is
			// checked untrimmed, so spaces alone count as filled in.
			if (TextUtils.isEmpty(oldpwd.getText().toString())) {
				TaostShow.showCustomToast("原始密码不能为空");
				ShowDialog.hideWaitting();
				return;

			}

			if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
				TaostShow.showCustomToast("新密码不能为空");
				ShowDialog.hideWaitting();
				return;
			}
			// Measured after trimming: "  abc12  " trims to 5 characters and is rejected.
			if (pwd.getText().toString().trim().length() < 6) {
				TaostShow.showCustomToast("密码长度不能少于6位");
				ShowDialog.hideWaitting();
				return;
			}
			if (TextUtils.isEmpty(again_pwd.getText().toString())) {
				TaostShow.showCustomToast("请再次输入密码");
				ShowDialog.hideWaitting();
				return;
			}
			// Compared untrimmed, so the two fields must match exactly, spaces included.
			if (!pwd.getText().toString().equals(again_pwd.getText().toString())) {
				TaostShow.showCustomToast("两次密码输入不一致");
				ShowDialog.hideWaitting();
				return;

			}

			final String oldPassword = oldpwd.getText().toString();
			// Read from the confirm field, which equals pwd once the check above has passed.
			final String newPassword = again_pwd.getText().toString();
			
			RessetPasswordUtil passwordUtil = new RessetPasswordUtil();
			// Only hashed forms of the passwords are passed to the request.
			passwordUtil.updatePassword(account, MD5.MD52String(oldPassword), MD5.MD52String(newPassword),
					new OnResultListener() {
						
						@Override
						public void onResult(boolean isSuccess, int errorCode, Object obj) {
							if(isSuccess){
								SharedPreferences sharedPreferences = getSharedPreferences(
										"userInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("account", account);
								// Stored in the same hashed form that was sent to the server.
								editor.putString("password", MD5.MD52String(newPassword));
								editor.commit();
								TaostShow.showCustomToast("修改成功");
								finish();
							}else{
								// On failure, the string form of obj is shown as the message.
								TaostShow.showCustomToast(obj.toString());
							}
						}
					});
			
			break;

		default:
			break;
		}

	}
}
