/*
 * Robolectric tests for Call against standin.LmsServer, a local server started before each test
 * and stopped after it. run() starts a call whose callback stores the status code and the
 * Response. await() then pumps the main looper until the callback fires, so a test fails if no
 * callback comes within about 10 s. The tests cover GET query encoding and JSON reading, a form
 * POST, a JSON-body POST, an error status, and an unreachable host with a progress dialog.
 */
package kr.co.fensaza.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallTest {
	private LmsServer server;
	/**
	 * The callback sets this and await() reads it; it must be reset to null before run() is
	 * reused, as the form test does.
	 */
	private final AtomicReference<Response> result = new AtomicReference<>();
	private int code;

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until ref is set (10 s at most). */
	static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		// Each pass runs the tasks posted to the main looper, then sleeps 10 ms so that work on
		// other threads has time to post back; 1000 passes give the 10 s limit. FileActionTest
		// reuses this method.
		for (int i = 0; i < 1000 && ref.get() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNotNull("no callback", ref.get());
		return ref.get();
	}

	private Response run(Call call) throws InterruptedException {
		call.call(new Callback() {
			@Override
			public void onResponse(Call c, int responseCode, Response response) {
				code = responseCode;
				result.set(response);
			}
		});
		return await(result);
	}

	@Test
	public void getSendsEncodedQueryToStandInAndReadsJson() throws Exception {
		// The route echoes back the query values and HTTP method it received, so the assertions
		// see what actually went over the wire.
		server.route("/App/UserInfo", r -> {
			JsonObject user = server.users.get(r.query.get("uid"));
			JsonObject out = new JsonObject();
			out.add("name", user.get("name"));
			out.addProperty("company_seq", user.get("company_seq").getAsString());
			out.addProperty("keyword", r.query.get("kw"));
			out.addProperty("method", r.method);
			return LmsServer.Reply.json(200, out);
		});
		Map<String, String> params = new LinkedHashMap<>();
		params.put("uid", "hong01");
		// "&" and "=" would break a raw query and Hangul needs percent-encoding, so this value
		// comes back intact only if Call encodes it. The URL already carries ?x=1, so the params
		// are added to an existing query.
		params.put("kw", "학습 & 진도=1");
		Response response = run(new Call("https://lms.example/App/UserInfo?x=1").setParamMap(params));

		assertEquals(200, code);
		assertTrue(response instanceof JsonResponse);
		JsonResponse json = (JsonResponse) response;
		assertEquals("홍길동", json.getString("name"));
		assertEquals("학습 & 진도=1", json.getString("keyword"));
		assertEquals("GET", json.getString("method"));
		// company_seq is sent as the string "25059", yet getInt reads it as a number.
		assertEquals(25059, json.getInt("company_seq"));
		// For a missing key JsonResponse gives "" and 0, and for a value that is not a number it
		// gives 0, instead of throwing.
		assertEquals("", json.getString("no_such_key"));
		assertEquals(0, json.getInt("no_such_key"));
		assertEquals(0, json.getInt("name"));
		assertTrue(response.toString().startsWith("{\"name\":\"홍길동\""));
	}

	@Test
	public void postFormGetsANewUploadNumberEachTime() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("course_cd", "NJK001");
		Call call = new Call("http://lms.example/Common/TransactUploadNumber").setMethod("POST")
				.setRequestType("application/x-www-form-urlencoded").setParamMap(params).setCookies("ASP.NET_SessionId=s1");
		int first = ((JsonResponse) run(call)).getInt("conversion_seq");
		// Cleared so that await() waits for the second callback instead of returning the first
		// response at once.
		result.set(null);
		int second = ((JsonResponse) run(call)).getInt("conversion_seq");

		// The same Call object runs twice, and the server's counter gives consecutive numbers.
		assertEquals(7001, first);
		assertEquals(7002, second);
	}

	@Test
	public void postJsonBodyWithRightKeyGetsTokens() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("api_key", "YOUR_KAFKA_API_KEY");
		Response response = run(new Call("https://applog.example/kafka/token").setMethod("POST")
				.setRequestType("application/json").setParamMap(params));

		assertEquals(200, code);
		assertFalse(((JsonResponse) response).getString("access_token").isEmpty());
	}

	@Test
	public void errorStatusGivesErrorResponseWithStatusAndBody() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("api_key", "wrong");
		Response response = run(new Call("https://applog.example/kafka/token").setMethod("POST")
				.setRequestType("application/json").setParamMap(params));

		// With the wrong key the server answers 401. That status reaches the callback as the code,
		// along with an ErrorResponse whose toString holds the body text.
		assertEquals(401, code);
		assertTrue(response instanceof ErrorResponse);
		assertEquals(401, response.getResponseCode());
		assertTrue(response.toString().contains("invalid api_key"));
	}

	@Test
	public void unreachableHostGivesErrorResponseAndDismissesDialog() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so connecting to it fails with ConnectException.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The test expects the call below to go to this closed address and fail to connect.
		System.setProperty("fensaza.server", "http://127.0.0.1:" + closedPort);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(activity);
		Call call = new Call("https://lms.example/App/JLog.aspx").setDialog(dialog);
		call.call(new Callback() {
			@Override
			public void onResponse(Call c, int responseCode, Response response) {
				code = responseCode;
				result.set(response);
			}
		});
		// The dialog is already showing when call() returns, before any response arrives.
		assertTrue(dialog.isShowing());
		Response response = await(result);

		// A connection failure reports code -1 and still dismisses the dialog.
		assertEquals(-1, code);
		assertTrue(response instanceof ErrorResponse);
		assertTrue(response.toString().contains("ConnectException"));
		assertFalse(dialog.isShowing());
	}
}
