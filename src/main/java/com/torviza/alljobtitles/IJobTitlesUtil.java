/*
 * Declares the asynchronous job-title lookup, whose result arrives through an OnResultListener.
 */
package com.torviza.alljobtitles;

import com.torviza.web.util.OnResultListener;

public interface IJobTitlesUtil {

	/**
	 * 获取职称列表
	 * @param time 时间
	 */
	public void getJobTitles(long time, OnResultListener listener);
}
