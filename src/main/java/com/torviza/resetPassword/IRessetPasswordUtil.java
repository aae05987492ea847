package com.torviza.resetPassword;

import com.torviza.web.util.OnResultListener;

public interface IRessetPasswordUtil {

	/**
	 * 重置密码
	 * @param phone 手机号码
	 * @param account 账号
	 * @param chcode 验证码
	 * @param newPassword MD5后的新密码
	 */
	public void ressetPassword(long phone, String account, String chcode, String newPassword,
			OnResultListener listener);

	/**
	 * 修改密码
	 * @param account 账号
	 * @param oldPassword MD5后的原密码
	 * @param newPassword MD5后的新密码
	 */
	public void updatePassword(String account, String oldPassword, String newPassword,
			OnResultListener listener);
}
