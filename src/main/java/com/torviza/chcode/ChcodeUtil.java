/*
 * Requests a registration verification code from the /register endpoint with command 10001 and
 * hands the code string from the reply to the listener. The request carries the phone number, plus
 * the user type only when it is not 0.
 */
package com.torviza.chcode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

public class ChcodeUtil extends Web implements IChcodeUtil{
	private static final String url = "/register";
	private static final int cmd = 10001;

	public ChcodeUtil() {
		super(url);
	}

	@Override
	public void getChcode(long phone, int usertype, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("phone", phone);
		// A usertype of 0 omits the key. For example, getChcode(phone, 0, l) sends only phone,
		// while getChcode(phone, 2, l) also sends userType=2.
		if (usertype!=0) {
			param.put("userType", usertype);
		}
		query(cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg,
					String body) {
				if (state!=0||body==null) {
					System.out.println("验证码获取失败"+ state + msg);
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}else {
					JSONObject rs = JSON.parseObject(body);
					String chcode = rs.getString("chcode");
					if (listener != null) {
						listener.onResult(true, state, chcode);
					}
				}

			}
		});
	}

	
}
