/*
 * Shared constants for share titles, body text, an image and links, plus two mutable flags.
 * isReceive and isSound start true on class load and can be changed by any code in the process.
 */
package com.umeng.soexample.commons;

public class Constants {
	
	public static final String TENCENT_OPEN_URL = "\u8bf7\u79fb\u6b65\u5b98\u65b9\u7f51\u7ad9 http://wiki.connect.qq.com/android_sdk\u4f7f\u7528\u8bf4\u660e, \u67e5\u770b\u76f8\u5173\u8bf4\u660e.";
	
	public static final String PERMISSION_URL = "\u8bf7\u79fb\u6b65\u5b98\u65b9\u7f51\u7ad9 http://wiki.connect.qq.com/openapi\u6743\u9650\u7533\u8bf7, \u67e5\u770b\u76f8\u5173\u8bf4\u660e.";
	

	/**
	 * TIPS and END_TIPS match, character for character, the leading and trailing text of
	 * TENCENT_OPEN_URL and PERMISSION_URL.
	 */
	private static final String TIPS = "\u8bf7\u79fb\u6b65\u5b98\u65b9\u7f51\u7ad9 ";
	
	private static final String END_TIPS = ", \u67e5\u770b\u76f8\u5173\u8bf4\u660e.";
	
	public static final String SOCIAL_TITLE = "\u53cb\u76df\u793e\u4f1a\u5316\u7ec4\u4ef6\u5e2e\u52a9\u5e94\u7528\u5feb\u901f\u6574\u5408\u5206\u4eab\u529f\u80fd";
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
	public static final String SOCIAL_CONTENT = "\u96c6\u5408\u4e13\u5bb6\u8d44\u6e90\uff0c\u5b9e\u73b0\u533b\u60a3\u4e92\u52a8\u3001\u5206\u7ea7\u8bca\u7597\u3001\u5728\u7ebf\u6c42\u533b\u7b49\u533b\u7597\u7269\u8054\u7f51";
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	
	public static final String TEACH_TITLE = "\u536b\u5065\u5eb7\u8fdc\u7a0b\u533b\u7597\u5e73\u53f0";
	
	public static final String TITLE = "\u536b\u5065\u5eb7\u7269\u8054\u7f51\u533b\u7597\u5e73\u53f0";
	/**
	 * The query value is left empty, so an id must be concatenated before the address is complete.
	 */
	public static final String APP_URL = "http://h5.clinic.example/news.html?nid=";
	public static final String USER_SHARE = "http://www.clinic.example";
	
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * These are non-final, so any change is seen process-wide and resets to true when the process
	 * restarts.
	 */
	public static boolean isReceive = true;
	public static boolean isSound = true;
	
	
}
