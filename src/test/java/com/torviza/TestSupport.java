package com.torviza;

import com.torviza.app.TorviZaApplication;
import com.torviza.db.ChatManager;
import com.torviza.db.DatabaseManager;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.ndk.JNICallBack;
import com.torviza.ndk.JNICallbackService;
import com.torviza.web.util.Web;
import com.umeng.soexample.commons.Constants;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.host.ShadowJNI;

/** Waits for the app's background work: idles the paused main looper until a condition holds. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The process-wide state of a fresh start. Robolectric builds a new Application for each test
	 * but keeps the statics of the app's classes across all tests of a run; every test class calls
	 * this first in its @Before.
	 */
	public static void resetApp() {
		ShadowJNI.reset();
		Web.setUserID(0);
		Web.setCheckCode(null);
		Web.setUserName(null);
		TorviZaApplication.setUser(null);
		TorviZaApplication.setFriend(null);
		TorviZaApplication.setCuService(null);
		ReflectionHelpers.setStaticField(TorviZaApplication.class, "cityName", null);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "bInitDB", false);
		ReflectionHelpers.setStaticField(PublicDataBaseManager.class, "dbm", null);
		ReflectionHelpers.setStaticField(ChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(JNICallBack.class, "handler", null);
		JNICallbackService.setOnLoginChatSvrListener(null);
		JNICallbackService.setISendMsgListener(null);
		Constants.isReceive = true;
		Constants.isSound = true;
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until every web request the app has sent is answered and the answer has run: five polls
	 * in a row find the main looper with nothing to run and the app's request pool idle.
	 */
	public static void waitForWeb() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(Web.class, "executor");
		long end = System.currentTimeMillis() + 10000;
		long done = -1;
		for (int quiet = 0; quiet < 5;) {
			boolean idle = ShadowLooper.shadowMainLooper().isIdle() && pool.getActiveCount() == 0
					&& pool.getCompletedTaskCount() == done;
			done = pool.getCompletedTaskCount();
			quiet = idle ? quiet + 1 : 0;
			ShadowLooper.idleMainLooper();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending background answers arrive for a while, for checks that nothing more happens. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
