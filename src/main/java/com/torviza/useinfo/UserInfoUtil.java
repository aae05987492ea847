package com.torviza.useinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.bean.PatientUserInfo;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

/**
 * 用户资料：获取、保存医生资料，查看医生、患者资料
 */
public class UserInfoUtil extends Web {
	private static final String url = "/userinfo";
	private static final int doctor_info_cmd = 20001;
	private static final int upload_doctor_cmd = 20002;
	private static final int a_doctor_cmd = 20003;
	private static final int patient_cmd = 20004;

	public UserInfoUtil() {
		super(url);
	}

	/**
	 * 获取医生自己的资料，成功时返回DoctorUserInfo
	 */
	public void getDoctorUserInfo(int userId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		query(doctor_info_cmd, param, new InfoResp(DoctorUserInfo.class, listener));
	}

	/**
	 * 保存医生资料，只传有值的项
	 */
	public void uploadDectorUserInfo(DoctorUserInfo user, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", user.getUserId());
		param.put("userName", user.getUserName());
		param.put("sex", user.getSex());
		param.put("birthday", user.getBirthday());
		param.put("email", user.getEmail());
		param.put("phone", user.getMobile());
		if (user.getJobTitleId() > 0) {
			param.put("jobTitleId", user.getJobTitleId());
		}
		param.put("introduce", user.getIntroduce());
		param.put("headPortrait", user.getHeadPortrait());
		query(upload_doctor_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (listener != null) {
					listener.onResult(state == 0, state, msg);
				}
			}
		});
	}

	/**
	 * 查看一个医生的资料，成功时返回DoctorUserInfo
	 */
	public void getADoctorInfo(int userId, int userType, int doctorId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("userType", userType);
		param.put("doctorId", doctorId);
		query(a_doctor_cmd, param, new InfoResp(DoctorUserInfo.class, listener));
	}

	/**
	 * 查看一个患者的资料，成功时返回PatientUserInfo
	 */
	public void getPatienInfo(int userId, int userType, int patientId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("userType", userType);
		param.put("patientId", patientId);
		query(patient_cmd, param, new InfoResp(PatientUserInfo.class, listener));
	}

	/** Parses the answer's USERINFO into the bean; a failure passes the server's msg on. */
	private static class InfoResp implements CustomRequest.OnRespListener {
		private final Class<?> type;
		private final OnResultListener listener;

		InfoResp(Class<?> type, OnResultListener listener) {
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void onResponse(int cmd, int state, String msg, String body) {
			if (state == 0 && body != null) {
				JSONObject obj = JSON.parseObject(body);
				Object info = JSON.parseObject(obj.getString("USERINFO"), type);
				if (listener != null) {
					listener.onResult(true, state, info);
				}
			} else {
				System.out.println("获取用户资料失败" + state + msg);
				if (listener != null) {
					listener.onResult(false, state, msg);
				}
			}
		}
	}
}
