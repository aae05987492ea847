/*
 * Fetches questionnaire lists from the /wenjuan path using three commands. Each method builds a
 * WebParam, posts it through Web.query and hands the answer, on the main thread, to the shared
 * answer method. answer turns a zero state into a list parsed from one key of the body:
 * WENJUANLIST for both questionnaire commands and PAPERLIST for the answered records. Any other
 * state becomes a failure carrying the server's message.
 */
package com.torviza.wenjuan;

import com.alibaba.fastjson.JSON;
import com.torviza.bean.Papers;
import com.torviza.bean.WenJuan;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷: the questionnaires of a disease, those the doctors gave a patient, and a user's answered
 * records of one questionnaire. Lists are never null on success; a failure reports (false, state,
 * the server's msg).
 */
public class WenJuanUitl extends Web {
	private static final String url = "/wenjuan";
	private static final int get_wenjuan_cmd = 70001;
	private static final int get_doctor_measure_cmd = 70002;
	private static final int get_record_cmd = 70003;

	public WenJuanUitl() {
		super(url);
	}

	public void getWenJuan(String diseaseId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("diseaseId", diseaseId);
		query(get_wenjuan_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				answer(state, msg, body, "WENJUANLIST", WenJuan.class, listener);
			}
		});
	}

	public void getDoctorMeasure(int patientId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("patientId", patientId);
		query(get_doctor_measure_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				answer(state, msg, body, "WENJUANLIST", WenJuan.class, listener);
			}
		});
	}

	public void getQuestionnaireRecord(int userId, int paperId, int page, int pageSize, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("paperId", paperId);
		param.put("page", page);
		param.put("pageSize", pageSize);
		query(get_record_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				answer(state, msg, body, "PAPERLIST", Papers.class, listener);
			}
		});
	}

	private static <T> void answer(int state, String msg, String body, String key, Class<T> type,
			OnResultListener listener) {
		// With no listener the answer is dropped before any parsing.
		if (listener == null) {
			return;
		}
		// Any nonzero state, including CustomRequest's negative timeout, I/O and parse codes,
		// reports failure with msg as obj.
		if (state != 0) {
			listener.onResult(false, state, msg);
			return;
		}
		// A null body skips parsing, and a null list falls back to a new empty list, so a success
		// never hands on null.
		List<T> list = body == null ? null : JSON.parseArray(JSON.parseObject(body).getString(key), type);
		listener.onResult(true, state, list == null ? new ArrayList<T>() : list);
	}
}
