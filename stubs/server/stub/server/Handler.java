package stub.server;

import com.alibaba.fastjson.JSONObject;

/** Answers one command: returns the answer's body (null for none) or throws ApiError. */
public interface Handler {
	JSONObject handle(Request req) throws Exception;
}
