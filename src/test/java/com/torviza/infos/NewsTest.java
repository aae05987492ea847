/*
 * Drives the news features end to end against the in-process backend. Each test logs doctor 90 in
 * through LoginActivity and opens MainActivity on a tab. It then follows started intents screen by
 * screen, checking what the screens show and what the backend's praises, favourites, comments and
 * news tables hold. The news, comment and favourites lists have a header at list position 0 and a
 * load-more footer: items reads the wrapped adapter, and row and openItem shift positions by one.
 * pullDown fakes a drag with touch events and waits for the refresh toast. details waits for the
 * page load and the screen's refetch before returning.
 */
package com.torviza.infos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torviza.TestSupport;
import com.torviza.activity.AboutUsActivity;
import com.torviza.activity.CollectionActivity;
import com.torviza.activity.CommentActivity;
import com.torviza.activity.InformationDetailsActivity;
import com.torviza.activity.LoginActivity;
import com.torviza.activity.MainActivity;
import com.torviza.activity.QrcodeActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;
import stub.server.BackendServer;

/** News, details, comments, favourites, sharing, the QR card and about. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = AppHost.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Logs doctor 90 (approved) in on LoginActivity and opens the main screen on the given tab. */
	private static MainActivity main(int tab) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_login).performClick();
		Intent toMain = next(login);
		toMain.putExtra("position", tab);
		// Builds the main screen from the login's own started intent, with the tab extra added.
		return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
	}

	private static Intent next(Activity a) {
		// Waits for a started screen, then takes it off the list so the next call sees only later
		// ones.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Class<T> expected, Intent intent) {
		// Fails at once when the tap started a different screen than the one expected.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static ListAdapter items(ListView lv) {
		// The list's adapter wraps the header and footer; the wrapped one counts only the items.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The row of adapter item i (the header is list position 0), after laying the list out. */
	private static View row(ListView lv, int i) {
		// A 4000-pixel height lays out more rows at once. Item i sits at list position i + 1
		// because of the header, shifted again by the first visible position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String footer(ListView lv) {
		// Laying the list out first makes the footer view exist before its hint is read.
		row(lv, 0);
		return text(lv, R.id.xlistview_footer_hint_textview);
	}

	private static void openItem(ListView lv, int i) {
		// List position i + 1 (past the header), with the item index as the id.
		lv.performItemClick(row(lv, i), i + 1, i);
	}

	private static void waitToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private int count(String sql, Object... args) throws Exception {
		return server.db.query(sql, args).size();
	}

	private static void touch(View v, int action, float y) {
		// Every event is at x 100 with meta state 0; only y changes.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The news item the news tab shows at row i, opened as a tap does. */
	private static InformationDetailsActivity details(MainActivity main, int i) {
		ListView lv = list(main);
		// Waits until the list holds item i before tapping it.
		TestSupport.waitFor(() -> items(lv).getCount() > i);
		openItem(lv, i);
		InformationDetailsActivity d = start(InformationDetailsActivity.class, next(main));
		WebView web = (WebView) d.findViewById(R.id.webview);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// the screen fetches the item again on resume; that answer would undo a tap's change
		TestSupport.waitForWeb();
		return d;
	}

	@Test
	public void newsListRefreshesAndLoadsMoreToTheLastPage() throws Exception {
		ListView lv = list(main(2));
		// The first page holds 20 items.
		TestSupport.waitFor(() -> items(lv).getCount() == 20);
		assertEquals("春季高血压患者如何平稳控压", text(row(lv, 0), R.id.info_title));
		assertEquals("2", text(row(lv, 0), R.id.tv_zan));
		assertEquals("21", text(row(lv, 0), R.id.tv_pinglun));

		// a new item on the server; pulling the list down shows it first
		server.db.update("INSERT INTO news (info_title, info_intro, create_time) VALUES (?, ?, ?)", "新到的资讯", "简介",
				System.currentTimeMillis());
		pullDown(lv);
		assertEquals("新到的资讯", text(row(lv, 0), R.id.info_title));
		// A refresh replaces the list, so it still holds 20 items.
		assertEquals(20, items(lv).getCount());

		// load more: the second page holds the last 4 of 24, and the list says there is no more
		row(lv, 0);
		View more = lv.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		TestSupport.waitFor(() -> items(lv).getCount() == 24);
		assertEquals("护眼小常识", text(row(lv, 23), R.id.info_title));
		assertEquals("没有更多了", footer(lv));
		// Once the last page is in, a further click loads nothing; after 300 ms the count is still
		// 24.
		more.performClick();
		TestSupport.settle(300);
		assertEquals(24, items(lv).getCount());

		// pulling down again restarts at page 1, and load-more reaches page 2 again
		pullDown(lv);
		assertEquals(20, items(lv).getCount());
		assertEquals("加载更多", footer(lv));
		more.performClick();
		TestSupport.waitFor(() -> items(lv).getCount() == 24);
	}

	private static void pullDown(ListView lv) {
		// Clearing toasts first keeps waitToast from matching the toast of an earlier refresh.
		ShadowToast.reset();
		touch(lv, MotionEvent.ACTION_DOWN, 50);
		// One down at y 50, six moves from 150 to 650 in steps of 100, then up at 650: a 600-pixel
		// pull.
		for (int y = 150; y <= 650; y += 100) {
			touch(lv, MotionEvent.ACTION_MOVE, y);
		}
		touch(lv, MotionEvent.ACTION_UP, 650);
		waitToast("刷新完成");
	}

	@Test
	public void aNewsRowReusedForAnItemWithoutImageKeepsThePlaceholder() throws Exception {
		// Only item 1 gets an image, served by the backend; item 2 has none.
		server.db.update("UPDATE news SET zoom_url = ? WHERE info_id = 1", server.baseUrl() + "/records/ecg.png");
		ListView lv = list(main(2));
		TestSupport.waitFor(() -> items(lv).getCount() == 20);
		// a row starts loading item 1's image and is reused for item 2 before it arrives
		View reused = items(lv).getView(0, null, lv);
		items(lv).getView(1, reused, lv);
		Drawable placeholder = ((ImageView) reused.findViewById(R.id.info_img)).getDrawable();
		// A second row for item 0 starts its own load of the same image; its drawable changing
		// shows the image has arrived.
		ImageView other = (ImageView) items(lv).getView(0, null, lv).findViewById(R.id.info_img);
		Drawable before = other.getDrawable();
		TestSupport.waitFor(() -> other.getDrawable() != before);
		// The extra wait lets the first load finish too. The reused row must still hold the very
		// same drawable object, compared by identity.
		TestSupport.settle(300);
		assertTrue(placeholder == ((ImageView) reused.findViewById(R.id.info_img)).getDrawable());
	}

	@Test
	public void praiseOnceThenTheSecondIsRefusedAndTheListCountFollows() throws Exception {
		MainActivity main = main(2);
		// Row 1 is news item 2, as the loaded URL shows.
		InformationDetailsActivity d = details(main, 1);
		assertEquals("http://h5.newsportal.example/news.html?nid=2&uid=90",
				shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());

		d.findViewById(R.id.zan).performClick();
		// The praise count on the main screen's list row follows the tap.
		TestSupport.waitFor(() -> "2".equals(text(row(list(main), 1), R.id.tv_zan)));
		assertEquals(1, count("SELECT 1 FROM praises WHERE info_id = 2 AND user_id = 90"));

		d.findViewById(R.id.zan).performClick();
		// The second tap is answered by an alert. The praise rows for item 2 stay at 2, the same
		// as the count shown after the first praise.
		assertEquals("已经点赞过了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TestSupport.settle(300);
		assertEquals(2, count("SELECT 1 FROM praises WHERE info_id = 2"));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		// Row 3 is news item 4.
		InformationDetailsActivity d = details(main(2), 3);
		View star = d.findViewById(R.id.shoucang);
		star.performClick();
		// Each tap shows a dialog; its closing marks the end of the request.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, count("SELECT 1 FROM favourites WHERE info_id = 4 AND user_id = 90"));
		star.performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, count("SELECT 1 FROM favourites WHERE info_id = 4 AND user_id = 90"));
	}

	@Test
	public void commentOnTheDetailsPage() throws Exception {
		MainActivity main = main(2);
		InformationDetailsActivity d = details(main, 1);
		d.findViewById(R.id.tocomm).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.post).performClick();
		// The empty-content toast is read right after the click, with no wait.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) sheet.findViewById(R.id.content)).setText("很有帮助");
		sheet.findViewById(R.id.post).performClick();
		waitToast("发表评论成功");
		assertFalse(sheet.isShowing());
		assertEquals("很有帮助", server.db.one("SELECT content AS \"c\" FROM comments WHERE info_id = 2 AND user_id = 90").getString("c"));
		// The comment count on the main list row becomes 1.
		assertEquals("1", text(row(list(main), 1), R.id.tv_pinglun));
	}

	@Test
	public void commentsArePagedAndANewOneShowsFirst() throws Exception {
		InformationDetailsActivity d = details(main(2), 0);
		// The comment list opens from the right title button in the action bar's custom view.
		d.getActionBar().getCustomView().findViewById(R.id.titleText_right).performClick();
		CommentActivity c = start(CommentActivity.class, next(d));
		ListView lv = list(c);
		TestSupport.waitFor(() -> items(lv).getCount() == 20);
		assertEquals("陈晨", text(row(lv, 0), R.id.comment_name));
		assertEquals("说得很对，受益匪浅", text(row(lv, 0), R.id.comment_content));

		lv.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page holds the last of 21 comments.
		TestSupport.waitFor(() -> items(lv).getCount() == 21);
		assertEquals("没有更多了", footer(lv));

		c.findViewById(R.id.right_bt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((EditText) sheet.findViewById(R.id.content)).setText("请问血压多少需要吃药？");
		sheet.findViewById(R.id.post).performClick();
		waitToast("发表评论成功");
		// After a post the list reloads from page 1: 20 items with the new comment first, and the
		// footer offers more again.
		TestSupport.waitFor(() -> items(lv).getCount() == 20 && "张明".equals(text(row(lv, 0), R.id.comment_name)));
		assertEquals("请问血压多少需要吃药？", text(row(lv, 0), R.id.comment_content));
		assertEquals("加载更多", footer(lv));
	}

	@Test
	public void favouritesOpenOneThenSwipeRemoveTwoRowsInTurn() throws Exception {
		MainActivity main = main(3);
		main.findViewById(R.id.shoucang).performClick();
		CollectionActivity c = start(CollectionActivity.class, next(main));
		ListView lv = list(c);
		TestSupport.waitFor(() -> items(lv).getCount() == 2);
		assertEquals("每天走多少步最健康", text(row(lv, 0), R.id.info_title));
		assertEquals("冠心病二级预防要点", text(row(lv, 1), R.id.info_title));

		openItem(lv, 1);
		// The started intent carries the item id under "infodId"; row 1 is item 3.
		assertEquals(3, next(c).getIntExtra("infodId", 0));

		// remove the first row; the same row view then shows the other favourite and removes that one
		View first = row(lv, 0);
		((SwipeLayout) first.findViewById(R.id.swipe)).open();
		first.findViewById(R.id.ll_menu).performClick();
		TestSupport.waitFor(() -> items(lv).getCount() == 1);
		assertEquals(0, count("SELECT 1 FROM favourites WHERE info_id = 5"));
		// The view for row 0 is reused for the remaining favourite, and its menu click must act on
		// the item it now shows, which is item 3.
		assertTrue(first == row(lv, 0));
		assertEquals("冠心病二级预防要点", text(first, R.id.info_title));
		first.findViewById(R.id.ll_menu).performClick();
		TestSupport.waitFor(() -> items(lv).getCount() == 0);
		assertEquals(0, count("SELECT 1 FROM favourites WHERE user_id = 90"));
	}

	@Test
	public void favouritesRefreshPagesAgainAndDropsRemovedOnes() throws Exception {
		MainActivity main = main(3);
		main.findViewById(R.id.shoucang).performClick();
		ListView lv = list(start(CollectionActivity.class, next(main)));
		TestSupport.waitFor(() -> items(lv).getCount() == 2);
		row(lv, 0);
		View more = lv.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// With only 2 favourites, one load-more reaches the end.
		TestSupport.waitFor(() -> "没有更多了".equals(footer(lv)));

		// 21 more favourites: pulling down turns load-more back on, and it reaches them all
		server.db.update("INSERT INTO favourites (info_id, user_id, create_time) SELECT info_id, 90, create_time FROM news "
				+ "WHERE info_id NOT IN (3, 5)");
		pullDown(lv);
		// The refresh shows the first 20 of the 23 favourites, and load-more then brings the other
		// 3.
		assertEquals(20, items(lv).getCount());
		assertEquals("加载更多", footer(lv));
		more.performClick();
		TestSupport.waitFor(() -> items(lv).getCount() == 23);

		// all removed (on the details page): the next reload shows none
		server.db.update("DELETE FROM favourites WHERE user_id = 90");
		pullDown(lv);
		// The favourites were removed on the server only, and the refresh empties the list.
		assertEquals(0, items(lv).getCount());
	}

	@Test
	public void shareTheAppAfterSharingAnItemFromTheSettingsTab() throws Exception {
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		MainActivity main = main(3);
		// from the settings tab's favourites to an item's details, which shares the item
		main.findViewById(R.id.shoucang).performClick();
		CollectionActivity c = start(CollectionActivity.class, next(main));
		TestSupport.waitFor(() -> items(list(c)).getCount() == 2);
		openItem(list(c), 0);
		InformationDetailsActivity d = start(InformationDetailsActivity.class, next(c));
		TestSupport.waitFor(() -> shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		d.findViewById(R.id.share).performClick();
		// getOpenedShare gives the share the last tap opened, with its activity, title, content,
		// target URL and image.
		UMSocialService.Share item = share.getOpenedShare();
		assertEquals(d, item.activity);
		assertEquals("每天走多少步最健康", item.title);
		// Favourites row 0 is item 5, so the shared URL carries nid=5.
		assertEquals("http://h5.newsportal.example/news.html?nid=5&uid=90", item.targetUrl);

		// back on the settings tab, sharing shares the app
		main.findViewById(R.id.share).performClick();
		// The same share button id on the main screen shares the app rather than an item.
		UMSocialService.Share app = share.getOpenedShare();
		assertEquals(main, app.activity);
		assertEquals("云康物联网医疗平台", app.title);
		assertEquals("集合专家资源，实现医患互动、分级诊疗、在线求医等医疗物联网", app.content);
		assertEquals("http://www.share-platform.example", app.targetUrl);
	}

	@Test
	public void shareANewsItem() throws Exception {
		InformationDetailsActivity d = details(main(2), 0);
		d.findViewById(R.id.share).performClick();
		UMSocialService.Share item = UMServiceFactory.getUMSocialService("com.umeng.share").getOpenedShare();
		assertEquals(d, item.activity);
		assertEquals("春季高血压患者如何平稳控压", item.title);
		assertEquals("气温波动大，血压也容易波动，按时服药、监测血压是关键。", item.content);
		assertEquals("http://h5.newsportal.example/news.html?nid=1&uid=90", item.targetUrl);
		// The news share also carries a bitmap image.
		assertTrue(item.image.getBitmap() != null);
	}

	@Test
	public void myQrCardScansBackToTheCardUrl() throws Exception {
		MainActivity main = main(3);
		main.findViewById(R.id.erweima).performClick();
		QrcodeActivity q = start(QrcodeActivity.class, next(main));
		Bitmap bm = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		// The QR bitmap's pixels are read out and decoded with ZXing, so the check is on what a
		// scanner would read.
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		assertEquals("http://qrcode.medportal.example/bcard.html?no=100001&t=1", text);
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		MainActivity main = main(3);
		main.findViewById(R.id.about).performClick();
		AboutUsActivity a = start(AboutUsActivity.class, next(main));
		assertEquals("版本 1.0", text(a.getWindow().getDecorView(), R.id.version));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		// Back only finishes the screen; nothing new is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
