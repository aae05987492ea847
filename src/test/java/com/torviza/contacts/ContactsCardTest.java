/*
 * Covers the doctor's outpatient hours and adding contacts by scanning a card's QR code. Each test
 * acts on screens, waits for the asynchronous answer and checks the backend's tables with SQL
 * counts; logging in as another user shows the result from the other side. A scan is simulated by
 * drawing the text as a QR image and pointing the capture screen at that file through a static
 * field. The capture screen's result is then fed back to the screen that launched it. The helpers
 * host, start, next, login, count and the waits come from the shared base class.
 */
package com.torviza.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.torviza.activity.AddFriendReasonActivity;
import com.torviza.activity.DoctorInfoActivity;
import com.torviza.activity.FriendDetailsActivity;
import com.torviza.activity.InterrogationTimeActivity;
import com.torviza.bean.User;
import com.torviza.fragment.ContactsFragment;
import com.torviza.fragment.UserFragment;
import com.zalrelix.doctor.R;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab's outpatient hours and scanning a card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCardTest extends ContactsTestSupport {

	@Test
	public void outpatientHoursAreSetAndShownOnTheDoctorsDetails() throws Exception {
		UserFragment f = new UserFragment();
		FragmentActivity main = host(f);
		f.getView().findViewById(R.id.time).performClick();
		// The intent that the click started is used to build the next screen, so the hours screen
		// opens as it would from the tab.
		InterrogationTimeActivity time = start(next(main));
		// Waiting until the stored value has loaded keeps that load from overwriting the text
		// typed next.
		waitFor(() -> "周一至周五 上午8:00-12:00".equals(text(time.getWindow().getDecorView(), R.id.content)));
		((EditText) time.findViewById(R.id.content)).setText("周二、周四 下午2:00-5:00");
		time.findViewById(R.id.right_bt).performClick();
		waitToast("保存成功");
		assertEquals(1, count("SELECT 1 FROM outpatient_time WHERE user_id = 90 AND content = '周二、周四 下午2:00-5:00'"));

		// Switching to user 2, who has this doctor as a contact, shows the saved hours from the
		// other side.
		login(2);
		FriendDetailsActivity d = details(openContacts(), "医生分组", "张明");
		waitFor(() -> "周二、周四 下午2:00-5:00".equals(text(d.getWindow().getDecorView(), R.id.time)));
	}

	@Test
	public void scanningAPatientsCardAddsTheFriendAndADoctorsCardShowsTheDoctor() throws Exception {
		UserFragment f = new UserFragment();
		FragmentActivity main = host(f);
		// another site's address is no card: nothing opens after the scanner
		scan(main, f, "http://www.example.com/notes.html");
		// The foreign address started no new screen, so the latest started intent is still the
		// scanner's.
		assertEquals(CaptureActivity.class.getName(), next(main).getComponent().getClassName());
		// A card whose type is 2 asks for confirmation in a dialog; confirming adds the friend.
		scan(main, f, "http://qrcode.medportal.example/bcard.html?no=200003&t=2");
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		waitToast("添加成功");
		// The friendship is stored in both directions, in group 3 on the doctor's side and group 2
		// on the patient's side.
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 5 AND group_id = 3"));
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 5 AND friend_id = 90 AND group_id = 2"));

		// A card whose type is 1 opens the doctor's information screen and passes the scanned
		// number as the code extra.
		scan(main, f, "http://qrcode.medportal.example/bcard.html?no=100091&t=1");
		Intent i = next(main);
		assertEquals("100091", i.getStringExtra("code"));
		DoctorInfoActivity info = start(i);
		waitFor(() -> "刘伟".equals(text(info.getWindow().getDecorView(), R.id.userName)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.add_friend).getVisibility());
		info.findViewById(R.id.add_friend).performClick();
		Intent req = next(info);
		assertEquals(AddFriendReasonActivity.class.getName(), req.getComponent().getClassName());
		// The add-friend screen receives user 91, the doctor behind card number 100091.
		assertEquals(91, ((User) req.getSerializableExtra("USER")).getUserId());
	}

	@Test
	public void contactsTabTakesACardsCodeOnly() throws Exception {
		ContactsFragment f = openContacts();
		// The scanner's result is fed straight into the tab's onActivityResult, which skips the
		// camera step. Only the third text is a card with a numeric type, and its dialog is the
		// one confirmed.
		f.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://note.example/notes?id=3"));
		f.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://qrcode.medportal.example/bcard.html?no=200003&t=x"));
		f.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://qrcode.medportal.example/bcard.html?no=200003&t=2"));
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		waitToast("添加成功");
	}

	/** The camera sees the card's QR code as the app draws it; the scanner answers with what it read. */
	private static void scan(Activity main, UserFragment f, String text) throws Exception {
		// The temporary file is removed when the JVM exits, so repeated scans leave no files
		// behind.
		File card = File.createTempFile("card", ".png");
		card.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(card)) {
			// A 600-pixel code saved as a PNG at quality 100 keeps every module intact for the
			// decoder.
			EncodingHandler.createQRCode(text, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set before the click, so the capture screen built from the click's intent reads this
		// file instead of a camera.
		CaptureActivity.imagePath = card.getPath();
		f.getView().findViewById(R.id.saoyisao).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		// Robolectric does not return results by itself. Handing the scanner's result code and
		// intent back to the launching screen makes it process the read text as it would after a
		// real scan.
		shadowOf(main).receiveResult(camera, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}
