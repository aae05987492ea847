/*
 * Drives the account screens under Robolectric against a backend started for each test, then
 * checks both what the screens show and what the backend's database holds. Every test resets the
 * app's statics first, because they outlive a test, and stops the server afterwards. Helpers type
 * into fields, click, read the latest toast, wait for the next started activity and query the
 * users table by phone. So most tests run a screen, wait for the web answer and compare rows.
 */
package com.torviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.torviza.TestSupport;
import com.torviza.app.TorviZaApplication;
import com.torviza.web.util.Web;
import com.uns.util.MD5;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import stub.host.AppHost;
import stub.server.ApiError;
import stub.server.BackendServer;

/** The account screens (registration, login, the start's saved login, password reset and change, the profile, logout) against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Started in setUp and stopped in tearDown; its db field lets tests read and change rows
	 * directly.
	 */
	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Must come before the backend and any activity start, so that no user id, check code or
		// cached manager from an earlier test leaks into this one.
		TestSupport.resetApp();
		server = AppHost.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	// --- helpers ---

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Polls until the latest toast equals text; used for toasts that follow a web answer, while
	 * local checks read toast() at once.
	 */
	private static void waitToast(final String text) {
		TestSupport.waitFor(() -> text.equals(toast()));
	}

	/** The next activity the given one starts, waiting for it. */
	private static Intent next(final Activity a) {
		// Peeks first so that waiting doesn't consume the intent; getNextStartedActivity then
		// takes it off the queue, so a second call waits for a later start.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertNext(Class<?> expected, Activity a) {
		assertEquals(expected.getName(), next(a).getComponent().getClassName());
	}

	/**
	 * The aliases give the row fixed lowercase keys, and the query is limited to user_type 1;
	 * tests rely on a missing row coming back as null.
	 */
	private JSONObject user(long phone) {
		try {
			return server.db.one("SELECT user_id AS \"id\", user_name AS \"name\", password AS \"pwd\", verify AS \"verify\","
				+ " sex AS \"sex\", email AS \"email\", introduce AS \"intro\", job_title_id AS \"job\", birthday AS \"birthday\","
				+ " device_token AS \"token\" FROM users WHERE phone = ? AND user_type = 1", phone);
		} catch (Exception e) {
			// Wrapped as unchecked so the helper can be called inside the BooleanSupplier lambdas
			// given to waitFor.
			throw new AssertionError(e);
		}
	}

	/** Asks the screen for an SMS code and returns it once the phone has it. */
	private String getCode(final Activity a, long phone) throws Exception {
		type(a, R.id.phone, String.valueOf(phone));
		click(a, R.id.yanzheng);
		// Waits until the code request is answered, so the sms_code row exists before it is read.
		TestSupport.waitForWeb();
		return server.db.one("SELECT code AS \"code\" FROM sms_code WHERE phone = ?", phone).getString("code");
	}

	private String savedPassword() {
		// The screens keep the MD5 of the password, not its text, under userInfo/password; tests
		// compare against MD5.MD52String.
		return app.getSharedPreferences("userInfo", 0).getString("password", null);
	}

	/** Logs in on LoginActivity; returns the screen started after it. */
	private Intent logIn(long phone, String password) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.name, String.valueOf(phone));
		type(a, R.id.password, password);
		click(a, R.id.login_login);
		// Returns whichever screen the login starts: MainActivity for a complete profile, or
		// WriteUserInfo for a bare account, as the tests show.
		return next(a);
	}

	/** Logs in the approved doctor and opens the settings tab (UserFragment) of MainActivity. */
	private MainActivity userTab() {
		Intent main = logIn(13800000001L, "123456");
		// The intent the login started is reused with position added, so MainActivity sees the
		// same extras as after a real login.
		main.putExtra("position", 3);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	// --- tests ---

	@Test
	public void registerChecksEachFieldThenLogsInAndAsksForTheProfile() throws Exception {
		RegActivity a = Robolectric.setupActivity(RegActivity.class);
		// A five-digit phone fails the local check, so no code request goes out and the toast is
		// read without waiting.
		type(a, R.id.phone, "12345");
		click(a, R.id.yanzheng);
		assertEquals("手机号码不正确", toast());
		String code = getCode(a, 13700000001L);
		click(a, R.id.reg_reg);
		assertEquals("验证码不正确", toast());
		// A code with an extra digit passes the screen's own check, then the server refuses it
		// once every other field is valid.
		type(a, R.id.code, code + "9");
		click(a, R.id.reg_reg);
		assertEquals("密码不能为空", toast());
		type(a, R.id.password, "abc123");
		type(a, R.id.rep_pwd, "abc124");
		click(a, R.id.reg_reg);
		assertEquals("密码不一致", toast());
		type(a, R.id.rep_pwd, "abc123");
		click(a, R.id.reg_reg);
		assertEquals("请同意协议", toast());
		click(a, R.id.agreement);
		click(a, R.id.reg_reg);
		// the server checks the code the phone got
		waitToast("验证码不正确");
		// The refused register must leave no row for the phone.
		assertNull(user(13700000001L));
		type(a, R.id.code, code);
		click(a, R.id.reg_reg);
		assertNext(WriteUserInfo.class, a);
		JSONObject u = user(13700000001L);
		// Both the backend and the app store the password's MD5; verify is 0 for a fresh
		// registration, and the cached user's id matches the new row.
		assertEquals(MD5.MD52String("abc123"), u.getString("pwd"));
		assertEquals(MD5.MD52String("abc123"), savedPassword());
		assertEquals(0, u.getIntValue("verify"));
		assertEquals(u.getIntValue("id"), TorviZaApplication.getUser_2().getUserId());
	}

	@Test
	public void aFailedRegisterCanBeTriedAgain() throws Exception {
		RegActivity a = Robolectric.setupActivity(RegActivity.class);
		String code = getCode(a, 13700000002L);
		type(a, R.id.code, code);
		type(a, R.id.password, "abc123");
		type(a, R.id.rep_pwd, "abc123");
		click(a, R.id.agreement);
		// someone registers the phone meanwhile
		server.db.update("INSERT INTO users (user_type, phone, password) VALUES (1, 13700000002, 'x')");
		click(a, R.id.reg_reg);
		waitToast("手机号码已经注册过");
		// After the refusal the register button is clickable again, which the retry below depends
		// on.
		assertTrue(a.findViewById(R.id.reg_reg).isClickable());
		// Deleting the row lets the same code and fields succeed on retry without asking for a new
		// code.
		server.db.update("DELETE FROM users WHERE phone = 13700000002");
		click(a, R.id.reg_reg);
		assertNext(WriteUserInfo.class, a);
	}

	@Test
	public void loginChecksTheFieldsAndShowsTheServersRefusal() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		click(a, R.id.login_login);
		assertEquals("用户名不能为空", toast());
		type(a, R.id.name, "13800000001");
		click(a, R.id.login_login);
		assertEquals("密码不能为空", toast());
		type(a, R.id.password, "wrong1");
		click(a, R.id.login_login);
		// The wrong password reaches the server, and no activity starts after its refusal.
		waitToast("用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheUsersDatabaseAndMainActivityAndSendsTheDeviceToken() throws Exception {
		Intent main = logIn(13800000001L, "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13800000001", app.getSharedPreferences("userInfo", 0).getString("account", null));
		assertEquals(MD5.MD52String("123456"), savedPassword());
		// The logged-in account's id becomes the id sent with every later request and names its
		// per-user database file, db_uu_90.db.
		assertEquals(90, Web.getgUserID());
		assertEquals("张明", TorviZaApplication.getUser_2().getUserName());
		assertTrue(app.getDatabasePath("db_uu_90.db").exists());
		final String token = JPushInterface.getRegistrationID(app);
		// The device token is sent after the login finishes, so the row is polled until it holds
		// the JPush registration id.
		TestSupport.waitFor(() -> token.equals(user(13800000001L).getString("token")));
	}

	@Test
	public void welcomeLogsInWithTheSavedAccount() {
		// A saved account and MD5 password make the welcome screen log in without the login form.
		app.getSharedPreferences("userInfo", 0).edit().putString("account", "13800000001").putString("password",
				MD5.MD52String("123456")).commit();
		WelcomeActivity a = Robolectric.setupActivity(WelcomeActivity.class);
		// Runs the welcome screen's posted main-thread work before the extra location request.
		ShadowLooper.idleMainLooper();
		// the next location update comes while the login is under way
		ReflectionHelpers.<LocationClient>getField(a, "locationClient").requestLocation();
		assertNext(MainActivity.class, a);
		assertEquals(90, Web.getgUserID());
		TestSupport.waitForWeb();
		// Once every request has settled, no second screen may have started, so the extra location
		// update must not cause another start.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void welcomeOpensLoginWhenTheProfileCantBeHad() {
		app.getSharedPreferences("userInfo", 0).edit().putString("account", "13800000001").putString("password",
				MD5.MD52String("123456")).commit();
		// Command 20001 on /userinfo is made to fail, so the saved login cannot get the profile
		// and the welcome screen falls back to login.
		server.on("/userinfo", 20001, req -> {
			throw new ApiError("用户不存在");
		});
		assertNext(LoginActivity.class, Robolectric.setupActivity(WelcomeActivity.class));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		ResetPwdActivity a = Robolectric.setupActivity(ResetPwdActivity.class);
		String code = getCode(a, 13800000002L);
		type(a, R.id.code, code);
		type(a, R.id.password, "654321");
		type(a, R.id.rep_pwd, "654321");
		click(a, R.id.reg_reg);
		waitToast("重置密码成功");
		// A successful reset finishes the screen and also stores the new password's MD5 locally.
		assertTrue(a.isFinishing());
		assertEquals(MD5.MD52String("654321"), user(13800000002L).getString("pwd"));
		assertEquals(MD5.MD52String("654321"), savedPassword());
		// LoginActivity shows the saved account and new password
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Clicking without typing proves that the reset wrote the saved values back.
		click(login, R.id.login_login);
		assertNext(MainActivity.class, login);
	}

	@Test
	public void changePasswordWithItsChecks() throws Exception {
		MainActivity main = userTab();
		click(main, R.id.updatepwd);
		UpdatePasswordActivity a = Robolectric.buildActivity(UpdatePasswordActivity.class, next(main)).setup().get();
		// Each click trips one local rule in turn (empty old password, new password under six
		// characters, mismatch) before any request goes out.
		click(a, R.id.right_bt);
		assertEquals("原始密码不能为空", toast());
		type(a, R.id.oldpwd, "000000");
		type(a, R.id.pwd, "abc");
		click(a, R.id.right_bt);
		assertEquals("密码长度不能少于6位", toast());
		type(a, R.id.pwd, "abcdef");
		type(a, R.id.again_pwd, "abcdeg");
		click(a, R.id.right_bt);
		assertEquals("两次密码输入不一致", toast());
		type(a, R.id.again_pwd, "abcdef");
		click(a, R.id.right_bt);
		// Only the server knows the old password, so its refusal toast is waited for.
		waitToast("原密码错误");
		type(a, R.id.oldpwd, "123456");
		click(a, R.id.right_bt);
		waitToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals(MD5.MD52String("abcdef"), user(13800000001L).getString("pwd"));
		assertEquals(MD5.MD52String("abcdef"), savedPassword());
		// Logging in with the new password confirms the backend changed it.
		assertEquals(MainActivity.class.getName(), logIn(13800000001L, "abcdef").getComponent().getClassName());
	}

	@Test
	public void completeTheProfile() throws Exception {
		// A row with only phone, password and code makes the login start WriteUserInfo instead of
		// MainActivity.
		server.db.update("INSERT INTO users (user_type, phone, password, code) VALUES (1, 13700000003, ?, '100099')",
				MD5.MD52String("123456"));
		Intent write = logIn(13700000003L, "123456");
		WriteUserInfo a = Robolectric.buildActivity(WriteUserInfo.class, write).setup().get();
		assertEquals("13700000003", ((TextView) a.findViewById(R.id.edit_phone)).getText().toString());
		type(a, R.id.edit_name, "孙立");
		type(a, R.id.edit_email, "sunli@");
		// title_img submits the form; an email with no domain stops it locally.
		click(a, R.id.title_img);
		assertEquals("邮箱格式不正确", toast());
		type(a, R.id.edit_email, "sunli@example.com");
		click(a, R.id.title_img);
		assertEquals("请选择职务", toast());
		click(a, R.id.edit_job);
		Intent pick = next(a);
		JobSeclectActivity jobs = Robolectric.buildActivity(JobSeclectActivity.class, pick).setup().get();
		final ListView list = (ListView) jobs.findViewById(R.id.listview);
		// The job list loads from the server, and four rows are expected before picking one.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		shadowOf(list).performItemClick(2);
		// The job screen answers with result code 200, which is passed back by hand with
		// receiveResult.
		assertEquals(200, shadowOf(jobs).getResultCode());
		shadowOf(a).receiveResult(pick, 200, shadowOf(jobs).getResultIntent());
		assertEquals("主治医师", ((TextView) a.findViewById(R.id.edit_job)).getText().toString());
		click(a, R.id.female);
		click(a, R.id.edit_brithday);
		// The month is given 1-based, and pickDateTime converts it, so 3 shows as 1985-3-7.
		pickDateTime(1985, 3, 7);
		assertEquals("1985-3-7", ((TextView) a.findViewById(R.id.edit_brithday)).getText().toString());
		type(a, R.id.edit_zhuzhi, "哮喘");
		click(a, R.id.title_img);
		assertNext(MainActivity.class, a);
		JSONObject u = user(13700000003L);
		assertEquals("孙立", u.getString("name"));
		assertEquals("sunli@example.com", u.getString("email"));
		// Female is stored as sex 2, the third list row as job 3, and the birthday as DateUtil's
		// long for the same text.
		assertEquals(2, u.getIntValue("sex"));
		assertEquals(3, u.getIntValue("job"));
		assertEquals("哮喘", u.getString("intro"));
		assertEquals(com.torviza.uitl.DateUtil.birthdayToLong("1985-3-7"), u.getLongValue("birthday"));
		assertEquals("孙立", TorviZaApplication.getUser_2().getUserName());
	}

	/** Sets the date on the latest MyDateTimePickerDialog and confirms it. */
	private static void pickDateTime(int year, int month, int day) {
		// DatePicker months start at 0, hence month - 1: 3 becomes 2, which is March.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted callbacks so the date text is set before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void editTheProfileOfAnApprovedDoctor() throws Exception {
		MainActivity main = userTab();
		click(main, R.id.Editdata);
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().get();
		assertEquals("100001", ((TextView) a.findViewById(R.id.choed)).getText().toString());
		click(a, R.id.female);
		type(a, R.id.email, "zm@example.com");
		type(a, R.id.attending, "心律失常");
		click(a, R.id.ll_birthday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a 0-based month, so 4 shows as 1981-5-6 here, but it reads back
		// zero-padded as 1981-05-06 after a reload.
		d.updateDate(1981, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1981-5-6", ((TextView) a.findViewById(R.id.birthday)).getText().toString());
		click(a, R.id.right_bt);
		// The save goes to the server, and the screen finishes only after the answer.
		TestSupport.waitFor(a::isFinishing);
		JSONObject u = user(13800000001L);
		assertEquals(2, u.getIntValue("sex"));
		assertEquals("zm@example.com", u.getString("email"));
		assertEquals("心律失常", u.getString("intro"));
		// A new screen re-reads the profile and shows the saved values, with the birthday
		// zero-padded.
		UserInfoActivity again = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals("zm@example.com", ((TextView) again.findViewById(R.id.email)).getText().toString());
		assertEquals("1981-05-06", ((TextView) again.findViewById(R.id.birthday)).getText().toString());
	}

	@Test
	public void logOutDeletesTheUsersDatabaseAndReturnsToLogin() throws Exception {
		MainActivity main = userTab();
		assertTrue(app.getDatabasePath("db_uu_90.db").exists());
		click(main, R.id.cance);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the logout dialog clears the user id, deletes the per-user database and
		// removes the saved password.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNext(LoginActivity.class, main);
		assertEquals(0, Web.getgUserID());
		assertFalse(app.getDatabasePath("db_uu_90.db").exists());
		assertNull(app.getSharedPreferences("userInfo", 0).getString("password", null));
		// The logout request sets the token column to the text 1 in the background, so the row is
		// polled.
		TestSupport.waitFor(() -> "1".equals(user(13800000001L).getString("token")));
		// logging in again opens a new database for the user
		logIn(13800000001L, "123456");
		assertTrue(app.getDatabasePath("db_uu_90.db").exists());
	}

	@Test
	public void withNoCachedUserTheAvatarAndEditRowsDoNothing() {
		MainActivity main = userTab();
		// Clearing the cached user after the tab is built checks that the avatar and edit rows
		// start nothing when no user is cached.
		TorviZaApplication.setUser(null);
		click(main, R.id.child_image);
		click(main, R.id.Editdata);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
