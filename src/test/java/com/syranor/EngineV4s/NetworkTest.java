/*
 * Runs the engine's HTTP calls against a local server started before each test and stopped after
 * it. The server records the last request and answers with the status and body named in the query,
 * or else echoes the request body. A test can therefore both choose the answer and see what was
 * sent. Requests are polled by id until they report 2, then read or closed. Downloads with hash
 * checks, the protocol encoder and the receipt check are covered as well.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syranor.EngineV4s.utils.GaHTTP;
import com.syranor.EngineV4s.utils.GaReceiptConfirm;
import com.syranor.ch2_cn.AppHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The engine's HTTP requests and the receipt check, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private HttpServer server;
	/** The last request: method, path and query, content type, body. */
	private volatile String request;

	/** Answers with the query's status (200 by default) and body, or else echoes the request body. */
	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// The body is read before the query is parsed, so it is echoed unless a body parameter
			// replaces it.
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String query = exchange.getRequestURI().getRawQuery();
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
			int status = 200;
			for (String pair : query == null ? new String[0] : query.split("&")) {
				// A limit of 2 keeps any further '=' inside the value.
				String[] kv = pair.split("=", 2);
				if (kv[0].equals("status")) status = Integer.parseInt(kv[1]);
				if (kv[0].equals("body")) body = URLDecoder.decode(kv[1], "UTF-8");
			}
			byte[] reply = body.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// For HttpServer, -1 means no response body, and 0 would mean a chunked one.
			exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void finish(int id) throws InterruptedException {
		// 2 is the state at which the answer can be read and the request closed.
		AppHost.await(() -> GaJNI.updateHTTP(id) == 2);
	}

	/** Adds "name" = "a b" to the request, sends it and gives the answer. */
	private String post(int id) throws InterruptedException {
		GaJNI.addPostDataHTTP(id, "name", "a b".getBytes());
		GaJNI.requestHTTP(id);
		finish(id);
		return new String(GaJNI.getHTTP(id));
	}

	@Test
	public void getFormPostAndJsonRequestsCarryTheirDataAndComeBackByPolling() throws Exception {
		AppHost.launch();
		int get = GaJNI.openHTTP(url("/reply?body=answer"), 0);
		// An opened request reports 1 until sent. After closeHTTP it reports 0.
		assertEquals(1, GaJNI.updateHTTP(get));
		GaJNI.requestHTTP(get);
		finish(get);
		assertTrue(request, request.startsWith("GET /reply?body=answer"));
		assertEquals("answer", new String(GaJNI.getHTTP(get)));
		assertEquals(1, GaJNI.closeHTTP(get));
		assertEquals(0, GaJNI.updateHTTP(get));

		// The same "name"="a b" pair is sent form-encoded by openHTTP and as JSON by openHTTP_Wcf.
		// In both cases the space arrives as '+' and comes back in the echo.
		assertEquals("name=a+b", post(GaJNI.openHTTP(url("/form"), 0)));
		assertTrue(request, request.startsWith("POST /form application/x-www-form-urlencoded"));
		assertEquals("{\"name\":\"a+b\"}", post(GaJNI.openHTTP_Wcf(url("/json"), 0)));
		assertTrue(request, request.startsWith("POST /json application/json"));

		int sync = GaJNI.openHTTP(url("/reply?body=later"), 5000);
		// requestSyncHTTP blocks, so it runs on its own thread and the test waits for that thread
		// to end.
		Thread worker = new Thread(() -> GaJNI.requestSyncHTTP(sync));
		worker.start();
		AppHost.await(() -> !worker.isAlive());
		assertEquals("later", new String(GaJNI.getHTTP(sync)));
	}

	@Test
	public void downloadsAreCheckedThenSavedUnderFilesOrCache() throws Exception {
		Activity game = AppHost.launch().get();
		String file = url("/reply?body=level");
		// The file is saved only when the MD5 of the downloaded bytes matches. A plain relative
		// path goes under the files folder.
		int saved = GaJNI.downloadHTTP(file, "patch/level.dat", GaHTTP.getMD5("level".getBytes()), 0);
		finish(saved);
		assertEquals(1, GaJNI.closeHTTP(saved));
		assertArrayEquals("level".getBytes(), Files.readAllBytes(new File(game.getFilesDir(), "patch/level.dat").toPath()));

		// The caches/ prefix saves under the cache folder. A leading ! below uses the rest as a
		// full path. An empty hash still saves.
		int cached = GaJNI.downloadHTTP(file, "caches/patch/level.dat", "", 0);
		finish(cached);
		assertEquals(1, GaJNI.closeHTTP(cached));
		assertTrue(new File(game.getCacheDir(), "patch/level.dat").exists());

		File given = new File(game.getFilesDir(), "given.dat");
		int asGiven = GaJNI.downloadHTTP(file, "!" + given.getPath(), "", 0);
		finish(asGiven);
		assertEquals(1, GaJNI.closeHTTP(asGiven));
		assertArrayEquals("level".getBytes(), Files.readAllBytes(given.toPath()));

		// A hash that does not match makes close return -1, and nothing is saved.
		int corrupt = GaJNI.downloadHTTP(file, "patch/other.dat", GaHTTP.getMD5("other"), 0);
		finish(corrupt);
		assertEquals(-1, GaJNI.closeHTTP(corrupt));
		assertFalse(new File(game.getFilesDir(), "patch/other.dat").exists());
	}

	@Test
	public void httpProtocolSendsPlusAsBangAndReadsBangAsPlus() throws Exception {
		// No activity is needed here. '+' in the data is sent as '!' and read back as '+'. The
		// echoed form shows the encoding_type and security_type fields added to it.
		byte[] answer = GaHTTP.httpProtocol(url("/protocol"), "a+b".getBytes(), 5000);
		assertTrue(request, request.endsWith(" data=a!b&encoding_type=1&security_type=1"));
		assertEquals("data=a+b&encoding_type=1&security_type=1", new String(answer));
	}

	@Test
	public void receiptIsPaidOnlyWhenTheServerAnswers0000() throws Exception {
		AppHost.launch();
		// Only err "0000" gives result 0 and the success toast. Another code, an HTTP 500 or an
		// empty body each give 2 with their own toast.
		assertEquals(0, confirm("/reply?body=" + URLEncoder.encode("{\"err\":\"0000\"}", "UTF-8")));
		assertTrue(request, request.endsWith(" data=receipt&signed_data=signature"));
		assertEquals("결제에 성공 했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, confirm("/reply?body=" + URLEncoder.encode("{\"err\":\"1234\"}", "UTF-8")));
		assertEquals("결제에 실패 했습니다. 에러코드:1234", ShadowToast.getTextOfLatestToast());
		assertEquals(2, confirm("/reply?status=500&body=down"));
		assertTrue(ShadowToast.showedToast("서버 에러입니다. 에러코드:500"));
		assertEquals(2, confirm("/reply?body="));
		assertEquals("웹서버로 부터 전송 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	/** Runs one receipt check to its end and gives the purchase result that follows. */
	private int confirm(String path) throws Exception {
		GaReceiptConfirm check = new GaReceiptConfirm(GaApp_cn.app);
		// get() waits for the background check, and idling the main looper then runs its result
		// step, which shows the toast and sets the purchase result.
		check.execute(url(path), "receipt", "signature").get();
		ShadowLooper.idleMainLooper();
		return GaApp_cn.getPurchaseResult();
	}
}
