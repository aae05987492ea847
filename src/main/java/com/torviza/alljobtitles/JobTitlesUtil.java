/*
 * Fetches the job-title list from the server. getJobTitles sends command 60009 with an empty
 * parameter set through the inherited query on the "/other" endpoint. It reads the JOBTITLELIST
 * field of the JSON reply, parses it into JobTitle objects and passes them to the listener.
 */
package com.torviza.alljobtitles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.JobTitle;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

public class JobTitlesUtil extends Web implements IJobTitlesUtil{
	
	private static final String url = "/other";
	private static final int cmd = 60009;

	public JobTitlesUtil() {
		super(url);
	}

	@Override
	public void getJobTitles(long time,
			final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		query(cmd,param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String result) {
				// Success means state 0 with a non-null body; any other outcome reports false and
				// a null list, still passing the server state through.
				if (state == 0 && result != null) {
					JSONObject obj = JSON.parseObject(result);
					String json=obj.getString("JOBTITLELIST");
					List<JobTitle> jobTitle = JSON.parseArray(json, JobTitle.class);
					if (listener != null) {
						listener.onResult(true, state, jobTitle);
					}
				} else {
					System.out.println("获取职称列表失败");
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				}
			}
		});
	}

}
