/*
 * Shows JoinClassRoomDialogFragment over the activity from SettingsTestBase, types a classroom
 * code and a teacher name, and checks the join application the ReplacementServer receives. Missing
 * fields are refused locally by toast, classroom code first and then teacher name. A wrong teacher
 * comes back as the server's refusal. The hidden map button still opens
 * SelectTeacherByMapDialogActivity when its click handler is called directly.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.JoinClassRoomDialogFragment;
import com.lordator.happyzebra.activity.SelectTeacherByMapDialogActivity;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinClassRoomTest extends SettingsTestBase {

	private JoinClassRoomDialogFragment show() {
		JoinClassRoomDialogFragment dialog = JoinClassRoomDialogFragment.getInstance();
		dialog.show(activity.getSupportFragmentManager(), "join");
		// Running the main looper commits the show transaction, so getView is non-null once this
		// returns.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void applicationToJoinAClassReachesItsTeacher() throws Exception {
		// Pupil 3 leaves T-1001 first, so the join is for a class the pupil is not yet in.
		server.state.classRoom("T-1001").members.remove("3");
		login("3");
		JoinClassRoomDialogFragment dialog = show();
		View v = dialog.getView();
		((EditText) v.findViewById(R.id.edit_text_classroom_id)).setText("T-1001");
		((EditText) v.findViewById(R.id.edit_text_teacher_name)).setText("Teacher Li");
		click(v.findViewById(R.id.join_classroom));
		// The dialog closes after a successful reply, which marks the request as done.
		Await.until(() -> dialog.getDialog() == null);
		assertEquals("申请已发送，请耐心等候", ShadowToast.getTextOfLatestToast());
		State.Application applied = server.state.applications.get(server.state.applications.size() - 1);
		assertEquals("join 3 T-1001", applied.kind + " " + applied.userid + " " + applied.classroom_code);
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongTeacherIsReported() throws Exception {
		server.state.classRoom("T-1001").members.remove("3");
		login("3");
		View v = show().getView();
		click(v.findViewById(R.id.join_classroom));
		assertEquals(activity.getString(R.string.hint_input_your_classroom_id), ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.edit_text_classroom_id)).setText("T-1001");
		click(v.findViewById(R.id.join_classroom));
		assertEquals(activity.getString(R.string.hint_input_teacher_name), ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.edit_text_teacher_name)).setText("Nobody");
		click(v.findViewById(R.id.join_classroom));
		Await.until(() -> "failed : the teacher's name does not match the class".equals(ShadowToast.getTextOfLatestToast()));
		// Neither the two empty submits nor the refused one added an application.
		assertEquals(1, server.state.applications.size());
	}

	@Test
	public void mapButtonIsHiddenAndItsCaseOpensTheMapDialog() throws Exception {
		login("3");
		JoinClassRoomDialogFragment dialog = show();
		View map = dialog.getView().findViewById(R.id.learn_map);
		assertEquals(View.GONE, map.getVisibility());
		// Calling onClick directly reaches the map branch, even though the view is GONE and cannot
		// be tapped.
		dialog.onClick(map);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectTeacherByMapDialogActivity.class.getName(), started.getComponent().getClassName());
		// Building the started activity checks that it can be created and shows its window.
		assertTrue(Robolectric.buildActivity(SelectTeacherByMapDialogActivity.class, started).setup().get().getWindow().isActive());
	}
}
