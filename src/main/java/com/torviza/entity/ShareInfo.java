package com.torviza.entity;

/**
 * What a share carries: title, text, an image URL (null to use the share helper's picture) and
 * the link it opens.
 */
public class ShareInfo {
	private String title;
	private String content;
	private String image;
	private String url;

	public ShareInfo(String title, String content, String image, String url) {
		this.title = title;
		this.content = content;
		this.image = image;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
