/*
 * Fetches one page of the diagnosis list. getDiagonsis packs page and pageSize into a WebParam,
 * the inherited query sends it under the class's command to the path given to the Web constructor,
 * and the anonymous response listener parses the DIAGONSISLIST array of the JSON body into
 * Diagonsis objects.
 */
package com.torviza.diagnosis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.Diagonsis;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

/**
 * Client for the diagnosis catalogue: "/other" command 60002, a page at a time.
 */
public class DiagonsisUitl extends Web {

	private static final String url = "/other";
	private static final int cmd = 60002;

	public DiagonsisUitl() {
		super(url);
	}

	/**
	 * 获取诊断列表
	 * @param page 页码, 从0开始
	 * @param pageSize 每页条数
	 */
	public void getDiagonsis(int page, int pageSize, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		query(cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Success needs both state 0 and a non-null body; otherwise the listener gets
				// false, the state and the server's message.
				if (state == 0 && body != null) {
					JSONObject obj = JSON.parseObject(body);
					List<Diagonsis> list = JSON.parseArray(obj.getString("DIAGONSISLIST"), Diagonsis.class);
					// The listener may be null, in which case the parsed page is dropped.
					if (listener != null) {
						listener.onResult(true, state, list);
					}
				} else {
					System.out.println("获取诊断列表失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}
			}
		});
	}
}
