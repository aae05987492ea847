package com.torviza.uitl;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user pick a picture or a video from the device; the activity gets the picked item's
 * Uri as the result's data under these request codes.
 */
public class FileSelector {

	public static final int REQUEST_PHOTO = 2;
	public static final int REQUEST_VIDEO = 3;

	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PHOTO);
	}

	public static void selectVideo(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		activity.startActivityForResult(intent, REQUEST_VIDEO);
	}
}
