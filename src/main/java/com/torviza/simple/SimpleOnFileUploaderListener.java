package com.torviza.simple;

import com.torviza.fileloader.IUUFileLoader;

/**
 * An upload listener that does nothing; callers override what they need.
 */
public class SimpleOnFileUploaderListener implements IUUFileLoader.OnFileUploaderListener {

	@Override
	public void onUploadSuccess(int status, String fileUrl, String thumbUrl) {
	}

	@Override
	public void onNoFileError() {
	}

	@Override
	public void onFailure(Exception e) {
	}
}
