package com.torviza.uitl;

import com.torviza.app.TorviZaApplication;

import java.io.File;

/**
 * The folders on the device's storage (the app's own external files folder) that downloaded files
 * are saved in.
 */
public class PathUtil {

	private static final String ROOT = TorviZaApplication.getContext().getExternalFilesDir(null).getPath() + "/";

	/** Pictures and head portraits shown in the app. */
	public static final String FRIENDS_PICTURE_PATH_IN_SDCARD = ROOT + "picture/";
	/** Pictures the user saves from the photo viewer. */
	public static final String FRIENDS_PICTURE_PATH_IN_DOWNLOAD = ROOT + "download/";
	/** Videos. */
	public static final String FRIENDS_VIDEO_PATH_IN_SDCARD = ROOT + "video/";

	/** Where the cropped avatar is written before its upload; its folder exists. */
	public static String userTempFile() {
		File dir = new File(ROOT + "temp/");
		dir.mkdirs();
		return new File(dir, "user_head.jpg").getPath();
	}
}
