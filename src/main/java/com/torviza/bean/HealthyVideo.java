/*
 * Serializable holder for one health video, with title and description to show and the URL to
 * play.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * 健康小视频: one video with its title and description.
 */
public class HealthyVideo implements IWebBeanParam, Serializable {

	private String videoTitle;
	private String videoDesc;
	/**
	 * Address of the video itself; title and description are display text only.
	 */
	private String videoUrl;

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
