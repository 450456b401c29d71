/*
 * Drives FeedBackDialgFragment. Picking a gallery picture uploads it at once as an attachment, and
 * sending the feedback refers to that attachment by id. Reopening the dialog lists the history,
 * where a picture opens ShowBigPicActivity. The picture must first be kept on external storage, so
 * the storage state set through ShadowEnvironment decides whether a pick is accepted. Server
 * replies are asynchronous and are awaited through the photo grid's count, the attachment list or
 * the toast.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.ShowBigPicActivity;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends SettingsTestBase {

	private static int width(byte[] picture) {
		// Decodes the stored bytes only to read the width, which tells the full picture from its
		// thumbnail.
		return BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth();
	}

	@Test
	public void feedbackWithAPictureIsSentAndItsHistoryOpensThePicture() throws Exception {
		// Set before the pick because keeping the picture needs mounted storage; the second test
		// shows unmounted storage refusing it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("2");
		FeedBackDialgFragment dialog = open(R.id.feedback, FeedBackDialgFragment.class);
		View v = dialog.getView();
		click(v.findViewById(R.id.img_add_extra));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture("bug.png", 1600, 1200, Color.YELLOW)));
		// The grid gains its item only after the upload, so once the count reaches 1 the
		// attachment is on the server.
		Await.until(() -> ((GridView) v.findViewById(R.id.photos)).getAdapter().getCount() == 1);
		State.Attachment sent = server.state.attachments.get(0);
		// Files are keyed by the attachment's path with a leading "/". The big picture keeps its
		// width of 1600, while the small one is scaled to 200.
		assertEquals(1600, width(server.state.files.get("/" + sent.big_pic).bytes));
		assertEquals(200, width(server.state.files.get("/" + sent.small_pic).bytes));

		((EditText) v.findViewById(R.id.ev_contact)).setText("13800000002");
		((EditText) v.findViewById(R.id.ev_content)).setText("The metronome is late");
		click(v.findViewById(R.id.bt_reply_post));
		Await.until(() -> "反馈发送成功".equals(ShadowToast.getTextOfLatestToast()));
		State.Feedback kept = server.state.feedback.get(0);
		// The feedback keeps the text and the attachment's id, not the picture itself.
		assertEquals("The metronome is late " + sent.id, kept.content + " " + kept.attachments.get(0));

		// Opening the dialog again shows the history, loaded from the server, in its child
		// fragment feedback_fragment_list.
		View history = open(R.id.feedback, FeedBackDialgFragment.class).getChildFragmentManager()
				.findFragmentById(R.id.feedback_fragment_list).getView();
		ListView list = history.findViewById(R.id.list);
		Await.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("The metronome is late", text(row, R.id.tv_content));
		GridView pictures = row.findViewById(R.id.gridview);
		click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.img_photo));
		Intent big = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowBigPicActivity.class.getName(), big.getComponent().getClassName());
		// The full-size picture's address is GET_EXTRA_SERVER_HOST, then "/", then big_pic.
		assertEquals(AppConfig.GET_EXTRA_SERVER_HOST + "/" + sent.big_pic, big.getStringExtra("urlpath"));
		assertTrue(big.getStringExtra("picName").length() > 0);
	}

	@Test
	public void aPictureThatCannotBeKeptOrIsDeletedTwiceQuicklyLeavesNothingToSend() throws Exception {
		login("2");
		View v = open(R.id.feedback, FeedBackDialgFragment.class).getView();
		GridView photos = v.findViewById(R.id.photos);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(v.findViewById(R.id.img_add_extra));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture("p0.png", 400, 300, Color.RED)));
		// The refusal comes synchronously, before any request, so nothing needs awaiting.
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, photos.getAdapter().getCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 1; i <= 2; i++) {
			click(v.findViewById(R.id.img_add_extra));
			pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture("p" + i + ".png", 400, 300, Color.YELLOW)));
			int count = i;
			// count copies i because the lambda can capture only an effectively final variable.
			Await.until(() -> photos.getAdapter().getCount() == count);
		}
		// the second tap comes before the server has answered the first
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.bt_delete).performClick();
		// Row 0 is fetched again after the first tap. The two taps together must leave no
		// attachment on the server.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.bt_delete).performClick();
		Await.until(() -> server.state.attachments.isEmpty());
		((EditText) v.findViewById(R.id.ev_contact)).setText("13800000002");
		((EditText) v.findViewById(R.id.ev_content)).setText("No pictures after all");
		click(v.findViewById(R.id.bt_reply_post));
		Await.until(() -> "反馈发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.state.feedback.get(0).attachments.isEmpty());
	}

	@Test
	public void contactAndContentOfAtMost140AreNeeded() throws Exception {
		login("2");
		View v = open(R.id.feedback, FeedBackDialgFragment.class).getView();
		// " " counts as empty for both fields. The last case builds 141 'x' characters, one past
		// the limit of 140.
		String[][] typed = { { " ", "x" }, { "me", " " }, { "me", new String(new char[141]).replace('\0', 'x') } };
		String[] messages = { "请输入您的联系方式", "请输入反馈内容", "反馈内容不能超过140个字" };
		for (int i = 0; i < typed.length; i++) {
			((EditText) v.findViewById(R.id.ev_contact)).setText(typed[i][0]);
			((EditText) v.findViewById(R.id.ev_content)).setText(typed[i][1]);
			click(v.findViewById(R.id.bt_reply_post));
			assertEquals(messages[i], alertText());
		}
		// None of the refused submits reached the server.
		assertTrue(server.state.feedback.isEmpty());
	}
}
