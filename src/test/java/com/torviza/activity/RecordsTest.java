/*
 * Robolectric tests that drive the app's patient-record screens against a BackendServer and check
 * both the views and the rows left in the server's database. Each test starts from start(), which
 * resets the app, starts a backend and logs in as user 90; some tests log in again as user 3 to
 * act on their own records. A screen is built from an Intent with extras and clicked. The Intent
 * it tries to start is then taken with next() and built by start(), so moves between screens
 * follow Intents rather than the framework. Asynchronous loads are awaited by polling list counts,
 * toasts or database rows through waitFor, and stop() shuts the server after every test.
 */
package com.torviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.torviza.TestSupport;
import com.torviza.allmedicine.MedicineUtil;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Diagonsis;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.bean.HealthyVideo;
import com.torviza.bean.Medicine;
import com.torviza.bean.Papers;
import com.torviza.bean.PatientUserInfo;
import com.torviza.bean.Treatments;
import com.torviza.bean.WenJuan;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.diagnosis.DiagonsisUitl;
import com.torviza.fragment.MeasureActivity;
import com.torviza.useinfo.UserInfoUtil;
import com.torviza.view.PinnedHeaderListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.host.AppHost;
import stub.server.BackendServer;

/** A patient's records (measurements, questionnaires, treatments, diagnoses, medicines, therapy, videos, referrals) through the app's screens, as the approved doctor 张明 (90) with patient 王强 (3) unless said. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Created anew by start() for each test; its db field is used both to seed rows and to check
	 * what the app wrote.
	 */
	private BackendServer server;

	/**
	 * Order matters: the app is reset before the backend starts, and login needs server.db, so it
	 * runs last.
	 */
	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		server = AppHost.startBackend();
		login(90);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void measureHistoryPagedWithAdvice() throws Exception {
		// patient(3) is a real util call through the backend using the logged-in user's id, so it
		// only works after login.
		MeasureActivity m = build(MeasureActivity.class, extras("USERINFO", patient(3)));
		ListView types = (ListView) m.findViewById(R.id.listview);
		// Nine measure types are listed; position 8 is the one whose label is checked and then
		// opened.
		assertEquals(9, types.getCount());
		assertEquals("血压", text(row(types, 8), R.id.measure_cl));
		// Clicking only records the next Intent; start(next(m)) builds the history screen from
		// exactly that Intent and its extras.
		types.performItemClick(row(types, 8), 8, 8);
		HistoryMeasureActivity h = start(next(m));
		assertEquals("血压测量", text(h, R.id.title_name));
		// The logged-in doctor views a patient's records, so the new-measure label is hidden.
		assertEquals(View.GONE, h.findViewById(R.id.right_tv).getVisibility()); // a patient's: no new measure
		h.findViewById(R.id.right_bt).performClick();
		// With the label hidden, the right button starts nothing.
		assertNull(shadowOf(h).getNextStartedActivity());
		ListView lv = (ListView) h.findViewById(R.id.listview);
		// items() counts the wrapped adapter, leaving out header and footer, so 20 is one full
		// first page.
		waitFor(() -> items(lv) == 20);
		// Position 0 is the list header, so position 1 is the first record.
		View first = row(lv, 1);
		assertEquals("83mmHg", text(first, R.id.text2));
		assertEquals("127mmHg", text(first, R.id.text4));
		assertEquals("血压控制良好，继续保持", text(first, R.id.advice));
		// The footer click asks for the next page: 25 records in all means 5 more arrive, after
		// which the footer reports there is nothing more.
		footer(lv).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> items(lv) == 25);
		assertEquals("没有更多了", text(footer(lv), R.id.xlistview_footer_hint_textview));

		// The first row's view was built before loading more; the database check below ties its
		// advice button to measure record 25.
		first.findViewById(R.id.addAdvice).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.content)).setText("今日血压稍高");
		d.findViewById(R.id.post).performClick();
		waitToast("添加建议成功");
		// The row is rebuilt from the adapter, so the new advice shows only if the adapter's data
		// was updated, not just the dialog.
		assertEquals("今日血压稍高", text(row(lv, 1), R.id.advice));
		// Measure advice is stored as type 1 with the measure record id as extend_id.
		assertEquals(1, count("SELECT 1 FROM advice WHERE type = 1 AND extend_id = 25 AND doctor_id = 90 AND content = '今日血压稍高'"));
	}

	@Test
	public void temperaturesShowTheirKind() throws Exception {
		// meaType 3 lists temperatures; each row names its kind in text1.
		HistoryMeasureActivity h = build(HistoryMeasureActivity.class, extras("USERINFO", patient(3), "meaType", 3));
		ListView lv = (ListView) h.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 3);
		assertEquals("肛门体温", text(row(lv, 1), R.id.text1));
		assertEquals("37.1 ℃", text(row(lv, 1), R.id.text2));
		assertEquals("口腔体温", text(row(lv, 2), R.id.text1));
		assertEquals("腋下温度", text(row(lv, 3), R.id.text1));
	}

	@Test
	public void newMeasureForOwnRecords() throws Exception {
		// Logged in as the patient, the records are their own, which enables the new-measure
		// button.
		login(3);
		HistoryMeasureActivity h = build(HistoryMeasureActivity.class, extras("USERINFO", patient(3), "meaType", 9));
		assertEquals("新测量", text(h, R.id.right_tv));
		h.findViewById(R.id.right_bt).performClick();
		NewMeasureActivity n = start(next(h));
		// ids[i] gets values[i]; weight is left empty on purpose so the first save is refused.
		int[] ids = { R.id.dbp, R.id.sbp, R.id.auxillarytem, R.id.mouthtem, R.id.pulse, R.id.smokenum, R.id.height };
		String[] values = { "78", "118", "36.4", "36.6", "70", "0", "172" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) n.findViewById(ids[i])).setText(values[i]);
		}
		n.findViewById(R.id.right_bt).performClick();
		waitToast("体重不能为空");
		((EditText) n.findViewById(R.id.weight)).setText("69.5");
		n.findViewById(R.id.right_bt).performClick();
		// A valid save ends in an AlertDialog; its positive button closes the form.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(n::isFinishing);
		// Both blood-pressure fields land in one type-1 row, with the first field in value1 and
		// the second in value2.
		assertEquals(1, count("SELECT 1 FROM measure WHERE patient_id = 3 AND mea_type = 1 AND value1 = 78 AND value2 = 118"));
		assertEquals(1, count("SELECT 1 FROM measure WHERE patient_id = 3 AND mea_type = 9 AND value1 = 69.5"));
		// Eight fields give seven rows, since the two blood-pressure fields share one measure; all
		// are newer than the given time.
		assertEquals(7, count("SELECT 1 FROM measure WHERE patient_id = 3 AND create_time > 1707100000000"));
	}

	@Test
	public void aMeasureSavedAfterLeavingShowsNoDialog() throws Exception {
		login(3);
		NewMeasureActivity n = build(NewMeasureActivity.class, new Intent());
		for (int id : new int[] { R.id.dbp, R.id.sbp, R.id.auxillarytem, R.id.mouthtem, R.id.pulse, R.id.smokenum, R.id.height, R.id.weight }) {
			((EditText) n.findViewById(id)).setText("71");
		}
		// Save is clicked and the screen is left at once, before the upload answers.
		n.findViewById(R.id.right_bt).performClick();
		n.findViewById(R.id.back).performClick();
		// The save still completes: all seven rows carry 71 in value1.
		waitRows("SELECT 1 FROM measure WHERE patient_id = 3 AND value1 = 71", 7);
		// Pending web callbacks are drained so any late dialog would already have been shown.
		TestSupport.waitForWeb();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void questionnairesOfDiseasesAndDoctorsThenHistoryAndResultAdvice() throws Exception {
		// Stores one disease in the app's local public database; the doctor-tab clicks below
		// expect a Medicine extra for a stored disease and none for another.
		Medicine known = new Medicine(0, 2, 1, "高血压", null, "gaoxueya");
		PublicDataBaseManager.getInstance(TorviZaApplication.getContext()).insertMedicineList(List.of(known));
		// Assigns questionnaire paper 3 to patient 3 from doctor 90, so the doctor tab has entries
		// to list.
		server.db.update("INSERT INTO wj_assign (patient_id, doctor_id, paper_id, create_time) VALUES (3, 90, 3, 1706300000000)");
		QuestionActivity q = build(QuestionActivity.class, extras("USERINFO", patient(3)));
		// The list exists only once the tab's content is attached, so it is awaited before use.
		waitFor(() -> q.findViewById(R.id.listview) != null);
		ExpandableListView elv = (ExpandableListView) q.findViewById(R.id.listview);
		waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("高血压", ((Medicine) elv.getExpandableListAdapter().getGroup(0)).getMpName());
		assertEquals(2, elv.getExpandableListAdapter().getChildrenCount(0));
		elv.expandGroup(0);
		// With group 0 expanded, flat position 1 is that group's first child; flat position 0 is
		// the group row itself.
		elv.performItemClick(null, 1, 0);
		Intent history = next(q);
		assertEquals(1, ((WenJuan) history.getSerializableExtra("WENJUAN")).getPaperId());

		((RadioButton) q.findViewById(R.id.yisheng)).setChecked(true);
		waitFor(() -> q.findViewById(R.id.doctor_measure) != null);
		ListView doctors = (ListView) q.findViewById(R.id.doctor_measure);
		waitFor(() -> doctors.getAdapter() != null);
		assertEquals("高血压服药依从性问卷", text(row(doctors, 0), R.id.title));
		doctors.performItemClick(row(doctors, 0), 0, 0);
		assertEquals(1, ((Medicine) next(q).getSerializableExtra("MEDICINE")).getMpId());
		doctors.performItemClick(row(doctors, 1), 1, 1); // 糖尿病饮食调查: no such disease here
		assertNull(next(q).getSerializableExtra("MEDICINE"));

		HistoryQuestionnaireActivity h = start(history);
		assertEquals(View.GONE, h.findViewById(R.id.right_tv).getVisibility());
		ListView lv = (ListView) h.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 2);
		// The time is formatted in the local time zone, so the expected text is built with the
		// same format to hold in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1706832000000L)), text(row(lv, 1), R.id.time));
		row(lv, 1).findViewById(R.id.ll_menu).performClick(); // swipe-delete a patient's record
		// The delete is refused for another user's records and both rows stay on the server.
		waitToast("不能删除被监护人的问卷记录");
		assertEquals(2, count("SELECT 1 FROM wj_record WHERE user_id = 3 AND paper_id = 1"));
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent result = next(h);
		// The row at position 1 opens record 2.
		assertEquals(2, ((Papers) result.getSerializableExtra("PAPERS")).getRecordId());

		QuestionnaireResultsActivity r = start(result);
		// The results page is loaded into the WebView with the record id in its query.
		String page = shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://") && page.contains("rid=2"));
		TextView advise = (TextView) r.findViewById(R.id.titleText_right);
		assertEquals("建议", advise.getText().toString());
		advise.performClick();
		// postAdvice fills and posts the dialog the right title text just opened.
		postAdvice("坚持每日运动");
		waitToast("添加建议成功");
		// Questionnaire advice is stored as type 0 with the record id as extend_id.
		assertEquals(1, count("SELECT 1 FROM advice WHERE type = 0 AND extend_id = 2 AND content = '坚持每日运动'"));
	}

	@Test
	public void ownQuestionnaireIsAnsweredAndItsRecordSwipeDeleted() throws Exception {
		login(3);
		PatientUserInfo me = patient(3);
		Medicine disease = me.getMedicinelist().get(0);
		WenJuan wj = new WenJuan();
		wj.setPaperId(1);
		wj.setPaperTitle("高血压生活方式评估");
		HistoryQuestionnaireActivity h = build(HistoryQuestionnaireActivity.class,
				extras("USERINFO", me, "MEDICINE", disease, "WENJUAN", wj));
		// For one's own questionnaire the right label offers to start a new one.
		assertEquals("开始", text(h, R.id.right_tv));
		h.findViewById(R.id.right_bt).performClick();
		AnswerActivity a = start(next(h));
		android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.wbview);
		// The answer page's query carries the user, the paper, the bzid value and the platform.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?uid=3&paperid=1&bzid=1&mt=android"));
		// The page's JavaScript bridge is registered as "demo"; its method is called by reflection
		// just as the page would call it, here with record 2.
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		Method click = bridge.getClass().getDeclaredMethod("clickOnAndroid", int.class);
		click.setAccessible(true);
		click.invoke(bridge, 2);
		// Lets the work the bridge posted run before the started Intent is read.
		TestSupport.settle(100);
		Intent result = next(a);
		assertEquals(QuestionnaireResultsActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(2, ((Papers) result.getSerializableExtra("PAPERS")).getRecordId());

		// The history screen is still alive and its list reloads, so the new answer gives two
		// rows.
		ListView lv = (ListView) h.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 2);
		// Own records can be swipe-deleted; the row leaves the list and the server row is removed.
		row(lv, 1).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> items(lv) == 1);
		assertEquals(0, count("SELECT 1 FROM wj_record WHERE record_id = 2"));
	}

	@Test
	public void noDiseaseAndNoDoctorQuestionnaireShowTheEmptyView() throws Exception {
		// Patient 5 has no disease and no doctor questionnaire, so both tabs fall back to the
		// empty view.
		QuestionActivity q = build(QuestionActivity.class, extras("USERINFO", patient(5)));
		waitFor(() -> q.findViewById(R.id.ll_wujieguo) != null);
		assertEquals(View.VISIBLE, q.findViewById(R.id.ll_wujieguo).getVisibility());
		((RadioButton) q.findViewById(R.id.yisheng)).setChecked(true);
		waitFor(() -> q.findViewById(R.id.doctor_measure) != null);
		View empty = q.findViewById(R.id.ll_wujieguo);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// The doctor list is hidden while the empty view shows.
		assertEquals(View.GONE, q.findViewById(R.id.doctor_measure).getVisibility());
	}

	@Test
	public void addATreatmentWithACameraPhoto() throws Exception {
		TreatmentActivity t = build(TreatmentActivity.class, extras("USERINFO", patient(3)));
		ListView lv = (ListView) t.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 2);
		assertEquals("降压药改为睡前服用", text(row(lv, 1), R.id.advice));
		t.findViewById(R.id.right_bt).performClick();
		AddTreatmentActivity add = start(next(t));
		assertEquals("添加诊疗", text(add, R.id.title_name));
		((EditText) add.findViewById(R.id.report)).setText("复查心电图");
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.imgs);
		grid.performItemClick(null, 0, 0); // the add tile
		// The dialog's photo option starts the camera screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent camera = next(add);
		assertEquals(MCamera.class.getName(), camera.getComponent().getClassName());
		// Simulates the camera returning for request code 1 with the picture path in "thumb".
		shadowOf(add).receiveResult(camera, 1, new Intent().putExtra("thumb", localPng()));
		// Two grid items: the new picture plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		add.findViewById(R.id.save).performClick();
		waitRows("SELECT 1 FROM treatment WHERE content = '复查心电图'", 1);
		// The join proves the uploaded file is linked to this treatment, and its URL points under
		// the server's files path.
		JSONObject file = server.db.one("SELECT f.file_url AS \"url\" FROM treatment t JOIN treatment_file f ON f.treat_id = t.treat_id "
				+ "WHERE t.patient_id = 3 AND t.doctor_id = 90 AND t.content = '复查心电图'");
		assertTrue(file.getString("url").startsWith(server.baseUrl() + "/files/"));
	}

	@Test
	public void aTreatmentIsSavedAgainAfterFailedUploads() throws Exception {
		// This form is opened with a type and a user id instead of a full patient.
		AddTreatmentActivity add = build(AddTreatmentActivity.class, extras("type", 0, "userid", 3));
		((EditText) add.findViewById(R.id.report)).setText("复查血常规");
		// A zero-byte file, which the server refuses to take.
		File empty = new File(TorviZaApplication.getContext().getFilesDir(), "empty.png");
		empty.createNewFile();
		// Picture 0 is a valid image and picture 1 is the empty file; the add tile stays last.
		pick(add, localPng());
		pick(add, empty.getPath());
		View save = add.findViewById(R.id.save);
		save.performClick();
		waitToast("上传图片失败"); // the server takes no empty file
		// After the failed upload the save button is usable again, so the treatment can be
		// retried.
		assertTrue(save.isClickable());
		// Removes the empty file at position 1, keeping the valid picture at position 0.
		deletePicture(add, 1);
		// Points at a file that was never created.
		pick(add, new File(empty.getParent(), "gone.png").getPath());
		save.performClick();
		waitToast("图片不存在");
		// The progress dialog is closed once the missing picture is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		deletePicture(add, 1);
		// Only the valid picture remains, so this save goes through with exactly one file row.
		save.performClick();
		waitRows("SELECT 1 FROM treatment WHERE content = '复查血常规'", 1);
		assertEquals(1, count("SELECT 1 FROM treatment t JOIN treatment_file f ON f.treat_id = t.treat_id WHERE t.content = '复查血常规'"));
	}

	@Test
	public void treatmentDetailsAdviceEditAndResults() throws Exception {
		TreatmentActivity t = build(TreatmentActivity.class, extras("USERINFO", patient(3)));
		ListView lv = (ListView) t.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 2);
		row(lv, 1).performClick();
		// The row click carries the treatment to its detail screen.
		TrearmentInfoActivity info = start(next(t));
		assertEquals("动态血压监测：夜间血压偏高，建议调整服药时间。", text(info, R.id.report));
		assertEquals(2, ((AdapterView<?>) info.findViewById(R.id.imgs)).getAdapter().getCount());
		// The right label opens the advice dialog for this treatment.
		info.findViewById(R.id.right_tv).performClick();
		postAdvice("一周后复查");
		waitFor(() -> "一周后复查".equals(text(info, R.id.advice)));
		// Treatment advice is stored as type 2 with the treatment id as extend_id.
		assertEquals(1, count("SELECT 1 FROM advice WHERE type = 2 AND extend_id = 2 AND content = '一周后复查'"));

		// The row's edit button opens the same add form in edit mode with the treatment as extra.
		row(lv, 1).findViewById(R.id.edit).performClick();
		Intent edit = next(t);
		AddTreatmentActivity add = start(edit);
		assertEquals("修改诊疗", text(add, R.id.title_name));
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.imgs);
		// Three items: the two stored pictures plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
		assertEquals(2, grid.getAdapter().getCount()); // one tap, one image
		add.findViewById(R.id.save).performClick();
		// Saving the edit leaves one file row for treatment 2.
		waitRows("SELECT 1 FROM treatment_file WHERE treat_id = 2", 1);
		// The kept file is the stored one that was not deleted.
		assertEquals(1, count("SELECT 1 FROM treatment_file WHERE treat_id = 2 AND file_url LIKE '%/records/ecg.png'"));
		// Editing keeps the treatment's original creation time.
		assertEquals(1, count("SELECT 1 FROM treatment WHERE treat_id = 2 AND create_time = 1706918400000"));

		Treatments shown = (Treatments) edit.getSerializableExtra("treatments");
		// The results screen is built from the same Treatments extra; its image loads
		// asynchronously, hence the wait.
		TreatmentResultsActivity r = build(TreatmentResultsActivity.class, extras("treatments", shown));
		assertEquals(shown.getContent(), text(r, R.id.report));
		ImageView iv = (ImageView) r.findViewById(R.id.iv);
		waitFor(() -> iv.getDrawable() != null);
	}

	@Test
	public void ownDiagnosisShownAndUpdatedFromTheReferenceList() throws Exception {
		login(3);
		// Fetches the diagnosis reference list from the backend and stores it locally, since the
		// update screen lists from the local database.
		List<Diagonsis> all = fetch(l -> new DiagonsisUitl().getDiagonsis(0, 800, l));
		PublicDataBaseManager.getInstance(TorviZaApplication.getContext()).insertDiagonsisList(all);
		DiagnosisActivity d = build(DiagnosisActivity.class, extras("USERINFO", patient(3)));
		waitFor(() -> "原发性高血压".equals(text(d, R.id.content)));
		d.findViewById(R.id.right_bt).performClick();
		UpdateDiagonsisActivity u = start(next(d));
		ListView lv = (ListView) u.findViewById(R.id.mListView);
		// Five diagnoses are offered; position 4 is ticked because it is the patient's current
		// one.
		assertEquals(5, lv.getCount());
		assertEquals("2型糖尿病", text(row(lv, 0), R.id.medicine_raidobutton));
		assertTrue(((CheckBox) row(lv, 4).findViewById(R.id.medicine_raidobutton)).isChecked());
		// Ticking position 0 adds a second diagnosis to the current one.
		row(lv, 0).findViewById(R.id.medicine_raidobutton).performClick();
		u.findViewById(R.id.right_bt).performClick();
		waitToast("保存成功");
		assertTrue(u.isFinishing());
		DiagnosisActivity back = build(DiagnosisActivity.class, extras("USERINFO", patient(3)));
		// A screen built again shows both names joined in list order.
		waitFor(() -> "2型糖尿病、原发性高血压".equals(text(back, R.id.content)));
	}

	@Test
	public void aPatientsDiagnosisCannotBeChanged() throws Exception {
		// As doctor 90, the patient's diagnosis is only shown.
		DiagnosisActivity d = build(DiagnosisActivity.class, extras("USERINFO", patient(3)));
		waitFor(() -> "原发性高血压".equals(text(d, R.id.content)));
		d.findViewById(R.id.right_bt).performClick();
		waitToast("不能修改被监护人的诊断结果");
		// The change is refused with a toast and no screen is started.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void medicinePickerSearchesTicksAndReturnsThePicked() throws Exception {
		List<Medicine> all = new ArrayList<Medicine>();
		// Fetches each of the three extend types and tags every entry with the type it was fetched
		// under before storing all of them locally.
		for (int type = 0; type < 3; type++) {
			final int ty = type;
			List<Medicine> got = fetch(l -> new MedicineUtil().getAllMedicine(ty, l));
			for (Medicine m : got) {
				m.setExtendType(ty);
				all.add(m);
			}
		}
		PublicDataBaseManager.getInstance(TorviZaApplication.getContext()).insertMedicineList(all);
		// ExtendType 0 lists three entries.
		MedicineActivity m = build(MedicineActivity.class, extras("ExtendType", 0));
		assertEquals("服药信息", text(m, R.id.title_name));
		ListView lv = (ListView) m.findViewById(R.id.mListView);
		assertEquals(3, lv.getAdapter().getCount());
		// Confirming with nothing ticked only shows a toast.
		m.findViewById(R.id.right_tv).performClick();
		waitToast("未选择信息");
		EditText search = (EditText) m.findViewById(R.id.search);
		// The search filters the adapter at once, for a Latin-letter query as well as a Chinese
		// one.
		search.setText("xiao");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("二甲");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("二甲双胍", text(row(lv, 0), R.id.medicine_raidobutton));
		// Ticks the only match.
		row(lv, 0).findViewById(R.id.medicine_raidobutton).performClick();
		// With the filter cleared the ticked entry is at position 1: the tick follows the entry,
		// not the position.
		search.setText("");
		assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.medicine_raidobutton)).isChecked());
		assertFalse(((CheckBox) row(lv, 0).findViewById(R.id.medicine_raidobutton)).isChecked());
		((PinnedHeaderListView) lv).configureHeaderView(0);
		TextView header = ReflectionHelpers.getField(lv, "mHeaderView");
		assertEquals("A", header.getText().toString());
		// With one entry ticked, confirming returns RESULT_OK and the list of picked entries.
		m.findViewById(R.id.right_tv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		@SuppressWarnings("unchecked")
		List<Medicine> picked = (List<Medicine>) shadowOf(m).getResultIntent().getSerializableExtra("MEDICINE");
		assertEquals(1, picked.size());
		assertEquals("二甲双胍", picked.get(0).getMpName());
	}

	@Test
	public void fiveStepTherapyOpensEachStep() throws Exception {
		FiveStepTherapyActivity f = build(FiveStepTherapyActivity.class, extras("USERINFO", patient(3)));
		// ids[i] must open opens[i]; two buttons open the same screen class.
		int[] ids = { R.id.jiancha, R.id.wenjuan, R.id.idea, R.id.auxiliary, R.id.arrange };
		Class<?>[] opens = { TherapyJianChaActivity.class, QuestionnaireActivity.class, TherapyJianChaActivity.class,
				TherapyAuxiliaryActivity.class, TherapyArrangeActivity.class };
		for (int i = 0; i < ids.length; i++) {
			f.findViewById(ids[i]).performClick();
			Intent intent = next(f);
			assertEquals(opens[i].getName(), intent.getComponent().getClassName());
			Activity step = start(intent);
			// Each step opens with the extras the therapy screen gave it and does not close
			// itself.
			assertFalse(step.isFinishing());
		}
	}

	@Test
	public void healthVideosRefreshAndPlayTheDownloadedFile() throws Exception {
		HealthyVideoListActivity v = build(HealthyVideoListActivity.class, extras("USERINFO", patient(3)));
		ListView lv = (ListView) v.findViewById(R.id.listview);
		waitFor(() -> items(lv) == 2);
		// Position 0 is the pull-to-refresh header; the adapter returns the header view itself, so
		// this TextView is the live one.
		TextView hint = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlistview_header_hint_textview);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag 590 pixels down, then release, starts a refresh.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals("正在刷新...", hint.getText().toString());
		// The hint returns to its idle text once the refresh ends.
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));

		// Position 1 is the first video after the header.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent play = next(v);
		assertEquals("正确洗手六步法", ((HealthyVideo) play.getSerializableExtra("HEALTHYVIDEO")).getVideoTitle());
		HealthyVideoPlayActivity p = start(play);
		VideoView video = (VideoView) p.findViewById(R.id.video);
		// The URI is set only once the download is done.
		waitFor(() -> shadowOf(video).getVideoURIString() != null);
		String played = shadowOf(video).getVideoURIString();
		// The player gets a local file of nonzero length, not the remote URL.
		assertTrue(played, played.endsWith("/handwash.mp4") && new File(played).length() > 0);
		// a playback error is taken, the player stays
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertFalse(p.isFinishing());

		HealthyVideo gone = new HealthyVideo();
		// A video URL the server has no file for.
		gone.setVideoUrl(server.baseUrl() + "/files/gone.mp4");
		HealthyVideoPlayActivity none = build(HealthyVideoPlayActivity.class, extras("HEALTHYVIDEO", gone));
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The waiting dialog closes when the download fails.
		waitFor(() -> !waiting.isShowing());
		none.findViewById(R.id.start).performClick(); // not the video downloaded before
		assertNull(shadowOf((VideoView) none.findViewById(R.id.video)).getVideoURIString());
	}

	@Test
	public void recordListsLoadMoreAfterAFailureAndAfterARefresh() throws Exception {
		// SYSTEM_RANGE(1, 20) adds 20 records with distinct times: with the 2 already there,
		// patient 3 has 22 questionnaire records and, below, 22 treatments.
		server.db.update("INSERT INTO wj_record (paper_id, user_id, create_time) SELECT 1, 3, 1700000000000 + X FROM SYSTEM_RANGE(1, 20)");
		server.db.update("INSERT INTO treatment (patient_id, doctor_id, content, create_time) SELECT 3, 90, '复查', 1700000000000 + X "
				+ "FROM SYSTEM_RANGE(1, 20)");
		PatientUserInfo p = patient(3);
		HistoryMeasureActivity m = build(HistoryMeasureActivity.class, extras("USERINFO", p, "meaType", 1));
		// Type-1 measures total 25: a first page of 20, then 5.
		loadMoreAfterAFailure((ListView) m.findViewById(R.id.listview), 25);
		// A refresh starts paging again from the first page, so the whole check is repeated.
		m.onRefresh();
		loadMoreAfterAFailure((ListView) m.findViewById(R.id.listview), 25);
		WenJuan wj = new WenJuan();
		wj.setPaperId(1);
		HistoryQuestionnaireActivity h = build(HistoryQuestionnaireActivity.class,
				extras("USERINFO", p, "MEDICINE", p.getMedicinelist().get(0), "WENJUAN", wj));
		loadMoreAfterAFailure((ListView) h.findViewById(R.id.listview), 22);
		h.onRefresh();
		loadMoreAfterAFailure((ListView) h.findViewById(R.id.listview), 22);
		TreatmentActivity t = build(TreatmentActivity.class, extras("USERINFO", p));
		loadMoreAfterAFailure((ListView) t.findViewById(R.id.listview), 22);
	}

	@Test
	public void questionnaireScreensWithoutTheirExtrasClose() throws Exception {
		// Both screens close themselves in create when their extras are missing.
		assertTrue(build(QuestionnaireActivity.class, new Intent()).isFinishing());
		assertTrue(build(QuestionnaireResultsActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void incomingReferralsAgreedOrRefusedStayAnswered() throws Exception {
		ReferralActivity r = build(ReferralActivity.class, new Intent());
		ListView lv = (ListView) r.findViewById(R.id.listview);
		// Three incoming referrals, with no header in this list.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		View first = row(lv, 0);
		assertEquals("王强", text(first, R.id.tv_Name));
		assertEquals("高血压", text(first, R.id.disease));
		assertEquals("市第一人民医院心内科张明", text(first, R.id.content));
		// The third referral is agreed already.
		assertEquals("已同意", text(row(lv, 2), R.id.shenhe));
		// Agrees to the first referral and refuses the second.
		first.findViewById(R.id.bt_add).performClick();
		waitToast("同意转诊成功");
		row(lv, 1).findViewById(R.id.refuse).performClick();
		waitToast("拒绝转诊成功");
		// Rebuilt rows show the stored answers: the agree button is hidden and the status text
		// changed.
		View again = row(lv, 0);
		assertEquals(View.GONE, again.findViewById(R.id.bt_add).getVisibility());
		assertEquals("已同意", text(again, R.id.shenhe));
		assertEquals("已拒绝", text(row(lv, 1), R.id.shenhe));
		// On the server, agreed is status 1 and refused is status 2.
		assertEquals(1, count("SELECT 1 FROM referral WHERE trans_id = 1 AND status = 1"));
		assertEquals(1, count("SELECT 1 FROM referral WHERE trans_id = 2 AND status = 2"));
		// the row of 王强 reused for 陈晨, who has no disease on record
		assertEquals("", text(lv.getAdapter().getView(2, again, lv), R.id.disease));
	}

	@Test
	public void applyForAReferralToADoctor() throws Exception {
		// Fetches the doctor the referral goes to; the row checked below records them as doctor 2
		// of hospital 1, department 2.
		DoctorUserInfo li = fetch(l -> new UserInfoUtil().getADoctorInfo(90, 1, 2, l));
		ZhuanZhenAlrryActivity z = build(ZhuanZhenAlrryActivity.class, extras("DOCTINFO", li));
		// An empty reason is refused.
		z.findViewById(R.id.right_bt).performClick();
		waitToast("理由不能为空");
		((EditText) z.findViewById(R.id.liyou)).setText("血糖控制不佳");
		z.findViewById(R.id.right_bt).performClick();
		waitToast("转诊申请成功");
		assertTrue(z.isFinishing());
		// The new referral is filed by the logged-in doctor 90 with status 0.
		assertEquals(1, count("SELECT 1 FROM referral WHERE user_id = 90 AND doctor_id = 2 AND hospital_id = 1 AND dept_id = 2 "
				+ "AND status = 0 AND reason = '血糖控制不佳'"));
	}

	// ---- helpers

	private void login(int userId) throws Exception {
		// Quoted aliases keep the JSON keys lowercase "n" and "v", since unquoted ones would be
		// upper-cased by the database.
		JSONObject u = server.db.one("SELECT user_name AS \"n\", verify AS \"v\" FROM users WHERE user_id = ?", userId);
		// Web's static user id and check code are read by every util call, so they are set before
		// any fetch.
		Web.setUserID(userId);
		Web.setCheckCode("chcode");
		DoctorUserInfo me = new DoctorUserInfo();
		me.setUserId(userId);
		me.setUserName(u.getString("n"));
		// Copies the stored verify value so the app sees the same state as the backend.
		me.setVerify(u.getIntValue("v"));
		TorviZaApplication.setUser(me);
	}

	private PatientUserInfo patient(int id) {
		// Asks as the logged-in user, so the result depends on the last login().
		return fetch(l -> new UserInfoUtil().getPatienInfo(Web.getgUserID(), 1, id, l));
	}

	/**
	 * Lets fetch() wrap any util method that answers through an OnResultListener.
	 */
	interface Call {
		void run(OnResultListener l);
	}

	/** Runs an app util call and gives its successful answer. */
	@SuppressWarnings("unchecked")
	private <T> T fetch(Call call) {
		// A one-slot array because the lambda cannot assign a local variable; it stays null until
		// the listener is called.
		Object[] got = new Object[1];
		// On failure a string is stored, so the unchecked cast fails with a ClassCastException
		// where the caller uses the value instead of waiting on.
		call.run((ok, code, obj) -> got[0] = ok ? obj : "failed " + code);
		waitFor(() -> got[0] != null);
		return (T) got[0];
	}

	/**
	 * Takes key-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Intent extras(Object... kv) {
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof Integer) {
				// Integers go in as int so getIntExtra can read them; every other value must be
				// Serializable or the cast throws.
				i.putExtra((String) kv[k], (int) (Integer) v);
			} else {
				i.putExtra((String) kv[k], (java.io.Serializable) v);
			}
		}
		return i;
	}

	private static <T extends Activity> T build(Class<T> cls, Intent i) {
		// setup() runs the activity through create, start, resume and makes it visible.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent i) throws Exception {
		// Uses the Intent's component class, so an Intent without a component fails here.
		return build((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the Intent from the queue, so a second call gives the one
		// after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private static View row(ListView lv, int position) {
		// A null convertView gives a new row each call; header and footer positions return those
		// views themselves.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwraps a HeaderViewListAdapter so header and footer views are not counted.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	private static View footer(ListView lv) {
		// The last adapter position is the load-more footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void postAdvice(String text) {
		// The latest dialog must be the advice dialog the caller just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.content)).setText(text);
		d.findViewById(R.id.post).performClick();
	}

	/** A picture the camera took: a copy of a seed image in the app's files. */
	private static String localPng() throws Exception {
		// Always the same name, so each call overwrites the previous copy.
		File f = new File(TorviZaApplication.getContext().getFilesDir(), "photo.png");
		// The seed image comes from the test classpath.
		try (InputStream in = RecordsTest.class.getResourceAsStream("/records/ecg.png"); FileOutputStream out = new FileOutputStream(f)) {
			out.write(in.readAllBytes());
		}
		return f.getPath();
	}

	/** The picture the camera took, through the add tile. */
	private static void pick(AddTreatmentActivity add, String path) {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.imgs);
		// The add tile is the last grid item, so its position is count minus one.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		// Answers the camera Intent with request code 1 and the path in "thumb".
		shadowOf(add).receiveResult(next(add), 1, new Intent().putExtra("thumb", path));
	}

	private static void deletePicture(AddTreatmentActivity add, int position) {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.imgs);
		// The delete button of a new row view is bound to that position's picture.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.delete).performClick();
	}

	/** The first page shows; a load with the server out of reach, then one with it back, shows all rows. */
	private static void loadMoreAfterAFailure(ListView lv, int all) {
		waitFor(() -> items(lv) == 20);
		// BASE_URL is static; pointing it at a path that does not exist makes the next load fail.
		String base = Web.BASE_URL;
		Web.BASE_URL = base + "/gone";
		View more = footer(lv).findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// After the failure the footer offers loading more again, so the same page can be asked
		// for once more.
		waitFor(() -> "加载更多".equals(text(footer(lv), R.id.xlistview_footer_hint_textview)));
		// Restored before the retry, so later requests reach the server.
		Web.BASE_URL = base;
		more.performClick();
		// The retry loads the rest, so all rows are shown.
		waitFor(() -> items(lv) == all);
	}

	private int count(String sql) throws Exception {
		// Counts returned rows, so the queries only select a constant.
		return server.db.query(sql).size();
	}

	private void waitRows(String sql, int n) {
		waitFor(() -> {
			try {
				return count(sql) == n;
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so they are wrapped to fail the
				// test.
				throw new AssertionError(e);
			}
		});
	}

	private static void waitFor(java.util.function.BooleanSupplier c) {
		TestSupport.waitFor(c);
	}

	private static void waitToast(String text) {
		// Only the latest toast is compared, so a matching toast replaced by another before the
		// poll is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
