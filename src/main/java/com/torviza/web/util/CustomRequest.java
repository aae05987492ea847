package com.torviza.web.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One POST to the server: the request is {"cmd", "userId", "chcode", "params"} as JSON, the answer
 * {"head": {"state", "msg"}, "body": {...}}.
 */
public class CustomRequest {

	public static final int STATE_TIMEOUT = -4;
	public static final int STATE_IO_ERROR = -1;
	public static final int STATE_PARSE_ERROR = -2;

	public interface OnRespListener {
		/**
		 * state 0 is success; body is the answer's body as JSON text, or null when it has none.
		 */
		void onResponse(int cmd, int state, String msg, String body);
	}

	private static final int TIMEOUT = 15 * 1000;

	private final String url;
	private final int cmd;
	private final String request;

	public CustomRequest(String url, int cmd, int userId, String chcode, IWebKVParam param) {
		this.url = url;
		this.cmd = cmd;
		JSONObject req = new JSONObject(true);
		req.put("cmd", cmd);
		req.put("userId", userId);
		req.put("chcode", chcode);
		req.put("params", JSON.parseObject(param == null ? "{}" : param.toJSONString()));
		this.request = req.toJSONString();
	}

	/**
	 * Runs the request on the calling thread and gives the answer to the listener there.
	 */
	public void execute(OnRespListener listener) {
		String text;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			conn.disconnect();
			text = buf.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			listener.onResponse(cmd, STATE_TIMEOUT, e.toString(), null);
			return;
		} catch (Exception e) {
			listener.onResponse(cmd, STATE_IO_ERROR, e.toString(), null);
			return;
		}
		JSONObject head;
		JSONObject resp;
		try {
			resp = JSON.parseObject(text);
			head = resp.getJSONObject("head");
		} catch (Exception e) {
			head = null;
			resp = null;
		}
		if (head == null) {
			listener.onResponse(cmd, STATE_PARSE_ERROR, "parse head error: " + text, null);
			return;
		}
		String body = resp.containsKey("body") && resp.get("body") != null ? resp.getString("body") : null;
		listener.onResponse(cmd, head.getIntValue("state"), head.getString("msg"), body);
	}
}
