/*
 * Opens OffLineDialogActivity with an activityType extra. Type "10" shows a message and ignores
 * the back key; its button clears the stored preferences and the logged-in user, then finishes.
 * Any other type finishes at once. logIn and the "happyzebra" preferences give the button
 * something to clear.
 */
package com.lordator.happyzebra.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffLineDialogActivityTest {

	private static OffLineDialogActivity open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffLineDialogActivity.class)
				.putExtra("activityType", type);
		return Robolectric.buildActivity(OffLineDialogActivity.class, intent).setup().get();
	}

	@Test
	public void loggedElsewhereButtonLogsOutAndCloses() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("happyzebra", Context.MODE_PRIVATE);
		// commit writes synchronously, so the preference is stored before the dialog opens.
		prefs.edit().putString("phone", "13800000002").commit();
		PushDialogActivityTest.logIn("2");

		OffLineDialogActivity dialog = open("10");
		assertEquals("你的账号已在其他地方登录", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		dialog.onBackPressed();
		// Back is swallowed: the button is the only way out of this dialog.
		assertFalse(dialog.isFinishing());

		dialog.findViewById(R.id.button).performClick();
		// The whole "happyzebra" preferences file is emptied, not only the phone entry.
		assertTrue(prefs.getAll().isEmpty());
		assertNull(SMApplication.phone.getUserInfo());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void otherTypeFinishesAtOnce() {
		assertTrue(open("3").isFinishing());
	}
}
