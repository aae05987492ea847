/*
 * Collects the doctor's profile (name, sex, email, birthday, job title, introduction) and submits
 * it when the title image is tapped. The job title comes back from JobSeclectActivity through
 * onActivityResult, and the birthday comes from a date picker as "year-month-day" text. Submission
 * checks the fields in order, uploads a DoctorUserInfo through UserInfoUtil, then fetches the user
 * again. On success it stores that user in TorviZaApplication, opens MainActivity and closes this
 * screen.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.MyDateTimePickerDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 完善个人资料页面
 * 
 */
public class WriteUserInfo extends BaseTitleActivity implements View.OnClickListener {
	private TextView edit_brithday, edit_phone;
	private TextView edit_job;
	private EditText edit_name, edit_email, edit_zhuzhi;
	private RadioGroup rg;
	/**
	 * -1 means no job has been chosen yet; onClick refuses to submit while it stays -1.
	 */
	private int jobId = -1;
	/**
	 * Sex code sent to the server: 1 for the male button, 2 for the female button. It stays 1
	 * until the radio group reports a female check.
	 */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_writeuserinfo);
		setTitltImg(R.drawable.icon_txldh_back).setOnClickListener(this);
		setTitleName("完善资料");
		edit_name = (EditText) findViewById(R.id.edit_name);
		rg = (RadioGroup) findViewById(R.id.sex);
		edit_phone = (TextView) findViewById(R.id.edit_phone);
		// The phone is shown from the logged-in user and is sent back unchanged as the phone field
		// on upload.
		edit_phone.setText(TorviZaApplication.getUser_2().getMobile() + "");
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_brithday = (TextView) findViewById(R.id.edit_brithday);
		// Default text, so birthdayToLong gets a parseable date even if the picker is never
		// opened.
		edit_brithday.setText("1930-1-1");
		edit_brithday.setOnClickListener(this);
		edit_job = (TextView) findViewById(R.id.edit_job);
		edit_job.setText("未设定职务");
		edit_job.setOnClickListener(this);
		edit_zhuzhi = (EditText) findViewById(R.id.edit_zhuzhi);

		// Keeps sex in step with the radio selection, so submit reads the field instead of
		// querying the group.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.male) {
					sex = 1;
				} else if (checkedId == R.id.female) {
					sex = 2;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title image is the submit action. The waiting dialog is shown first, so every branch
		// below must hide it: each failed check does so right away, and the upload does so in its
		// callback.
		case R.id.title_img:
			ShowDialog.showWaitting();
			if (TextUtils.isEmpty(edit_name.getText().toString().trim())) {
				TaostShow.showCustomToast("姓名不能为空");
				ShowDialog.hideWaitting();
			} else if (TextUtils.isEmpty(edit_email.getText().toString().trim())) {
				TaostShow.showCustomToast("邮箱不能为空");
				ShowDialog.hideWaitting();
			} else if (!TextUtils.isEmpty(edit_email.getText().toString()
					.trim()) && !isEmail(edit_email.getText().toString())) {
				TaostShow.showCustomToast("邮箱格式不正确");
				ShowDialog.hideWaitting();
			} else if (jobId == -1) {
				TaostShow.showCustomToast("请选择职务");
				ShowDialog.hideWaitting();
			} else {
				DoctorUserInfo user = new DoctorUserInfo();
				user.setUserId(TorviZaApplication.getUser_2().getUserId());
				user.setEmail(edit_email.getText().toString());
				user.setSex(sex);
				user.setUserName(edit_name.getText().toString());
				user.setBirthday(DateUtil.birthdayToLong(edit_brithday.getText()
						.toString()));
				user.setIntroduce(edit_zhuzhi.getText().toString());
				user.setJobTitleId(jobId);
				user.setPhone(edit_phone.getText().toString());
				// Both success and failure close the waiting dialog. Only when the upload and the
				// following re-fetch of the user by Web.getgUserID() both succeed does the app
				// cache the fresh user and move on to MainActivity.
				new UserInfoUtil().uploadDectorUserInfo(user,
						new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									Toast.makeText(WriteUserInfo.this, "修改成功",
											Toast.LENGTH_LONG).show();
									new UserInfoUtil()
											.getDoctorUserInfo(
													Web.getgUserID(),
													new OnResultListener() {
														@Override
														public void onResult(
																boolean isSuccess,
																int errorCode,
																Object obj) {
															if (isSuccess) {
																DoctorUserInfo u = (DoctorUserInfo) obj;
																TorviZaApplication
																		.setUser(u);
																ActivityJump
																		.jumpActivity(
																				WriteUserInfo.this,
																				MainActivity.class);
																finish();
															}
														}
													});
								} else {
									Toast.makeText(WriteUserInfo.this, "保存失败",
											Toast.LENGTH_LONG).show();
								}

							}
						});

			}

			break;
		case R.id.edit_brithday:
			new MyDateTimePickerDialog(this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Builds text such as "1985-3-7" with no zero padding. This is the
							// form birthdayToLong parses when the profile is submitted.
							edit_brithday.setText(year + "-" + monthOfYear
									+ "-" + dayOfMonth);
						}
					}, 0L).show();
			break;
		case R.id.edit_job:
			// Request code 0 is not checked on return; onActivityResult keys on the result code
			// alone.
			startActivityForResult(new Intent(WriteUserInfo.this,
					JobSeclectActivity.class), 0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data intent are ignored, so backing out of job selection leaves the
		// current job unchanged.
		if (data != null) {
			switch (resultCode) {
			case 200:
				// A missing "jobid" extra gives -1, which keeps submission blocked.
				jobId = data.getIntExtra("jobid", -1);
				edit_job.setText(data.getStringExtra("jobname"));
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The pattern needs a local part of letters, digits, "_", "-" or ".", then "@". After that it
	 * takes either a bracketed three-number prefix or one or more dotted labels, then a final
	 * label of 2 to 4 letters or 1 to 3 digits, with an optional "]". A domain ending in a
	 * one-letter label fails, while one ending in "com" passes.
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);

		return m.matches();
	}

}
