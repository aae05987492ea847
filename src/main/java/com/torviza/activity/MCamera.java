package com.torviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torviza.uitl.BitmapUtil;
import com.torviza.uitl.PathUtil;
import com.torviza.view.TaostShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's camera screen: extra "state" 1 takes a photo, 3 records a video, with the device's
 * camera. What was taken is saved as a local file, and the screen answers resultCode 1 with its
 * path in the String extra "thumb"; a cancelled camera answers RESULT_CANCELED.
 */
public class MCamera extends Activity {

	private static final int STATE_PHOTO = 1;
	private static final int STATE_VIDEO = 3;
	private static final int RESULT_TAKEN = 1;

	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = getIntent().getIntExtra("state", STATE_PHOTO);
		if (savedInstanceState == null) {
			Intent camera = new Intent(state == STATE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE
					: MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(camera, state);
		}
	}

	/**
	 * The camera answers with the recorded item's Uri as data, or for a photo with the picture
	 * itself as the Bitmap extra "data".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final File file = new File(state == STATE_VIDEO ? PathUtil.FRIENDS_VIDEO_PATH_IN_SDCARD
				: PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD, (state == STATE_VIDEO ? "VID_" : "IMG_")
				+ System.currentTimeMillis() + (state == STATE_VIDEO ? ".mp4" : ".jpg"));
		if (data.getData() == null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			try {
				if (bitmap == null) {
					throw new IOException("the camera gave nothing");
				}
				BitmapUtil.saveToFile(bitmap, file.getPath());
				answer(file);
			} catch (IOException e) {
				failed(e);
			}
			return;
		}
		// A video can be large: it is copied off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					copy(data.getData(), file);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							answer(file);
						}
					});
				} catch (final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							failed(e);
						}
					});
				}
			}
		}.start();
	}

	private void copy(Uri uri, File file) throws IOException {
		file.getParentFile().mkdirs();
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("can't read " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private void answer(File file) {
		Intent result = new Intent();
		result.putExtra("thumb", file.getPath());
		setResult(RESULT_TAKEN, result);
		finish();
	}

	private void failed(IOException e) {
		e.printStackTrace();
		TaostShow.showCustomToast("保存失败");
		setResult(RESULT_CANCELED);
		finish();
	}
}
