package com.torviza.web.util;

/**
 * The params of one request. A value is a number, a String, or a List of beans
 * ({@link IWebBeanParam}), which goes as a JSON array.
 */
public interface IWebKVParam {
	IWebKVParam put(String key, Object value);

	String toJSONString();
}
