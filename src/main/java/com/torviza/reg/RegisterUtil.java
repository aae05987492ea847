/*
 * Sends the registration form to "/register". On success it hands the new user id from the
 * answer's USERID field to the listener; on any other answer it hands on the server's message.
 */
package com.torviza.reg;

import com.alibaba.fastjson.JSON;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

/**
 * 注册
 */
public class RegisterUtil extends Web {
	private static final String url = "/register";
	/**
	 * Command 10002 on the "/register" path.
	 */
	private static final int cmd = 10002;

	public RegisterUtil() {
		super(url);
	}

	/**
	 * 注册；成功时返回新用户id，失败时返回服务器的提示
	 * @param userName 用户名
	 * @param phone 手机号码
	 * @param chcode 验证码
	 * @param password MD5后的密码
	 * @param userType 用户类型，1为医生
	 */
	public void register(String userName, long phone, String chcode, String password, int userType,
			final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userName", userName);
		// Sent as a number, since phone is a long.
		param.put("phone", phone);
		param.put("chcode", chcode);
		param.put("password", password);
		param.put("userType", userType);
		query(cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Success needs both state 0 and a body. getIntValue yields 0 when USERID is
				// missing, so success can carry 0.
				if (state == 0 && body != null) {
					int userId = JSON.parseObject(body).getIntValue("USERID");
					if (listener != null) {
						listener.onResult(true, state, userId);
					}
				} else {
					// Printed to standard output before the listener is told.
					System.out.println("注册失败" + state + msg);
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}
			}
		});
	}
}
