package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, i.e. for the device's location (the SDK can't be
 * had). Once started, it reports one fix on the main thread to the registered listeners, including
 * one registered after start(); the fix's city is the setting {@link #city} (null: no city known).
 */
public class LocationClient {
	/** The city the stand-in device is in; null when it isn't known. */
	public static String city;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			BDLocation location = new BDLocation(city);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
		if (started) {
			schedule();
		}
	}

	public void start() {
		started = true;
		schedule();
	}

	public void requestLocation() {
		if (started) {
			schedule();
		}
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	private void schedule() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}
}
