/*
 * Reads and saves a doctor's clinic-time text on the /wenzhentime path. Each method posts a
 * WebParam through Web.query and reports to its listener on the main thread.
 */
package com.torviza.wenzhentime;

import com.alibaba.fastjson.JSON;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

/**
 * 医生门诊时间
 */
public class WenzhenTimeUitl extends Web {

	private static final String url = "/wenzhentime";
	private static final int get_time_cmd = 71001;
	private static final int set_time_cmd = 71002;

	public WenzhenTimeUitl() {
		super(url);
	}

	/**
	 * 获取医生的门诊时间，结果为门诊时间文字
	 */
	public void getWenzhenTime(int userId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		query(get_time_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Unlike the setter, a success with no body counts as a failure here, so
				// onResult(false, 0, msg) can happen.
				if (state != 0 || body == null) {
					System.out.println("获取门诊时间失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				} else if (listener != null) {
					// The result object is the body's TIME value as a String, which is null when
					// the key is absent.
					listener.onResult(true, state, JSON.parseObject(body).getString("TIME"));
				}
			}
		});
	}

	/**
	 * 设置自己的门诊时间
	 */
	public void setWenzhenTime(int userId, String text, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("content", text);
		query(set_time_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("设置门诊时间失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				} else if (listener != null) {
					// Success ignores the body and hands on a fixed saved message instead.
					listener.onResult(true, state, "保存成功");
				}
			}
		});
	}
}
