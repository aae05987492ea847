package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (the service can't be had): there is never a newer version.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
