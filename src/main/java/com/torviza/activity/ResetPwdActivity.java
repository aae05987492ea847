/*
 * Password reset by phone. It mirrors the registration screen: a code button with a 60-second
 * countdown asks ChcodeUtil for a code, and the submit button validates the form before calling
 * RessetPasswordUtil. Passwords go out only as MD5 digests. On success the phone number and digest
 * are written to the "userInfo" preferences and the screen closes. Text watchers on both password
 * fields warn about length but never cut the text.
 */
package com.torviza.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.uns.util.MD5;
import com.torviza.chcode.ChcodeUtil;
import com.torviza.resetPassword.RessetPasswordUtil;
import com.torviza.uitl.Checker;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;

/**
 * 密码重置
 */
public class ResetPwdActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_password;
	private EditText rep_pwd;
	private EditText et_yanzheng;
	private TextView yanzheng;
	/** 验证码 */
	private String chcode;
	private Button btn_reg;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("密码重置");		
		initView();
	}
	/** 初始化组件 */
	private void initView() {
		et_phone = (EditText) findViewById(R.id.phone);
		yanzheng= (TextView) findViewById(R.id.yanzheng);
		et_password = (EditText) findViewById(R.id.password);
		rep_pwd = (EditText) findViewById(R.id.rep_pwd);
		et_yanzheng = (EditText) findViewById(R.id.code);
		btn_reg = (Button) findViewById(R.id.reg_reg);
		btn_reg.setOnClickListener(this);
		yanzheng.setOnClickListener(this);
		// Warns once the new password reaches 30 characters, on every further change.
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(et_password.getText().toString().length() >=30){
					Toast.makeText(ResetPwdActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();
					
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
		// The confirm field warns at 35 characters, and only with a toast.
		rep_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(rep_pwd.getText().toString().length() >=35){
					Toast.makeText(ResetPwdActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();			
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/** 计时 */
	private int time=60;
	/**
	 * Same one-second countdown as registration, but finishing it only restores the text and
	 * clickability, not the background.
	 */
	private Runnable run=new Runnable() {

		@Override
		public void run() {
			time=time-1;
			yanzheng.setText(time+"");
			if(time>0){
				yanzheng.postDelayed(this, 1000);
			}else{
				yanzheng.setText("获取验证码");
				yanzheng.setClickable(true);
			}
		}
	}; 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 获取验证码 */
		case R.id.yanzheng:
			if (Checker.checkTelNum(et_phone.getText().toString())) {
				yanzheng.setClickable(false);
				time=60;
				yanzheng.setText(time+"");
				yanzheng.postDelayed(run, 1000);			
			long phone=Long.parseLong(et_phone.getText().toString());
			ChcodeUtil chcodeutil = new ChcodeUtil();
			// On failure the countdown stops only when the message equals that one specific text.
			// Any other error leaves the button locked until the countdown reaches zero, while the
			// message is still shown.
			chcodeutil.getChcode(phone,0, new OnResultListener() {
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					if(isSuccess){
						chcode =(String)obj;
					}else{
						String message=(String)obj;
						if(message.equals("手机号码已经注册过")){
							yanzheng.removeCallbacks(run);
							yanzheng.setText("获取验证码");
							yanzheng.setClickable(true);
						}
						TaostShow.showCustomToast((String)obj);
					}
				}
			});
			} else {
				TaostShow.showCustomToast("手机号码不正确");
			}
			break;
		/** 重置密码 */
		case R.id.reg_reg:
			// Shown before validation; each rejecting branch hides it before breaking.
			ShowDialog.showWaitting();
			if (!Checker.checkTelNum(et_phone.getText().toString())) {
				TaostShow.showCustomToast("手机号码不正确");
				ShowDialog.hideWaitting();
				break;
			} else if (TextUtils.isEmpty(et_yanzheng.getText().toString().trim())) {
				TaostShow.showCustomToast("验证码不正确");
				ShowDialog.hideWaitting();
				break;
			} else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
				TaostShow.showCustomToast("密码不能为空");
				ShowDialog.hideWaitting();
				break;
			}else if (!rep_pwd.getText().toString().equals(et_password.getText().toString())) {
				TaostShow.showCustomToast("密码不一致");
				ShowDialog.hideWaitting();
				break;
			}else if (et_password.getText().toString().trim().length() < 6) {
				TaostShow.showCustomToast("密码长度不能少于6位");		
				ShowDialog.hideWaitting();
				break;
			} else {
				RessetPasswordUtil ressetPassword = new RessetPasswordUtil();
				long phone = Long.parseLong(et_phone.getText().toString());
				// The phone number is passed twice, once parsed to a long and once as the raw
				// text.
				ressetPassword.ressetPassword(phone, et_phone.getText().toString(), et_yanzheng.getText().toString(), MD5.MD52String(et_password.getText().toString()), new OnResultListener() {
					public void onResult(boolean isSuccess, int errorCode, Object obj) {
						ShowDialog.hideWaitting();
						if(isSuccess){
							TaostShow.showCustomToast("重置密码成功");
							// The new credentials overwrite the saved account and password digest,
							// so later reads of "userInfo" see the reset password.
							SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("account", et_phone.getText().toString());
							editor.putString("password", MD5.MD52String(et_password.getText().toString()));
							editor.commit();
							finish();
						}else{
							String str = (String)obj;
							TaostShow.showCustomToast(str);
						}
					
					}
				});
			}
			break;
		}
	}
}
