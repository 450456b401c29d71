/*
 * Robolectric tests of the base activity and fragment frame around a network request. They cover
 * how the view, dialog and combined lock managers lock and unlock the screen, and how enabling the
 * loader and then calling finishLoader switches between the loader, content and message
 * containers. Every test sends a real user-info request to the replacement server through load(),
 * which waits for the listener and then lets the main looper run on. The server starts before the
 * activity is built, and stops after each test.
 */
package com.lordator.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lordator.base.Await;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.replacement.ReplacementServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The screen frame around a request: lock managers, and the loader and message areas. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	private ReplacementServer server;
	private MoheActivity activity;

	@Before
	public void start() {
		// The server is started first so the activity's own startup requests are answered.
		server = Await.server();
		activity = Robolectric.buildActivity(MoheActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Sends GETUSERINFO for phone; onAnswer runs in the listener. */
	private LoginEntity load(String phone, java.util.function.Consumer<LoginEntity> onAnswer) throws Exception {
		// Holds the parsed answer set by the listener. A non-null value is the signal that the
		// request has finished.
		AtomicReference<LoginEntity> got = new AtomicReference<>();
		// attach ties the request to the activity, then the GET carries the phone as a query
		// parameter.
		activity.addRequest(GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class).attach(activity)
				.addParam("phone", phone).response(r -> {
					// onAnswer runs before the answer is stored, so its effects have already
					// happened when the wait ends.
					onAnswer.accept(r);
					got.set(r);
				}).build());
		Await.until(() -> got.get() != null);
		// Advances the main looper one more second, so work the listener posted or delayed is done
		// before the test asserts.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return got.get();
	}

	@Test
	public void lockManagersLockWhileARequestRuns() throws Exception {
		View content = activity.findViewById(R.id.contentContainer);
		View cover = activity.findViewById(R.id.loaderContainer);
		ViewLockManager viewLock = new ViewLockManager(activity, R.id.contentContainer);
		DialogLockManager dialogLock = new DialogLockManager(activity, false);
		DialogViewLockManager both = new DialogViewLockManager(activity, R.id.loaderContainer);
		// Each manager locks: the content view and the loader cover become clickable and dialogs
		// are shown.
		viewLock.lockScreen();
		dialogLock.lockScreen();
		both.lockScreen();
		// A second lock on the combined manager nests; it is undone only after two unlocks.
		both.lockScreen();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Two dialogs are shown: one from the dialog manager and one from the combined manager.
		// The nested second lock adds none.
		assertEquals(2, dialogs.size());
		assertTrue(content.isClickable() && cover.isClickable());
		// The dialog manager was built with false, which makes its dialog non-cancelable.
		assertFalse(shadowOf(dialogs.get(0)).isCancelable());

		load("13800000001", r -> {
			viewLock.unlockScreen();
			dialogLock.unlockScreen();
			both.unlockScreen();
		});
		assertFalse(content.isClickable());
		assertFalse(dialogs.get(0).isShowing());
		// After one unlock the combined manager still holds its nested lock, so its cover stays
		// clickable and its dialog stays open.
		assertTrue("the nested lock still holds", cover.isClickable() && dialogs.get(1).isShowing());
		both.unlockScreen();
		assertFalse(cover.isClickable() || dialogs.get(1).isShowing());
	}

	@Test
	public void activityLoaderGivesWayToContentOrMessage() throws Exception {
		View loader = activity.findViewById(R.id.loaderContainer);
		View message = activity.findViewById(R.id.messageContainer);
		// With the loader disabled, finishLoader changes nothing: the message area stays gone even
		// when given an error text.
		activity.finishLoader(false, "ignored while the loader is off");
		assertEquals(View.GONE, message.getVisibility());

		activity.setLoaderEnable(true);
		assertEquals(View.VISIBLE, loader.getVisibility());
		// A phone the server does not know gets a failed answer. finishLoader(false, err) hides
		// the loader and shows the message area with that error.
		LoginEntity failed = load("13899999999", r -> activity.finishLoader(r.result, r.err));
		assertEquals(View.GONE, loader.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(failed.err, ((TextView) activity.findViewById(R.id.base_activity_msg)).getText().toString());

		activity.setLoaderEnable(true);
		// A known phone gets a successful answer, so finishLoader hides the loader and shows the
		// content container.
		load("13800000001", r -> activity.finishLoader(r.result, r.err));
		assertEquals(View.GONE, loader.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contentContainer).getVisibility());
	}

	/**
	 * A concrete subclass so SimpleFragment can be instantiated and added.
	 */
	public static class Page extends SimpleFragment {
	}

	@Test
	public void fragmentLoaderShowsItsMessageOrContent() throws Exception {
		Page page = new Page();
		// commitNow attaches the fragment at once, so its views exist before the header and loader
		// are set.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		page.setHeaderView(new TextView(activity));
		page.setLoaderEnable(true);
		assertEquals(View.VISIBLE, page.findViewById(R.id.headerContainer).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.loaderContainer).getVisibility());

		load("13899999999", r -> page.finishLoader(r.err));
		assertEquals(View.GONE, page.findViewById(R.id.loaderContainer).getVisibility());
		// The text is the server's error for the unknown phone.
		assertEquals("no such user: 13899999999",
				((TextView) page.findViewById(R.id.base_activity_msg)).getText().toString());

		page.setLoaderEnable(true);
		// finishLoader without an error text hides the loader after a successful answer.
		load("13800000001", r -> page.finishLoader());
		assertEquals(View.GONE, page.findViewById(R.id.loaderContainer).getVisibility());
	}
}
