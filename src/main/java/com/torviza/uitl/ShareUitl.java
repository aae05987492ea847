package com.torviza.uitl;

import android.app.Activity;
import android.graphics.Bitmap;

import com.torviza.entity.ShareInfo;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Shares through the Umeng share service: the title, text and link of a ShareInfo with the given
 * picture, on the share panel that addCustomPlatforms opens.
 */
public class ShareUitl {
	private Activity mActivity;
	private UMSocialService mController;
	private Bitmap mBitmap;
	private ShareInfo mInfo;

	public ShareUitl(Activity activity, UMSocialService controller, Bitmap bitmap) {
		mActivity = activity;
		mController = controller;
		mBitmap = bitmap;
	}

	/**
	 * This build holds no app keys of the share platforms, so no platform handler is added and
	 * the panel offers the service's own platforms.
	 */
	public void configPlatforms() {
	}

	/**
	 * Keeps the content for the panel. The service is one per descriptor and shared by every
	 * screen, so the content is handed to it when the panel opens.
	 */
	public void setShareContent(ShareInfo info) {
		mInfo = info;
	}

	/** Opens the share panel with the content set last on this helper. */
	public void addCustomPlatforms() {
		mController.setShareTitle(mInfo.getTitle());
		mController.setShareContent(mInfo.getContent());
		mController.setTargetUrl(mInfo.getUrl());
		mController.setShareMedia(new UMImage(mActivity, mBitmap));
		mController.openShare(mActivity, false);
	}
}
