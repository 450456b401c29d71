/*
 * Tests the teacher's homework screens against a ReplacementServer started by Await.server(). Each
 * test opens a screen with the same play extras, waits for the pupil grid to load, then clicks
 * buttons and picks dates through the real dialogs. Sent tasks are read back from the server state
 * and compared field by field with expected rows. The class variants are checked instead through
 * the local database, a UDP broadcast and the local command endpoint. The static MusicPlayActivity
 * fields must be set before a screen is opened, because the screens read them when they build
 * their summaries and tasks.
 */
package com.lordator.happyzebra.activity.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.json2sqlite.DbHelper;
import com.lordator.happyzebra.json2sqlite.StudentInfoDao;
import com.lordator.happyzebra.util.WheelView;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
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

/** The teacher's homework screens, after the play screen has set the piece, user, range and mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkScreensTest {

	/**
	 * The Robolectric application, used for intents, shared preferences and the database helper.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Started before each test and stopped after it, so tasks from earlier tests never appear in
	 * newTasks().
	 */
	private ReplacementServer server;

	@Before
	public void playScreen() {
		// The static fields below outlive a single test, so they are set again every time.
		server = Await.server();
		// As MusicPlayActivity sets them: the piece from its intent, the teacher from the user info,
		// the range from the measure chooser, recognition off when correction mode is chosen.
		MusicPlayActivity.musicId = "24633";
		MusicPlayActivity.mMusicName = "Ode to Joy";
		MusicPlayActivity.currentUserId = "1";
		MusicPlayActivity.currentUserPhone = "13800000001";
		MusicPlayActivity.classroomcode = "T-1001";
		MusicPlayActivity.mMeasureStart = 2;
		MusicPlayActivity.mMeasureEnd = 5;
		MusicPlayActivity.recognize4Homework = false;
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Every screen gets beat 72, staff 1, repeat 1 and mode 1, so these values show up in the
	 * expected task rows.
	 */
	private <T extends Activity> T open(Class<T> screen) throws Exception {
		Intent intent = new Intent(app, screen).putExtra("beat", "72").putExtra("staff", "1").putExtra("repeat", "1")
				.putExtra("mode", "1").putExtra("json_path_jtk", "dir/music_json/24633.json")
				.putExtra("pdf_path_jtk", "dir/music_pdf/24633.pdf").putExtra("collective_grade_id", "7");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Pupils are loaded in the background, so this waits until the grid has exactly the expected
	 * number of children.
	 */
	private static ViewGroup grid(Activity a, int members) throws Exception {
		ViewGroup grid = a.findViewById(R.id.grid_container);
		Await.until(() -> grid.getChildCount() == members);
		return grid;
	}

	/**
	 * Idling the main looper after the click runs any work the screen posted, such as showing a
	 * dialog.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Gives today plus the given number of days in yyyy-MM-dd, the form in which the screens send
	 * and store dates.
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Picks today + days in the date dialog the screen opened. */
	private static void pick(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months start at 0, and DatePickerDialog.updateDate uses the same convention, so
		// the values are passed on unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Skips the first task in server state and flattens each later one into a list of its fields,
	 * in the same order as the expected rows.
	 */
	private List<List<String>> newTasks() {
		List<List<String>> rows = new ArrayList<>();
		for (State.Task t : server.state.tasks.subList(1, server.state.tasks.size())) {
			rows.add(Arrays.asList(t.student_id, t.start_date, t.end_date, t.mode, t.beat, t.repeat, t.startStep, t.endStep,
					t.handflag, t.exercise_number, t.target_score, t.start_score, t.final_score, t.classroom_code, t.auto_up));
		}
		return rows;
	}

	@Test
	public void assignHomeworkSendsTheChosenTaskToEachPickedPupil() throws Exception {
		AssignHomeworkActivity a = open(AssignHomeworkActivity.class);
		ViewGroup grid = grid(a, 2);
		// The summary is built from the static fields and extras: measures 2-5 from mMeasureStart
		// and mMeasureEnd, speed 72 from the beat extra.
		assertEquals("纠错模式/左手/2-5小节/速度72", text(a, R.id.no3_02));
		// Confirm stays disabled until at least one pupil is picked.
		assertFalse(a.findViewById(R.id.confirm).isEnabled());
		grid.getChildAt(0).findViewById(R.id.ib).performClick();
		grid.getChildAt(1).findViewById(R.id.iv).performClick();
		// Both the ib and the iv view of a grid item select the pupil, so two picks show a count
		// of 2.
		assertEquals("2", text(a, R.id.no1_02));
		click(a, R.id.t_2_btnAdd);
		click(a, R.id.t_2_btnAdd);
		click(a, R.id.td_2_btnAdd);

		// The final score from the wheel: scrolled on to 90, then confirmed.
		click(a, R.id.zz_no2);
		AlertDialog wheelDialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = wheelDialog.findViewById(R.id.wheel_view_wv);
		// The height of one wheel row is measured from the first item; if layout had not run it
		// would be 0, which the next line guards against.
		int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		assertTrue(row > 0);
		// scrollTo is absolute, so the wheel lands on the item 30 rows below the first; the
		// assertions below show that item reads 90.
		wheel.scrollTo(0, 30 * row);
		wheelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("90", text(a, R.id.zz_no2));
		assertEquals("90", text(a, R.id.no3_08));

		click(a, R.id.endDate_iv);
		pick(3);
		// The day count includes both ends: from today to today+3 is 4 days.
		assertEquals("4", text(a, R.id.no3_06));
		click(a, R.id.confirm);
		Await.until(a::isFinishing);
		// The fields shared by every pupil's task, in the order newTasks() flattens them; each
		// expected row adds the pupil id in front.
		List<String> task = Arrays.asList(day(0), day(3), "1", "72", "1", "2", "5", "1", "3", "90", "61", "90", "T-1001", "1");
		List<List<String>> expected = new ArrayList<>();
		// Pupils 2 and 3 are the two grid members picked above, and one task is sent for each of
		// them.
		for (String pupil : new String[] { "2", "3" }) {
			List<String> row1 = new ArrayList<>(task);
			row1.add(0, pupil);
			expected.add(row1);
		}
		assertEquals(expected, newTasks());
	}

	@Test
	public void anEndDateBeforeTheStartIsRefused() throws Exception {
		AssignHomeworkActivity a = open(AssignHomeworkActivity.class);
		grid(a, 2).getChildAt(0).findViewById(R.id.ib).performClick();
		click(a, R.id.endDate_iv);
		pick(10);
		click(a, R.id.startDate_iv);
		pick(5);
		// The end picker refuses a day before the start; the shown end date stays the one that is sent.
		click(a, R.id.endDate_iv);
		pick(2);
		assertEquals("选择日期应大于起始日期!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.startDate_iv);
		pick(1);
		// The start moves to today+1 while the end stays at today+10, so 1..10 counts as 10 days.
		assertEquals("10", text(a, R.id.no3_06));
		// A start moved past the end is shown as one day but refused on confirm.
		click(a, R.id.startDate_iv);
		pick(12);
		// With the start (today+12) after the end (today+10), the count shows 1 rather than a
		// negative number.
		assertEquals("1", text(a, R.id.no3_06));
		click(a, R.id.confirm);
		assertEquals("终止日期应大于起始日期!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		click(a, R.id.startDate_iv);
		pick(1);
		click(a, R.id.confirm);
		Await.until(a::isFinishing);
		// Index 2 of a flattened row is end_date, and it must still be today+10.
		assertEquals(day(10), newTasks().get(0).get(2));
	}

	@Test
	public void olderAssignScreenSendsTimesAndTargetScore() throws Exception {
		// This older screen validates that a pupil is picked before it sends anything.
		AssignHomeworkActivity3 a = open(AssignHomeworkActivity3.class);
		ViewGroup grid = grid(a, 2);
		click(a, R.id.confirm);
		assertEquals("请选择需要下发作业的学生!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.select_all);
		// Select all picks both pupils, then clicking the second one drops it again, so only pupil
		// 2 gets a task.
		grid.getChildAt(1).findViewById(R.id.ib).performClick();
		click(a, R.id.ib_no1);
		click(a, R.id.ib_no4);
		click(a, R.id.ib_no4);
		assertEquals("98", text(a, R.id.tv_no4));
		click(a, R.id.endDate);
		pick(7);
		click(a, R.id.confirm);
		Await.until(a::isFinishing);
		// This screen does not send start_score, final_score or auto_up, so those fields are null
		// in server state.
		assertEquals(Arrays.asList(Arrays.asList("2", day(0), day(7), "1", "72", "1", "2", "5", "1", "2", "98", null, null,
				"T-1001", null)), newTasks());
	}

	@Test
	public void classHomeworkListsTheClassFromTheLocalServerAndStoresTheTask() throws Exception {
		// Three local students are inserted; two of them are in class 7.
		StudentInfoDao dao = new StudentInfoDao(app, "[{id:'11',nickname:'Ann',class_id:'7',head_pic:'a.png'},"
				+ "{id:'12',nickname:'Bo',class_id:'7'},{id:'13',nickname:'Cy',class_id:'8'}]");
		dao.insertModelToDb(dao.addObjectToList());
		// The screen shows only students whose class_id matches class_id_jtk, so the grid must end
		// up with the two class-7 rows.
		app.getSharedPreferences("ADHZ_FiILE", 0).edit().putString("class_id_jtk", "7").commit();
		AssignHomeworkClassActivity a = open(AssignHomeworkClassActivity.class);
		ViewGroup grid = grid(a, 2);
		assertEquals("Bo", ((TextView) grid.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
		click(a, R.id.ib_no1);
		click(a, R.id.endDate);
		pick(4);
		click(a, R.id.confirm);
		// Finishing is checked at once, without waiting, because this screen only writes to the
		// local database.
		assertTrue(a.isFinishing());
		Cursor c = new DbHelper(app).getReadableDatabase().rawQuery("select studentids,teacher_id,class_id,music_id,"
				+ "music_name,mode,beat,startStep,endStep,handflag,exercise_number,target_score,repeat,json_path_jtk,"
				+ "pdf_path_jtk,start_date,end_date,upload_flg from base_collective_grade_home_task_info", null);
		// Exactly one row is stored for the whole class: studentids joins the pupil ids with a
		// comma, and upload_flg 0 appears in the stored row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		List<String> row = new ArrayList<>();
		for (int i = 0; i < c.getColumnCount(); i++) {
			row.add(c.getString(i));
		}
		assertEquals(Arrays.asList("11,12", "1", "7", "24633", "Ode to Joy", "1", "72", "2", "5", "1", "2", "100", "1",
				"dir/music_json/24633.json", "dir/music_pdf/24633.pdf", day(0), day(4), "0"), row);
	}

	@Test
	public void classPlayCommandIsWhatThePupilsFetch() throws Exception {
		// server_ip is the prefix of the jsonPath the pupils receive; ip is where the screen sends
		// its command.
		app.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", 0).edit().putString("server_ip", "http://192.168.1.5:5190/").commit();
		app.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", 0).edit().putString("ip", "127.0.0.1").commit();
		AssignClassActivity a = open(AssignClassActivity.class);
		// The score controls are hidden, and with them their label.
		ArrayList<View> labels = new ArrayList<>();
		// findViewsWithText finds only views that are shown, so an empty list means the
		// target-score label is hidden along with its controls.
		a.getWindow().getDecorView().findViewsWithText(labels, app.getString(R.string.homework_target), View.FIND_VIEWS_WITH_TEXT);
		assertTrue(labels.isEmpty());
		// The socket is bound before confirm so the broadcast on port 5188 is not lost; the
		// timeout makes receive fail after 5 s instead of hanging.
		java.net.DatagramSocket udp = new java.net.DatagramSocket(5188);
		udp.setSoTimeout(5000);
		click(a, R.id.confirm);
		assertTrue(a.isFinishing());
		java.net.DatagramPacket packet = new java.net.DatagramPacket(new byte[512], 512);
		udp.receive(packet);
		udp.close();
		assertEquals("play", new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8")).getString("cmd"));
		// The task id returned by the server is saved under task_id, and the same id appears as
		// taskid in the command below.
		assertEquals("123456", app.getSharedPreferences("ADHZ_FiILE", 0).getString("task_id", null));
		// The screen also serves its last command over HTTP on port 5190; Proxy.NO_PROXY keeps the
		// request on the local host.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://127.0.0.1:5190/api.php?app=collective_grade&act=student_get_last_command").openConnection(Proxy.NO_PROXY);
		JSONObject last = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
		assertEquals("play", last.getString("cmd"));
		JSONObject p = last.getJSONObject("prm");
		assertTrue(p.getBoolean("repeat"));
		// pdfPath is the pdf_path_jtk extra unchanged, while jsonPath is server_ip followed by the
		// folder part of json_path_jtk.
		assertEquals(Arrays.asList("24633", "1", "123456", "2", "100", "72", "1", "2", "5", "dir/music_pdf/24633.pdf",
				"http://192.168.1.5:5190/dir/music_json/"),
				Arrays.asList(p.getString("musicId"), p.getString("mode"), p.getString("taskid"),
						p.getString("isCollectiveGrade"), p.getString("score"), p.getString("beat"), p.getString("handflag"),
						p.getString("startStep"), p.getString("endStep"), p.getString("pdfPath"), p.getString("jsonPath")));
	}
}
