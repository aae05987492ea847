package stub.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviza.activity.WelcomeActivity;
import com.torviza.ndk.JNICallbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import stub.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: its name matches none of surefire's test patterns). It does the host's
 * part, what Android would do, and no more: starts the backend's replacement and points the app's
 * settings at it, creates JNICallbackService, launches WelcomeActivity (Robolectric has created
 * TorviZaApplication from the manifest), lets the main looper run for a few seconds, then prints
 * the texts on the screen (also into target/start.txt) and draws the screen into target/start.png.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackendServer server = AppHost.startBackend();
		try {
			Robolectric.buildService(JNICallbackService.class).create();
			Activity front = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			for (int i = 0; i < 150; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			View screen = front.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(screen, texts);
			File out = new File("target");
			out.mkdirs();
			File png = new File(out, "start.png");
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// compressed into memory first: native compress into a file stream needs java.io opened
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			try (OutputStream os = new FileOutputStream(png)) {
				bytes.writeTo(os);
			}
			texts.append("(screen of ").append(front.getClass().getSimpleName()).append(": ")
					.append(png.getAbsolutePath()).append(")\n");
			System.out.print(texts);
			try (PrintWriter w = new PrintWriter(new File(out, "start.txt"), "UTF-8")) {
				w.print(texts);
			}
		} finally {
			server.stop();
		}
	}

	/** Every TextView's text that shows on the screen, in the order of the view tree. */
	private static void collectTexts(View v, StringBuilder texts) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), texts);
			}
		}
	}
}
