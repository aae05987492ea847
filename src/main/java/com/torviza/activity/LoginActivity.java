/*
 * Runs the login screen: it fills the account and saved password digest from the "userInfo"
 * preferences, checks the input, and sends the account with an MD5 digest through LoginUtil. On
 * success it saves the credentials, opens the per-user database and routes to a screen based on
 * the fetched doctor profile. After login, initData sends three medicine requests and one
 * diagnosis request. The medicine results are merged in mList and written to the public database
 * only once ret_count reaches config_all.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.uns.util.MD5;
import com.torviza.allmedicine.MedicineUtil;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Diagonsis;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.bean.Medicine;
import com.torviza.db.DatabaseManager;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.diagnosis.DiagonsisUitl;
import com.torviza.login.LoginUtil;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_name;
	private EditText et_password;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press only shows
	 * the warning.
	 */
	private long backTime;

	private MedicineUtil medicineUtil = new MedicineUtil();
	/**
	 * Collects the answers of all three medicine requests, each item tagged with the type it was
	 * requested with.
	 */
	private List<Medicine> mList = new ArrayList<Medicine>();
	private PublicDataBaseManager pData;
	/**
	 * Counts answered medicine requests, failed ones included, so the write still happens when one
	 * request fails.
	 */
	private int ret_count = 0;
	/**
	 * Must equal the number of getAllMedicine calls in initData, or the merged list is never
	 * written.
	 */
	private final int config_all = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Button login = (Button) this.findViewById(R.id.login_login);
		login.setOnClickListener(this);

		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		et_name = (EditText) findViewById(R.id.name);
		et_name.setText(preferences.getString("account", null));

		et_password = (EditText) findViewById(R.id.password);
		et_password.setText(preferences.getString("password", null));

		this.findViewById(R.id.login_reg).setOnClickListener(this);
		this.findViewById(R.id.forget_password).setOnClickListener(this);
	}

	private void initData() {
		// pData is set before any request is sent, because storeMedicinesWhenAllAnswered and the
		// diagnosis callback both use it.
		pData = PublicDataBaseManager.getInstance(LoginActivity.this);
		medicineUtil.getAllMedicine(0, new OnResultListener() {

			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					@SuppressWarnings("unchecked")
					List<Medicine> list = (List<Medicine>) obj;
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							// Each item gets the type of its request (0, 1 or 2), so rows keep
							// their origin after the lists are merged.
							list.get(i).setExtendType(0);
						}
						mList.addAll(list);
					}
				}
				// Counted outside the success branch, so a failed or empty answer still moves the
				// count toward three.
				ret_count += 1;
				storeMedicinesWhenAllAnswered();
			}
		});
		medicineUtil.getAllMedicine(1, new OnResultListener() {

			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					@SuppressWarnings("unchecked")
					List<Medicine> list = (List<Medicine>) obj;
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setExtendType(1);
						}
						mList.addAll(list);
					}
				}
				ret_count += 1;
				storeMedicinesWhenAllAnswered();
			}
		});
		medicineUtil.getAllMedicine(2, new OnResultListener() {

			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					@SuppressWarnings("unchecked")
					List<Medicine> list = (List<Medicine>) obj;
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setExtendType(2);
						}
						mList.addAll(list);
					}
				}
				ret_count += 1;
				storeMedicinesWhenAllAnswered();
			}
		});
				
		// Diagnosis results go straight to the public database and are not part of ret_count.
		new DiagonsisUitl().getDiagonsis(0, 800, new OnResultListener() {
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					@SuppressWarnings("unchecked")
					List<Diagonsis> list= (List<Diagonsis>) obj;
					if(list.size()>0){
						pData.insertDiagonsisList(list);
					}
				}else{
					System.out.println("--------------name:"+"失败");
				}
			}
		});
	}


	// Stores the medicines once all three requests have answered
	private void storeMedicinesWhenAllAnswered() {

		// The equality check writes the list once, on whichever answer comes third; for example,
		// counts 1 and 2 do nothing and count 3 inserts all merged items.
		if(ret_count == config_all){
			pData.insertMedicineList(mList);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reg:
			ActivityJump.jumpActivity(this, RegActivity.class);
			break;
		case R.id.forget_password:
			ActivityJump.jumpActivity(this, ResetPwdActivity.class);
			break;
		case R.id.login_login:

			final String account = et_name.getText().toString();
			final String password = et_password.getText().toString();
			// Only the trimmed text is checked; the untrimmed account and password are what get
			// sent and saved.
			if (TextUtils.isEmpty(account.trim())) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password.trim())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				ShowDialog.showWaitting();
				// the saved password is its digest, shown again as it was saved
				final String digest = password.equals(getSharedPreferences("userInfo", Context.MODE_PRIVATE)
						.getString("password", null)) ? password : MD5.MD52String(password);
				LoginUtil loginUtil = new LoginUtil();
				loginUtil.login(account, digest,
						1, new OnResultListener() {
							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											"userInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// The digest is stored instead of the typed password, so the
									// next launch fills in the digest and the equality check sends
									// it without hashing it again.
									editor.putString("account", account);
									editor.putString("password", digest);
									editor.commit();
									// The per-user database is keyed by the user id as a string
									// and is opened before initData starts the downloads.
									DatabaseManager.init(
											TorviZaApplication.getContext(),
											Web.getgUserID() + "");
									initData();
									new UserInfoUtil().getDoctorUserInfo(Web.getgUserID(),new OnResultListener() {
												
												@Override
												public void onResult(boolean isSuccess, int errorCode,Object obj) {
														if (isSuccess) {
															DoctorUserInfo user = (DoctorUserInfo) obj;
															TorviZaApplication.setUser(user);
														Bundle b = new Bundle();
														b.putInt("position", 0);
														System.out.println("------u.getUserName()"+user.getUserName());
														// A missing name or the name "患者" sends the user to
														// WriteUserInfo; any other name opens MainActivity
														// at position 0.
														if(user.getUserName()== null
																|| user.getUserName().equals("患者")){
															ActivityJump.jumpActivity(LoginActivity.this,
																	WriteUserInfo.class);
														}else{
															ActivityJump.jumpActivity(LoginActivity.this,
															MainActivity.class, b);
														}
														
														// The login screen closes only after the profile
														// fetch succeeds; if that fetch fails, the screen
														// stays open and the wait dialog is already hidden.
														finish();
												}
												}
											});
									
								} else if (errorCode == -4) {
									TaostShow.showCustomToast("网络连接超时");
								} else if (errorCode == 524289) {
									// no message for this error code
								} else {
									// This default is shown when the server returns no object;
									// otherwise the text of obj is shown.
									String erMsg = "登录失败，用户名或密码错误";
									if (obj != null) {
										 erMsg = obj.toString();
									}
									TaostShow.showCustomToast(erMsg);
								}
							}
						});
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Two presses within 2000 ms end the process: a press at 10000 followed by one at 11500
		// exits, while a press at 12500 only resets backTime and shows the warning again.
		if (time - backTime < 2000) {
			System.exit(0);
		} else {
			backTime = time;
			Toast.makeText(this, "再按一次退出应用",Toast.LENGTH_SHORT).show();
		}
	}
}
