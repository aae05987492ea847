/*
 * Collects a request's params in an insertion-ordered fastjson object and renders it as the text
 * CustomRequest parses into params.
 */
package com.torviza.web.util;

import com.alibaba.fastjson.JSONObject;

public class WebParam implements IWebKVParam {

	private final JSONObject params = new JSONObject(true);

	@Override
	public IWebKVParam put(String key, Object value) {
		params.put(key, value);
		return this;
	}

	@Override
	public String toJSONString() {
		return params.toJSONString();
	}
}
