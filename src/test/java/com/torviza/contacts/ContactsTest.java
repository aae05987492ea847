/*
 * Exercises the contacts features through the app's screens under Robolectric against the stub
 * backend. It covers the contacts tab and its refresh, group deletion, pinyin search and adding a
 * patient with a reason and a group. It also covers answering friend and guardian requests, friend
 * details, remarks, group assignment, deleting friends and avatars in recycled list rows. Each
 * test acts on views and waits for the asynchronous web answers with waitFor or waitToast, then
 * checks the backend tables with SQL counts. Screens are built from the intent the previous screen
 * started, and results are handed back by hand, so data flows from screen to screen as on a
 * device.
 */
package com.torviza.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torviza.TestSupport;
import com.torviza.activity.AddFriendReasonActivity;
import com.torviza.activity.AddFriendsActivity;
import com.torviza.activity.AgreeAddFriendActivity;
import com.torviza.activity.ApplyListActivity;
import com.torviza.activity.FriendDetailsActivity;
import com.torviza.activity.GroupListActivity;
import com.torviza.activity.RefuseAddFriendActivity;
import com.torviza.activity.SearchContactsActivity;
import com.torviza.activity.SetGuardianActivity;
import com.torviza.activity.SettingGroupActivity;
import com.torviza.adapter.AddDectorAdapter;
import com.torviza.adapter.AddPatientAdapter;
import com.torviza.adapter.ApplyListAdapter;
import com.torviza.adapter.GuardianApplyListAdapter;
import com.torviza.bean.FriendsApply;
import com.torviza.bean.GuardianApply;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.User;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.fragment.ContactsFragment;
import com.torviza.fragment.GuardianApplyFragment;
import com.torviza.fragment.NewFriendsFragment;
import com.torviza.uitl.PathUtil;
import com.torviza.web.util.Web;
import com.zalrelix.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/** Contacts, friend and guardian requests, groups and friend details through the app's screens, as the approved doctor 张明 (user 90) unless said. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ContactsTestSupport {

	@Test
	public void contactsTabShowsServiceGroupsGuardiansAndRefreshes() throws Exception {
		ContactsFragment f = openContacts();
		// Names are compared as one comma-joined string, so both the members and their order are
		// checked.
		assertEquals("卫医生", names(f, "客服"));
		assertEquals("李华", names(f, "医生分组"));
		assertEquals("王强,赵敏", names(f, "健康小伙伴"));
		assertEquals("王强", names(f, "高血压患者"));
		assertEquals("王强", names(f, "我监护的人"));
		// The friendship is written straight into the database in both directions, so only the
		// refresh can bring it onto the screen.
		server.db.update("INSERT INTO friend VALUES (90, 5, 3), (5, 90, 2)");
		f.onRefresh();
		waitToast("刷新完成");
		// The newly inserted friend comes last in the refreshed group.
		assertEquals("王强,赵敏,陈晨", names(f, "健康小伙伴"));
	}

	@Test
	public void longPressDeletesOwnGroupButNotAFixedOne() throws Exception {
		ContactsFragment f = openContacts();
		// A fixed group is refused with a toast before any dialog opens, which the null check on
		// the latest alert dialog confirms.
		longPress(f, "医生分组");
		waitToast("该分组不能删除");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		longPress(f, "高血压患者");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("好友分组删除成功");
		waitFor(() -> group(f, "高血压患者") < 0);
		// Deleting group 10 removes the group row, but the friend row for user 3 remains.
		assertEquals(0, count("SELECT 1 FROM contact_group WHERE group_id = 10"));
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 3"));
	}

	private static void longPress(ContactsFragment f, String name) {
		// Group headers and friend rows share the expanded list's positions; headers are told
		// apart by their "group" tag.
		ExpandableListView lv = (ExpandableListView) f.getView().findViewById(R.id.listview);
		for (int p = 0; p < lv.getCount(); p++) {
			View v = row(lv, p);
			if ("group".equals(v.getTag()) && name.equals(text(v, R.id.content_001))) {
				// The long-click listener is called directly with the row's position as both
				// position and id, instead of simulating a touch.
				lv.getOnItemLongClickListener().onItemLongClick(lv, v, p, p);
				return;
			}
		}
		// The group name is put in the error so a failing test shows which header was missing.
		throw new AssertionError(name);
	}

	@Test
	public void searchContactsByPinyinOpensTheHit() throws Exception {
		ContactsFragment f = openContacts();
		f.getView().findViewById(R.id.tosearch).performClick();
		SearchContactsActivity s = start(next(f.getActivity()));
		((EditText) s.findViewById(R.id.search_key)).setText("wang");
		ListView lv = (ListView) s.findViewById(R.id.listview);
		assertEquals(1, lv.getCount());
		assertText("王强", row(lv, 0), R.id.yname);
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent i = next(s);
		assertEquals(FriendDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The details screen receives the friend and the group it was found in, and the two must
		// agree.
		Friend friend = (Friend) i.getSerializableExtra("FRIEND");
		assertEquals(3, friend.getUserId());
		assertEquals(friend.getGroupId(), ((Groups) i.getSerializableExtra("GROUPS")).getGroupId());
	}

	@Test
	public void addAPatientWithReasonAndGroupThePatientSeesIt() throws Exception {
		ContactsFragment f = openContacts();
		f.getView().findViewById(R.id.add).performClick();
		AddFriendsActivity add = start(next(f.getActivity()));
		((RadioButton) add.findViewById(R.id.huanzhe)).setChecked(true);
		// Waiting until the search box can be found before typing into it.
		waitFor(() -> add.findViewById(R.id.search) != null);
		search(add, "陈晨");
		ListView lv = (ListView) add.findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 1);
		// A search with no hits empties the list and shows a toast, and a new search fills it
		// again.
		search(add, "没有这个人");
		waitToast("没有搜到匹配的信息");
		assertEquals(0, lv.getCount());
		search(add, "陈晨");
		waitFor(() -> lv.getCount() == 1);
		row(lv, 0).findViewById(R.id.bt_add).performClick();
		AddFriendReasonActivity reason = start(next(add));
		((EditText) reason.findViewById(R.id.liyou)).setText("我是张医生");
		reason.findViewById(R.id.ll_group).performClick();
		Intent pick = next(reason);
		GroupListActivity groups = start(pick);
		ListView gl = (ListView) groups.findViewById(R.id.listview);
		// The group that will be picked is the last one in the list, as the name check below
		// confirms.
		int p = gl.getCount() - 1;
		assertEquals("高血压患者", ((Groups) gl.getItemAtPosition(p)).getGroupName());
		gl.performItemClick(row(gl, p), p, p);
		// Picking a group finishes the list screen at once. Its result is then handed back to the
		// reason screen by hand, so the chosen name shows there.
		assertTrue(groups.isFinishing());
		shadowOf(reason).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		assertText("高血压患者", reason.getWindow().getDecorView(), R.id.title);
		reason.findViewById(R.id.right_bt).performClick();
		waitToast("好友添加申请成功");
		// The request is stored as pending, with status 0, the chosen group 10 and the typed
		// reason.
		assertEquals(1, count("SELECT 1 FROM friend_apply WHERE operate_id = 90 AND objective_id = 5 AND group_id = 10"
				+ " AND memo = '我是张医生' AND opreate_status = 0"));

		// Logging in as user 5, the patient who received the request, shows its incoming side.
		login(5);
		ApplyListActivity list = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
		ListView al = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> al.getCount() == 3);
		assertText("张明", row(al, 1), R.id.tv_Name);
		assertText("我是张医生", row(al, 1), R.id.tv_hospital);
	}

	/**
	 * Setting the text alone does not run this search; the IME search action on the box does.
	 */
	private static void search(Activity a, String key) {
		TextView search = (TextView) a.findViewById(R.id.search);
		search.setText(key);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void friendRequestsAgreeRefuseAndSwipeDelete() throws Exception {
		// A pending request from user 91 is added to the fixture, which brings the list to four
		// rows.
		server.db.update("INSERT INTO friend_apply (record_id, operate_id, objective_id, group_id, memo) VALUES (2, 91, 90, 2, '刘伟')");
		NewFriendsFragment nf = new NewFriendsFragment();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment synchronously, so getView is not null on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, nf).commitNow();
		ListView nl = (ListView) nf.getView().findViewById(R.id.listview);
		waitFor(() -> nl.getCount() == 4);
		assertText("刘伟", row(nl, 1), R.id.tv_Name);

		ApplyListActivity list = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 4);
		assertText("刘伟", row(lv, 1), R.id.tv_Name);
		row(lv, 1).findViewById(R.id.refuse).performClick();
		RefuseAddFriendActivity refuse = start(next(list));
		refuse.findViewById(R.id.right_bt).performClick();
		waitToast("已成功");
		// Refusing sets the request's status to 2 and adds no friendship.
		assertEquals(1, count("SELECT 1 FROM friend_apply WHERE record_id = 2 AND opreate_status = 2"));
		assertEquals(0, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 91"));

		assertText("陈晨", row(lv, 2), R.id.tv_Name);
		row(lv, 2).findViewById(R.id.bt_add).performClick();
		AgreeAddFriendActivity agree = start(next(list));
		agree.findViewById(R.id.right_bt).performClick();
		waitToast("添加成功");
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 5 AND group_id = 3"));
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 5 AND friend_id = 90 AND group_id = 2"));

		// A fresh list screen reloads from the backend, so the statuses shown come from what was
		// stored and not from the earlier screen.
		ActivityController<ApplyListActivity> c = Robolectric.buildActivity(ApplyListActivity.class).setup();
		ListView lv2 = (ListView) c.get().findViewById(R.id.listview);
		waitFor(() -> lv2.getCount() == 4 && "已同意".equals(text(row(lv2, 2), R.id.shenhe)));
		assertText("已拒绝", row(lv2, 1), R.id.shenhe);
		// Each menu click deletes one request. The second click hits row 1 again, which by then
		// holds the row that moved up.
		row(lv2, 1).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> lv2.getCount() == 3);
		row(lv2, 1).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> lv2.getCount() == 2);
		// Both requests addressed to user 90 are gone from the table, not only from the list.
		assertEquals(0, count("SELECT 1 FROM friend_apply WHERE objective_id = 90"));
	}

	@Test
	public void twoRequestsSwipeDeletedQuickly() throws Exception {
		// Two extra requests bring the list to five rows.
		server.db.update("INSERT INTO friend_apply (record_id, operate_id, objective_id, group_id, memo) VALUES (2, 91, 90, 2, '刘伟'),"
				+ " (3, 4, 90, 2, '赵敏')");
		ApplyListActivity list = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 5);
		// the second delete goes out before the first one's answer has run
		answered(() -> row(lv, 1).findViewById(R.id.ll_menu).performClick());
		answered(() -> row(lv, 2).findViewById(R.id.ll_menu).performClick());
		// Both clicks read rows 1 and 2 of the unchanged five-row list, so the original rows 1 and
		// 2 are deleted. The row that was at 3 then sits at 1, as the next check confirms.
		waitFor(() -> lv.getCount() == 3);
		assertText("陈晨", row(lv, 1), R.id.tv_Name);
	}

	/** Runs the click and waits until its request is answered, leaving the answer to the main looper. */
	private static void answered(Runnable click) throws Exception {
		// Web's static executor is read through reflection so its count of finished tasks can be
		// sampled.
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(Web.class, "executor");
		long done = pool.getCompletedTaskCount();
		click.run();
		// The loop waits for the pool's count only and never idles the main looper, so the
		// answer's callback stays queued. The click must submit a task to this pool, or the loop
		// does not end.
		while (pool.getCompletedTaskCount() == done) {
			Thread.sleep(10);
		}
	}

	@Test
	public void guardianRequestAgreedAndRefusedByThePatient() throws Exception {
		PatientUserInfo p = new PatientUserInfo();
		p.setUserId(4);
		p.setUserName("赵敏");
		p.setCode("200002");
		// The screen for setting a guardian takes the patient to ask as a serializable extra.
		Intent in = new Intent().putExtra("patientuserinfo", p);
		SetGuardianActivity set = Robolectric.buildActivity(SetGuardianActivity.class, in).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.right_tv).getVisibility());
		set.findViewById(R.id.ll_relation).performClick();
		ListView rl = (ListView) set.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, rl.getVisibility());
		// Picking the first relation in the list closes nothing; the chosen text shows in the
		// content field.
		rl.performItemClick(row(rl, 0), 0, 0);
		assertText("父亲", set.getWindow().getDecorView(), R.id.content);
		((EditText) set.findViewById(R.id.miaosu)).setText("负责赵敏的日常照护");
		set.findViewById(R.id.right_bt).performClick();
		waitToast("设置监护人申请成功");
		// A second guardian request, from user 91, is inserted directly so the patient has one to
		// refuse.
		server.db.update("INSERT INTO guardian_apply (operate_id, objective_id, relation, memo) VALUES (91, 4, '其他', '刘伟')");

		// Logging in as user 4, the patient, to answer both requests.
		login(4);
		GuardianApplyFragment g = new GuardianApplyFragment();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, g).commitNow();
		ListView lv = (ListView) g.getView().findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 4);
		assertText("刘伟", row(lv, 1), R.id.tv_Name);
		assertText("张明", row(lv, 2), R.id.tv_Name);
		assertText("负责赵敏的日常照护", row(lv, 2), R.id.tv_hospital);
		row(lv, 2).findViewById(R.id.bt_add).performClick();
		waitFor(() -> "已同意".equals(text(row(lv, 2), R.id.shenhe)));
		row(lv, 1).findViewById(R.id.refuse).performClick();
		waitFor(() -> "已拒绝".equals(text(row(lv, 1), R.id.shenhe)));
		// invalidateViews rebuilds the rows, so the visibility checks read views bound to the
		// updated data.
		lv.invalidateViews();
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.refuse).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.bt_add).getVisibility());
		// Agreeing stores user 90 as guardian with the chosen relation. Refusing stores no
		// guardian for user 91, and the patient's users row gets satrap set to 1.
		assertEquals(1, count("SELECT 1 FROM guardian WHERE guardian_id = 90 AND ward_id = 4 AND relation = '父亲'"));
		assertEquals(0, count("SELECT 1 FROM guardian WHERE guardian_id = 91"));
		assertEquals(1, count("SELECT 1 FROM users WHERE user_id = 4 AND satrap = 1"));
	}

	@Test
	public void detailsOfADoctorAPatientAndCustomerService() throws Exception {
		ContactsFragment f = openContacts();
		FriendDetailsActivity d = details(f, "医生分组", "李华");
		waitFor(() -> "住院医师".equals(text(d.getWindow().getDecorView(), R.id.zhichen)));
		assertText("内分泌科", d.getWindow().getDecorView(), R.id.keshi);
		assertText("健康号:100002", d.getWindow().getDecorView(), R.id.code);

		FriendDetailsActivity p = details(f, "健康小伙伴", "王强");
		// Height and remark arrive in separate answers, so each is waited for on its own.
		waitFor(() -> "172CM".equals(text(p.getWindow().getDecorView(), R.id.height)));
		// the remark comes with its own answer
		waitFor(() -> "高血压，每周复诊".equals(text(p.getWindow().getDecorView(), R.id.beizhu)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_beiguanli).getVisibility());

		FriendDetailsActivity s = details(f, "客服", "卫医生");
		assertText("云康客服，为您解答使用中的问题", s.getWindow().getDecorView(), R.id.signature);
		// no menu, so customer service can't be deleted or regrouped
		assertEquals(View.GONE, s.findViewById(R.id.gengduo).getVisibility());
	}

	@Test
	public void remarkForAPatientShowsOnTheDetails() throws Exception {
		ContactsFragment f = openContacts();
		// onChildClick is called directly; only the group and child positions are passed, with
		// null for the list and view.
		f.onChildClick(null, null, group(f, "健康小伙伴"), 1, 1);
		ActivityController<FriendDetailsActivity> c = Robolectric.buildActivity(FriendDetailsActivity.class,
				next(f.getActivity())).setup();
		c.get().findViewById(R.id.ll_beizhu).performClick();
		Activity remark = start(next(c.get()));
		((EditText) remark.findViewById(R.id.content)).setText("糖尿病前期");
		remark.findViewById(R.id.right_tv).performClick();
		waitToast("备注保存成功");
		assertEquals(1, count("SELECT 1 FROM remark WHERE user_id = 90 AND to_id = 4 AND content = '糖尿病前期'"));
		// Pausing and resuming the details screen makes it show the new remark, which the wait
		// below checks.
		c.pause().resume();
		waitFor(() -> "糖尿病前期".equals(text(c.get().getWindow().getDecorView(), R.id.beizhu)));
	}

	@Test
	public void setAFriendsGroupsAndAddANewGroup() throws Exception {
		ContactsFragment f = openContacts();
		FriendDetailsActivity d = details(f, "健康小伙伴", "王强");
		d.findViewById(R.id.gengduo).performClick();
		// The menu opens as a popup window, reached through the application's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set_gruops)
				.performClick();
		Intent i = next(d);
		// Group type 2 matches the grouptype column of the groups this friend can be put in.
		assertEquals(2, i.getIntExtra("GROUPTYPE", 0));
		SettingGroupActivity s = start(i);
		ListView lv = (ListView) s.findViewById(R.id.listview);
		assertEquals(2, lv.getCount());
		// Both rows start checked because user 3 is in both groups.
		assertTrue(((CheckBox) row(lv, 0)).isChecked());
		CheckBox high = (CheckBox) row(lv, 1);
		assertEquals("高血压患者", high.getText().toString());
		assertTrue(high.isChecked());
		// Unchecking group 10 and confirming removes the friend from group 10 but keeps group 3.
		high.performClick();
		s.findViewById(R.id.confirm).performClick();
		waitToast("保存成功");
		assertEquals(0, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 3 AND group_id = 10"));
		assertEquals(1, count("SELECT 1 FROM friend WHERE owner_id = 90 AND friend_id = 3 AND group_id = 3"));

		// The same intent opens a new instance of the screen, which loads the saved groups again.
		SettingGroupActivity s2 = start(i);
		s2.findViewById(R.id.addGroups).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.groupsName)).setText("随访");
		dialog.findViewById(R.id.queren).performClick();
		// Creating a group finishes the screen once the friend has been added to the new group.
		waitFor(s2::isFinishing);
		assertEquals(1, count("SELECT 1 FROM friend f JOIN contact_group g ON g.group_id = f.group_id"
				+ " WHERE f.owner_id = 90 AND f.friend_id = 3 AND g.group_name = '随访' AND g.owner_id = 90 AND g.grouptype = 2"));

		// 高血压患者 was deleted on another phone: adding to it fails, each time confirm is pressed
		server.db.update("DELETE FROM contact_group WHERE group_id = 10");
		SettingGroupActivity s3 = start(i);
		// Clicking row 1 checks the group that was just deleted.
		row((ListView) s3.findViewById(R.id.listview), 1).performClick();
		s3.findViewById(R.id.confirm).performClick();
		waitToast("设置分组失败");
		s3.findViewById(R.id.confirm).performClick();
		// waitForWeb lets the second request complete; the screen stays open after a failed save.
		TestSupport.waitForWeb();
		assertFalse(s3.isFinishing());
	}

	@Test
	public void deleteAFriend() throws Exception {
		ContactsFragment f = openContacts();
		FriendDetailsActivity d = details(f, "健康小伙伴", "赵敏");
		// The profile is waited for before the menu is used.
		waitFor(() -> "健康号:200002".equals(text(d.getWindow().getDecorView(), R.id.code)));
		d.findViewById(R.id.gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_del)
				.performClick();
		waitFor(d::isFinishing);
		// Deleting removes the friendship in both directions.
		assertEquals(0, count("SELECT 1 FROM friend WHERE (owner_id = 90 AND friend_id = 4) OR (owner_id = 4 AND friend_id = 90)"));
		ContactsFragment again = openContacts();
		waitFor(() -> "王强".equals(names(again, "健康小伙伴")));
		// the entry in 我监护的人 loads no profile
		FriendDetailsActivity g = details(again, "我监护的人", "王强");
		g.findViewById(R.id.gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_del)
				.performClick();
		waitFor(g::isFinishing);
		assertEquals(0, count("SELECT 1 FROM friend WHERE (owner_id = 90 AND friend_id = 3) OR (owner_id = 3 AND friend_id = 90)"));
	}

	@Test
	public void doctorSearchRowOfAFriendOpensItsDetails() throws Exception {
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		search(add, "李华");
		ListView lv = (ListView) add.findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 1);
		View r = row(lv, 0);
		// Search hits that are already friends show neither the add button nor a status.
		assertEquals(View.GONE, r.findViewById(R.id.bt_add).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.shenhe).getVisibility());
		r.performClick();
		Intent i = next(add);
		// A row opened from search carries no GROUPS extra, and the details screen must still open
		// and load.
		assertEquals(null, i.getSerializableExtra("GROUPS"));
		FriendDetailsActivity d = start(i);
		assertFalse(d.isFinishing());
		waitFor(() -> "住院医师".equals(text(d.getWindow().getDecorView(), R.id.zhichen)));
		search(add, "没有这个人");
		waitToast("没有搜到匹配的信息");
		assertEquals(0, lv.getCount());
	}

	/** Rows recycled while an avatar loads: the old avatar neither stays nor lands late. */
	@Test
	public void aRecycledRowShowsOnlyItsOwnAvatar() throws Exception {
		// A 4x4 PNG named like the first row's picture is written to the friends picture folder
		// before any row is bound.
		File a = new File(PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD, "a.png");
		a.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(a)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Three rows: the first with a picture on disk, the second with none, the third with a
		// picture that is not on disk. The key is renamed per adapter, because two beans spell it
		// headPortrait and the other two headprotrait.
		String rows = "[{head:'" + server.baseUrl() + "/files/a.png',userType:2},{userType:2},{head:'" + server.baseUrl()
				+ "/files/c.png',userType:2}]";
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		for (BaseAdapter ad : new BaseAdapter[] { new AddDectorAdapter(act, JSON.parseArray(rows.replace("head", "headPortrait"), User.class)),
				new AddPatientAdapter(act, JSON.parseArray(rows.replace("head", "headPortrait"), User.class)),
				new ApplyListAdapter(act, JSON.parseArray(rows.replace("head", "headprotrait"), FriendsApply.class)),
				new GuardianApplyListAdapter(act, JSON.parseArray(rows.replace("head", "headprotrait"), GuardianApply.class)) }) {
			ListView lv = new ListView(act);
			// the row of a (its picture at hand) is reused for b before a's download answers
			View v = ad.getView(1, ad.getView(0, null, lv), lv);
			ImageView head = (ImageView) v.findViewById(R.id.iv_head);
			Drawable b = head.getDrawable();
			// After pending work has run, the second row's image must still be its own and not the
			// first row's late result.
			TestSupport.settle(500);
			assertSame(b, head.getDrawable());
			// Binding the row back to the first item, then settling, lets its picture load.
			ad.getView(0, v, lv);
			TestSupport.settle(200);
			Drawable shownA = head.getDrawable();
			// reused for c, whose picture is still on its way
			ad.getView(2, v, lv);
			// Rebinding for the third item must replace the first item's image right away, before
			// the third picture arrives.
			assertNotSame(shownA, head.getDrawable());
		}
	}
}
