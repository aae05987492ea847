/*
 * Tests the app's two SQLite stores against the in-process backend. One is the shared reference
 * database behind PublicDataBaseManager, filled by the welcome screen and the login and read by
 * the medicine, diagnosis and region screens. The other is the per-user database that
 * DatabaseManager opens for each user. Each test resets the app and starts the backend, then stops
 * it afterwards. Screen tests drive real activities and read rows through rows, which joins the
 * visible TextView texts of each adapter item. Database tests reach the table interfaces through
 * dbm and build records with message and session; those that skip logIn open user 90's database
 * with DatabaseManager.init.
 */
package com.torviza.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torviza.TestSupport;
import com.torviza.activity.AreaListActivity;
import com.torviza.activity.CityListActivity;
import com.torviza.activity.LoginActivity;
import com.torviza.activity.MedicineActivity;
import com.torviza.activity.ProvinceListActivity;
import com.torviza.activity.UpdateDiagonsisActivity;
import com.torviza.activity.WelcomeActivity;
import com.torviza.bean.Area;
import com.torviza.bean.City;
import com.torviza.bean.Cuservice;
import com.torviza.bean.Identity;
import com.torviza.bean.Medicine;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.IDatabaseManager.IDBMChatMessage;
import com.torviza.db.IDatabaseManager.IDBMCustomerService;
import com.torviza.db.IDatabaseManager.IDBMFriends;
import com.torviza.db.IDatabaseManager.IDBMGroupManager;
import com.torviza.db.IDatabaseManager.IDBMGuardias;
import com.torviza.db.IDatabaseManager.IDBMLastMessage;
import com.torviza.db.IDatabaseManager.IDBMp;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Guardias;
import com.torviza.entity.Sessions;
import com.torviza.web.util.Web;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;
import stub.server.BackendServer;

