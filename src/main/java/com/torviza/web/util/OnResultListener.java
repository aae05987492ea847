package com.torviza.web.util;

/**
 * The result of a util call: obj carries the parsed answer on success, or what the util hands on
 * for a failure (often the server's message).
 */
public interface OnResultListener {
	void onResult(boolean isSuccess, int errorCode, Object obj);
}
