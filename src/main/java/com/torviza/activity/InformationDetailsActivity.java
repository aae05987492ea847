/*
 * Shows one news item in a WebView and lets the user praise it, collect or uncollect it, share it
 * and post a comment. onCreate reads the item id from the Intent, builds the views in initview and
 * then calls getData, whose result replaces the shared info field, loads the page and sets the
 * praise and collect icons. Every click handler reads and updates that same info object, so local
 * counts and flags track the server only when a request succeeds. Comment posting goes through a
 * bottom dialog whose buttons share the activity's onClick with the tocomm bar.
 */
package com.torviza.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.torviza.bean.Informations;
import com.torviza.entity.ShareInfo;
import com.torviza.fragment.InfoFragment;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.infos.InformationUitl;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.PathUtil;
import com.torviza.uitl.ShareUitl;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class InformationDetailsActivity extends BaseTitleActivity implements
		OnClickListener {

	public static final String KEY_URL = "view_url";
	private static final String KEY_PLAY_POSITON = "paly_position";
	private static final String TAG = "InformationDetailsActivity";
	private static final int PLAY_RETURN = 2000;

	/** 提示 - 播放url为空。 */
	private static final String TOAST_ERROR_URL =
	"Paly url is null, please check parameter:"
	+ KEY_URL;

	/** 提示 - 播放出错。 */
	private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";

	private WebView webview;
	/**
	 * Read from the "infodId" extra; 0 means the extra was missing, and onCreate then finishes
	 * without building the screen.
	 */
	private int infoId;
	/**
	 * Starts as an empty object so handlers tapped before the fetch returns read its defaults
	 * rather than null; getData replaces it on success.
	 */
	private Informations info;
	/**
	 * Share description, falling back to "卫健康" when the "info" extra is absent.
	 */
	private String infoIntro;
	private IImageFileManager man;
	GestureDetector gd;
	private TextView tocomm;
	private int fileType;
	private ImageView zan;
	private EditText content;
	private ImageView shoucang;
	/**
	 * Created only in showMyDialog, so the post_back and post cases rely on tocomm having been
	 * tapped first.
	 */
	private Dialog myDialog;

	// 分享
	private ShareUitl shareUitl;
	/**
	 * Also serves onActivityResult, which hands single sign-on results back to this same instance.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Thumbnail handed to ShareUitl; written by the download callbacks or set to the app logo.
	 */
	Bitmap bm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_details);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("资讯详情");
		// Opens the comment list, passing the id under the same "infodId" key this screen reads.
		settitleTextRight("评论").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle ob = new Bundle();
				ob.putInt("infodId", infoId);
				ActivityJump.jumpActivity(InformationDetailsActivity.this,
						CommentActivity.class, ob);
			}
		});
		Bundle b = getIntent().getExtras();
		infoIntro = b.getString("info", "卫健康");
		infoId = getIntent().getIntExtra("infodId", 0);
		if (infoId == 0) {
			finish();
		} else {
			// initview must run before getData so webview, zan and shoucang exist when the fetch
			// callback touches them.
			initview();
			info = new Informations();
			getData();
			tocomm = (TextView) findViewById(R.id.tocomm);
			tocomm.setOnClickListener(this);
		}

	}

	/**
	 * Fetches the item for the current user; on failure nothing changes, so the previous page and
	 * icons stay.
	 */
	private void getData() {
		new InformationUitl().getInfoDetails(Web.getgUserID(), infoId,
				new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode, Object obj) {
						if (isSuccess) {
							info = (Informations) obj;
							// The page link is built from the returned id plus the user id, the
							// same link used for sharing.
							webview.loadUrl("http://h5.newsportal.example/news.html?nid="+info.getInfoId()+"&uid="+Web.getgUserID());
							// Praise treats only 0 as not praised, while collect treats only 1 as
							// collected; any other value shows praised but uncollected.
							if (info.getIsPraise() == 0) {
								zan.setImageResource(R.drawable.zan);
							} else {
								zan.setImageResource(R.drawable.zan_1);
							}
							if (info.getIsCollect() == 1) {
								shoucang.setImageResource(R.drawable.shoucang_1);

							} else {
								shoucang.setImageResource(R.drawable.shoucang);

							}
						}
					}
				});
	}

	private void initview() {
		zan = (ImageView) findViewById(R.id.zan);
		ImageView share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				man = ImageFileManager.getInstance();
				// With a zoom image URL the picture is downloaded and decoded from the saved file,
				// falling back to the logo if the download fails; without one the logo is used
				// directly.
				if (info.getZoomUrl() != null) {
					man.download(info.getZoomUrl(),
							PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,
							new SimpleOnFileDownLoaderListener() {
								@Override
								public void onDownloadSuccess(String savePath) {
									bm = BitmapFactory.decodeFile(savePath);
								}

								@Override
								public void onFailure(Exception e) {
									bm = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.logo_72);
								}
							});
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_72);
				}
				// The helper is built with bm as it stands at this moment, then configured, given
				// content and given custom platforms in that order.
				shareUitl = new ShareUitl(InformationDetailsActivity.this,
						mController, bm);
				shareUitl.configPlatforms();
				shareUitl.setShareContent(new ShareInfo(info.getInfoTitle(),
						infoIntro, null, "http://h5.newsportal.example/news.html?nid="
								+ info.getInfoId() + "&uid=" + Web.getgUserID()));
				shareUitl.addCustomPlatforms();
			}
		});
		shoucang = (ImageView) findViewById(R.id.shoucang);
		shoucang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch hides the waiting dialog inside its own callback, whether or not the
				// request succeeds.
				ShowDialog.showWaitting();
				if (info.getIsCollect() == 0) {
					// Action 1 pairs with the collected icon and flag 1, action 2 below with the
					// plain icon and flag 0; the local flag flips only on success.
					new InformationUitl().getInfoCollection(Web.getgUserID(),
							infoId, 1, new OnResultListener() {

								@Override
								public void onResult(boolean isSuccess, int errorCode,
										Object obj) {
									ShowDialog.hideWaitting();
									if (isSuccess) {
										shoucang.setImageResource(R.drawable.shoucang_1);
										info.setIsCollect(1);
									}
								}
							});
				} else if (info.getIsCollect() == 1) {
					new InformationUitl().getInfoCollection(Web.getgUserID(),
							infoId, 2, new OnResultListener() {

								@Override
								public void onResult(boolean isSuccess, int errorCode,
										Object obj) {
									ShowDialog.hideWaitting();
									if (isSuccess) {
										shoucang.setImageResource(R.drawable.shoucang);
										info.setIsCollect(0);
									}
								}
							});
				}

			}
		});
		zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an unpraised item sends a request; there is no unpraise, and a second tap
				// just shows a notice.
				if (info.getIsPraise() == 0) {

					new InformationUitl().getInfoPraise(Web.getgUserID(), 2,
							infoId, new OnResultListener() {

								@Override
								public void onResult(boolean isSuccess, int errorCode,
										Object obj) {
									if (isSuccess) {
										// The count is bumped locally, e.g. 5 becomes 6, then the
										// comment and praise counts are pushed to InfoFragment so
										// the list shows them without reloading.
										info.setPraiseCount(info
												.getPraiseCount() + 1);
										info.setIsPraise(1);
										InfoFragment.updateClickedCounts(info
												.getCommentCount(),
												info.getPraiseCount());
										zan.setImageResource(R.drawable.zan_1);
									}
								}

							});
				} else if (info.getIsPraise() == 1) {
					new AlertDialog.Builder(InformationDetailsActivity.this)
							.setTitle("").setMessage("已经点赞过了")
							.setPositiveButton("确定", null).show();
				}
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is on for the loaded page; password and form saving are off and zoom is
		// disabled.
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Inflates the comment layout, routes its two buttons to this activity's onClick, and shows it
	 * full width and content height at the bottom; outside touches do not dismiss it.
	 */
	private void showMyDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.post_comments, null);
		content = (EditText) view.findViewById(R.id.content);
		view.findViewById(R.id.post_back).setOnClickListener(this);
		view.findViewById(R.id.post).setOnClickListener(this);
		myDialog = new Dialog(this, R.style.myDialogTheme);
		myDialog.setContentView(view);
		myDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		myDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tocomm:
			// The bar stays hidden while the dialog is open and is shown again by post_back or
			// after a post result.
			tocomm.setVisibility(View.GONE);
			showMyDialog();
			break;
		case R.id.post_back:
			myDialog.dismiss();
			tocomm.setVisibility(View.VISIBLE);
			break;
		case R.id.post:
			// TextUtils.isEmpty only catches zero length, so whitespace-only text is still posted.
			if (TextUtils.isEmpty(content.getText().toString())) {
				TaostShow.showCustomToast("评论内容不能为空");
			} else {
				ShowDialog.showWaitting();
				new InformationUitl().getInfoComment(Web.getgUserID(), 1,
						infoId, 0, 0, content.getText().toString(),
						new OnResultListener() {

							@Override
							public void onResult(boolean isSuccess,
									int errorCode, Object r) {
								ShowDialog.hideWaitting();
								// On success the comment count rises by one and both counts go to
								// InfoFragment; either way the dialog closes and the bar returns.
								if (isSuccess) {
									info.setCommentCount(info
											.getCommentCount() + 1);
									InfoFragment.updateClickedCounts(
											info.getCommentCount(),
											info.getPraiseCount());
									TaostShow.showCustomToast("发表评论成功");
								} else {
									TaostShow.showCustomToast("发表评论失败");
								}
								myDialog.dismiss();
								tocomm.setVisibility(View.VISIBLE);
							}
						});
			}
			break;
		}
	}
}
