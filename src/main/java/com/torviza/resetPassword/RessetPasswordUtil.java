/*
 * Sends password reset (command 10004) and password change (command 10005) requests to the
 * "/register" endpoint through Web.query, and reports the outcome to an OnResultListener. Both
 * requests fix userType at 1. On a nonzero state, the server's message is passed through as the
 * result. On success, a fixed message is passed.
 */
package com.torviza.resetPassword;

import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

/**
 * 修改、重置密码工具类
 */

public class RessetPasswordUtil extends Web implements IRessetPasswordUtil {
	private static final String url = "/register";
	private static final int cmd = 10004;
	private static final int update_cmd = 10005;

	public RessetPasswordUtil() {
		super(url);
	}

	@Override
	public void ressetPassword(long phone, String account, String chcode,
			String newPassword, OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("phone", phone);
		param.put("account", account);
		param.put("chcode", chcode);
		param.put("newPassword", newPassword);
		// userType is always 1 for requests from this class.
		param.put("userType", 1);
		query(cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("重置密码失败");
					if (listener != null) {
						// The server's own msg is forwarded so the caller can show why the reset
						// failed.
						listener.onResult(false, state, msg);
					}
				} else {
					String resu = "重置密码成功";
					if (listener != null) {
						listener.onResult(true, state, resu);
					}
				}
			}
		});
	}

	@Override
	public void updatePassword(String account, String oldPassword,
			String newPassword, OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("account", account);
		param.put("oldPassword", oldPassword);
		param.put("newPassword", newPassword);
		param.put("userType", 1);
		query(update_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("修改密码失败");
					if (listener != null) {
						// As with reset, a failure returns the server's msg rather than a fixed
						// string.
						listener.onResult(false, state, msg);
					}
				} else {
					String resu = "修改密码成功";
					if (listener != null) {
						listener.onResult(true, state, resu);
					}
				}
			}
		});

	}
}
