package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share service (the share platforms can't be had): it keeps the content the
 * app sets, and opening the share panel records the content it was opened with
 * ({@link #getOpenedShare()}), where the SDK would show the platforms.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String title;
	private String content;
	private UMImage image;
	private String targetUrl;
	private Share opened;

	/** What the share panel was last opened with. */
	public static class Share {
		public final Activity activity;
		public final String title;
		public final String content;
		public final UMImage image;
		public final String targetUrl;

		Share(Activity activity, String title, String content, UMImage image, String targetUrl) {
			this.activity = activity;
			this.title = title;
			this.content = content;
			this.image = image;
			this.targetUrl = targetUrl;
		}
	}

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		opened = new Share(activity, title, content, image, targetUrl);
	}

	/** The content the share panel was last opened with; null when it never was. */
	public Share getOpenedShare() {
		return opened;
	}
}
