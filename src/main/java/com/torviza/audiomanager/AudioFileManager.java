/*
 * A lazily created singleton that forwards every download to the one UUFileLoader it owns, so all
 * callers share that loader.
 */
package com.torviza.audiomanager;

import com.torviza.fileloader.IUUFileLoader;
import com.torviza.fileloader.UUFileLoader;

/**
 * The app's one sound and video file manager.
 */
public class AudioFileManager implements IAudioFileManager {

	private static AudioFileManager instance;
	private final IUUFileLoader loader = new UUFileLoader();

	private AudioFileManager() {
	}

	/**
	 * synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized IAudioFileManager getInterface() {
		if (instance == null) {
			instance = new AudioFileManager();
		}
		return instance;
	}

	@Override
	public void download(String url, String dir, IUUFileLoader.OnFileDownLoaderListener listener) {
		loader.download(url, dir, listener);
	}
}
