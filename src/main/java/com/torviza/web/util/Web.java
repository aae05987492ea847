package com.torviza.web.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.torviza.app.TorviZaApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every util that talks to the server: posts a command to BASE_URL + the util's path in
 * the background and answers on the main thread. Holds the logged-in user's id, name and check
 * code, which go with every request.
 */
public class Web {

	/** The server's base URL: a setting, pointed at this machine by runs and tests. */
	public static String BASE_URL = "http://api.example";

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static Handler mainHandler;
	private static Context context;
	private static int gUserID;
	private static String userName;
	private static String chcode;

	private final String path;

	public Web(String path) {
		this.path = path;
	}

	public static void init(Context context) {
		Web.context = context.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		TorviZaApplication.isNet = isNetworkConnected(Web.context);
	}

	protected void query(int cmd, IWebKVParam param, final CustomRequest.OnRespListener listener) {
		if (context != null) {
			TorviZaApplication.isNet = isNetworkConnected(context);
		}
		final CustomRequest request = new CustomRequest(BASE_URL + path, cmd, gUserID, chcode, param);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				request.execute(new CustomRequest.OnRespListener() {
					@Override
					public void onResponse(final int cmd, final int state, final String msg, final String body) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onResponse(cmd, state, msg, body);
								}
							}
						});
					}
				});
			}
		});
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getgUserID() {
		return gUserID;
	}

	public static void setUserID(int userID) {
		gUserID = userID;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static String getChcode() {
		return chcode;
	}

	public static void setCheckCode(String code) {
		chcode = code;
	}
}