/** The reference database, the region picker and the user's own database. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = AppHost.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static <T> T dbm(Class<T> c) {
		// Each table interface class declares a static ID field. It is read by reflection and
		// passed with the class to queryInterface, so dbm only works for interfaces that have that
		// field.
		return DatabaseManager.queryInterface(c, ReflectionHelpers.<IDatabaseManager.IDType>getStaticField(c, "ID"));
	}

	/** Logs in on LoginActivity and waits for the next screen. */
	private static void logIn(long phone) {
		final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.name)).setText(String.valueOf(phone));
		((EditText) a.findViewById(R.id.password)).setText("123456");
		// the started screens are one list for the whole app: drop those of an earlier login
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.login_login).performClick();
		// Login finishes asynchronously. The first started screen is taken as the sign that it is
		// done; peek leaves the intent in place.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** The texts of each row the list shows. */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// Every adapter item is rendered through getView with no convert view, so off-screen items
		// are included too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// A row's string is its visible texts, each followed by one space; e.g. a row with the
			// single text "上海市" gives "上海市 ".
			texts(lv.getAdapter().getView(i, null, lv), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder sb) {
		// INVISIBLE and GONE text views add nothing. Groups are walked depth first, so texts
		// follow child order.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps the row that shows text and returns the screen it starts. */
	private static Intent pick(Activity a, String text) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The added space matches the format of rows, so only a row with exactly one visible text
		// equal to text is found.
		int pos = rows(lv).indexOf(text + " ");
		assertTrue(text, pos >= 0);
		// Passes a freshly built view for the row, with the position doubling as the id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	// --- jobs ---

	@Test
	public void theFirstStartAndTheLoginFillTheReferenceDatabaseTheScreensRead() {
		final PublicDataBaseManager pData = PublicDataBaseManager.getInstance(app);
		// the weather area id of the city as the app keeps its name
		assertEquals("101020100", pData.queryAreaid("上海"));
		assertTrue(pData.queryAllMedicine().isEmpty());
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The welcome screen fills the medicines in the background; the wait ends when all 9 from
		// the backend are stored.
		TestSupport.waitFor(() -> pData.queryAllMedicine().size() == 9);
		assertTrue(pData.queryDiagnosis().isEmpty());
		logIn(13800000001L);
		// Diagnoses arrive only after login: all 5 of them.
		TestSupport.waitFor(() -> pData.queryDiagnosis().size() == 5);
		// by pinyin: 2型糖尿病 first
		assertEquals("E11", pData.queryDiagnosis().get(0).getIcCode());

		// ExtendType 1 limits the list: the three expected names show and the two checked against
		// do not.
		Intent i = new Intent(app, MedicineActivity.class).putExtra("ExtendType", 1);
		MedicineActivity m = Robolectric.buildActivity(MedicineActivity.class, i).setup().get();
		String shown = rows((ListView) m.findViewById(R.id.mListView)).toString();
		assertTrue(shown, shown.contains("花粉") && shown.contains("头孢") && shown.contains("青霉素"));
		assertFalse(shown, shown.contains("阿司匹林") || shown.contains("高血压"));

		// IDLIST carries the diagnosis ids already chosen, here [1]; all 5 diagnoses are still
		// listed.
		i = new Intent(app, UpdateDiagonsisActivity.class).putExtra("IDLIST", new ArrayList<Integer>(Arrays.asList(1)));
		UpdateDiagonsisActivity u = Robolectric.buildActivity(UpdateDiagonsisActivity.class, i).setup().get();
		List<String> diagnoses = rows((ListView) u.findViewById(R.id.mListView));
		assertEquals(5, diagnoses.size());
		assertTrue(diagnoses.toString(), diagnoses.toString().contains("原发性高血压") && diagnoses.toString().contains("胃炎"));
	}

	@Test
	public void aRegionIsPickedProvinceCityArea() {
		ProvinceListActivity p = Robolectric.setupActivity(ProvinceListActivity.class);
		assertEquals(Arrays.asList("北京市 ", "上海市 ", "广东省 ", "浙江省 "), rows((ListView) p.findViewById(R.id.lv)));
		// Tapping a province starts the city list; the returned intent is reused below both to
		// build that screen and as its request.
		Intent toCity = pick(p, "广东省");
		assertEquals(CityListActivity.class.getName(), toCity.getComponent().getClassName());

		CityListActivity c = Robolectric.buildActivity(CityListActivity.class, toCity).setup().get();
		assertEquals(Arrays.asList("广州市 ", "深圳市 "), rows((ListView) c.findViewById(R.id.lv)));
		Intent toArea = pick(c, "深圳市");

		AreaListActivity a = Robolectric.buildActivity(AreaListActivity.class, toArea).setup().get();
		assertEquals(Arrays.asList("福田区 ", "南山区 "), rows((ListView) a.findViewById(R.id.lv)));
		pick(a, "南山区");
		// The area screen finishes with its result instead of starting another screen.
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();

		// the result goes back through the city and province screens to their caller
		shadowOf(c).receiveResult(toArea, Activity.RESULT_OK, result);
		shadowOf(p).receiveResult(toCity, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertTrue(p.isFinishing());
		Intent picked = shadowOf(p).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// All three choices come back as serializable extras, e.g. area 440305 within city 440300.
		assertEquals("南山区", ((Area) picked.getSerializableExtra("AREA")).getAreaName());
		assertEquals(440305, ((Area) picked.getSerializableExtra("AREA")).getAreaId());
		assertEquals(440300, ((City) picked.getSerializableExtra("CITY")).getCityId());
		assertEquals("广东省", ((Identity) picked.getSerializableExtra("PROVINCE")).getProvinceName());
	}

	@Test
	public void eachUserHasTheirOwnDatabase() {
		logIn(13800000001L);
		// The file is named db_uu_ followed by the user id.
		assertTrue(app.getDatabasePath("db_uu_90.db").exists());
		// the friends as MainActivity fetches and stores them
		final boolean[] done = { false };
		new ContactsUitl().getAllFriends(90, 1, 0, (ok, code, obj) -> {
			@SuppressWarnings("unchecked")
			List<Friend> list = (List<Friend>) obj;
			dbm(IDBMFriends.class).insertList(list);
			done[0] = ok;
		});
		TestSupport.waitFor(() -> done[0]);
		Friend f3 = dbm(IDBMFriends.class).queryFriendId(3);
		assertEquals("王强", f3.getUserName());
		// Friend 3 has one row per group, two here, while queryFriendId returns a single friend.
		assertEquals(2, dbm(IDBMFriends.class).queryFriendIdAll(3).size());
		dbm(IDBMChatMessage.class).insert(message(3, 90, 4, 0, "血压130/85"));
		dbm(IDBMLastMessage.class).insert(session(3, "血压130/85"));
		List<Sessions> last = new ArrayList<Sessions>();
		dbm(IDBMLastMessage.class).queryAll(last);
		assertEquals("血压130/85", last.get(0).getContent());
		// queryIsThere(90, 3) counts unread messages from 3 to 90; the one inserted has isread 0.
		assertEquals(1, dbm(IDBMChatMessage.class).queryIsThere(90, 3));

		// logging out deletes the database; the next user gets one of their own
		DatabaseManager.deleteDatabase(app, "90");
		logIn(13800000091L);
		assertEquals(91, Web.getgUserID());
		assertTrue(app.getDatabasePath("db_uu_91.db").exists());
		// User 91's new database holds none of user 90's friends, messages or sessions.
		assertNull(dbm(IDBMFriends.class).queryFriendId(3));
		assertEquals(0, dbm(IDBMChatMessage.class).queryIsThere(91, 3));
		last.clear();
		dbm(IDBMLastMessage.class).queryAll(last);
		assertTrue(last.isEmpty());
	}

	@Test
	public void theReferenceListsAreReadBackWhereTheyAreStored() {
		PublicDataBaseManager pData = PublicDataBaseManager.getInstance(app);
		City nanjing = new City();
		nanjing.setCityId(320100);
		nanjing.setCityName("南京市");
		nanjing.setProvinceId(320000);
		pData.insertList(Arrays.asList(nanjing));
		assertEquals("南京市", pData.queryCityName(320100));

		pData.insertMedicineList(Arrays.asList(new Medicine(0, 0, 10, "阿司匹林", null, "asipilin")));
		// The second argument stores the list under type 2; insertMedicineList above stored under
		// type 0.
		pData.insertList(Arrays.asList(new Medicine(0, 0, 20, "布洛芬", null, "buluofen")), 2);
		assertEquals("布洛芬", pData.queryAllMedicine(2).get(0).getMpName());
		assertEquals(1, pData.queryAllMedicine(0).size());
		// a closed manager is opened again by the next getInstance
		pData.close();
		// With no argument all types count, giving 2, and the data is still there after close.
		assertEquals(2, PublicDataBaseManager.getInstance(app).queryAllMedicine().size());
	}

	// --- the rules the jobs rest on ---

	private static ChatMessage message(int from, int to, int status, int isread, String content) {
		ChatMessage m = new ChatMessage();
		m.setSourceUid(from);
		m.setDestUid(to);
		// A party is type 1 when it is user 90 and 2 otherwise. Status and isread are stored as
		// given, and the creation time is now.
		m.setSrctype(from == 90 ? 1 : 2);
		m.setDesttype(to == 90 ? 1 : 2);
		m.setStatus(status);
		m.setIsread(isread);
		m.setContent(content);
		m.setCreateDate(System.currentTimeMillis());
		return m;
	}

	private static Sessions session(int userId, String content) {
		Sessions s = new Sessions();
		s.setUserId(userId);
		s.setUerType(2);
		s.setContent(content);
		s.setCreateTime(System.currentTimeMillis());
		return s;
	}

	@Test
	public void aSecondRefreshAddsNoDuplicates() {
		// Opens user 90's database without a login.
		DatabaseManager.init(app, "90");
		for (int round = 0; round < 2; round++) {
			IDBMGroupManager groups = dbm(IDBMGroupManager.class);
			// Only the groups are cleared each round. The other tables get the same rows twice, so
			// their counts afterwards show that insertList replaces rather than adds.
			groups.deleteAll();
			groups.insertGroup(2, 1, "我的医生");
			groups.insertGroup(3, 2, "我的患者");
			groups.insertGroup(10, 2, "高血压患者");
			dbm(IDBMFriends.class).insertList(Arrays.asList(
					new Friend(0, 3, 2, 1, "王强", 3, null, "200001", "", "", 1, 1),
					new Friend(0, 3, 2, 1, "王强", 10, null, "200001", "", "", 1, 1),
					new Friend(0, 4, 2, 2, "赵敏", 3, null, "200002", "", "", 0, 1)));
			Guardias g = new Guardias();
			g.setUserId(3);
			g.setGuardiaType(2);
			dbm(IDBMGuardias.class).insertList(new ArrayList<Guardias>(Arrays.asList(g)), 0);
			dbm(IDBMCustomerService.class).insertList(Arrays.asList(new Cuservice(0, 1, "卫医生", null, "客服")));
			dbm(IDBMLastMessage.class).insertList(Arrays.asList(session(3, "round " + round)));
		}
		assertEquals(3, dbm(IDBMGroupManager.class).queryAll().size());
		// Of the three groups, two have type 2 (ids 3 and 10).
		assertEquals(2, dbm(IDBMGroupManager.class).queryAll(2).size());
		// Friend 3 in groups 3 and 10 plus friend 4 make 3 rows after both rounds.
		assertEquals(3, dbm(IDBMFriends.class).queryAll().size());
		assertEquals(1, dbm(IDBMGuardias.class).queryAll().size());
		assertEquals(1, dbm(IDBMCustomerService.class).queryAll().size());
		List<Sessions> last = new ArrayList<Sessions>();
		dbm(IDBMLastMessage.class).queryAll(last);
		assertEquals(1, last.size());
		// Peer 3 keeps one session, holding the second round's content.
		assertEquals("round 1", last.get(0).getContent());

		// SettingGroupActivity takes friend 3 out of group 10 only
		dbm(IDBMFriends.class).delete(3, Arrays.asList(10));
		assertEquals(1, dbm(IDBMFriends.class).queryFriendIdAll(3).size());
	}

	@Test
	public void unreadCountsAreByPeerAndDropAsMessagesAreRead() {
		DatabaseManager.init(app, "90");
		IDBMChatMessage chat = dbm(IDBMChatMessage.class);
		ChatMessage first = message(3, 90, 4, 0, "a");
		chat.insert(first);
		chat.insert(message(3, 90, 4, 0, "b"));
		chat.insert(message(3, 90, 4, 1, "c"));
		chat.insert(message(4, 90, 4, 0, "d"));
		chat.insert(message(90, 3, 1, 1, "e"));
		// From 3 to 90, a and b are unread; c is read and e goes the other way, giving 2. From 4,
		// d gives 1.
		assertEquals(2, chat.queryIsThere(90, 3));
		assertEquals(1, chat.queryIsThere(90, 4));

		first.setIsread(1);
		// insert set the id on first, and update finds the row by it, so the unread count for 3
		// drops to 1.
		chat.update(first);
		assertEquals(1, chat.queryIsThere(90, 3));

		List<ChatMessage> talk = new ArrayList<ChatMessage>();
		// The conversation with 3 holds a, b, c and e, giving 4 rows with a first. e, sent by 90,
		// is last and has direction 10.
		assertEquals(4, chat.queryPersonal(90, 2, 3, Integer.MAX_VALUE, talk));
		assertEquals("a", talk.get(0).getContent());
		assertEquals(10, talk.get(3).getDirecTion());
		// the cloud history download replaces one peer's conversation
		chat.delete(3);
		assertEquals(0, chat.queryIsThere(90, 3));
		assertEquals(1, chat.queryIsThere(90, 4));
	}

	@Test
	public void theResendListHoldsTheMessagesNotSentYet() {
		DatabaseManager.init(app, "90");
		IDBMChatMessage chat = dbm(IDBMChatMessage.class);
		ChatMessage sending = message(90, 3, 0, 1, "sending");
		chat.insert(sending);
		chat.insert(message(90, 3, 1, 1, "sent"));
		chat.insert(message(90, 4, 2, 1, "failed"));
		chat.insert(message(3, 90, 4, 0, "received"));
		List<ChatMessage> resend = new ArrayList<ChatMessage>();
		// Status 0 (sending) and 2 (failed) are listed in insert order; status 1 and 4 are not.
		chat.queryAll(resend);
		assertEquals(2, resend.size());
		assertEquals("sending", resend.get(0).getContent());
		assertEquals("failed", resend.get(1).getContent());

		// Updating the sending message with 1 takes it off the list, leaving only failed.
		chat.update(1, sending.getId());
		resend.clear();
		chat.queryAll(resend);
		assertEquals(1, resend.size());
	}

	@Test
	public void theMedicineTableReplacesOneTypeAtATime() {
		DatabaseManager.init(app, "90");
		IDBMp mp = dbm(IDBMp.class);
		// Each call replaces all rows of its type: the second type-0 call drops the first's entry,
		// and type 1 stays.
		mp.insertList(Arrays.asList(new Medicine(0, 0, 10, "阿司匹林", null, "asipilin")), 0);
		mp.insertList(Arrays.asList(new Medicine(0, 1, 13, "头孢", null, "toubao")), 1);
		mp.insertList(Arrays.asList(new Medicine(0, 0, 12, "硝苯地平", null, "xiaobendiping"),
				new Medicine(0, 0, 11, "二甲双胍", null, "erjiashuanggua")), 0);
		List<Medicine> drugs = mp.queryAll(0);
		assertEquals(2, drugs.size());
		// Listed by pinyin, so erjiashuanggua comes before xiaobendiping.
		assertEquals("二甲双胍", drugs.get(0).getMpName());
		assertEquals("头孢", mp.queryAll(1).get(0).getMpName());
	}
}
