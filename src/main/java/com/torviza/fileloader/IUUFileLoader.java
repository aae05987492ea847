package com.torviza.fileloader;

/**
 * Moves files between the device and the file server. Every callback comes on the main thread.
 */
public interface IUUFileLoader {

	interface OnFileDownLoaderListener {
		/** Progress: total bytes (-1 when unknown) and bytes read so far. */
		void onLoading(long total, long current);

		/**
		 * The file is already saved at localSavePath. Return true to take it from there yourself;
		 * false hands the path to {@link #onDownloadSuccess} without downloading again.
		 */
		boolean onLoadSD(String localSavePath);

		void onFailure(Exception error);

		/** The file is saved at localSavePath. */
		void onDownloadSuccess(String localSavePath);
	}

	interface OnFileUploaderListener {
		/** The server's answer: status 0 with the file's URL and its thumbnail's URL. */
		void onUploadSuccess(int status, String fileUrl, String thumbUrl);

		/** The local file does not exist. */
		void onNoFileError();

		void onFailure(Exception e);
	}

	/** Saves the file at url into the folder dir, under the URL's file name. */
	void download(String url, String dir, OnFileDownLoaderListener listener);

	/** Sends the local file to the file server. */
	void upload(String localPath, OnFileUploaderListener listener);
}
