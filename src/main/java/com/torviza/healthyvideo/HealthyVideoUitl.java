/*
 * Asks the server at "/video" for a user's health videos and turns the VIDEOLIST field of the
 * answer into HealthyVideo objects for the listener. Any non-zero state reports failure with the
 * server's message.
 */
package com.torviza.healthyvideo;

import com.alibaba.fastjson.JSON;
import com.torviza.bean.HealthyVideo;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康小视频: the videos for a user. The list is never null on success; a failure reports (false,
 * state, the server's msg).
 */
public class HealthyVideoUitl extends Web {
	private static final String url = "/video";
	/**
	 * Command 80001 on the "/video" path.
	 */
	private static final int get_video_cmd = 80001;

	public HealthyVideoUitl() {
		super(url);
	}

	public void getHealthyVideo(int userId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		query(get_video_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// With no listener the answer is dropped, and nothing is parsed.
				if (listener == null) {
					return;
				}
				if (state != 0) {
					listener.onResult(false, state, msg);
					return;
				}
				// With state 0, a null body or a null parse still counts as success and delivers
				// an empty list. InformationUitl's list calls report failure for a null body
				// instead.
				List<HealthyVideo> list = body == null ? null
						: JSON.parseArray(JSON.parseObject(body).getString("VIDEOLIST"), HealthyVideo.class);
				listener.onResult(true, state, list == null ? new ArrayList<HealthyVideo>() : list);
			}
		});
	}
}
