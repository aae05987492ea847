/*
 * Builds the signed-in user's profile page. It fills the name, code and avatar from the
 * application's cached user, sends every row's click to onClick and keeps two switches in step
 * with the "userInfo" preferences and static flags. onClick opens a screen, shows a dialog or
 * starts a request. Results come back through onActivityResult: request 0 parses a scanned code,
 * request 2 and a result code of 1 lead into crop, and PHOTO_REQUEST_CUT uploads the cropped
 * avatar. The dialog field is shared by the photo chooser and the download progress dialog. The
 * download walks friends one at a time through getChatMessage, sharing downloadIndex, pb and
 * baifenbi.
 */
package com.torviza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrelix.doctor.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.soexample.commons.Constants;
import com.torviza.activity.AboutUsActivity;
import com.torviza.activity.CollectionActivity;
import com.torviza.activity.DoctorInfoActivity;
import com.torviza.activity.InterrogationTimeActivity;
import com.torviza.activity.LoginActivity;
import com.torviza.activity.MCamera;
import com.torviza.activity.QrcodeActivity;
import com.torviza.activity.ReferralActivity;
import com.torviza.activity.UpdatePasswordActivity;
import com.torviza.activity.UserInfoActivity;
import com.torviza.activity.WriteUserInfo;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.ChatMsg;
import com.torviza.bean.Cuservice;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.chat.ChatMsgutil;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Sessions;
import com.torviza.entity.ShareInfo;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.login.LoginUtil;
import com.torviza.ndk.JNI;
import com.torviza.simple.SimpleOnFileUploaderListener;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.BitmapUtil;
import com.torviza.uitl.PathUtil;
import com.torviza.uitl.ShareUitl;
import com.torviza.uitl.ShowDialog;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.MyProgressBar;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own click and checked-change listener, so both callbacks branch on the view
 * id and must know every id wired to them.
 */
