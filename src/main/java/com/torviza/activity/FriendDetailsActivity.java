/*
 * Shows one contact's profile and acts on it. onCreate reads the Friend and optional Groups extras
 * and looks up the local database interfaces; each onResume then binds the views in initView and
 * fills them in initData. initData picks a doctor or client layout from the group type, or from
 * the friend type when no group was passed, and fetches the profile over the web; group type 3
 * instead shows a customer-service entry read from the local database. The web callbacks write
 * patiInfo, doctInfo, isStarap and chFriend, which onClick later reads to build bundles for chat,
 * video, questionnaire, measurement, treatment and therapy screens. The top menu is a
 * SelectPicPopupWindow placed below the more button, and delete removes the contact on the server
 * before clearing its local records.
 */
package com.torviza.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrelix.doctor.R;
import com.umeng.soexample.commons.Constants;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Cuservice;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.bean.Medicine;
import com.torviza.bean.PatientUserInfo;
import com.torviza.chat.ChatMsgutil;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatFriend;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.fragment.MeasureActivity;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.ui.chat.ChatActivity;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.SelectPicPopupWindow;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.wenzhentime.WenzhenTimeUitl;

/**
 * 联系人详细信息，提供监护人和医生联系方式
 */
public class FriendDetailsActivity extends Activity implements
		View.OnClickListener {
	private PopupWindow p;
	private View view;
	private RelativeLayout gengDuo;
	private TextView code, userName;
	private ImageView sex;
	private CircleImageView head;
	private TextView zhichen, keshi, yiyuan, zhuzhi;
	private TextView age;
	private TextView height;
	private TextView weight, time;
	private LinearLayout llbeguardian;
	private LinearLayout llyisheng;
	private LinearLayout llSignature;
	private LinearLayout llage;
	private LinearLayout llheight;
	private LinearLayout llweight;
	private LinearLayout ll_beiguanli;
	private LinearLayout ll_beizhu;
	private LinearLayout lldisease;
	private LinearLayout lldiagnosis;
	private ImageView zhuguan;
	private TextView disease;
	private TextView diagnosis;
	private TextView signature;
	private TextView chatlog;
	/**
	 * Contact passed in as the FRIEND extra; its user id keys every profile, note, chat-session
	 * and delete request, and its type decides the layout when group is null.
	 */
	private Friend friend;
	/**
	 * Chat target handed to ChatActivity or ChatLogActivity; it stays null until a profile request
	 * succeeds or the customer-service branch builds it from the database.
	 */
	private ChatFriend chFriend;
	/**
	 * Flag passed to the top menu: 0 by default and for doctors, otherwise the patient's getSatrap
	 * value; 1 also shows the ll_beiguanli row.
	 */
	private int isStarap = 0;
	private IImageFileManager man;
	/**
	 * Typed database interfaces fetched once in onCreate; cusDBM serves group type 3, while
	 * friendsDBM and lastMessageDBM clear local data after a successful delete.
	 */
	private IDatabaseManager.IDBMFriends friendsDBM;
	private IDatabaseManager.IDBMGuardias guarDBM;
	private IDatabaseManager.IDBMGroupManager groupDBM;
	private IDatabaseManager.IDBMCustomerService cusDBM;
	private IDatabaseManager.IDBMLastMessage lastMessageDBM;
	// 顶部弹出菜单
	SelectPicPopupWindow menuWindow;
	/**
	 * Set to an empty PatientUserInfo in onCreate, so the click handlers and isJump read that
	 * object until the patient request succeeds and replaces it.
	 */
	private PatientUserInfo patiInfo;
	private DoctorUserInfo doctInfo;
	private TextView beizhu;
	/**
	 * Optional GROUPS extra; its getGrouptype value 1, 2 or 3 selects the doctor, client or
	 * customer-service branch of initData, and when present the friend type is not consulted
	 * there.
	 */
	private Groups group;
	private Cuservice cuservice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frienddetails);
		// FRIEND must be present, or the screen finishes at once. GROUPS may be missing (a search row
		// of a friend): initData then goes by the friend type.
		friend = (Friend) getIntent().getSerializableExtra("FRIEND");
		group=(Groups) getIntent().getSerializableExtra("GROUPS");
		
		// The wait dialog shown here is closed by ShowDialog.hideWaitting in the profile callbacks
		// or at once in the customer-service case; the note request does not close it.
		if (friend != null) {
			ShowDialog.showWaitting();
			man = ImageFileManager.getInstance();
			friendsDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMFriends.class,
					IDatabaseManager.IDBMFriends.ID);
			guarDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMGuardias.class,
					IDatabaseManager.IDBMGuardias.ID);
			groupDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMGroupManager.class,
					IDatabaseManager.IDBMGroupManager.ID);
			cusDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMCustomerService.class,
					IDatabaseManager.IDBMCustomerService.ID);
			lastMessageDBM = DatabaseManager.queryInterface(
					IDatabaseManager.IDBMLastMessage.class, IDatabaseManager.IDBMLastMessage.ID);
			
			patiInfo = new PatientUserInfo();
			doctInfo = new DoctorUserInfo();
		} else {
			finish();
		}
	}

	/**
	 * Because finish inside onCreate makes the system go straight to onDestroy, initView and
	 * initData here only run with a non-null friend.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both run on every resume, so returning from AddBeizhuActivity or SettingGroupActivity
		// refetches the note and profile and registers the same click listeners again.
		initView();
		initData();
	}

	/**
	 * Types 1 and 2 load over the web and fill views later in callbacks, so the rows shown before
	 * the reply come from the layout and the visibility set here; type 3 reads the local
	 * customer-service table and fills the views immediately.
	 */
	private void initData() {

		if (group==null) {
			// Doctor contact: the doctor and signature rows show while the note and guardian rows
			// hide, before the request returns.
			if (friend.getFriendType() == 1) {
				ll_beizhu.setVisibility(View.GONE);
				llyisheng.setVisibility(View.VISIBLE);
				llbeguardian.setVisibility(View.GONE);
				llSignature.setVisibility(View.VISIBLE);
				chatlog.setVisibility(View.GONE);

				// The callback closes the wait dialog whatever the result; only on success does it
				// store doctInfo, build a type-1 ChatFriend and fill the doctor fields.
				new UserInfoUtil().getADoctorInfo(Web.getgUserID(), 1,
						friend.getUserId(), new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									doctInfo = (DoctorUserInfo) obj;
									chFriend = new ChatFriend(doctInfo
											.getUserId(), 1,
											doctInfo.getSex(),
											doctInfo.getUserName(),
											doctInfo.getHeadPortrait());
									// Doctor profiles reset the menu flag to 0, clearing any value
									// left from an earlier load.
									isStarap = 0;
									code.setText("健康号:" + doctInfo.getCode());
									userName.setText(doctInfo.getUserName());
									zhichen.setText(doctInfo.getJobTitle());
									keshi.setText(doctInfo.getDeptName());
									yiyuan.setText(doctInfo.getHosPitaname());
									zhuzhi.setText(doctInfo.getIntroduce());
									// Sex 1 shows the male icon and 2 the female icon; any other
									// value leaves the icon from the layout.
									if (doctInfo.getSex() == 1) {
										sex.setImageResource(R.drawable.icon_man);
									} else if (doctInfo.getSex() == 2) {
										sex.setImageResource(R.drawable.icon_woman);
									}
									// A null avatar URL shows the doctor placeholder; otherwise
									// the image loader calls back here, showing the large generic
									// avatar on failure and the bitmap on completion.
									if (doctInfo.getHeadPortrait() != null) {

										TorviZaApplication.imageLoader
												.displayImage(
														doctInfo.getHeadPortrait(),
														head,
														new ImageLoadingListener() {

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																head.setImageResource(R.drawable.bg_touxiang_large);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																head.setImageBitmap(loadedImage);
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {
															}
														});

									} else {
										head.setImageResource(R.drawable.icon_weiyisheng);
									}
									// Second request, made only after the profile succeeds,
									// fetches the text for the time field by the doctor's user id
									// and shows it via toString on success.
									new WenzhenTimeUitl().getWenzhenTime(doctInfo
											.getUserId(), new OnResultListener() {
										
										@Override
										public void onResult(boolean isSuccess,
												int errorCode, Object obj) {
											if (isSuccess) {
												time.setText(obj.toString());
											}
										}
									});
								}

							}
						});

			}

			else if (friend.getFriendType() == 2) {

				// Client contact: the note row shows and its text comes from a separate request
				// that runs alongside the profile request; a null note leaves the layout text.
				ll_beizhu.setVisibility(View.VISIBLE);
				new ContactsUitl().getBeizhu(Web.getgUserID(),
						friend.getUserId(), new OnResultListener() {
							
							@Override
							public void onResult(boolean isSuccess, int errorCode,
									Object obj) {
								if (isSuccess) {
									String beizhu2 = (String) obj;
									if (beizhu2 != null) {
										beizhu.setText(beizhu2);
									}
								}
							}
						});
				// This callback alone closes the wait dialog for clients; on success it stores
				// patiInfo, copies getSatrap into isStarap and builds a type-2 ChatFriend.
				new UserInfoUtil().getPatienInfo(Web.getgUserID(), 1,
						friend.getUserId(), new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									patiInfo = (PatientUserInfo) obj;
									isStarap = patiInfo.getSatrap();
									chFriend = new ChatFriend(patiInfo
											.getUserId(), 2,
											patiInfo.getSex(),
											patiInfo.getUserName(),
											patiInfo.getHeadPortralt());

									// A flag of 1 shows ll_beiguanli; any other value hides it
									// together with the diagnosis row.
									if (isStarap == 1) {
										llyisheng.setVisibility(View.GONE);
										llbeguardian.setVisibility(View.VISIBLE);
										llSignature.setVisibility(View.GONE);
										chatlog.setVisibility(View.GONE);
										ll_beiguanli.setVisibility(View.VISIBLE);
									} else {
										llyisheng.setVisibility(View.GONE);
										llbeguardian.setVisibility(View.VISIBLE);
										llSignature.setVisibility(View.GONE);
										lldiagnosis.setVisibility(View.GONE);
										chatlog.setVisibility(View.GONE);
										ll_beiguanli.setVisibility(View.GONE);
									}

									code.setText("健康号:" + patiInfo.getCode());
									userName.setText(patiInfo.getUserName());
									if (patiInfo.getSex() == 1) {
										sex.setImageResource(R.drawable.icon_man);
									} else if (patiInfo.getSex() == 2) {
										sex.setImageResource(R.drawable.icon_woman);
									}
									// The zhuguan icon follows the same flag: 0 hides it, 1 shows
									// it, other values leave it as it was.
									if (patiInfo.getSatrap() == 0) {
										zhuguan.setVisibility(View.GONE);
									} else if (patiInfo.getSatrap() == 1) {
										zhuguan.setVisibility(View.VISIBLE);
									}
									// The birthday is formatted with this pattern and
									// DateUtil.getAge turns that string into the integer age shown
									// with 岁.
									String showDate = DateUtil.showDate(
											"yyyy-MM-dd HH:mm:ss",
											patiInfo.getBirthday());
									int age1 = DateUtil.getAge(showDate);

									age.setText(age1 + "岁");
									height.setText(patiInfo.getBodyheight()
											+ "CM");
									weight.setText(patiInfo.getBodyweight()
											+ "KG");
									// Medicine entries are split by getExtendType: 2 goes to the
									// disease text, 1 to the diagnosis text, others are skipped;
									// each name gets a trailing comma.
									StringBuffer s_disease = new StringBuffer();
									StringBuffer s_allergy = new StringBuffer();
									if (patiInfo.getMedicinelist().size() > 0) {
										for (int i = 0; i < patiInfo
												.getMedicinelist().size(); i++) {
											Medicine medicine = patiInfo
													.getMedicinelist().get(i);

											if (medicine.getExtendType() == 2) {
												s_disease.append(medicine
														.getMpName() + ",");
											} else if (medicine
													.getExtendType() == 1) {
												s_allergy.append(medicine
														.getMpName() + ",");
											}
										}

									}
									// The last character is always the trailing comma, so names A
									// and B build "A,B," of length 4 and substring(0, 3) shows
									// "A,B"; an empty buffer leaves the view untouched.
									if (s_disease.length() > 0) {
										disease.setText(s_disease.substring(0,
												s_disease.length() - 1)+ "");
									}
									if (s_allergy.length() > 0) {
										diagnosis.setText(s_allergy
												.substring(0,
														s_allergy.length() - 1)+ "");
									}

									// Unlike doctors, a client with a null avatar URL gets the
									// same large generic avatar used on load failure.
									if (patiInfo.getHeadPortralt() != null) {

										TorviZaApplication.imageLoader
												.displayImage(
														patiInfo.getHeadPortralt(),
														head,
														new ImageLoadingListener() {

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																head.setImageResource(R.drawable.bg_touxiang_large);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																head.setImageBitmap(loadedImage);
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {
															}
														});

									} else {
										head.setImageResource(R.drawable.bg_touxiang_large);
									}
								}

							}

						});

			}

		} else {
			// Cases 1 and 2 repeat the friend-type 1 and 2 branches above line for line, so a
			// change to one copy needs the same change in the other.
			switch (group.getGrouptype()) {
			case 1:// 在职医生
				ll_beizhu.setVisibility(View.GONE);
				llyisheng.setVisibility(View.VISIBLE);
				llbeguardian.setVisibility(View.GONE);
				llSignature.setVisibility(View.VISIBLE);
				chatlog.setVisibility(View.GONE);

				new UserInfoUtil().getADoctorInfo(Web.getgUserID(), 1,
						friend.getUserId(), new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									doctInfo = (DoctorUserInfo) obj;
									chFriend = new ChatFriend(doctInfo
											.getUserId(), 1,
											doctInfo.getSex(),
											doctInfo.getUserName(),
											doctInfo.getHeadPortrait());
									isStarap = 0;
									code.setText("健康号:" + doctInfo.getCode());
									userName.setText(doctInfo.getUserName());
									zhichen.setText(doctInfo.getJobTitle());
									keshi.setText(doctInfo.getDeptName());
									yiyuan.setText(doctInfo.getHosPitaname());
									zhuzhi.setText(doctInfo.getIntroduce());
									if (doctInfo.getSex() == 1) {
										sex.setImageResource(R.drawable.icon_man);
									} else if (doctInfo.getSex() == 2) {
										sex.setImageResource(R.drawable.icon_woman);
									}
									if (doctInfo.getHeadPortrait() != null) {

										TorviZaApplication.imageLoader
												.displayImage(
														doctInfo.getHeadPortrait(),
														head,
														new ImageLoadingListener() {

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																head.setImageResource(R.drawable.bg_touxiang_large);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																head.setImageBitmap(loadedImage);
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {
															}
														});

									} else {
										head.setImageResource(R.drawable.icon_weiyisheng);
									}
									new WenzhenTimeUitl().getWenzhenTime(doctInfo
											.getUserId(), new OnResultListener() {
										
										@Override
										public void onResult(boolean isSuccess,
												int errorCode, Object obj) {
											if (isSuccess) {
												time.setText(obj.toString());
											}
										}
									});
								}

							}
						});

				break;

			case 2:// 客户
				ll_beizhu.setVisibility(View.VISIBLE);
				new ContactsUitl().getBeizhu(Web.getgUserID(),
						friend.getUserId(), new OnResultListener() {
							
							@Override
							public void onResult(boolean isSuccess, int errorCode,
									Object obj) {
								if (isSuccess) {
									String beizhu2 = (String) obj;
									if (beizhu2 != null) {
										beizhu.setText(beizhu2);
									}
								}
							}
						});
				new UserInfoUtil().getPatienInfo(Web.getgUserID(), 1,
						friend.getUserId(), new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object obj) {
								ShowDialog.hideWaitting();
								if (isSuccess) {
									patiInfo = (PatientUserInfo) obj;
									isStarap = patiInfo.getSatrap();
									chFriend = new ChatFriend(patiInfo
											.getUserId(), 2,
											patiInfo.getSex(),
											patiInfo.getUserName(),
											patiInfo.getHeadPortralt());

									if (isStarap == 1) {
										llyisheng.setVisibility(View.GONE);
										llbeguardian.setVisibility(View.VISIBLE);
										llSignature.setVisibility(View.GONE);
										chatlog.setVisibility(View.GONE);
										ll_beiguanli.setVisibility(View.VISIBLE);
									} else {
										llyisheng.setVisibility(View.GONE);
										llbeguardian.setVisibility(View.VISIBLE);
										llSignature.setVisibility(View.GONE);
										lldiagnosis.setVisibility(View.GONE);
										chatlog.setVisibility(View.GONE);
										ll_beiguanli.setVisibility(View.GONE);
									}

									code.setText("健康号:" + patiInfo.getCode());
									userName.setText(patiInfo.getUserName());
									if (patiInfo.getSex() == 1) {
										sex.setImageResource(R.drawable.icon_man);
									} else if (patiInfo.getSex() == 2) {
										sex.setImageResource(R.drawable.icon_woman);
									}
									if (patiInfo.getSatrap() == 0) {
										zhuguan.setVisibility(View.GONE);
									} else if (patiInfo.getSatrap() == 1) {
										zhuguan.setVisibility(View.VISIBLE);
									}
									String showDate = DateUtil.showDate(
											"yyyy-MM-dd HH:mm:ss",
											patiInfo.getBirthday());
									int age1 = DateUtil.getAge(showDate);

									age.setText(age1 + "岁");
									height.setText(patiInfo.getBodyheight()
											+ "CM");
									weight.setText(patiInfo.getBodyweight()
											+ "KG");
									StringBuffer s_disease = new StringBuffer();
									StringBuffer s_allergy = new StringBuffer();
									if (patiInfo.getMedicinelist().size() > 0) {
										for (int i = 0; i < patiInfo
												.getMedicinelist().size(); i++) {
											Medicine medicine = patiInfo
													.getMedicinelist().get(i);

											if (medicine.getExtendType() == 2) {
												s_disease.append(medicine
														.getMpName() + ",");
											} else if (medicine
													.getExtendType() == 1) {
												s_allergy.append(medicine
														.getMpName() + ",");
											}
										}

									}
									if (s_disease.length() > 0) {
										disease.setText(s_disease.substring(0,
												s_disease.length() - 1)+ "");
									}
									if (s_allergy.length() > 0) {
										diagnosis.setText(s_allergy
												.substring(0,
														s_allergy.length() - 1)+ "");
									}

									if (patiInfo.getHeadPortralt() != null) {

										TorviZaApplication.imageLoader
												.displayImage(
														patiInfo.getHeadPortralt(),
														head,
														new ImageLoadingListener() {

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																head.setImageResource(R.drawable.bg_touxiang_large);
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																head.setImageBitmap(loadedImage);
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {
															}
														});

									} else {
										head.setImageResource(R.drawable.bg_touxiang_large);
									}
								}
							}
						});

				break;

			case 3:// 客服
				
				// Customer service needs no web request, so the wait dialog closes here; the more
				// button is hidden, which also keeps the top menu from opening.
				ShowDialog.hideWaitting();
				llyisheng.setVisibility(View.GONE);
				llbeguardian.setVisibility(View.GONE);
				llSignature.setVisibility(View.VISIBLE);
				chatlog.setVisibility(View.GONE);
				gengDuo.setVisibility(View.GONE);
				// The service entry is looked up in the local table by the friend's user id.
				cuservice = cusDBM.query(friend.getUserId());
				// The chat target takes the managing user's id, name and avatar from the service
				// entry with type 3, while sex comes from the Friend record.
				chFriend=new ChatFriend(cuservice.getManageUserId(), 3, friend.getSex(), cuservice.getManageUserName(), cuservice.getHeadportrait());
				signature.setText(cuservice.getDescribe());
				// A fixed server icon is shown instead of any avatar.
				head.setImageResource(R.drawable.server);

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Binds every view and registers this activity as click listener for back, more, chat, chat
	 * log, note and the five patient function rows; it must run before initData, whose code and
	 * callbacks write into these fields.
	 */
	private void initView() {
		gengDuo = (RelativeLayout) findViewById(R.id.gengduo);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		llbeguardian = (LinearLayout) findViewById(R.id.llbeguardian);
		llyisheng = (LinearLayout) findViewById(R.id.llyisheng);
		llSignature = (LinearLayout) findViewById(R.id.ll_Signature);
		llage = (LinearLayout) findViewById(R.id.ll_age);
		llheight = (LinearLayout) findViewById(R.id.ll_height);
		llweight = (LinearLayout) findViewById(R.id.ll_weight);
		lldisease = (LinearLayout) findViewById(R.id.ll_disease);
		lldiagnosis = (LinearLayout) findViewById(R.id.ll_diagnosis);
		head = (CircleImageView) findViewById(R.id.child_image);
		zhuguan = (ImageView) findViewById(R.id.zhuguan);
		sex = (ImageView) findViewById(R.id.sex);
		userName = (TextView) findViewById(R.id.userName);
		code = (TextView) findViewById(R.id.code);
		 findViewById(R.id.chat).setOnClickListener(this);
		chatlog = (TextView) findViewById(R.id.chatlog);
		// The title uses the name from the passed Friend, so it shows before any profile loads.
		title_name.setText(friend.getUserName());
		gengDuo.setOnClickListener(this);
		chatlog.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		zhichen = (TextView) findViewById(R.id.zhichen);
		keshi = (TextView) findViewById(R.id.keshi);
		yiyuan = (TextView) findViewById(R.id.yiyuan);
		zhuzhi = (TextView) findViewById(R.id.zhuzhi);
		time = (TextView) findViewById(R.id.time);
		age = (TextView) findViewById(R.id.age);
		height = (TextView) findViewById(R.id.height);
		weight = (TextView) findViewById(R.id.weight);
		disease = (TextView) findViewById(R.id.disease);
		diagnosis = (TextView) findViewById(R.id.diagnosis);
		signature = (TextView) findViewById(R.id.signature);
		ll_beiguanli = (LinearLayout) findViewById(R.id.ll_beiguanli);
		ll_beizhu = (LinearLayout) findViewById(R.id.ll_beizhu);
		ll_beizhu.setOnClickListener(this);
		beizhu = (TextView) findViewById(R.id.beizhu);

		findViewById(R.id.ll_wenjuan).setOnClickListener(this);

		findViewById(R.id.ll_celiang).setOnClickListener(this);

		findViewById(R.id.ll_zhenliao).setOnClickListener(this);

		findViewById(R.id.ll_jincheng).setOnClickListener(this);
		findViewById(R.id.ll_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click closes an open top menu first.
		if (menuWindow != null) {
			menuWindow.dismiss();
		}
		// Two switches run in sequence on every click: this one handles back and the more button,
		// the second handles actions that build a bundle; an id passes through the switch that
		// does not list it.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gengduo:
			showTopMenu();
			break;

		default:
			break;
		}

		Bundle bundle;
		switch (v.getId()) {
		// Constants.isReceive chooses between the live chat screen and the chat log screen; in
		// both cases this screen finishes afterwards.
		case R.id.chat:
			TorviZaApplication.notNet();
			bundle = new Bundle();
			bundle.putSerializable("CHFRIEND", chFriend);
			if (Constants.isReceive) {
				ActivityJump.jumpActivity(this, ChatActivity.class, bundle);
			}else {
		
				ActivityJump.jumpActivity(this, ChatLogActivity.class, bundle);
			}
			finish();
			
			break;
		case R.id.ll_video:
			TorviZaApplication.notNet();
			bundle = new Bundle();
			// The patient screens all receive patiInfo, which is still the empty object from
			// onCreate if the patient request has not succeeded.
			bundle.putSerializable("USERINFO", patiInfo);
			ActivityJump.jumpActivity(this, HealthyVideoListActivity.class,bundle);
			break;
		case R.id.ll_beizhu:
			// The note editor gets only the contact's user id under toId; the new note appears
			// when onResume refetches it.
			Bundle bun = new Bundle();
			bun.putInt("toId", friend.getUserId());
			ActivityJump.jumpActivity(this, AddBeizhuActivity.class, bun);
			break;
		case R.id.ll_wenjuan:
			TorviZaApplication.notNet();
			// isJump(2) passes only when some medicine entry has extend type 2; otherwise a toast
			// shows and the questionnaire screen is not opened.
			boolean isJump = isJump(2);
			if (!isJump) {
				TaostShow.showCustomToast("被监护人还未添加问卷信息");
				break;
			}
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", patiInfo);
			ActivityJump.jumpActivity(this, QuestionActivity.class, bundle);
			break;
		case R.id.ll_celiang:
			TorviZaApplication.notNet();
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", patiInfo);
			ActivityJump.jumpActivity(this, MeasureActivity.class, bundle);
			break;
		case R.id.ll_zhenliao:
			TorviZaApplication.notNet();
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", patiInfo);
			ActivityJump.jumpActivity(this, TreatmentActivity.class, bundle);
			break;
		case R.id.ll_jincheng:
			TorviZaApplication.notNet();
			bundle = new Bundle();
			bundle.putSerializable("USERINFO", patiInfo);
			ActivityJump.jumpActivity(this, FiveStepTherapyActivity.class,bundle);
			break;

		// set_gruops and ll_del are not registered in initView; showTopMenu hands this activity to
		// the menu window it builds.
		case R.id.set_gruops:
			TorviZaApplication.notNet();
			bundle=new Bundle();
			// The group type is used when present, else the friend type, the same precedence
			// initData uses.
			bundle.putInt("GROUPTYPE",group == null ? friend.getFriendType() : group.getGrouptype());
			bundle.putSerializable("USERINFO", friend);
			ActivityJump.jumpActivity(this, SettingGroupActivity.class,bundle);
			break;
		case R.id.ll_del:
			TorviZaApplication.notNet();
			// Friend type 3 cannot be deleted: a toast shows and the method returns before any
			// request is sent.
			if (friend.getFriendType() == 3) {
				Toast.makeText(getApplication(),"卫医生不能被删除" , Toast.LENGTH_SHORT).show();
		
				return;
			}
			// The friend's own type and id, so the delete works before or without a loaded profile.
			new ContactsUitl().getDelGroupsFriends(Web.getgUserID(),
					friend.getFriendType() == 1 ? "2":"3", friend.getUserId(),
					new OnResultListener() {

						@Override
						public void onResult(boolean isSuccess,
								int errorCode, Object obj) {
							// The request above sends "2" for friend type 1 and "3" for the
							// others. On success the local friend row is removed, the server
							// session delete is started with its result only logged, the
							// last-message entry is removed and the screen finishes without
							// waiting for the session reply.
							if (isSuccess) {
								friendsDBM.delete(friend);
								new ChatMsgutil().delSession(Web.getgUserID() , friend.getUserId(), 
										new OnResultListener() {
											
											@Override
											public void onResult(boolean isSuccess,
													int errorCode, Object obj) {
												if (isSuccess) {
													System.out.println("删除会话成功");
												}
											}
										});
								lastMessageDBM.delete(friend.getUserId());
								finish();
							}
						}
					});
			break;

		}
	}

	/**
	 * Returns true when patiInfo's medicine list holds an entry whose extend type equals type; a
	 * null or empty list gives false. Example: extend types [1, 2] with type 2 stops at index 1
	 * and returns true.
	 */
	private boolean isJump(int type) {
		boolean isJump = false;
		if (patiInfo.getMedicinelist() != null
				&& patiInfo.getMedicinelist().size() > 0) {
			for (int i = 0; i < patiInfo.getMedicinelist().size(); i++) {
				if (patiInfo.getMedicinelist().get(i).getExtendType() == type) {
					isJump = true;
					break;
				}
			}
		}
		return isJump;
	}

	/** 头部弹出菜单 */
	public void showTopMenu() {
		// A new window is built on each open, receiving this activity, the friend type and
		// isStarap, which is still 0 until a client profile succeeds.
		menuWindow =new SelectPicPopupWindow(
						FriendDetailsActivity.this,
						friend.getFriendType(),  FriendDetailsActivity.this, isStarap);
		// Anchored top-right with a 10 px offset from the right edge and pushed down by the more
		// button's height plus the status bar height.
		menuWindow.showAtLocation(gengDuo,
				Gravity.TOP|Gravity.RIGHT, 10, gengDuo.getHeight() + getStatusBarHeight());
	}

	/**
	 * Sets row visibility for group types 1 to 3 without loading any data; it reads group
	 * directly, so group must be non-null.
	 */
	public void initVisibility() {
		switch (group.getGrouptype()) {
		case 1:// 在职医生
			llyisheng.setVisibility(View.VISIBLE);
			llbeguardian.setVisibility(View.GONE);
			llSignature.setVisibility(View.GONE);
			chatlog.setVisibility(View.GONE);
			break;
		case 2:
			llyisheng.setVisibility(View.GONE);
			llbeguardian.setVisibility(View.VISIBLE);
			llSignature.setVisibility(View.GONE);
			lldisease.setVisibility(View.GONE);
			lldiagnosis.setVisibility(View.GONE);
			chatlog.setVisibility(View.GONE);
			break;
		case 3:
			llyisheng.setVisibility(View.GONE);
			llbeguardian.setVisibility(View.GONE);
			llSignature.setVisibility(View.VISIBLE);
			chatlog.setVisibility(View.GONE);
			gengDuo.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 获得状态栏的高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {

		// The decor view's visible display frame excludes the status bar, so the frame's top edge
		// is taken as the bar's height.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	} 
	
}
