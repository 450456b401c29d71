/*
 * Drives PushDialogActivity with the intents a push would start it with, and checks what each
 * activityType shows and stores. logIn places a user in the static SMApplication.phone, which the
 * activity reads and updates. open builds the intent and runs the activity through setup. Both
 * helpers are also used by the other push tests in this package.
 */
package com.lordator.happyzebra.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.entity.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {

	/**
	 * Replaces whatever user SMApplication.phone held. The returned object is the one the activity
	 * changes, so tests can assert on its fields afterwards.
	 */
	static UserInfoEntity logIn(String id) {
		UserInfoEntity user = new UserInfoEntity();
		user.id = id;
		user.nickname = "pupil" + id;
		user.tasks_amount = "3";
		user.classroom_code = "T-1001";
		SMApplication.phone.setUserInfo(user);
		return user;
	}

	/** Starts the dialog as a push would: activityType plus name/value string extras. */
	static PushDialogActivity open(String type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDialogActivity.class)
				.putExtra("activityType", type);
		// Extras come as name, value pairs; an odd count makes extras[i + 1] throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
	}

	static String text(PushDialogActivity dialog) {
		return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void messageDialogsShowTheMessageAndTheirButtonCloses() {
		UserInfoEntity user = logIn("2");
		for (String type : new String[] {"1", "4", "7"}) {
			PushDialogActivity dialog = open(type, "msg", "message " + type);
			// While open, each message dialog is the phone's current push activity.
			assertSame(dialog, SMApplication.phone.getPushActivity());
			assertEquals("message " + type, text(dialog));
			dialog.findViewById(R.id.button).performClick();
			assertTrue(type, dialog.isFinishing());
		}
		// Starts at "3" and, after the three dialogs, has gone up by exactly one.
		assertEquals("4", user.tasks_amount);
	}

	@Test
	public void refreshStoresTheClassroomCodeOrZero() {
		UserInfoEntity user = logIn("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDialogActivity.class)
				.putExtra("activityType", "7").putExtra("needRefreshUserInfo", true);
		Robolectric.buildActivity(PushDialogActivity.class, intent).setup();
		// With no classroom_code extra, the refresh stores "0".
		assertEquals("0", user.classroom_code);
		// putExtra changes the same intent, so needRefreshUserInfo is still true for this second
		// dialog.
		Robolectric.buildActivity(PushDialogActivity.class,
				intent.putExtra("activityType", "1").putExtra("classroom_code", "T-2002")).setup();
		assertEquals("T-2002", user.classroom_code);
	}

	@Test
	public void unknownOrMissingTypeFinishesAtOnce() {
		for (String type : new String[] {"9", null}) {
			PushDialogActivity dialog = open(type);
			assertTrue(dialog.isFinishing());
			// Unknown and missing types never register as the push activity.
			assertNull(SMApplication.phone.getPushActivity());
		}
	}
}
