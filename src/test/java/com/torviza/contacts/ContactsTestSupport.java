/*
 * Base for the Robolectric contacts tests. Before each test it resets the app, starts the
 * in-process backend and logs user 90 in; after each test it stops the backend. login copies the
 * user's name and verify value from the backend's users table into Web and TorviZaApplication,
 * then reopens DatabaseManager on that user's file, so a test can switch user by calling it again.
 * openContacts hosts a ContactsFragment and waits until its groups are filled. group, names and
 * details then read and tap rows through the fragment's expandable list adapter, and details hands
 * the started intent to start to build the next screen.
 */
package com.torviza.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torviza.TestSupport;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.db.DatabaseManager;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.fragment.ContactsFragment;
import com.torviza.web.util.Web;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.host.AppHost;
import stub.server.BackendServer;

/** The contacts tests' common part: the server in-process, a login, screens and their rows. */
public abstract class ContactsTestSupport {
	/**
	 * Set by startServer, read by login and count, and stopped after every test.
	 */
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		TestSupport.resetApp();
		server = AppHost.startBackend();
		// Must come after the backend starts, because login reads the user's row from server.db.
		login(90);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** What LoginActivity leaves behind for this seed user, with the user's own database. */
	protected void login(int userId) throws Exception {
		// one returns a single row as a JSON object; the aliases n and v are the keys read below.
		JSONObject u = server.db.one("SELECT user_name AS \"n\", verify AS \"v\" FROM users WHERE user_id = ?", userId);
		Web.setUserID(userId);
		Web.setUserName(u.getString("n"));
		Web.setCheckCode("chcode");
		DoctorUserInfo doctor = new DoctorUserInfo();
		doctor.setUserId(userId);
		doctor.setUserName(u.getString("n"));
		doctor.setVerify(u.getIntValue("v"));
		TorviZaApplication.setUser(doctor);
		// the database manager is a process-wide singleton: open this user's file in this test
		ReflectionHelpers.setStaticField(DatabaseManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "bInitDB", false);
		// The user id goes in as a string, e.g. "90" for the default login.
		DatabaseManager.init(TorviZaApplication.getContext(), "" + userId);
	}

	protected static void waitFor(java.util.function.BooleanSupplier c) {
		TestSupport.waitFor(c);
	}

	protected static void waitToast(String text) {
		// Only the most recent toast is compared, so a still-latest toast with the same text from
		// earlier also passes.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected int count(String sql, Object... args) throws Exception {
		// Counts the rows the backend query returns, so a "SELECT 1 ... WHERE ..." gives the
		// number of matching rows.
		return server.db.query(sql, args).size();
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so the intent must name a
		// component; with none, getComponent() is null and this line throws.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so the next call sees the
		// following one or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("nothing started");
		}
		return i;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row view of an adapter position, after laying the list out. */
	protected static View row(AbsListView lv, int position) {
		// Measuring and laying out at 480 by 1600 creates the child views. getChildAt counts only
		// visible children, so the adapter position is shifted, e.g. position 5 with first visible
		// 2 is child 3.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	protected static ContactsFragment openContacts() {
		ContactsFragment f = new ContactsFragment();
		host(f);
		// Ready means the view exists, both named groups are present and the doctor group holds at
		// least one friend.
		waitFor(() -> f.getView() != null && group(f, "客服") >= 0 && group(f, "医生分组") >= 0
				&& !names(f, "医生分组").isEmpty());
		// the tab's other fetches (customer service, guardians) fill it in on their own answers
		TestSupport.waitForWeb();
		return f;
	}

	protected static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions runs the commit now, so the fragment's view exists when host
		// returns.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	protected static ExpandableListAdapter adapter(ContactsFragment f) {
		return ((android.widget.ExpandableListView) f.getView().findViewById(R.id.listview)).getExpandableListAdapter();
	}

	protected static int group(ContactsFragment f, String name) {
		ExpandableListAdapter a = adapter(f);
		for (int i = 0; i < a.getGroupCount(); i++) {
			// Returns the first group whose name matches, and -1 when none does.
			if (((Groups) a.getGroup(i)).getGroupName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The names of a group's friends, joined with ",". */
	protected static String names(ContactsFragment f, String group) {
		List<Friend> list = ((Groups) adapter(f).getGroup(group(f, group))).getFrieList();
		StringBuilder sb = new StringBuilder();
		for (Friend fr : list) {
			// Friends keep the adapter's order, so the joined string (e.g. "A,B") also checks that
			// order.
			sb.append(sb.length() == 0 ? "" : ",").append(fr.getUserName());
		}
		return sb.toString();
	}

	/** Opens a friend's details as a tap on the friend's row in the contacts does. */
	protected static <T extends Activity> T details(ContactsFragment f, String group, String name) throws Exception {
		int g = group(f, group);
		List<Friend> list = ((Groups) adapter(f).getGroup(g)).getFrieList();
		for (int c = 0; c < list.size(); c++) {
			if (list.get(c).getUserName().equals(name)) {
				// The list and row views are passed as null and the child index c doubles as the
				// id; the fragment's handler then starts the details screen on its activity.
				f.onChildClick(null, null, g, c, c);
				return start(next(f.getActivity()));
			}
		}
		throw new AssertionError(name + " not in " + group);
	}

	protected static void assertText(String expected, View root, int id) {
		assertEquals(expected, text(root, id));
	}
}