public class UserFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CircleImageView head;
	private View view;
	private Dialog dialog;
	private Dialog mdialog;
	private LayoutInflater mInflater;
	/**
	 * The share service is keyed by a fixed descriptor, and onActivityResult hands every result to
	 * its SSO handler before any other handling.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private ShareUitl shareUitl;
	private SharedPreferences sharedPreferences;
	/**
	 * Request code for the crop activity. It is distinct from 0 (scan), 1 (camera) and 2
	 * (gallery), which share the same onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Set when a scan result is parsed and read later when queding is tapped, so the add-friend
	 * request always uses the most recent scan.
	 */
	private String objectCode;
	private int wjkUserType;
	private IImageFileManager man;
	/**
	 * Used to upload the cropped avatar.
	 */
	private IImageFileManager imageFileManager;
	/**
	 * chatMsgDBM and lstMsgDBM are fetched in onCreateView. friendsDBM and cusDBM are fetched
	 * again each time a download starts.
	 */
	private IDatabaseManager.IDBMChatMessage chatMsgDBM;
	private IDatabaseManager.IDBMFriends friendsDBM;
	private IDatabaseManager.IDBMCustomerService cusDBM;
	private IDatabaseManager.IDBMLastMessage lstMsgDBM;
	private MyProgressBar pb;
	/**
	 * Contacts for the current download: the stored friends, followed by the customer-service
	 * accounts.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * Index into friends of the contact whose history is being fetched. It is reset to 0 at the
	 * start of every download.
	 */
	private int downloadIndex = 0;
	private ChatMsgutil msgUtil = new ChatMsgutil();
	/**
	 * Path of the image that is cropped and then uploaded. It is carried from the gallery or
	 * camera result into the crop result.
	 */
	private String filePath;
	/**
	 * Percentage label in the download dialog, updated after each finished contact.
	 */
	private TextView baifenbi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view takes no layout parameters from a
		// container.
		this.view = inflater.inflate(R.layout.user_fragment, null);
		imageFileManager = ImageFileManager.getInstance();
		// These handles must exist before a download runs, because the download Runnable writes
		// through them.
		chatMsgDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMChatMessage.class,
				IDatabaseManager.IDBMChatMessage.ID);
		lstMsgDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMLastMessage.class,
				IDatabaseManager.IDBMLastMessage.ID);
		// initView looks views up in this.view, so the field must be set first.
		initView();
		return this.view;
	}

	private void initView() {
		man = ImageFileManager.getInstance();

		view.findViewById(R.id.shoucang).setOnClickListener(this);
		view.findViewById(R.id.Editdata).setOnClickListener(this);
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.zhuanzhen).setOnClickListener(this);
		view.findViewById(R.id.erweima).setOnClickListener(this);
		view.findViewById(R.id.saoyisao).setOnClickListener(this);
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.updatepwd).setOnClickListener(this);
		view.findViewById(R.id.time).setOnClickListener(this);
		view.findViewById(R.id.share).setOnClickListener(this);
		view.findViewById(R.id.cance).setOnClickListener(this);
		view.findViewById(R.id.yunduan).setOnClickListener(this);
		TextView username = (TextView) view.findViewById(R.id.username);
		TextView code = (TextView) view.findViewById(R.id.code);
		// The share helper is set up once, with a logo bitmap and fixed share content, and the
		// share row reuses it later.
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_72);
		shareUitl = new ShareUitl(getActivity(), mController, bm);
		shareUitl.configPlatforms();
		shareUitl.setShareContent(new ShareInfo("云康物联网医疗平台",
				"集合专家资源，实现医患互动、分级诊疗、在线求医等医疗物联网", null,
				"http://www.share-platform.example"));
		// The same "userInfo" preferences are written by onCheckedChanged and by logout.
		sharedPreferences = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		CompoundButton switchs = (CompoundButton) view
				.findViewById(R.id.switchbt);
		// The listener is attached before setChecked. If the saved flag differs from the layout's
		// default, onCheckedChanged runs now, writes the preference back and calls resumePush or
		// stopPush.
		switchs.setOnCheckedChangeListener(this);
		switchs.setChecked(Constants.isReceive);
		CompoundButton sound = (CompoundButton) view
				.findViewById(R.id.switchsound);
		sound.setOnCheckedChangeListener(this);
		sound.setChecked(Constants.isSound);
		mInflater = LayoutInflater.from(getActivity());
		head = (CircleImageView) view.findViewById(R.id.child_image);
		head.setOnClickListener(this);
		
		// With no cached user, the name, code and avatar keep their layout defaults.
		final DoctorUserInfo user = TorviZaApplication.getUser_2();
		if(user!=null){
			username.setText(user.getUserName());
			code.setText(user.getCode()); 
			if (user.getHeadPortrait()!=null) {
				// Loads the avatar from its URL. A failed load falls back to the default portrait,
				// as does a user with no portrait URL.
				TorviZaApplication.imageLoader.displayImage(
						user.getHeadPortrait(), head, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								head.setImageResource(R.drawable.bg_touxiang_large);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								head.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}else{
				head.setImageResource(R.drawable.bg_touxiang_large);
			}
		}else{
			System.out.print("user is null------------");
		}

	}

	@Override
	public void onClick(View v) {

		// The ids come from three layouts: the page itself, the photo chooser (gallery, photo,
		// cancel) and the confirm dialog (queding, quxiao).
		switch (v.getId()) {
		case R.id.time:
			// When isShenhe() returns false, this row and the scan, referral and QR rows do
			// nothing.
			if (TorviZaApplication.isShenhe()) {
				ActivityJump.jumpActivity(getActivity(),
						InterrogationTimeActivity.class);
			}
			break;
		case R.id.child_image:
			// Verified users (verify == 1) see their profile, and all others are sent to fill it
			// in. Editdata follows the same rule. With no cached user the tap does nothing.
			if (TorviZaApplication.getUser_2() == null) {
				break;
			}
			if (TorviZaApplication.getUser_2().getVerify() == 1) {
				ActivityJump
						.jumpActivity(getActivity(), UserInfoActivity.class);
			} else {
				ActivityJump.jumpActivity(getActivity(), WriteUserInfo.class);
			}
			break;
		case R.id.shoucang:
			ActivityJump.jumpActivity(getActivity(), CollectionActivity.class);
			break;
		case R.id.share:
			shareUitl.addCustomPlatforms();

			break;
		case R.id.cancel:
			// Closes whichever dialog was stored last. This id is wired here only by the photo
			// chooser.
			dialog.dismiss();
			break;
		case R.id.quxiao:
			mdialog.dismiss();
			break;
		case R.id.queding:
			// The confirm dialog closes before the request is sent. On failure, the toast shows
			// obj cast to a String.
			mdialog.dismiss();
			new ContactsUitl().getAutomaticAddFriends(Web.getgUserID(),
					objectCode, wjkUserType, new OnResultListener() {

						@Override
						public void onResult(boolean isSuccess, int errorCode,
								Object obj) {
							if (isSuccess)
								TaostShow.showCustomToast("添加成功");

							else
								TaostShow.showCustomToast((String) obj);
						}
					});
			break;
		case R.id.saoyisao:
			if (TorviZaApplication.isShenhe()) {
				Intent openCameraIntent = new Intent(getActivity(),
						CaptureActivity.class);
				// Request code 0 is matched by case 0 in onActivityResult, which parses the
				// scanned text.
				startActivityForResult(openCameraIntent, 0);
			}
			break;
		case R.id.gallery:

			// Gallery pick of any image type. The chosen Uri returns under request code 2 and is
			// turned into a file path before cropping.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
			dialog.dismiss();
			break;
		case R.id.photo:

			// Opens the in-app camera with state 1. Its result is read in the resultCode switch
			// from the "thumb" extra, not in the requestCode switch.
			Intent intent1 = new Intent(getActivity(), MCamera.class);
			Bundle bd = new Bundle();
			bd.putInt("state", 1);
			intent1.putExtras(bd);
			startActivityForResult(intent1, 1);
			dialog.dismiss();
			break;
		case R.id.camera:
			showDialog();
			break;
		case R.id.Editdata:
			if (TorviZaApplication.getUser_2() == null) {
				break;
			}
			if (TorviZaApplication.getUser_2().getVerify() == 1) {
				ActivityJump
						.jumpActivity(getActivity(), UserInfoActivity.class);
			} else {
				ActivityJump.jumpActivity(getActivity(), WriteUserInfo.class);
			}
			break;
		case R.id.zhuanzhen:
			if (TorviZaApplication.isShenhe()) {
				ActivityJump.jumpActivity(getActivity(),
						ReferralActivity.class);
			}
			break;
		case R.id.erweima:
			if (TorviZaApplication.isShenhe()) {
				ActivityJump.jumpActivity(getActivity(), QrcodeActivity.class);
			}
			break;
		case R.id.yunduan:
			downloadChatHistory();
			break;
		case R.id.updatepwd:
			ActivityJump.jumpActivity(getActivity(),
					UpdatePasswordActivity.class);
			break;
		case R.id.cance:
			showLogoutDialog();
			break;
		case R.id.about:
			ActivityJump.jumpActivity(getActivity(), AboutUsActivity.class);
			break;
		}
	}

	private void downloadChatHistory() {
		// A new download always starts from the first contact, even if an earlier one stopped
		// partway.
		downloadIndex = 0;
		friendsDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMFriends.class,
				IDatabaseManager.IDBMFriends.ID);
		cusDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMCustomerService.class,
				IDatabaseManager.IDBMCustomerService.ID);
		friends.clear();
		friends = friendsDBM.queryAll();
		// Customer-service accounts are wrapped as Friend objects and added after the friends, so
		// the same Runnable fetches them last.
		List<Cuservice> cusList = cusDBM.queryAll();
		for (int i = 0; i < cusList.size(); i++) {
			Cuservice cu = cusList.get(i);
			Friend f = new Friend(0, cu.getManageUserId(), 3, 0,
					cu.getManageUserName(), -1, cu.getHeadportrait(), "", "",
					cu.getDescribe(), 0, 0);
			friends.add(f);

		}
		View view = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.downloadyunduan, null);
		pb = (MyProgressBar) view.findViewById(R.id.progressBar1);
		baifenbi = (TextView) view.findViewById(R.id.baifenbi);
		// This button has its own listener. The cancel id in onClick only closes the photo
		// chooser.
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		pb.setProgress(0);
		// The maximum is the contact count. Progress becomes the next index after each success, so
		// with 8 contacts it reaches 7 before the dialog closes on the last one.
		pb.setMax(friends.size());
		dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		Display display = window.getWindowManager().getDefaultDisplay();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// The width is the display width minus 160 pixels. For example, on a 1080-pixel display
		// the dialog is 920 wide.
		wl.width = display.getWidth() - 160;
		dialog.onWindowAttributesChanged(wl);
		dialog.show();
		// Only the first request starts on this thread. The later ones are started from the result
		// callback. With no contacts there is nothing to download.
		if (friends.size() > 0) {
			// The first request runs on a new thread. Later ones are started inside each result
			// callback.
			new Thread(getChatMessage).start();
		} else {
			dialog.cancel();
			TaostShow.showCustomToast("下载完成");
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认退出吗？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Sent while the user id is still set. Its result is ignored.
						new LoginUtil().setPhone(Web.getgUserID(), 2, "1",
								new OnResultListener() {

									@Override
									public void onResult(boolean isSuccess,
											int errorCode, Object obj) {

									}
								});
						JPushInterface.stopPush(getActivity());

						SharedPreferences sharedPreferences = UserFragment.this
								.getActivity().getSharedPreferences("userInfo",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Only the saved password is cleared. Other keys in "userInfo", such as
						// the switch flags, stay.
						editor.putString("password", null);
						editor.commit();
						JNI.loginOutClassRoom();
						Web.setUserName(null);
						// The database name is built from getgUserID(), so this has to run before
						// setUserID(0) below.
						DatabaseManager.deleteDatabase(getActivity(),
								Web.getgUserID() + "");
						Web.setUserID(0);
						// Opens login and then finishes the host activity, so Back does not return
						// to the signed-out page.
						ActivityJump.jumpActivity(getActivity(),
								LoginActivity.class);
						getActivity().finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only request codes owned by the share service have an SSO handler. For the others this
		// is null and the result falls through.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Everything below, including the super call, runs only when data is non-null. A cancelled
		// pick or crop with no data is ignored.
		if (data != null) {
			switch (requestCode) {
			case 0: // 动态二维码
				String str = data.getExtras().getString("result");
				// Both "no" and "t" must occur somewhere in the text, or the scan is ignored.
				int index = str.indexOf("no");
				int index1 = str.indexOf("t");
				if (index >= 0 && index1 >= 0) {
					// The code is the text between the first '=' and the last '&', and the type is
					// the number after the last '='. For example, "...?no=ABC&t=2" gives
					// objectCode "ABC" and type 2. Text without that form is ignored.
					try {
						objectCode = str.substring(str.indexOf("=") + 1,
								str.lastIndexOf("&"));
						wjkUserType = Integer.parseInt(str.substring(str
								.lastIndexOf("=") + 1));
					} catch (IndexOutOfBoundsException | NumberFormatException e) {
						break;
					}
					// Type 1 opens the doctor profile for the code, type 2 asks before adding a
					// friend, and any other type does nothing.
					if (wjkUserType == 1) {
						// 跳到个人资料界面
						Bundle bun = new Bundle();
						bun.putString("code", objectCode);
						ActivityJump.jumpActivity(getActivity(),
								DoctorInfoActivity.class, bun);

					} else if (wjkUserType == 2) {
						// 添加好友确认
						showMyDialog();
					}
				}
				break;
			case 2: // 相冊
				Uri uri_DCIM;
				if (data.getData() != null) {
					uri_DCIM = data.getData();
				} else {
					// With no Uri returned, the whole external image collection is queried, and
					// its first row supplies the path.
					uri_DCIM = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				// Reads the stored file path from the DATA column. It stays null when the cursor
				// is null or empty.
				Cursor cursor = getActivity().getContentResolver().query(
						uri_DCIM, new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				filePath = null;
				if (cursor != null && cursor.moveToFirst()) {
					filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				if (cursor != null) {
					cursor.close();
				}
				// Cropping restarts the flow under PHOTO_REQUEST_CUT, which ends in the case
				// below. A Uri with no stored path, such as a file Uri, is cropped as it is.
				crop(filePath != null ? Uri.fromFile(new File(filePath)) : uri_DCIM);
				break;
			case PHOTO_REQUEST_CUT:
				// The waiting indicator shown here is hidden in each of the three upload
				// callbacks.
				ShowDialog.showWaitting();
				// The crop was asked to return its data, so the bitmap arrives in the "data"
				// extra.
				Bitmap bitmap = data.getParcelableExtra("data");
				// The avatar changes on screen at once, before the upload finishes.
				head.setImageBitmap(bitmap);
				if (bitmap != null) {
					try {
						// The cropped bitmap is written to a temp file and that file is uploaded.
						// If no bitmap came back, filePath keeps the path of the source image, if any.
						filePath = PathUtil.userTempFile();
						BitmapUtil.saveToFile(bitmap, filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				imageFileManager.upload(filePath,
						new SimpleOnFileUploaderListener() {
							@Override
							public void onUploadSuccess(int status,
									String fileUrl, String thumbUrl) {
								ShowDialog.hideWaitting();
								// The upload counts as done only with status 0 and a non-null
								// fileUrl. The thumbnail URL, not fileUrl, is stored as the
								// portrait.
								if (status == 0) {
									if (fileUrl == null) {
										System.out.println("上传图片失败");
									} else {
										final DoctorUserInfo user = TorviZaApplication.getUser_2();
										// The cached user is changed before the server accepts it.
										// setUser runs only when the update succeeds.
										user.setHeadPortrait(thumbUrl);
										new UserInfoUtil().uploadDectorUserInfo(user,new OnResultListener() {
											
											@Override
											public void onResult(boolean isSuccess, int errorCode,
													Object obj) {
												if(isSuccess){													
													TorviZaApplication.setUser(user);
													TaostShow.showCustomToast("修改成功");
												}else{													
													TaostShow.showCustomToast("修改失败");
												}
											}
										});
									}
								}
							}

							@Override
							public void onNoFileError() {
								ShowDialog.hideWaitting();
							}

							@Override
							public void onFailure(Exception e) {
								ShowDialog.hideWaitting();
								TaostShow.showCustomToast("上传头像失败");
								System.out.println("上传失败onFailure");
							}
						});

				break;
			}
			// This is checked for every request code, after the requestCode switch. A result code
			// of 1 reads the "thumb" path and crops that file.
			switch (resultCode) {
			case 1:

				filePath = data.getExtras().getString("thumb");
				System.out.println("-----thumb" + filePath);

				crop(Uri.fromFile(new File(filePath)));
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, flipped and unknown
	 * orientations, and files that fail to open, give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new bitmap rotated by angle, with filtering. For example, a 300x200 bitmap rotated
	 * by 90 comes back 200x300.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 弹出自定义对话框
	 */
	private void showDialog() {
		// Builds the bottom photo chooser. Its three buttons route to onClick, and it is kept in
		// dialog so cancel and the pick handlers can close it.
		View view = mInflater.inflate(R.layout.photo_choose_dialog, null);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is the display height, which places the window at the bottom of the screen.
		// It is full width and wraps its content.
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Builds the centered add-friend confirmation. It is kept in mdialog, which is what queding
	 * and quxiao close.
	 */
	private void showMyDialog() {
		View view = mInflater.inflate(R.layout.dialog_determine, null);
		view.findViewById(R.id.queding).setOnClickListener(this);
		view.findViewById(R.id.quxiao).setOnClickListener(this);
		mdialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		mdialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mdialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mdialog.onWindowAttributesChanged(wl);
		mdialog.setCanceledOnTouchOutside(true);
		mdialog.show();
	}

	/**
	 * Starts the system crop with a 1:1 aspect and 250x250 output. It returns the bitmap inline
	 * under PHOTO_REQUEST_CUT, so no output file is set.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch writes its flag with a synchronous commit and mirrors it into Constants,
		// which initView reads back on the next creation.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (buttonView.getId()) {
		// The notification switch stores isChecked under "chatisclose" and resumes or stops push
		// to match.
		case R.id.switchbt:
			editor.putBoolean("chatisclose", isChecked);
			editor.commit();
			Constants.isReceive = isChecked;
			if (isChecked) {
				JPushInterface.resumePush(getActivity());
			} else {
				JPushInterface.stopPush(getActivity());
			}

			break;
		case R.id.switchsound:
			editor.putBoolean("chatsound", isChecked);
			editor.commit();
			Constants.isSound = isChecked;
			break;

		default:
			break;
		}
	}

	/**
	 * Downloads the stored chat history one contact at a time. Each successful callback advances
	 * downloadIndex and calls run() again, so requests go out one after another rather than in
	 * parallel. Any failed request cancels the dialog, and the contacts after it are not fetched.
	 */
	Runnable getChatMessage = new Runnable() {

		@Override
		public void run() {
			// friends is never empty here, because downloadChatHistory starts this only when it
			// has at least one contact.
			final Friend f = friends.get(downloadIndex);
			msgUtil.getChatMsg(Web.getgUserID(), 2, f.getUserId(),
					f.getFriendType(), 1, 0, Integer.MAX_VALUE,
					new OnResultListener() {

						@Override
						public void onResult(boolean isSuccess, int errorCode,
								Object obj) {
							if (isSuccess) {
								@SuppressWarnings("unchecked")
								List<ChatMsg> list = (List<ChatMsg>) obj;
								// 删除 数据库的对话记录
								chatMsgDBM.delete(f.getUserId());
								if (list != null && list.size() > 0) {
									// The list is inserted in reverse order. Every message also
									// goes into the last-message table with the contact's name,
									// portrait and sex.
									Collections.reverse(list);
									for (int i = 0; i < list.size(); i++) {
										ChatMsg chatMsg = list.get(i);
										ChatMessage msg = new ChatMessage();
										msg.setSourceUid(chatMsg.getFromId());// 源id
										msg.setDestUid(chatMsg.getToId());// 目标id
										msg.setSrctype(f.getFriendType());
										msg.setDesttype(2);
										msg.setMessageId(chatMsg.getMsgId());
										msg.setMsgtype(chatMsg.getMsgType());
										msg.setContent(chatMsg.getContent());
										msg.setFileSize(chatMsg.getFileSize());
										msg.setTimeLen(chatMsg.getTimeLen());
										// Downloaded messages all get the same fixed status, read
										// flag and direction values, whatever their original
										// state.
										msg.setStatus(3);
										msg.setCreateDate(chatMsg
												.getCreateTime());
										msg.setIsread(1);
										msg.setDirecTion(11);
										chatMsgDBM.insert(msg);
										Sessions ss = new Sessions();
										ss.setUserId(f.getUserId());
										ss.setUerType(f.getFriendType());
										ss.setMsgId(chatMsg
												.getMsgId());
										ss.setMsgType(chatMsg.getMsgType());
										ss.setContent(chatMsg.getContent());
										ss.setCreateTime(chatMsg
												.getCreateTime());
										ss.setUserName(f.getUserName());
										ss.setHeadPortrait(f.getHead_portrait());
										ss.setSex(f.getSex());
										lstMsgDBM.insert(ss);
									}
								}

								// downloadIndex is the index of the contact just finished.
								if (downloadIndex == friends.size() - 1) {
									dialog.cancel();
									dialog = null;
									TaostShow.showCustomToast("下载完成");
								} else {
									downloadIndex++;
									pb.setProgress(downloadIndex);
									// Percent of contacts done, using integer division. For
									// example, with 8 contacts and index 3 the text is 3 * 100 / 8 =
									// 37, shown as "37/100".
									baifenbi.setText(downloadIndex * 100 / friends.size()
											+ "" + "/100");
									// Calls run() directly inside the callback, so the next
									// contact is requested only after this one's messages are
									// stored.
									run();
								}
							} else {
								dialog.cancel();
								TaostShow.showCustomToast("下载失败");
							}
						}
					});
		}
	};

}
