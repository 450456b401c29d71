/*
 * Opens EditUserPwdFragment through SettingsTestBase, fills its three password fields and submits.
 * It checks the change on the ReplacementServer and the messages shown for refused input. Local
 * checks answer at once through alertText, while the server's answer arrives asynchronously and is
 * awaited through the toast.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditUserPwdTest extends SettingsTestBase {

	private void type(View v, String old, String fresh, String again) {
		((EditText) v.findViewById(R.id.old_pwd)).setText(old);
		((EditText) v.findViewById(R.id.new_pwd)).setText(fresh);
		((EditText) v.findViewById(R.id.sure_pwd)).setText(again);
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		login("2");
		EditUserPwdFragment dialog = open(R.id.user_edit_pwd, EditUserPwdFragment.class);
		type(dialog.getView(), "123456", "654321", "654321");
		click(dialog.getView().findViewById(R.id.submit));
		// The dialog closes only after a successful reply, so its disappearance marks the request
		// as done.
		Await.until(() -> dialog.getDialog() == null);
		assertEquals("654321", server.state.user("2").password);
		assertEquals("ok", ShadowToast.getTextOfLatestToast());
		// the passwords travel in the body, not in the address
		assertFalse(server.calls.toString(), server.calls.toString().contains("654321"));
	}

	@Test
	public void emptyFieldsAndMismatchAreRefusedAndAWrongOldPasswordIsReported() throws Exception {
		login("2");
		View v = open(R.id.user_edit_pwd, EditUserPwdFragment.class).getView();
		// Each case fails one check while the earlier fields stay valid, so the message shown
		// belongs to that check. The order is: old empty, new empty, confirmation empty, then new
		// and confirmation differing.
		String[][] cases = { { "", "a", "a" }, { "123456", "", "a" }, { "123456", "a", "" }, { "123456", "a", "b" } };
		int[] messages = { R.string.error_old_pwd, R.string.error_new_pwd, R.string.error_ok_pwd, R.string.error_two_pwd };
		for (int i = 0; i < cases.length; i++) {
			type(v, cases[i][0], cases[i][1], cases[i][2]);
			click(v.findViewById(R.id.submit));
			assertEquals(activity.getString(messages[i]), alertText());
		}
		type(v, "000000", "654321", "654321");
		click(v.findViewById(R.id.submit));
		Await.until(() -> "failed : old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		// The seeded password survives a request with the wrong old password.
		assertEquals("123456", server.state.user("2").password);
	}
}
