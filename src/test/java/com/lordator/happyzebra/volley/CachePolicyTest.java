/*
 * Each test sends a GETUSERINFO request through MoheActivity to a fresh ReplacementServer, changes
 * that user's data on the server, sends the same request again, and counts the calls that reached
 * the server. start creates the server before the activity, and stop shuts it down after every
 * test, so server.calls counts only one test's calls.
 */
package com.lordator.happyzebra.volley;

import static org.junit.Assert.assertEquals;

import com.lordator.base.Await;
import com.lordator.base.volley.CachePolicy;
import com.lordator.base.volley.toolbox.AlwaysCachePolicy;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.replacement.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The second identical request, after the server's data changed, is served as each policy says. */
@RunWith(RobolectricTestRunner.class)
public class CachePolicyTest {
	private ReplacementServer server;
	private MoheActivity activity;

	@Before
	public void start() {
		server = Await.server();
		activity = Robolectric.buildActivity(MoheActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The answers a GETUSERINFO request for phone gets: success nicknames, or "failed". */
	private List<String> fetch(String phone, CachePolicy<LoginEntity> policy, int answers) throws Exception {
		List<String> got = new ArrayList<>();
		activity.addRequest(GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class).attach(activity)
				.cache(policy).addParam("phone", phone)
				.response(r -> got.add(r.result ? r.data.nickname : "failed")).build());
		// Await.until returns once the expected number of answers has arrived. The sleep and the
		// main-looper idle then let any further answer arrive too, so an unexpected extra answer
		// lands in the list and fails the equality check.
		Await.until(() -> got.size() >= answers);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		return got;
	}

	@Test
	public void cacheWithRefreshServesTheCopyThenTheFreshAnswer() throws Exception {
		assertEquals(List.of("Xiao Hong"), fetch("13800000003", new CacheWithRefreshPolicy<>(), 1));
		server.state.user("3").nickname = "Hong";
		assertEquals(List.of("Xiao Hong", "Hong"), fetch("13800000003", new CacheWithRefreshPolicy<>(), 2));
		// Both fetches reached the server: the first filled the cache, and the second fetched the
		// fresh answer after the cached copy was served.
		assertEquals(2, server.calls.size());
	}

	@Test
	public void resultCacheKeepsASuccessButNotAFailure() throws Exception {
		assertEquals(List.of("Xiao Ming"), fetch("13800000002", new ResultCachePolicy<>(), 1));
		server.state.user("2").nickname = "Ming";
		assertEquals(List.of("Xiao Ming"), fetch("13800000002", new ResultCachePolicy<>(), 1));
		assertEquals(List.of("failed"), fetch("13800000008", new ResultCachePolicy<>(), 1));
		server.state.user("3").phone = "13800000008";
		assertEquals(List.of("Xiao Hong"), fetch("13800000008", new ResultCachePolicy<>(), 1));
		// The three calls are the first fetch for 13800000002, the failed fetch for 13800000008,
		// and the retry of 13800000008, whose failure was not cached. The repeated fetch for
		// 13800000002 was served from the cache.
		assertEquals(3, server.calls.size());
	}

	@Test
	public void alwaysCacheKeepsEvenAFailure() throws Exception {
		assertEquals(List.of("failed"), fetch("13800000009", new AlwaysCachePolicy<>(), 1));
		server.state.user("3").phone = "13800000009";
		assertEquals(List.of("failed"), fetch("13800000009", new AlwaysCachePolicy<>(), 1));
		// Only one call was made: the failure for 13800000009 was cached and served again, even
		// after user 3 took that phone number.
		assertEquals(1, server.calls.size());
	}
}
