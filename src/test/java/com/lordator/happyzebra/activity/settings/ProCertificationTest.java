/*
 * Exercises the professional certification dialog of the settings screen against the replacement
 * server. Each test logs in a user from the server state and opens the dialog from its settings
 * row. It fills or picks inputs through the helpers inherited from SettingsTestBase, clicks
 * submit, and checks both the alert text and what the server stored. choosePhoto drives, in order,
 * the chooser dialog, the gallery pick intent and its result. The third test takes the certified
 * branch, where a password opens the withdrawals fragment instead of the form.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProCertificationTest extends SettingsTestBase {

	/**
	 * The order matters: the upload view's click opens the chooser dialog, its photo entry starts
	 * the pick activity for result, and only then can receiveResult answer that started intent.
	 * The answer is the Uri of a 400 x 300 one-colour picture from galleryPicture. The check
	 * accepts any width from 90 up to 399, so the exact decoded size can change without breaking
	 * the test.
	 */
	private void choosePhoto(View upload, String name, int color) throws Exception {
		click(upload);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(name, 400, 300, color)));
		// the preview is decoded down towards 90 px, not at the photo's full 400
		int shown = ((BitmapDrawable) ((ImageView) upload).getDrawable()).getBitmap().getWidth();
		assertTrue(String.valueOf(shown), shown >= 90 && shown < 400);
	}

	@Test
	public void twoPhotosAndAScannedAgencySubmitTheCertificationForReview() throws Exception {
		// User "3" starts uncertified here: its password row is expected hidden, and the other
		// form test reads its server flag as "0".
		login("3");
		ProCertificationFragment dialog = open(R.id.professional_certification, ProCertificationFragment.class);
		View v = dialog.getView();
		assertEquals(View.GONE, v.findViewById(R.id.layout_pwd).getVisibility());
		choosePhoto(v.findViewById(R.id.upload_identity), "id.png", Color.BLUE);
		choosePhoto(v.findViewById(R.id.upload_profession), "pro.png", Color.GREEN);
		((EditText) v.findViewById(R.id.user_realname)).setText("Hong Xiao");
		((EditText) v.findViewById(R.id.phone_number)).setText("13900000003");
		// scan answers the scanner request with code "1", which the dialog is expected to copy
		// into the agency id field.
		scan(v.findViewById(R.id.scan_code), "1");
		assertEquals("1", text(v, R.id.ed_agency_id));
		click(v.findViewById(R.id.submit));
		// Submission reaches the server asynchronously, so the test waits for the dialog to be
		// dismissed before reading the server state.
		Await.until(() -> dialog.getDialog() == null);

		State.User user = server.state.user("3");
		// After submission the server record holds flag "1" with the typed name, phone and scanned
		// agency id, and the app's own user info carries the same flag, so the dialog updates
		// both.
		assertEquals("1 Hong Xiao 13900000003 1", user.idenfication_flag + " " + user.realname + " " + user.number + " " + user.agency_id);
		// The picture names reach the server as the file names given to galleryPicture.
		assertEquals("id.png pro.png", user.iden_pic_name + " " + user.pro_pic_name);
		assertEquals("1", SMApplication.phone.getUserInfo().idenfication_flag);
		assertEquals("提交成功，请等待审核", alertText());
	}

	@Test
	public void theFormNeedsNamePhoneAndBothPhotos() throws Exception {
		login("3");
		View v = open(R.id.professional_certification, ProCertificationFragment.class).getView();
		// messages[i] pairs with typed[i]. Both fields empty gives the name prompt, and a name
		// alone gives the phone prompt. A three-digit phone gives the phone format error, and a
		// full name and phone with no photos gives the photo prompt.
		int[] messages = { R.string.please_user_name, R.string.please_user_phone, R.string.error_phone, R.string.please_user_photo };
		String[][] typed = { { "", "" }, { "Hong", "" }, { "Hong", "139" }, { "Hong", "13900000003" } };
		for (int i = 0; i < messages.length; i++) {
			((EditText) v.findViewById(R.id.user_realname)).setText(typed[i][0]);
			((EditText) v.findViewById(R.id.phone_number)).setText(typed[i][1]);
			click(v.findViewById(R.id.submit));
			assertEquals(activity.getString(messages[i]), alertText());
		}
		// With the identity photo chosen, the missing profession photo is the next check reported.
		choosePhoto(v.findViewById(R.id.upload_identity), "id.png", Color.BLUE);
		click(v.findViewById(R.id.submit));
		assertEquals(activity.getString(R.string.please_user_profession), alertText());
		// a camera picture that cannot be stored in the gallery is not taken
		click(v.findViewById(R.id.upload_profession));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera answer carries only a 40 x 30 bitmap in the "data" extra and no Uri. The
		// dialog must still report the missing profession photo, and the server flag must stay
		// "0".
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		click(v.findViewById(R.id.submit));
		assertEquals(activity.getString(R.string.please_user_profession), alertText());
		assertEquals("0", server.state.user("3").idenfication_flag);
	}

	@Test
	public void certifiedUsersPasswordOpensWithdrawalsWithItsThreeLists() throws Exception {
		// Setting user 1's flag to "2" before login makes the dialog show the password row instead
		// of the form.
		server.state.user("1").idenfication_flag = "2";
		login("1");
		ProCertificationFragment dialog = open(R.id.professional_certification, ProCertificationFragment.class);
		View v = dialog.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_pwd).getVisibility());
		((EditText) v.findViewById(R.id.user_pwd)).setText("000000");
		click(v.findViewById(R.id.submit));
		assertEquals(activity.getString(R.string.error_pwd), alertText());
		// A wrong password is rejected with the error alert and the field is cleared.
		assertEquals("", text(v, R.id.user_pwd));

		((EditText) v.findViewById(R.id.user_pwd)).setText("123456");
		click(v.findViewById(R.id.submit));
		// The right password dismisses the dialog at once and shows the withdrawals fragment,
		// found by its simple class name as tag.
		assertEquals(null, dialog.getDialog());
		View w = activity.getSupportFragmentManager().findFragmentByTag(UserWithdrawalsFragment.class.getSimpleName()).getView();
		// The withdrawals figures load asynchronously; "20" in the withdrawals number marks the
		// load as done before the lists are read.
		Await.until(() -> "20".equals(text(w, R.id.withdrawals_number)));
		ListView pupils = w.findViewById(R.id.user_class_list), direct = w.findViewById(R.id.user_class_team);
		assertEquals(2, pupils.getAdapter().getCount());
		assertEquals("2 1 10", text(w, R.id.students_count) + " " + text(w, R.id.hardware_count) + " " + text(w, R.id.class_price));
		// The row is built straight from the adapter, so the check does not depend on ListView
		// layout.
		View row = direct.getAdapter().getView(0, null, direct);
		assertEquals("Xiao Ming 1台设备已认证 0人", text(row, R.id.item_user_name) + " " + text(row, R.id.item_user_hardware) + " " + text(row, R.id.item_user_count));
		assertEquals(0, ((ListView) w.findViewById(R.id.user_class_friteam)).getAdapter().getCount());
	}
}
