/*
 * Sends HTTP requests to the app's local listener and checks the JSON it returns, after filling
 * the app's SQLite tables through the DAO classes or raw inserts. Every request goes to api.php
 * with app=collective_grade, and the act parameter picks the command. call asserts status 200 and
 * returns the body, get parses that body as an object, and list parses its data field, which holds
 * JSON text. Some acts send UDP datagrams to port 5188 or write a last-command mailbox and shared
 * preferences that later requests read. Other tests fire overlapping requests and repeated sign-in
 * broadcasts to check that replies stay apart.
 */
package com.lordator.happyzebra.personalserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordator.happyzebra.json2sqlite.CollectiveGradeInfoDao;
import com.lordator.happyzebra.json2sqlite.CoursewareFolderInfoDao;
import com.lordator.happyzebra.json2sqlite.CoursewareInfoDao;
import com.lordator.happyzebra.json2sqlite.DbHelper;
import com.lordator.happyzebra.json2sqlite.FavorMusicInfoDao;
import com.lordator.happyzebra.json2sqlite.StudentInfoDao;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts the app, fills its database and talks to the listener it opened on port 5190. */
@RunWith(RobolectricTestRunner.class)
public class HtmlCommandHandlerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static String call(String query, String form) throws Exception {
		// Proxy.NO_PROXY skips any system proxy, so the request goes straight to the local
		// listener.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5190/api.php?app=collective_grade&" + query)
				.openConnection(Proxy.NO_PROXY);
		// Asks for the connection to close after one reply, so no connection is reused between
		// requests.
		c.setRequestProperty("Connection", "close");
		// Calling setDoOutput makes HttpURLConnection send a POST with the form as its body;
		// without a form the request is a GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Even acts whose result is false must answer 200, as the uncached status check shows.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static JSONObject get(String query) throws Exception {
		return new JSONObject(call(query, null));
	}

	/** The replies that carry a list as JSON text in data. */
	private static JSONArray list(String query) throws Exception {
		// The list acts put their array in data as a string, so it is parsed a second time.
		return new JSONArray(get(query).getString("data"));
	}

	/**
	 * Three students are stored: two in class 7 and one in class 8, and only the first has a
	 * head_pic.
	 */
	private void students() {
		StudentInfoDao dao = new StudentInfoDao(app, "[{id:'1',nickname:'Ann',class_id:'7',head_pic:'a.png'},"
				+ "{id:'2',nickname:'Bo',class_id:'7'},{id:'3',nickname:'Cy',class_id:'8'}]");
		dao.insertModelToDb(dao.addObjectToList());
	}

	@Test
	public void rollCall() throws Exception {
		students();
		// The socket is bound before the command is sent, because a datagram sent to an unbound
		// port is lost; the timeout makes a lost datagram fail the test instead of hanging it.
		DatagramSocket udp = new DatagramSocket(5188);
		udp.setSoTimeout(5000);
		// startSignCode returns an empty body, stores the class id in the preferences, and sends a
		// qd datagram that carries that id.
		assertEquals("", call("act=startSignCode&class_id_jtk=7", null));
		assertEquals("7", app.getSharedPreferences("ADHZ_FiILE", 0).getString("class_id_jtk", null));
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		udp.receive(packet);
		udp.close();
		// Only packet.getLength() bytes are decoded, because the 512-byte buffer is larger than
		// the message.
		JSONObject qd = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
		assertEquals("qd", qd.getString("cmd"));
		assertEquals("7", qd.getJSONObject("prm").getString("class_id"));

		// The first list this handler builds, then one after the all-classes list.
		assertEquals(2, list("act=get_all_student_list&class_id=7").length());
		assertEquals(3, list("act=get_all_student_list_count").length());
		// Unlike the list acts, get_student_list returns data as a real JSON array.
		JSONArray roll = get("act=get_student_list&class_id=7").getJSONArray("data");
		assertEquals("a.png", roll.getJSONObject(0).getString("head_pic"));
		assertEquals("Bo", roll.getJSONObject(1).getString("nickname"));
		JSONObject ann = get("act=student_sign_in&student_id=1&ip=10.0.0.5").getJSONArray("data").getJSONObject(0);
		assertEquals("Ann", ann.getString("nickname"));
		// Marking student 2 returns all of class 7: student 1 keeps the IP from its own sign-in,
		// and student 2 now has status "1" and the IP just sent.
		JSONArray signed = list("act=update_student_list&student_id_jtk=2&fromip=10.0.0.6&class_id_jtk=7");
		assertEquals(2, signed.length());
		assertEquals("10.0.0.5", signed.getJSONObject(0).getString("ip"));
		assertEquals("1", signed.getJSONObject(1).getString("status"));
		assertEquals("10.0.0.6", signed.getJSONObject(1).getString("ip"));
	}

	@Test
	public void everySignInCallSendsItsThreeDatagrams() throws Exception {
		DatagramSocket udp = new DatagramSocket(5188);
		udp.setSoTimeout(2000);
		// Counts datagrams per class id, so a duplicate for one class cannot hide a missing one
		// for another.
		Map<String, Integer> sent = new HashMap<String, Integer>();
		for (int i = 0; i < 30; i++) {
			call("act=startSignCode&class_id_jtk=" + i, null);
		}
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		try {
			// Thirty commands at three datagrams each give 90 receives, and a timeout ends the
			// loop early, leaving the missing ones to the per-class checks below.
			for (int i = 0; i < 90; i++) {
				udp.receive(packet);
				String qd = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"))
						.getJSONObject("prm").getString("class_id");
				sent.merge(qd, 1, Integer::sum);
			}
		} catch (SocketTimeoutException lost) {
			// counted below
		} finally {
			udp.close();
		}
		for (int i = 0; i < 30; i++) {
			// A class that never arrived gives null here and fails with its own number in the
			// message.
			assertEquals("class " + i, Integer.valueOf(3), sent.get(String.valueOf(i)));
		}
	}

	@Test
	public void overlappingRequestsEachGetTheirOwnClass() throws Exception {
		students();
		ExecutorService pupils = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> replies = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 200; i++) {
			// Requests alternate between class 7 (two students) and class 8 (one), so a reply
			// built from another request's class has the wrong size or class_id.
			final String classId = i % 2 == 0 ? "7" : "8";
			replies.add(pupils.submit(() -> {
				JSONArray roll = get("act=get_student_list&class_id=" + classId).getJSONArray("data");
				boolean own = roll.length() == ("7".equals(classId) ? 2 : 1);
				for (int row = 0; row < roll.length(); row++) {
					own &= classId.equals(roll.getJSONObject(row).getString("class_id"));
				}
				return own;
			}));
		}
		int wrong = 0;
		for (Future<Boolean> reply : replies) {
			// Future.get waits for each reply and rethrows any failure inside the task, so an
			// error also fails the test.
			wrong += reply.get() ? 0 : 1;
		}
		pupils.shutdown();
		assertEquals(0, wrong);
	}

	@Test
	public void classCommandsWriteTheMailboxStudentsRead() throws Exception {
		students();
		call("act=student_sign_in&student_id=1&ip=10.0.0.5", null);
		assertTrue(get("act=end_class&class_id=7").getBoolean("result"));
		// Ending the class resets the first student's sign-in status to "0" and writes a dismiss
		// command to the mailbox.
		assertEquals("0", get("act=get_student_list&class_id=7").getJSONArray("data").getJSONObject(0).getString("status"));
		JSONObject last = get("act=student_get_last_command").getJSONObject("data");
		assertEquals("dismiss", last.getString("cmd"));
		assertEquals("1", last.getJSONObject("prm").getString("class_id"));

		get("act=teacher_assign_jl&student_id=2");
		// Each teacher command overwrites the mailbox, so the last command becomes jl with the
		// student id.
		last = get("act=student_get_last_command").getJSONObject("data");
		assertEquals("jl", last.getString("cmd"));
		assertEquals("2", last.getJSONObject("prm").getString("student_id"));

		call("act=student_task_submit&ID=1&score=90", null);
		// Ending the task clears the submitted scores and leaves back in the mailbox.
		assertTrue(get("act=end_class_task").getBoolean("result"));
		assertEquals(0, list("act=selectScore").length());
		assertEquals("back", get("act=student_get_last_command").getJSONObject("data").getString("cmd"));

		assertEquals("back", get("act=xunhuan").getJSONObject("data").getString("cmd"));
		// xunhuan1 answers play for music 24633, while xunhuan answers back.
		JSONObject play = get("act=xunhuan1").getJSONObject("data");
		assertEquals("play", play.getString("cmd"));
		assertEquals("24633", play.getJSONObject("prm").getString("musicId"));
	}

	@Test
	public void favouritesAndCache() throws Exception {
		// The non-ASCII name is URL-encoded for the query, and the stored favourite returns it
		// decoded.
		String name = URLEncoder.encode("小星星", "UTF-8");
		assertTrue(get("act=get_collect_download&musicId=5&musicname=" + name + "&libraryname=Lib&pdf_path=p/5.pdf").getBoolean("result"));
		JSONObject favour = list("act=favor_music_get").getJSONObject(0);
		assertEquals("小星星", favour.getString("musicname"));
		assertEquals("p/5.pdf", favour.getString("pdf_path"));

		get("act=user_cache_music&musicId=5&userid=u1&musicname=" + name + "&libraryname=Lib&pdf_path=p/5.pdf");
		assertEquals("已缓存", get("act=user_cache_music_status&musicId=5&userid=u1").getString("msg"));
		// A music id the user never cached reports result false.
		assertFalse(get("act=user_cache_music_status&musicId=6&userid=u1").getBoolean("result"));
		JSONObject cached = get("act=user_cache_music_list&userid=u1").getJSONArray("data").getJSONObject(0);
		assertEquals("Lib", cached.getString("libraryname"));
		assertEquals("u1", cached.getString("userid"));
	}

	@Test
	public void daosStoreClassesCoursewareAndFavourites() throws Exception {
		CollectiveGradeInfoDao grades = new CollectiveGradeInfoDao(app, "[{id:'7',title:'Piano A',student_count:'2'}]");
		grades.insertModelToDb(grades.addObjectToList());
		CoursewareFolderInfoDao folders = new CoursewareFolderInfoDao(app, "[{folder_id:'3',folder_name:'Scales'},{folder_id:'4',folder_name:'Songs'}]");
		folders.insertModelToDb(folders.addObjectToList());
		CoursewareInfoDao items = new CoursewareInfoDao(app, "[{id:'10',title:'C major',courseware_pic:'c.png',folder_id:'3'},{id:'11',title:'Waltz',folder_id:'4'}]");
		items.insertModelToDb(items.addObjectToList());
		FavorMusicInfoDao favours = new FavorMusicInfoDao(app, "[{id:'5',musicname:'Minuet',libraryname:'Bach',pdf_path:'m.pdf'}]");
		favours.insertModelToDb(favours.addObjectToList());

		JSONObject grade = get("act=get_collective_grade_list").getJSONArray("data").getJSONObject(0);
		assertEquals("Piano A", grade.getString("title"));
		assertEquals("2", grade.getString("student_count"));
		assertEquals("Songs", list("act=get_collective_grade_courseware_folder_list").getJSONObject(1).getString("folder_name"));
		JSONArray scales = list("act=get_collective_grade_courseware_list&folder_id=3");
		assertEquals(1, scales.length());
		assertEquals("c.png", scales.getJSONObject(0).getString("courseware_pic"));
		// folder_id 0 returns the courseware of every folder, while folder 3 returns only its own
		// item.
		assertEquals(2, list("act=get_collective_grade_courseware_list&folder_id=0").length());
		assertEquals("Minuet", list("act=favor_music_get").getJSONObject(0).getString("musicname"));
	}

	@Test
	public void aListWithARepeatedIdStoresNoneOfItsRows() throws Exception {
		StudentInfoDao students = new StudentInfoDao(app, "[{id:'1',nickname:'Ann',class_id:'7'},{id:'1',nickname:'Bo',class_id:'7'}]");
		students.insertModelToDb(students.addObjectToList());
		CollectiveGradeInfoDao grades = new CollectiveGradeInfoDao(app, "[{id:'7',title:'Piano A'},{id:'7',title:'Piano B'}]");
		grades.insertModelToDb(grades.addObjectToList());
		CoursewareFolderInfoDao folders = new CoursewareFolderInfoDao(app, "[{folder_id:'3',folder_name:'Scales'},{folder_id:'3',folder_name:'Songs'}]");
		folders.insertModelToDb(folders.addObjectToList());
		CoursewareInfoDao items = new CoursewareInfoDao(app, "[{id:'10',title:'C major',folder_id:'3'},{id:'10',title:'Waltz',folder_id:'3'}]");
		items.insertModelToDb(items.addObjectToList());
		FavorMusicInfoDao favours = new FavorMusicInfoDao(app, "[{id:'5',musicname:'Minuet'},{id:'5',musicname:'Gavotte'}]");
		favours.insertModelToDb(favours.addObjectToList());

		// Every table stays empty, so a repeated id makes a DAO reject its whole list, not just
		// the second row.
		assertEquals(0, list("act=get_all_student_list_count").length());
		assertEquals(0, get("act=get_collective_grade_list").getJSONArray("data").length());
		assertEquals(0, list("act=get_collective_grade_courseware_folder_list").length());
		assertEquals(0, list("act=get_collective_grade_courseware_list&folder_id=0").length());
		assertEquals(0, list("act=favor_music_get").length());
	}

	@Test
	public void homeworkScores() throws Exception {
		students();
		SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
		String task = "insert into base_collective_grade_home_task_info(teacher_id,class_id,music_name,dateline,upload_flg) values (?,?,?,?,?)";
		db.execSQL(task, new Object[] { "t1", "7", "Old", "100", "1" });
		db.execSQL(task, new Object[] { "t1", "7", "New", "200", "0" });
		// The helper database is closed before the requests, so the listener reads rows that are
		// already committed.
		db.close();

		// This is the only POST in the file: the score goes in the form body, not in the query.
		assertTrue(new JSONObject(call("act=student_task_submit", "ID=1&score=90")).getBoolean("result"));
		JSONObject score = list("act=selectScore").getJSONObject(0);
		assertEquals("Ann", score.getString("nickname"));
		assertEquals("90", score.getString("score"));

		// Of class 7's two homework rows, only the later one, dateline 200, is returned.
		assertEquals("New", list("act=last_class_music_get&class_id_jtk=7").getJSONObject(0).getString("music_name"));
		// A class without homework gets no list, not class 7's latest date
		assertEquals("", get("act=last_class_music_get&class_id_jtk=8").getString("data"));
		assertEquals("New", list("act=last_class_music_get_count&teacher_id=t1").getJSONObject(0).getString("music_name"));
		// update_last_class_music returns one row for teacher t1.
		assertEquals(1, list("act=update_last_class_music&teacher_id=t1").length());
		assertTrue(get("act=update_class_homework_teacherById&teacher_id=t1").getBoolean("result"));
		// After update_class_homework_teacherById, the count list for teacher t1 is empty.
		assertEquals(0, list("act=last_class_music_get_count&teacher_id=t1").length());
	}

	@Test
	public void flowersAndWifi() throws Exception {
		students();
		get("act=teacher_assign_jl&student_id=2");
		get("act=teacher_assign_jl&student_id=2");
		// Each jl assignment adds one flower, so two calls give student 2 two flowers.
		assertEquals(2, get("act=select_flower_num&student_id=2").getJSONObject("data").getInt("flower"));
		// An unknown student has none, whatever the request before counted
		assertEquals(0, get("act=select_flower_num&student_id=99").getJSONObject("data").getInt("flower"));
		JSONObject first = get("act=assign_jl_list&class_id_jtk=7").getJSONArray("data").getJSONObject(0);
		// Student 2, who has two flowers, is listed ahead of student 1, who has none.
		assertEquals("Bo", first.getString("nickname"));
		assertEquals(2, first.getInt("flower"));
		// Under Robolectric no WiFi is connected, so yanzheng answers with its err text.
		assertEquals("未连接WiFi", get("act=yanzheng").getString("err"));
	}
}
