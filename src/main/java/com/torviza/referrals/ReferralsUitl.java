/*
 * Client for referral operations on the "/trans" endpoint. Each method packs its arguments into a
 * WebParam and calls query with one of the command codes below. The asynchronous response is then
 * turned into an OnResultListener callback. A state of 0 means success. Apply, delete and dispose
 * report a fixed message string, while the two list queries parse the body with fastjson into a
 * List<Referral>. On failure the listener receives false, the state and null.
 */
package com.torviza.referrals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.Referral;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

/**
 * 转诊功能工具类
 */
public class ReferralsUitl extends Web implements IReferralsUitl {
	/**
	 * Base path passed to Web; the command codes select the operation on that path.
	 */
	private static final String url = "/trans";
	private static final int apply_cmd = 40001;
	private static final int list_cmd = 40002;
	private static final int del_cmd = 40003;
	private static final int dispose_cmd = 40004;
	private static final int doctor_cmd = 40005;

	public ReferralsUitl() {
		super(url);
	}

	@Override
	public void setReferralApply(int userId, int hospitalId, int deptId,
			int objectiveId, String reason, OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("hospitalId", hospitalId);
		param.put("deptId", deptId);
		param.put("objectiveId", objectiveId);
		param.put("reason", reason);
		query(apply_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Any nonzero state counts as failure; the body is not read for this command.
				if (state != 0) {
					System.out.println("转诊申请失败");
					// A null listener is allowed; the outcome is then only printed.
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				} else {
					String resu = "转诊申请成功";
					if (listener != null) {
						listener.onResult(true, state, resu);
					}
				}
			}
		});

	}

	@Override
	public void seeReferralList(int userId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		query(list_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Success also requires a non-null body. The array is read from the body's
				// "REFERRAL" field.
				if (state == 0 && body != null) {
					JSONObject jsonObj = JSON.parseObject(body);
					String REFERRAL = jsonObj.getString("REFERRAL");
					List<Referral> referralList = JSON.parseArray(REFERRAL, Referral.class);
					if (listener != null) {
						listener.onResult(true, state, referralList);
					}
				} else {
					System.out.println("获取转诊列表失败");
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				}
			}
		});
	}

	@Override
	public void delReferralInfo(int transId, int userId,
			OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("transId", transId);
		param.put("userId", userId);
		query(del_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("删除转诊申请失败");
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				} else {
					String resu = "删除转诊申请成功";
					if (listener != null) {
						listener.onResult(true, state, resu);
					}
				}
			}
		});
	}

	@Override
	public void disposeReferralApply(int transId, int userId, int doctorId,
			int status, OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("transId", transId);
		param.put("userId", userId);
		param.put("doctorId", doctorId);
		param.put("status", status);
		query(dispose_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("处理转诊申请失败");
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				} else {
					String resu = "处理转诊申请成功";
					if (listener != null) {
						listener.onResult(true, state, resu);
					}
				}
			}
		});
	}

	@Override
	public void DoctorReferralList(int doctorId, OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("doctorId", doctorId);
		query(doctor_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0) {
					System.out.println("获取转诊列表失败");
					if (listener != null) {
						listener.onResult(false, state, null);
					}
				} else {
					// On this branch, only state 0 is checked before the body is parsed.
					JSONObject jsonObj = JSON.parseObject(body);
					String REFERRAL = jsonObj.getString("REFERRALLIST");
					List<Referral> referralList = JSON.parseArray(REFERRAL,Referral.class);
					if (listener != null) {
						listener.onResult(true, state, referralList);
					}
				}
			}
		});
	}

}
