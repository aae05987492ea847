package stub.host;

import com.torviza.ndk.JNICallbackService;
import com.torviza.uitl.SmartWeatherUrlUtil;
import com.torviza.web.util.Web;

import stub.server.BackendServer;

/**
 * The host's part for runs and tests: starts the backend's replacement on this machine and points
 * the app's server settings at it.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts a fresh backend (free ports) and points the app's settings at it. */
	public static BackendServer startBackend() throws Exception {
		BackendServer server = new BackendServer(0, 0);
		server.start();
		pointAt(server);
		return server;
	}

	public static void pointAt(BackendServer server) {
		Web.BASE_URL = server.baseUrl();
		JNICallbackService.CTRL_ACCESSSERVER_IP = "127.0.0.1";
		JNICallbackService.CTRL_ACCESSSERVER_PORT = server.relay.port();
		SmartWeatherUrlUtil.BASE_URL = server.baseUrl() + "/weather";
	}
}
