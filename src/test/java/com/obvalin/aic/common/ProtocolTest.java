/*
 * Tests the shared request and response layer against an in-process JDK HttpServer. The server
 * records each request's path, Content-Type and body, waits on the hold latch, then answers with
 * reply. The callback counts its calls and keeps the last JSON and status. send issues a
 * GoodsListParser request through HttpRequest.excuteJson with a chosen timeout. Further tests
 * cover page-number arithmetic, the special-character pattern, and how the parsers handle success,
 * failure and malformed responses.
 */
package com.obvalin.aic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.AppTestBase;
import com.lorvilio.jxtp.mobile.BaseResponse;
import com.lorvilio.jxtp.parser.GoodsListParser;
import com.lorvilio.jxtp.parser.LoginParser;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.util.TripleDESUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private HttpServer server;
	/**
	 * volatile because the server thread writes these fields and the test thread reads them.
	 */
	private volatile String path, type, body, reply;
	/**
	 * A count of 0 lets the server answer at once; a test that sets 1 holds every reply until the
	 * latch is counted down.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	private int calls;
	private JSONObject answer;
	private AjaxStatus got;
	private final AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus st) {
			calls++;
			answer = json;
			got = st;
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 makes the OS pick a free port, which send reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			path = ex.getRequestURI().getPath();
			type = ex.getRequestHeaders().getFirst("Content-Type");
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				hold.await();
			} catch (InterruptedException e) {
				// If the wait is interrupted, the exchange ends without a response.
				return;
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Releases any held exchange before stopping; stop(0) does not wait for open exchanges.
		hold.countDown();
		server.stop(0);
	}

	private void send(long timeout) {
		AQueryUtil aq = new AQueryUtil(RuntimeEnvironment.getApplication());
		aq.setTimeout(timeout);
		new HttpRequest().excuteJson("http://localhost:" + server.getAddress().getPort(),
				new GoodsListParser.MyRequestBody().setParameter(2, 5, "30.1", "120.2"), aq, callback);
	}

	@Test
	public void pageNumbers() {
		// Worked values: with refresh true the result here is 1. Loading more with 25 items at 10
		// per page gives page 3, and with 0 items at 5 per page it gives page 1.
		assertEquals(1, App.calculatePageNo(true, 25, 10));
		assertEquals(3, App.calculatePageNo(false, 25, 10));
		assertEquals(1, App.calculatePageNo(false, 0, 5));
	}

	@Test
	public void specialCharPatternPassesPlainLetters() {
		Pattern special = Pattern.compile(AppConstants.mSpecialCharRegExp);
		assertFalse(special.matcher("mash").find());
		assertTrue(special.matcher("a@b").find());
	}

	@Test
	public void parsersReadHeaderBodyAndVersion() throws Exception {
		String ok = "{\"mobileRespHeader\":{\"respCode\":\"0\",\"respDesc\":\"ok\",\"lastVerInfo\":{\"verCode\":3}},"
				+ "\"mobileRespBody\":{\"data\":{\"count\":9,\"list\":[{\"nID\":\"4\"}]}}}";
		BaseResponse<GoodsListParser.MyResponseBody> r = new GoodsListParser(ok).getResponse();
		assertTrue(r.mHeader.isSuccess());
		assertEquals("ok", r.mHeader.respDesc);
		assertEquals(3, r.mHeader.lastVerInfo.verCode);
		assertEquals(9, r.mBody.count);
		assertEquals("4", r.mBody.list.get(0).nID);
		assertEquals(9, new GoodsListParser(new JSONObject(ok)).getResponse().mBody.count);
		LoginParser login = new LoginParser(new JSONObject("{\"mobileRespHeader\":{\"respCode\":\"0\"},\"mobileRespBody\":{\"data\":{\"trueName\":\"N\"}}}"));
		assertEquals("N", login.getResponse().mBody.data.trueName);

		// A non-zero respCode is a failure: respDesc is still read, but no body is parsed.
		r = new GoodsListParser("{\"mobileRespHeader\":{\"respCode\":\"1\",\"respDesc\":\"bad\"}}").getResponse();
		assertFalse(r.mHeader.isSuccess());
		assertEquals("bad", r.mHeader.respDesc);
		assertNull(r.mBody);
		// A header without respCode also counts as failure.
		assertFalse(new GoodsListParser("{\"mobileRespHeader\":{\"respDesc\":\"x\"}}").getResponse().mHeader.isSuccess());
		// A missing header, null input and non-JSON text each give a header that reports failure
		// and a null body, with no exception thrown.
		for (String bad : new String[] { "{\"mobileRespBody\":{\"data\":{\"count\":1}}}", null, "not json" }) {
			r = new GoodsListParser(bad).getResponse();
			assertFalse(r.mHeader.isSuccess());
			assertNull(r.mBody);
		}
	}

	@Test
	public void requestsGoOutEncodedAndAnswersAreDecoded() throws Exception {
		// The reply is a JSON object whose json field holds the TripleDES-encoded response text.
		reply = new JSONObject().put("json", TripleDESUtil.encode("{\"mobileRespHeader\":{\"respCode\":\"0\"}}")).toString();
		send(15000);
		AppTestBase.waitFor("the answer", () -> calls == 1);
		assertEquals("/Goods/RecommendGoodsList", path);
		// type is passed as the failure message so a failing run shows the header it actually got.
		assertTrue(type, type.startsWith("text/plain"));
		// The request body decodes to a JSON envelope with mobileReqHeader and mobileReqBody.
		// setParameter(2, 5, "30.1", "120.2") shows up there as pageNo 2 and latitude "30.1".
		JSONObject sent = new JSONObject(TripleDESUtil.decode(body));
		assertEquals("tps", sent.getJSONObject("mobileReqHeader").getJSONObject("appInfo").getString("appCode"));
		JSONObject req = sent.getJSONObject("mobileReqBody");
		assertEquals("/Goods/RecommendGoodsList", req.getJSONObject("servReqInfo").getString("method"));
		assertEquals(2, req.getJSONObject("parameter").getInt("pageNo"));
		assertEquals("30.1", req.getJSONObject("parameter").getString("latitude"));
		assertEquals("0", answer.getJSONObject("mobileRespHeader").getString("respCode"));

		// A reply without a json field, and one whose json field does not decode, both still reach
		// the callback with HTTP 200 and a null object.
		for (String plain : new String[] { "{\"other\":1}", "{\"json\":\"x\"}" }) {
			reply = plain;
			send(15000);
			final int before = calls;
			AppTestBase.waitFor("the answer", () -> calls == before + 1);
			assertNull(answer);
			assertEquals(200, got.getCode());
		}
	}

	@Test
	public void noAnswerTimesOutOnceAndALateAnswerIsDropped() throws Exception {
		// The held latch keeps the server from answering, so only the 500 ms timeout can end the
		// request.
		hold = new CountDownLatch(1);
		reply = "{\"other\":1}";
		send(500);
		AppTestBase.waitFor("the request to arrive", () -> body != null);
		// After 400 ms of simulated time, still under the 500 ms timeout, no callback has run. 200
		// ms more passes 500, and exactly one timeout callback arrives with code 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, calls);
		assertEquals(0, got.getCode());
		assertEquals("timeout", got.getMessage());
		// Releases the held answer. The loop waits in real time, up to 20 s, until work is queued
		// on the main looper, then runs it. calls must still be 1, so the late answer never
		// reaches the callback.
		hold.countDown();
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("the late answer never came", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls);
	}
}
