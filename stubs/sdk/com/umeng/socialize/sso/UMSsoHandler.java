package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng share SDK's sign-in handler of a share platform (the platforms can't be
 * had): a sign-in result is taken and dropped.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
