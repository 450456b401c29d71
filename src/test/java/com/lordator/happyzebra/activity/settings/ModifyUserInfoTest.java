/*
 * Edits the user's profile in ModifyUserInfoFragment: a portrait from the gallery, a birthday from
 * a DatePickerDialog, then sex, phone and nickname, followed by a submit. A successful submit
 * uploads the picture, stores every field on the ReplacementServer, updates the user in
 * SMApplication.phone and closes the dialog. The second test walks through the checks that stop a
 * submit before any request.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.ModifyUserInfoFragment;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoTest extends SettingsTestBase {

	@Test
	public void photoBirthdayAndSexAreSavedOnTheServerAndReadBack() throws Exception {
		// Set on the server before login, so the dialog's signature field is filled from it.
		server.state.user("2").signature = "practice daily";
		login("2");
		ModifyUserInfoFragment dialog = open(R.id.user_information, ModifyUserInfoFragment.class);
		View v = dialog.getView();
		assertEquals("Xiao Ming", text(v, R.id.nickname));
		assertEquals("practice daily", text(v, R.id.signature));

		click(v.findViewById(R.id.portait));
		// The portrait opens a chooser dialog, and its photo entry starts the gallery pick.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture("me.png", 360, 360, Color.RED)));
		ImageView portrait = v.findViewById(R.id.portait);
		// the preview is decoded down to about 90 px, not at the photo's full size
		assertEquals(90, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

		click(v.findViewById(R.id.birthday));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months start at 0, so MAY is the fifth month and the field reads 2010-05-06.
		picker.updateDate(2010, Calendar.MAY, 6);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2010-05-06", text(v, R.id.birthday));

		// fmale is stored as sex "2".
		click(v.findViewById(R.id.fmale));
		((EditText) v.findViewById(R.id.phone)).setText("13912345678");
		((EditText) v.findViewById(R.id.nickname)).setText("Ming");
		click(v.findViewById(R.id.submit));
		Await.until(() -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));

		State.User saved = server.state.user("2");
		assertEquals("Ming 2010-05-06 2 13912345678", saved.nickname + " " + saved.birthday + " " + saved.sex + " " + saved.number);
		byte[] picture = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png").toPath());
		// The uploaded bytes equal the file galleryPicture wrote under DCIM, so the upload sends
		// the original picture, not the 90 px preview.
		assertArrayEquals(picture, server.state.files.get("/" + saved.pic_path + saved.pic_name).bytes);
		assertEquals("Ming", SMApplication.phone.getUserInfo().nickname);
		// The local user takes the pic_path the server assigned.
		assertEquals(saved.pic_path, SMApplication.phone.getUserInfo().pic_path);
		assertEquals(null, dialog.getDialog());
	}

	@Test
	public void submitNeedsNicknamePhoneOfElevenDigitsAndSexAndTakesNoFutureBirthday() throws Exception {
		login("2");
		ModifyUserInfoFragment dialog = open(R.id.user_information, ModifyUserInfoFragment.class);
		View v = dialog.getView();
		((EditText) v.findViewById(R.id.nickname)).setText("");
		click(v.findViewById(R.id.submit));
		assertEquals("请输入昵称", alertText());

		((EditText) v.findViewById(R.id.nickname)).setText("Ming");
		click(v.findViewById(R.id.birthday));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// January 1 of next year is in the future on whatever day the test runs.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// The future date is rejected and the field stays empty, so the submit then asks for a
		// birthday.
		assertEquals("", text(v, R.id.birthday));
		click(v.findViewById(R.id.submit));
		assertEquals("请输入生日", ShadowToast.getTextOfLatestToast());

		((android.widget.TextView) v.findViewById(R.id.birthday)).setText("2010-05-06");
		((EditText) v.findViewById(R.id.phone)).setText("1391234");
		// 1391234 has 7 digits, fewer than the eleven required, so the submit is refused.
		click(v.findViewById(R.id.submit));
		assertEquals("电话输入有误", alertText());
		((EditText) v.findViewById(R.id.phone)).setText("13912345678");
		click(v.findViewById(R.id.submit));
		// Sex was never chosen in this test, so the last check stops the submit.
		assertEquals("请完善性别信息", alertText());
		// No check let a request through, so the server's birthday is still unset.
		assertEquals(null, server.state.user("2").birthday);
	}
}
