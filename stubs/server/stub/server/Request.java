package stub.server;

import com.alibaba.fastjson.JSONObject;

/** One command as the app's Web posts it: {"cmd", "userId", "chcode", "params"}. */
public class Request {
	public final int cmd;
	public final int userId;
	public final String chcode;
	public final JSONObject params;

	Request(JSONObject json) {
		cmd = json.getIntValue("cmd");
		userId = json.getIntValue("userId");
		chcode = json.getString("chcode");
		JSONObject p = json.getJSONObject("params");
		params = p == null ? new JSONObject() : p;
	}

	public int i(String key) {
		return params.getIntValue(key);
	}

	public long l(String key) {
		return params.getLongValue(key);
	}

	public String s(String key) {
		return params.getString(key);
	}
}
