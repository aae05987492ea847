package com.torviza.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads pictures from files scaled down to what a view needs, and writes a bitmap to a file.
 */
public class BitmapUtil {

	/** A picture for a grid cell; null if the file can't be read. */
	public static Bitmap converToBitmap(String path) {
		return convertToThrumBitmap(path, 240, 240);
	}

	/** The picture scaled down to fit w x h (never up); null if the file can't be read. */
	public static Bitmap convertToThrumBitmap(String path, int w, int h) {
		Bitmap bmp = decode(path, w, h);
		if (bmp == null) {
			return null;
		}
		float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (scale >= 1) {
			return bmp;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
		if (thumb != bmp) {
			bmp.recycle();
		}
		return thumb;
	}

	/** The picture decoded at about w x h for a screen of the given density. */
	public static Bitmap getBitmapByPath(String path, int w, int h, int densityDpi) throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		Bitmap bmp = decode(path, w, h);
		if (bmp != null) {
			bmp.setDensity(densityDpi);
		}
		return bmp;
	}

	/** Writes the bitmap as a JPEG, creating the file's folder when needed. */
	public static void saveToFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("can't write " + path);
			}
		} finally {
			out.close();
		}
	}

	/** Decodes with the largest power-of-two sample size that keeps the picture at least w x h. */
	private static Bitmap decode(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
