package com.torviza.login;

import com.torviza.web.util.OnResultListener;

public interface ILoginUtil {

	/**
	 * 登录
	 * @param account 账号（手机号码）
	 * @param password MD5后的密码
	 * @param userType 用户类型，1为医生
	 */
	public void login(String account, String password, int userType, OnResultListener listener);

	/**
	 * 上传设备的推送标识
	 * @param userId 用户id
	 * @param deviceType 设备类型
	 * @param deviceToken 推送标识
	 */
	public void setPhone(int userId, int deviceType, String deviceToken, OnResultListener listener);
}
