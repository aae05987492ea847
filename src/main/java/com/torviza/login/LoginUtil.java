/*
 * Sends login and device-registration requests through the inherited Web query on the register
 * path, and each request is told apart by a command number. A successful login stores the check
 * code, user ID and account name, then posts the user ID to mHandler, which resumes JPush and
 * binds that ID as the alias. Once JPush reports the alias bound, setPhone sends the registration
 * ID with device type 2 for the stored user.
 */
package com.torviza.login;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.app.TorviZaApplication;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.Set;

public class LoginUtil extends Web implements ILoginUtil{
	private static final String url = "/register";
	private static final int cmd = 10003;
	private static final int setPhonecmd = 100013;
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates LoginUtil; that thread must have a looper.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case MSG_SET_ALIAS:
					JPushInterface.resumePush(TorviZaApplication.getContext());
					//此处tag可以传入多个标签，也就是一台手机或者一个账号可以绑定多个标签，方面同一组或多级人员收到推送
					JPushInterface.setAliasAndTags(TorviZaApplication.getContext(), (String)msg.obj, null, new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							// Only code 0 leads to setPhone, which reads the user ID saved during
							// login; its result is just logged.
							if(code == 0){
								setPhone(Web.getgUserID(), 2, JPushInterface.getRegistrationID(TorviZaApplication.getContext()), new OnResultListener() {
									@Override
									public void onResult(boolean isSuccess, int errorCode, Object obj) {
                                        if (isSuccess) {
                                            System.out.println("设置成功");
                                        }
									}
								});
								System.out.println("绑定成功"+JPushInterface.getRegistrationID(TorviZaApplication.getContext()));
							}else{
								// Any other code is logged with the alias and not retried.
								System.out.println("绑定"+alias);
							}
						}
					});
					break;
			}

		}
	};
	public LoginUtil(){
		super(url);
	}

	@Override
	public void login(final String account, final String password, final int userType, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("account",account);
		param.put("password",password);
		param.put("userType",userType);
		query(cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// A state of 0 with a null body still takes the failure branch, so the listener
				// gets false together with state 0.
				if (state == 0 && body != null) {
					JSONObject obj = JSON.parseObject(body);
					// fastjson's getIntValue yields 0 when USERID is absent, and that 0 is then
					// stored and bound as the alias.
					int userId = obj.getIntValue("USERID");
					String chcode = obj.getString("CHCODE");
					setCheckCode(chcode);
					LoginUtil.setUserID(userId);
					LoginUtil.setUserName(account);
					System.out.println("开始绑定");
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId + ""));
					if(listener != null){
						listener.onResult(true, state, userId);
					}

				}else{
					System.out.println("登录失败");
					// Two transport error prefixes are replaced by a generic network-error text
					// before the message reaches the listener; other messages pass through
					// unchanged.
					if (msg.startsWith("java.net.UnknownHostException")||msg.startsWith("parse head error")) {
						msg = "网络异常";
					}
					if(listener != null){
						listener.onResult(false, state, msg);
					}
				}
			}
		});
	}

	@Override
	public void setPhone(int userId,int deviceType,String deviceToken,final OnResultListener listener){
		IWebKVParam param = new WebParam();
		param.put("userId",userId);
		param.put("deviceType",deviceType);
		param.put("deviceToken",deviceToken);
		query(setPhonecmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Success depends only on state; the server message is passed on in both branches.
				if (state != 0 ) {
					if(listener != null){
						listener.onResult(false, state, msg);
					}
				}else{
					if(listener != null){
						listener.onResult(true, state, msg);
					}
				}
			}
		});
	}


}
