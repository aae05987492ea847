/*
 * Registration screen for a phone account. The code button checks the phone number, starts a
 * 60-second countdown on itself and asks ChcodeUtil for a verification code. The register button
 * validates the form and then runs a chain of calls, each started only inside the previous
 * callback: register, then log in, then fetch the doctor profile. Login saves the account and the
 * MD5 digest of the password to the "userInfo" preferences and initialises DatabaseManager for the
 * user. A successful profile fetch stores the user in TorviZaApplication and opens WriteUserInfo.
 */
package com.torviza.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.uns.util.MD5;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.chcode.ChcodeUtil;
import com.torviza.db.DatabaseManager;
import com.torviza.login.LoginUtil;
import com.torviza.reg.RegisterUtil;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.Checker;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

/**
 * 注册
 */
public class RegActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_password;
	private EditText rep_pwd;
	private EditText et_yanzheng;
	private TextView yanzheng;
	/**
	 * The agreement must be checked before the registration request is sent.
	 */
	private CheckBox agreement;
	/** 验证码 */
	private String chcode;
	private Button btn_reg;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("注册");		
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
		agreement = (CheckBox) findViewById(R.id.agreement);
		btn_reg.setOnClickListener(this);
		yanzheng.setOnClickListener(this);
	}

	/** 计时 */
	private int time=60;
	/**
	 * Each tick decrements time, shows the number and reposts itself after 1000 ms while time
	 * stays above 0. Example: starting at 60, the first tick shows 59, and the 60th tick reaches
	 * 0, restores the prompt text, paints the button blue and makes it clickable again.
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
				yanzheng.setBackgroundColor(getResources().getColor(R.color.blue));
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
				// The button is made unclickable before the countdown starts, so repeated taps
				// cannot post extra runnables while one is pending.
				yanzheng.setClickable(false);
				time=60;
				yanzheng.setText(time+"");
				yanzheng.postDelayed(run, 1000);			
			long phone=Long.parseLong(et_phone.getText().toString());
			ChcodeUtil chcodeutil = new ChcodeUtil();
			// On failure the pending tick is removed and the button is re-enabled at once, and obj
			// is shown as the error text.
			chcodeutil.getChcode(phone,1, new OnResultListener() {
				public void onResult(boolean isSuccess, int errorCode, Object obj) {
					if(isSuccess){
						chcode =(String)obj;
					}else{
						yanzheng.removeCallbacks(run);
						yanzheng.setText("获取验证码");
						yanzheng.setClickable(true);
						TaostShow.showCustomToast((String)obj);
					}
				}
			});
			} else {
				TaostShow.showCustomToast("手机号码不正确");
			}
			break;
		/** 注册 */
		case R.id.reg_reg:
			System.out.println("-------------zhuce");
			// The waiting dialog appears before validation, so every rejecting branch must hide it
			// before its break.
			ShowDialog.showWaitting();
			// Checks run in this order and the first failure wins: valid phone, non-blank code,
			// non-blank password, confirm text exactly equal to the untrimmed password, agreement
			// checked.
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
			} else if (!agreement.isChecked()) {
				TaostShow.showCustomToast("请同意协议");
				ShowDialog.hideWaitting();
				break;
			}  else {
				final String account = et_phone.getText().toString();
				final String password = et_password.getText().toString();
				// The button stays disabled for the whole chain; it is re-enabled when
				// registration fails or when the login callback runs, whatever its result.
				btn_reg.setClickable(false);
				RegisterUtil registerUtil = new RegisterUtil();
				/**注册**/
				registerUtil.register("", Long.parseLong(account), et_yanzheng.getText().toString(), MD5.MD52String(password),1, new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode, Object obj) {
						ShowDialog.hideWaitting();
						if (isSuccess) {
							TaostShow.showCustomToast("注册成功");
							/**请求登录**/
							LoginUtil login = new LoginUtil();
							// Login reuses the same account text and digest so the new account is
							// signed in without another form.
							login.login(account, MD5.MD52String(password), 1, new OnResultListener() {
								@Override
								public void onResult(boolean isSuccess, int errorCode, Object obj) {
									ShowDialog.hideWaitting();
									btn_reg.setClickable(true);
									if (isSuccess) {
										// The stored "password" is the digest, not the typed text.
										SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("account", account);
										editor.putString("password", MD5.MD52String(password));
										editor.commit();
										// The database is keyed by the user id read after login
										// succeeds, and it is initialised before the profile is
										// requested.
										DatabaseManager.init(
												TorviZaApplication.getContext(), Web.getgUserID() + "");
										UserInfoUtil userInfoUtil = new UserInfoUtil();
										userInfoUtil.getDoctorUserInfo(Web.getgUserID(), new OnResultListener() {
											
											@Override
											public void onResult(boolean isSuccess, int errorCode,
													Object obj) {
												// The jump and finish happen only when the profile
												// fetch succeeds; on failure the screen stays open
												// with the button already re-enabled.
												if(isSuccess){
													DoctorUserInfo u=(DoctorUserInfo)obj;
													TorviZaApplication.setUser(u);
													//如果是新建账号，登录成功后要编辑用户信息
													ActivityJump.jumpActivity(RegActivity.this, WriteUserInfo.class);
													finish();
												}

												
											}
										});
									} else {
										TaostShow.showCustomToast(obj.toString());
									}
								}
							});
						} else {
							String warning=(String)obj;
							TaostShow.showCustomToast(warning);
							btn_reg.setClickable(true);
							
						}
					}
				});
			}
			break;
		}
	}
}
