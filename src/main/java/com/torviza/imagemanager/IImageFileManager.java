package com.torviza.imagemanager;

import com.torviza.fileloader.IUUFileLoader;

/**
 * Pictures: download into a folder, upload to the file server.
 */
public interface IImageFileManager {

	void download(String url, String dir, IUUFileLoader.OnFileDownLoaderListener listener);

	void upload(String localPath, IUUFileLoader.OnFileUploaderListener listener);
}
