package com.torviza.simple;

import com.torviza.fileloader.IUUFileLoader;

/**
 * A download listener that does nothing; callers override what they need. A file already saved
 * goes on to onDownloadSuccess.
 */
public class SimpleOnFileDownLoaderListener implements IUUFileLoader.OnFileDownLoaderListener {

	@Override
	public void onLoading(long total, long current) {
	}

	@Override
	public boolean onLoadSD(String localSavePath) {
		return false;
	}

	@Override
	public void onFailure(Exception error) {
	}

	@Override
	public void onDownloadSuccess(String localSavePath) {
	}
}
