/*
 * Exercises the PushDialogActivity types whose buttons send requests to a ReplacementServer. Each
 * test checks both the toast the reply produces and the server state it changes. A fresh server is
 * started before each test and stopped after it, and classRoom points at that server's T-1001
 * class. Requests run asynchronously, so each check of a reply first waits for its toast through
 * awaitToast.
 */
package com.lordator.happyzebra.activity.push;

import static com.lordator.happyzebra.activity.push.PushDialogActivityTest.logIn;
import static com.lordator.happyzebra.activity.push.PushDialogActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The push dialogs whose buttons call the server (the replacement, seeded: teacher 1, pupils 2 and 3 in class T-1001). */
@RunWith(RobolectricTestRunner.class)
public class PushDialogRequestsTest {

	private ReplacementServer server;
	private State.ClassRoom classRoom;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		// Taken from the fresh server, so changes made by one test never carry into the next.
		classRoom = server.state.classRoom("T-1001");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void click(PushDialogActivity dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Polls until the latest toast equals text exactly; a toast with any other wording keeps
		// it waiting.
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private State.Application application(String kind, String userid) {
		// Returns the first application matching both kind and user, or null. A duplicate later in
		// the list is never seen.
		for (State.Application a : server.state.applications) {
			if (a.kind.equals(kind) && a.userid.equals(userid)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void teacherAcceptsOneJoinRequestAndRefusesAnother() throws Exception {
		// Emptied so that afterwards the members list shows only who was accepted.
		classRoom.members.clear();
		for (String pupil : new String[] {"2", "3"}) {
			State.Application a = new State.Application();
			a.id = "j" + pupil;
			a.kind = "join";
			a.userid = pupil;
			a.classroom_code = "T-1001";
			server.state.applications.add(a);
		}
		logIn("1");
		PushDialogActivity dialog = open("2", "studentId", "3", "classroom_code", "T-1001", "teacher_name", "Teacher Li");
		// The left button accepts pupil 3 and the right button below refuses pupil 2. The final
		// members ["3"] and pupil 2's status "2" show that each button reached the right
		// application.
		click(dialog, R.id.button_left);
		awaitToast("同意加入班级");
		assertTrue(dialog.isFinishing());
		dialog = open("2", "studentId", "2", "classroom_code", "T-1001");
		click(dialog, R.id.button_right);
		awaitToast("拒绝加入班级");
		assertTrue(dialog.isFinishing());
		assertEquals(List.of("3"), classRoom.members);
		assertEquals("2", application("join", "2").status);
	}

	@Test
	public void quitDialogClosesAtOnceAndTheQuitStillReachesTheServer() throws Exception {
		logIn("1");
		PushDialogActivity dialog = open("3", "msg", "Xiao Ming asks to leave", "studentId", "2");
		click(dialog, R.id.button_left);
		// The dialog finishes before the reply arrives; the toast and the removal of pupil 2 still
		// follow.
		assertTrue(dialog.isFinishing());
		awaitToast("退出成功");
		assertEquals(List.of("3"), classRoom.members);
	}

	@Test
	public void teacherAcceptsTeaching() throws Exception {
		logIn("1");
		PushDialogActivity dialog = open("5", "msg", "Teach Xiao Hong?", "id", "1");
		click(dialog, R.id.button_left);
		awaitToast("同意授课");
		assertTrue(dialog.isFinishing());
		// The application is looked up by its id "1", the value passed as the "id" extra.
		assertEquals("1", server.state.application("1").status);
	}

	@Test
	public void pupilsLeaveApplicationReachesTheClassTeacher() throws Exception {
		logIn("2");
		PushDialogActivity dialog = open("6");
		assertEquals("是否退出该班级？", PushDialogActivityTest.text(dialog));
		click(dialog, R.id.button_left);
		assertTrue(dialog.isFinishing());
		awaitToast("ok");
		// teacher_id "1" was not passed in the intent, because the dialog was opened with no
		// extras.
		assertEquals("1", application("leave", "2").teacher_id);
		// a second application is refused, and the refusal is shown
		click(open("6"), R.id.button_left);
		awaitToast("failed : an application is already waiting");
	}
}
