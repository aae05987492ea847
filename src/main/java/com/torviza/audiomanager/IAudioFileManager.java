package com.torviza.audiomanager;

import com.torviza.fileloader.IUUFileLoader;

/**
 * Sound and video files: download into a folder.
 */
public interface IAudioFileManager {

	void download(String url, String dir, IUUFileLoader.OnFileDownLoaderListener listener);
}
