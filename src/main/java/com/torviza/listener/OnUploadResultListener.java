package com.torviza.listener;

import com.torviza.bean.File;

import java.util.List;

/**
 * The end of uploading several files: the files as the server holds them now.
 */
public interface OnUploadResultListener {
	void onUploadResult(boolean isSuccess, List<File> files);
}
