package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the zxing Android module's camera scanner (no camera here, and the module isn't
 * served by a registry): what the camera sees is the image file at {@link #imagePath}. It decodes
 * the QR code in it with zxing core (plainly, then as a pure code) and answers RESULT_OK with the
 * text as the String extra "result", or cancels when there is no file or no QR code in it.
 */
public class CaptureActivity extends Activity {
	/** The image the stand-in camera sees; null: nothing. */
	public static String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = null;
		if (imagePath != null) {
			// read through a stream: decodeFile's native path needs java.io opened to Robolectric
			try (InputStream in = new FileInputStream(imagePath)) {
				text = decode(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				text = null;
			}
		}
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		// the plain decode misses some valid codes that a scan of the whole image as one code reads
		for (Map<DecodeHintType, ?> hints : Arrays.asList(null, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE))) {
			try {
				return new QRCodeReader().decode(image, hints).getText();
			} catch (NotFoundException e) {
				// try the next way
			} catch (ReaderException e) {
				return null;
			}
		}
		return null;
	}
}
