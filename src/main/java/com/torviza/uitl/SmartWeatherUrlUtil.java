package com.torviza.uitl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 天气接口地址
 */
public class SmartWeatherUrlUtil {

	/** The weather service's base: a setting, pointed at this machine by runs and tests. */
	public static String BASE_URL = "http://weather.example/data";

	public static String getInterfaceURL(String areaid, String type, String date) throws UnsupportedEncodingException {
		return BASE_URL + "?areaid=" + URLEncoder.encode(areaid, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8")
				+ "&date=" + URLEncoder.encode(date, "UTF-8");
	}
}
