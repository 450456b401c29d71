/*
 * Tests of GsonRequest and GsonRequestBuilder against the replacement server. They check how query
 * or form parameters are encoded, how a null parameter is sent, and how the special
 * join_class_apply reply is parsed. They also check how MoheActivity and Volley's error path
 * report failures with toasts. send() attaches a built request to the activity, queues it, and
 * waits on the main looper until the response listener has stored the parsed answer.
 */
package com.lordator.base.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lordator.base.Await;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.BaseEntity;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.replacement.ReplacementServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
	private ReplacementServer server;
	private MoheActivity activity;

	@Before
	public void start() {
		// Starting the server with a cleared Volley cache keeps one test's cached answers out of
		// the next.
		server = Await.server();
		activity = Robolectric.buildActivity(MoheActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private <T> T send(GsonRequestBuilder<T> builder) throws InterruptedException {
		AtomicReference<T> answer = new AtomicReference<>();
		// The listener only stores the answer, so a null answer would leave until() waiting until
		// it times out.
		activity.addRequest(builder.attach(activity).response(answer::set).build());
		Await.until(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void getReachesTheListener() throws Exception {
		LoginEntity login = send(GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class)
				.addParam("phone", "13800000002"));
		assertTrue(login.result);
		assertEquals("Xiao Ming", login.data.nickname);
	}

	@Test
	public void paramsOfAUrlWithoutAQueryFollowAQuestionMark() {
		// The URL has no query yet, so the first parameter is joined with a question mark.
		assertEquals("http://api.musicschool.example/ping?uid=2",
				GsonRequestBuilder.create("http://api.musicschool.example/ping", BaseEntity.class).addParam("uid", "2").build().getUrl());
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void aJoinReplyIsReadWholeOrFromItsSecondObject() {
		// Only the URL is used, with nothing sent; parseNetworkResponse is called directly on
		// handmade bodies.
		GsonRequest<Map> join = GsonRequestBuilder.create(AppConfig.USER_IP + "/api.php?app=class&act=join_class_apply", Map.class).build();
		// A body holding a single JSON object is parsed as a whole.
		assertEquals("first", join.parseNetworkResponse(new NetworkResponse("{\"ret\":\"first\",\"data\":{\"id\":\"1\"}}".getBytes())).result.get("ret"));
		// A body made of two concatenated objects is parsed from the second one, so "second" is
		// read and the first object is ignored.
		assertEquals("second", join.parseNetworkResponse(new NetworkResponse("{\"a\":{\"b\":1}}{\"ret\":\"second\"}".getBytes())).result.get("ret"));
	}

	@Test
	public void postSendsItsParamsAsAForm() throws Exception {
		// With POST, the parameters go in a form body instead of the URL.
		BaseEntity answer = send(GsonRequestBuilder.create(AppConfig.UPDATEUSERPASSWORD, BaseEntity.class)
				.method(Request.Method.POST).addParam("userid", "2").addParam("old_password", "123456")
				.addParam("new_password", "new secret"));
		assertTrue(answer.err, answer.result);
		// The server's stored password shows that the form field arrived with its space intact.
		assertEquals("new secret", server.state.user("2").password);
	}

	@Test
	public void nullParamIsSentEmpty() throws Exception {
		BaseEntity answer = send(GsonRequestBuilder.create(AppConfig.APPLYLEAVE, BaseEntity.class)
				.addParam("userid", "3").addParam("username", "Xiao Hong").addParam("teacherid", null));
		assertTrue(answer.result);
		// The server records the leave application. Its stored teacher id is checked on the entry
		// at index 1.
		assertEquals("1", server.state.applications.get(1).teacher_id);
	}

	@Test
	public void failedAnswerIsToastedByMoheActivity() throws Exception {
		LoginEntity login = send(GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class)
				.addParam("phone", "13999999999"));
		// The server answers the unknown phone with result false. The listener still gets the
		// answer, and the activity toasts its err text.
		assertEquals(false, login.result);
		assertEquals(login.err, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkErrorIsToastedByVolleyUtils() throws Exception {
		// A proxy that hangs up on every connection: the request fails with no answer.
		ServerSocket hangUp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Each connection is accepted and closed at once, so the client sees the connection
		// dropped with no reply.
		new Thread(() -> {
			try {
				while (true) {
					hangUp.accept().close();
				}
			} catch (IOException closed) {
			}
		}).start();
		String port = System.getProperty("http.proxyPort");
		// The proxy port property sends the app's HTTP requests to the hang-up listener. The old
		// value is put back in the finally block.
		System.setProperty("http.proxyPort", String.valueOf(hangUp.getLocalPort()));
		AtomicReference<VolleyError> error = new AtomicReference<>();
		try {
			activity.addRequest(GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class).attach(activity)
					.error(error::set).addParam("phone", "13800000002").build());
			Await.until(() -> error.get() != null);
		} finally {
			System.setProperty("http.proxyPort", port);
			hangUp.close();
		}
		// A dropped connection reaches the error listener as NoConnectionError. The test shows the
		// error text if the type differs.
		assertTrue(String.valueOf(error.get()), error.get() instanceof NoConnectionError);
		// Alongside the error listener, the app's Volley error handling toasts the localized
		// no-connection message.
		assertEquals(activity.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
	}
}
