/*
 * Lets a signed-in doctor edit their own profile and upload it. onCreate takes the current user
 * from the application and binds each field to a view. It also loads the stored portrait and
 * tracks the chosen sex in a field. Tapping save checks the inputs in order and copies them back
 * into the user object. It then uploads that object, and on success fetches the profile again
 * before closing. The back arrow and the system back key both open a confirmation dialog, and
 * closing through it discards unsaved edits.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.PathUtil;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private PublicDataBaseManager pData;
	private IImageFileManager imageFileManager;
	private DoctorUserInfo userInfo;
	private CircleImageView head;
	private TextView yiyuan, dept, userName, code, birthday;
	private EditText email, attending;
	private RadioGroup rg;
	private RadioButton male, female;
	private int config_count = 0;

	private final int config_all = 4;
	List<Map<String, Object>> m_serinfo = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> m_allergy = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> m_disease = new ArrayList<Map<String, Object>>();
	/**
	 * Sex code sent on save: 1 for male, 2 for female. It starts at 1 and changes only from the
	 * stored profile or the radio listener, so a group with nothing checked still saves as 1.
	 */
	private int sex=1;
	private ImageView image_sex;
	/**
	 * Holds the latest confirmation dialog so that its button listeners, which are built before it
	 * exists, can dismiss it. Each showDialogPick call replaces it.
	 */
	private Dialog dia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		imageFileManager = ImageFileManager.getInstance();
		userInfo = TorviZaApplication.getUser_2();
		// With no current user, no views are bound, because initView reads every field from
		// userInfo.
		if (userInfo == null) {
			this.finish();
		} else {
			initData();
			initView();
		}
	}

	private void initData() {
		pData = PublicDataBaseManager.getInstance(this);

	}

	private void initView() {
		TextView rightTv=(TextView) findViewById(R.id.right_tv);
		TextView title_name=(TextView) findViewById(R.id.title_name);
		head = (CircleImageView) findViewById(R.id.head);
		image_sex=(ImageView) findViewById(R.id.image_sex);
		yiyuan = (TextView) findViewById(R.id.yiyuan);
		dept = (TextView) findViewById(R.id.dept);
		userName = (TextView) findViewById(R.id.name);
		code = (TextView) findViewById(R.id.choed);
		birthday = (TextView) findViewById(R.id.birthday);
		email = (EditText) findViewById(R.id.email);
		rg = (RadioGroup) findViewById(R.id.sex);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		attending = (EditText) findViewById(R.id.attending);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("保存");
		title_name.setText("个人信息修改");
		findViewById(R.id.title_img).setVisibility(View.GONE);
		findViewById(R.id.left_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		// The portrait is downloaded to the local picture folder and decoded from the saved file.
		// With no portrait URL, the layout's default image stays.
		if (userInfo.getHeadPortrait() != null) {
			imageFileManager.download(userInfo.getHeadPortrait(),
					PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,
					new SimpleOnFileDownLoaderListener() {
						@Override
						public void onDownloadSuccess(String localSavePath) {
							Bitmap bmp = BitmapFactory
									.decodeFile(localSavePath);
							head.setImageBitmap(bmp);
						}
					});
		}
		
		TextView job=(TextView) findViewById(R.id.job);
		job.setText(userInfo.getJobTitle());
		code.setText(userInfo.getCode());
		userName.setText(userInfo.getUserName());
		yiyuan.setText(userInfo.getHosPitaname());
		dept.setText(userInfo.getDeptName());
		// Shown here as yyyy-MM-dd, while the date picker writes it without zero padding. Both
		// forms are parsed by DateUtil.birthdayToLong on save.
		birthday.setText(DateUtil.showDate("yyyy-MM-dd",userInfo.getBirthday()));
		email.setText(userInfo.getEmail());
		attending.setText(userInfo.getIntroduce());
		// Sex values other than 1 or 2 leave both radio buttons unchecked, the icon unchanged and
		// the sex field at 1.
		if(userInfo.getSex()==1){
			male.setChecked(true);
			image_sex.setImageResource(R.drawable.icon_man);
			sex=1;
		}else if(userInfo.getSex()==2){
			female.setChecked(true);
			image_sex.setImageResource(R.drawable.icon_woman);
			sex=2;
		}
		attending.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			  // Reads the whole field rather than the changed span. From 30 characters on, each
			  // edit shows a toast, but the input is not cut.
			  if(attending.getText().toString().length()>=30){
				  Toast.makeText(UserInfoActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();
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
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.male){
					sex=1;
				}else if(checkedId==R.id.female){
					sex=2;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			// The back arrow asks for confirmation instead of closing, the same as the system back
			// key.
			showDialogPick();
		 break;
		case R.id.right_bt:
			 	// The waiting indicator goes up before validation, so each failed check must hide
			 	// it again before breaking out. The checks run in order and stop at the first
			 	// failure.
			 	ShowDialog.showWaitting();
			 	if (TextUtils.isEmpty(userName.getText().toString()
						.trim())) {
					TaostShow.showCustomToast("用户名不能为空");
					ShowDialog.hideWaitting();
					break;
				}
			 	 if(sex<=0 ){
						TaostShow.showCustomToast("请选择你的性别");
						ShowDialog.hideWaitting();
						break;
					}
				
				if (TextUtils.isEmpty(birthday.getText()
						.toString().trim())) {
					TaostShow.showCustomToast("生日不能为空");
					ShowDialog.hideWaitting();
					break;
				}
				if (TextUtils.isEmpty(attending
						.getText().toString().trim())) {
					TaostShow.showCustomToast("主治内容不能为空");
					ShowDialog.hideWaitting();
					break;
				}
				// Email is optional, so only a non-empty value is checked. The untrimmed text is
				// what gets validated and stored.
				if (!TextUtils.isEmpty(email
						.getText().toString().trim())) {
					if(!isEmail(email.getText().toString())){
					  TaostShow.showCustomToast("邮箱格式不正确");
					  ShowDialog.hideWaitting();
					  break;
					}
				}
				// Fields are written into userInfo before the upload result is known, so a failed
				// upload still leaves them changed in that object.
				userInfo.setEmail(email.getText().toString());
				userInfo.setSex(sex);
				userInfo.setUserName(userName.getText().toString());
				userInfo.setBirthday(DateUtil.birthdayToLong(birthday.getText()
						.toString()));
				userInfo.setIntroduce(attending.getText().toString());
				
				new UserInfoUtil().uploadDectorUserInfo(userInfo,
						new OnResultListener() {
							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								// The indicator is hidden on both outcomes of the upload.
								ShowDialog.hideWaitting();
								if (isSuccess) {
									Toast.makeText(UserInfoActivity.this,
											"修改成功", Toast.LENGTH_LONG).show();
									
									// After a successful save, the profile is fetched again by
									// user id and stored with setUser. The screen closes only if
									// that fetch also succeeds; otherwise it stays open after the
									// success toast.
									new UserInfoUtil().getDoctorUserInfo(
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
														
														UserInfoActivity.this.finish();
													}
												}
											});
								} else {
									Toast.makeText(UserInfoActivity.this,
											"保存失败", Toast.LENGTH_LONG).show();
								}
							}
						});
			break;
		case R.id.ll_birthday:
			Calendar c = Calendar.getInstance();
			// A zero birthday is treated as unset, so the picker opens on the current date.
			if(userInfo.getBirthday()!=0){
				c.setTimeInMillis(userInfo.getBirthday());
			}
			Dialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence month + 1. Picking the third
							// month, day 5, gives month 2 and text like Y-3-5 without padding.
							birthday.setText(new StringBuilder().append(year)
									.append("-").append((month + 1))
									.append("-").append(dayOfMonth));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed(){
		// Replaces the default close with the confirmation dialog, so leaving by back always needs
		// a yes.
		showDialogPick();
	}
	
	/**
	 * Builds a new confirmation dialog on each call. Yes dismisses it and finishes without saving;
	 * no, or a tap outside, only dismisses it.
	 */
	private void showDialogPick(){
		 View view = LayoutInflater.from(this).inflate(
					R.layout.item_clear_cache, null);
			TextView tv=(TextView) view.findViewById(R.id.title_message);
			((TextView) view.findViewById(R.id.cancel1)).setText("否");
			((TextView) view.findViewById(R.id.sure1)).setText("是");
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			     dia.dismiss();
				}
			});
			view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			     dia.dismiss();
				 UserInfoActivity.this.finish();
				}
			});
			tv.setText("您确定要取消吗？");
			dia = new Dialog(this,
					R.style.transparentFrameWindowStyle);
			dia.setContentView(
					view,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = dia.getWindow();
			 // 设置显示动画
			Display display = window.getWindowManager().getDefaultDisplay();
			window.setGravity(Gravity.CENTER_HORIZONTAL);
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			// Width is the display width minus 80 px on each side; on a 1080 px wide display the
			// dialog is 920 px.
			wl.width = display.getWidth() - 80 * 2;// 设置宽度
			dia.onWindowAttributesChanged(wl);
			dia.setCanceledOnTouchOutside(true);
			dia.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 *  验证邮箱
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern p = Pattern.compile(str);

		Matcher m = p.matcher(email);

		// matches() requires the whole string to fit, so surrounding spaces fail.
		return m.matches();
	}
	
	
}
