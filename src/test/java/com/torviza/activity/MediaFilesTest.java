/*
 * Runs the avatar change, the photo viewer and the video player under Robolectric against a
 * backend started for each test. The tests play the camera, crop and gallery screens by handing
 * their results back by hand. Files reach the backend through the app's own uploader, and the
 * tests fetch the stored files over HTTP to check their sizes and colours. The viewer tests find
 * pages by their laid-out position and watch the latest dialog to know when loading ends.
 */
package com.torviza.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.torviza.TestSupport;
import com.torviza.app.TorviZaApplication;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileUploaderListener;
import com.torviza.uitl.PathUtil;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.host.AppHost;
import stub.server.BackendServer;

/** The avatar change (camera, crop, upload), the photo viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Resets the app's statics before starting the backend.
		TestSupport.resetApp();
		server = AppHost.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole response body, used to compare stored pictures and downloads with what
		// the server serves.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A local picture file, w x h, one colour. */
	private static File picture(String name, int w, int h, int rgb) throws Exception {
		// Every pixel gets rgb; the width matters to the viewer test, which checks it to tell the
		// full picture from the thumbnail.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		File f = File.createTempFile(name, ".jpg");
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Uploads through the app's uploader; returns {fileUrl, thumbUrl}. */
	private static String[] upload(File f) {
		final String[] urls = new String[2];
		// Only success is handled, so a failed upload leaves urls[0] null and waitFor times out
		// after ten seconds.
		ImageFileManager.getInstance().upload(f.getPath(), new SimpleOnFileUploaderListener() {
			@Override
			public void onUploadSuccess(int status, String fileUrl, String thumbUrl) {
				assertEquals(0, status);
				urls[0] = fileUrl;
				urls[1] = thumbUrl;
			}
		});
		TestSupport.waitFor(() -> urls[0] != null);
		return urls;
	}

	private static Dialog waiting() {
		// The latest dialog is the screen's waiting dialog; tests check isShowing to know when a
		// load or upload has ended.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void changeTheAvatarWithTheCameraCropAndUpload() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_login).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent toMain = shadowOf(login).getNextStartedActivity();
		// Reuses the login's intent with position 3 to open the settings tab that holds the
		// avatar.
		toMain.putExtra("position", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

		main.findViewById(R.id.camera).performClick();
		// The avatar menu's photo row starts MCamera for a result, with state 1 asserted below.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent toCamera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MCamera.class.getName(), toCamera.getComponent().getClassName());
		assertEquals(1, toCamera.getIntExtra("state", 0));

		// MCamera hands over to the device's camera; the test plays the camera
		MCamera camera = Robolectric.buildActivity(MCamera.class, toCamera).setup().get();
		Intent device = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The capture is answered with a 400x300 red bitmap in the data extra; MCamera then
		// finishes with result code 1 and a thumb file path.
		shadowOf(camera).receiveResult(device, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ShadowActivity cam = shadowOf(camera);
		assertTrue(camera.isFinishing());
		assertEquals(1, cam.getResultCode());
		String thumb = cam.getResultIntent().getStringExtra("thumb");
		assertTrue(new File(thumb).isFile());

		// the settings tab crops what the camera took; the test plays the crop screen
		shadowOf(main).receiveResult(toCamera, cam.getResultCode(), cam.getResultIntent());
		// The main activity gets MCamera's result by hand and answers with a crop request on the
		// thumb file.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(thumb)), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// A 250x250 blue bitmap plays the cropped picture.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		ImageView head = (ImageView) main.findViewById(R.id.child_image);
		// The cropped bitmap object is shown at once, before the upload ends, and the waiting
		// dialog stays up until the success toast.
		assertSame(cropped, ((BitmapDrawable) head.getDrawable()).getBitmap());
		assertTrue(waiting().isShowing());
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(waiting().isShowing());

		// the server holds the picture and its thumbnail, which is the doctor's head portrait now
		String url = server.db.one("SELECT head_portrait AS \"h\" FROM users WHERE phone = 13800000001").getString("h");
		assertEquals(url, TorviZaApplication.getUser_2().getHeadPortrait());
		// The head portrait is the thumbnail URL under the backend's /files/ path; replacing
		// _s.jpg with .jpg gives the full picture.
		assertTrue(url, url.startsWith(server.baseUrl() + "/files/") && url.endsWith("_s.jpg"));
		BufferedImage saved = ImageIO.read(new ByteArrayInputStream(get(url.replace("_s.jpg", ".jpg"))));
		// The full picture keeps the crop's width of 250, while the thumbnail is scaled to 240.
		assertEquals(250, saved.getWidth());
		BufferedImage small = ImageIO.read(new ByteArrayInputStream(get(url)));
		assertEquals(240, small.getWidth());
		int rgb = small.getRGB(120, 120);
		// A blue channel above 200 and a red one below 50 at the thumbnail's centre show the blue
		// crop was uploaded, allowing for JPEG loss.
		assertTrue(Integer.toHexString(rgb), (rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 50);

		// a picture picked as a file is cropped too
		main.findViewById(R.id.camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		// The gallery row starts a pick, and the picked uri must pass unchanged into the next crop
		// request.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.fromFile(new File(thumb));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(main).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void photoViewerShowsImageIOfNSwipesAndDownloads() throws Exception {
		// Two uploads of different sizes; the second's thumbnail URL must carry the _s.jpg suffix.
		String[] first = upload(picture("pic_a", 480, 360, 0xff0000));
		String[] second = upload(picture("pic_b", 600, 300, 0x00ff00));
		assertTrue(second[1].endsWith("_s.jpg"));

		// key_url carries the full-picture URLs and key_postion the page shown first, so the title
		// starts at 1/2.
		Intent intent = new Intent().putExtra("key_url", new String[] { first[0], second[0] }).putExtra("key_postion", 0)
				.putExtra("key_islocal", false);
		ViewPagerActivity a = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		// The viewer's pager is the first child of the content view.
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("1/2", a.getTitle().toString());
		assertTrue(waiting() instanceof ProgressDialog);
		// each page shows the server's thumbnail first
		TestSupport.waitFor(() -> !waiting().isShowing());
		ImageView photo = (ImageView) page(pager, 0).findViewById(R.id.photoview);
		TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// A width of 240 means the thumbnail, not the 480-wide picture, is on the page.
		assertEquals(240, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		pager.setCurrentItem(1);
		// The title follows the current page as position + 1 over the count.
		assertEquals("2/2", a.getTitle().toString());
		View shown = page(pager, 1);
		ImageView photo2 = (ImageView) shown.findViewById(R.id.photoview);
		// its thumbnail first, or it would replace the picture
		TestSupport.waitFor(() -> photo2.getDrawable() instanceof BitmapDrawable);
		View download = shown.findViewById(R.id.download);
		download.performClick();
		// the picture itself is saved and shown
		File saved = new File(PathUtil.FRIENDS_PICTURE_PATH_IN_DOWNLOAD, Uri.parse(second[0]).getLastPathSegment());
		// The download row hides itself when done, and the file is saved under the downloads path,
		// named by the URL's last segment.
		TestSupport.waitFor(() -> download.getVisibility() == View.GONE && !waiting().isShowing());
		// The saved bytes must equal what the server serves for the full URL.
		assertArrayEquals(get(second[0]), Files.readAllBytes(saved.toPath()));
		// After the download, the page swaps the 240-wide thumbnail for the 600-wide picture.
		TestSupport.waitFor(() -> ((BitmapDrawable) photo2.getDrawable()).getBitmap().getWidth() == 600);
	}

	private static Bitmap shown(ViewPager pager, int position) {
		// Casts straight to BitmapDrawable, so callers wait for one to be shown first.
		return ((BitmapDrawable) ((ImageView) page(pager, position).findViewById(R.id.photoview)).getDrawable()).getBitmap();
	}

	@Test
	public void photoViewerKeepsTheShownPicturesAcrossSwipesAndAStop() throws Exception {
		// All three pictures have the same size, so only the shown bitmap's width tells the
		// picture from its thumbnail.
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			urls[i] = upload(picture("pic" + i, 480, 360, 0x0000ff))[0];
		}
		// Moving to page 1 keeps three pages, the current one and one on each side, under
		// ViewPager's default offscreen limit of one.
		ActivityController<ViewPagerActivity> c = Robolectric.buildActivity(ViewPagerActivity.class,
				new Intent().putExtra("key_url", urls)).setup();
		ViewPager pager = (ViewPager) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(1, false);
		TestSupport.waitFor(() -> pager.getChildCount() == 3 && !waiting().isShowing());
		for (int i = 0; i < 3; i++) {
			final int p = i;
			TestSupport.waitFor(() -> ((ImageView) page(pager, p).findViewById(R.id.photoview)).getDrawable() instanceof BitmapDrawable);
		}
		// the first picture itself, then back to it: the third page goes
		page(pager, 0).findViewById(R.id.download).performClick();
		// The first page's download replaces its thumbnail with the 480-wide picture.
		TestSupport.waitFor(() -> shown(pager, 0).getWidth() == 480 && !waiting().isShowing());
		pager.setCurrentItem(0, false);
		// Back on page 0 only two pages remain, so page 2 is destroyed; page 0's shown picture
		// must not be recycled with it.
		assertEquals(2, pager.getChildCount());
		assertFalse(shown(pager, 0).isRecycled());
		// home and back
		c.pause().stop().restart().start().resume();
		// After a stop and restart, both remaining pages must still hold unrecycled bitmaps.
		assertFalse(shown(pager, 0).isRecycled());
		assertFalse(shown(pager, 1).isRecycled());
	}

	/** The view of the page at position: the pager lays page i out at i times its width. */
	private static View page(ViewPager pager, int position) {
		// Measures and lays out at the current size first, so the child lefts reflect pages just
		// added or removed.
		pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Page i sits at i times (width + page margin); for example, with width 480 and margin
			// 0, page 2 has left 960.
			if (child.getLeft() == position * (pager.getWidth() + pager.getPageMargin())) {
				return child;
			}
		}
		throw new AssertionError("no page " + position);
	}

	@Test
	public void videoPlayerPlaysTheUrlAndCloses() throws Exception {
		File video = File.createTempFile("clip", ".mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		String[] urls = upload(video);
		// A non-picture upload gives the same URL for the file and the thumbnail.
		assertEquals(urls[0], urls[1]);

		Intent intent = new Intent().putExtra("view_url", urls[0]);
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		VideoView view = (VideoView) a.findViewById(R.id.video);
		ShadowVideoView video1 = shadowOf(view);
		// The player loads view_url into the VideoView and starts it, showing the waiting dialog
		// until it is prepared.
		assertEquals(urls[0], video1.getVideoURIString());
		assertEquals(ShadowVideoView.START, video1.getCurrentVideoState());
		assertTrue(waiting().isShowing());
		// a playback error is taken, the player stays
		assertTrue(video1.getOnErrorListener().onError(null, 1, 0));
		// onError returned true, marking the error handled, so the activity is still open.
		assertFalse(a.isFinishing());
		// Firing the prepared listener by hand hides the waiting dialog.
		video1.getOnPreparedListener().onPrepared(null);
		assertFalse(waiting().isShowing());
		// Clicking edit_fllscrren finishes the player.
		a.findViewById(R.id.edit_fllscrren).performClick();
		assertTrue(a.isFinishing());
	}
}
