/*
 * Keeps one lazily created instance that hands every picture download and upload to a single
 * UUFileLoader.
 */
package com.torviza.imagemanager;

import com.torviza.fileloader.IUUFileLoader;
import com.torviza.fileloader.UUFileLoader;

/**
 * The app's one picture manager.
 */
public class ImageFileManager implements IImageFileManager {

	private static ImageFileManager instance;
	/**
	 * One loader for the whole app, so all picture transfers share its three worker threads.
	 */
	private final IUUFileLoader loader = new UUFileLoader();

	private ImageFileManager() {
	}

	/**
	 * Synchronized so that two threads calling this first at the same time still get the same
	 * single instance.
	 */
	public static synchronized IImageFileManager getInstance() {
		if (instance == null) {
			instance = new ImageFileManager();
		}
		return instance;
	}

	@Override
	public void download(String url, String dir, IUUFileLoader.OnFileDownLoaderListener listener) {
		loader.download(url, dir, listener);
	}

	@Override
	public void upload(String localPath, IUUFileLoader.OnFileUploaderListener listener) {
		loader.upload(localPath, listener);
	}
}
