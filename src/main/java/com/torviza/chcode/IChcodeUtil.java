package com.torviza.chcode;

import com.torviza.web.util.OnResultListener;

public interface IChcodeUtil {

	/**
	 * 注册获取验证码
	 * @param phone 手机号码
	 * @param usertype 用户类型，为0时不传
	 */
	public void getChcode(long phone,int usertype,OnResultListener listener);
}
