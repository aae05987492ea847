/*
 * Drives the first-run welcome screen under Robolectric, with the app reset and a backend started
 * fresh for each test and stopped afterwards. The test checks that the guide pager holds three
 * pages with their titles in order. It then checks that a click on the last page starts the login
 * screen and finishes the welcome screen. The pager is laid out by hand so the page on screen can
 * be found from its scroll position.
 */
package com.torviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviza.TestSupport;
import com.torviza.app.TorviZaApplication;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.host.AppHost;
import stub.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// Kept in a field so tearDown can stop the same backend that setUp started.
		server = AppHost.startBackend();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void firstRunShowsThreeGuidePagesAndTheThirdOpensLogin() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// the device knows no city: the app's default city
		TestSupport.waitFor(() -> "上海".equals(TorviZaApplication.getCityName()));

		String[] titles = { "随时随地 沟通患者", "患者档案 一手掌握", "健康资讯 分享传播" };
		View page = null;
		for (int i = 0; i < titles.length; i++) {
			// Passing false jumps straight to the page without a smooth scroll, so the pager's
			// scroll offset is already final when shownPage reads it.
			pager.setCurrentItem(i, false);
			page = shownPage(pager);
			// Each page's first child is its title view.
			assertEquals(titles[i], ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString());
		}
		// Nothing has been started before the click, so the intent read after the click can only
		// come from clicking the last page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		page.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** The page the pager shows: its left edge is where the pager has scrolled to. */
	private static View shownPage(ViewPager pager) {
		// Measuring and laying out at the pager's own size places its child pages, so their left
		// edges can be compared with the scroll offset.
		pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages sit one pager width apart, so with a width of 480 and item 2 current, scrollX
			// is 960 and only the third page's left edge matches it.
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page shown");
	}
}
