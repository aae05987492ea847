/*
 * Posts a keyword search to "/search" and hands the users parsed from the answer's USERLIST field
 * to the listener. A non-zero state or a missing body is reported as failure with the server's
 * message.
 */
package com.torviza.search;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.User;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

/**
 * 搜索用户
 */
public class SearchUitl extends Web {

	private static final String url = "/search";
	/**
	 * Shares the number 70001 with InformationUitl's news list command; the two requests go to
	 * different paths.
	 */
	private static final int search_user_cmd = 70001;

	public SearchUitl() {
		super(url);
	}

	/**
	 * 按姓名、健康号或手机号搜索用户
	 * @param userId 当前用户id
	 * @param type 1医生，2患者
	 * @param page 页码，从0开始
	 * @param key 关键字
	 * @param listener 结果为List<User>
	 */
	public void searchUser(int userId, int type, int page, String key, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		// The method's type parameter is sent under the key "userType".
		param.put("userType", type);
		param.put("page", page);
		param.put("key", key);
		query(search_user_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Unlike HealthyVideoUitl, a missing body with state 0 counts as failure here.
				if (state != 0 || body == null) {
					System.out.println("搜索用户失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				} else {
					JSONObject rs = JSON.parseObject(body);
					// Passed on exactly as parsed; nothing here replaces a null list with an empty
					// one.
					List<User> list = JSON.parseArray(rs.getString("USERLIST"), User.class);
					if (listener != null) {
						listener.onResult(true, state, list);
					}
				}
			}
		});
	}
}
