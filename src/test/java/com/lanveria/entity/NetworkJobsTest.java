/*
 * Checks the network and file jobs that Lua calls start, against an HttpServer with a fixed page
 * table. Each test goes through call, which clears the recorded Lua calls, plays a Lua call and
 * waits for the answering event, so a payload check sees only that job's answer. In these tests a
 * failed job shows up as an event with a null payload. The server runs on its own cached pool and
 * is created before, and stopped after, every test.
 */
package com.lanveria.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.lanveria.GameHarness;
import com.lanveria.made.engine.LuaEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Network and file jobs from Lua calls, against a local server on 127.0.0.1. */
public class NetworkJobsTest extends GameHarness {
	/**
	 * The hall page is kept as a constant so systemXml can compare the saved file and its MD5 with
	 * exactly the bytes that were served.
	 */
	private static final String HALL = "<hall><room id=\"1\">A</room><room id=\"2\">B</room><ver>3</ver></hall>";
	/**
	 * uploadCrashDump answers through this callback, not an event under its own name, so tests
	 * wait for this name.
	 */
	private static final String DUMP_CB = "NativeEvent.dumpFileUploadCallBack";
	/**
	 * Paths the server answers with status 200 and this body; any other path gets 404 and an empty
	 * body.
	 */
	private final Map<String, String> pages = new HashMap<String, String>();
	/**
	 * A cached pool gives each request its own thread, so the 1.5 s wait in /slow does not hold up
	 * the other pages.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private HttpServer server;
	private String base;
	/**
	 * Holds the raw body of the last /upload request. It is volatile because a server thread
	 * writes it and the test thread reads it.
	 */
	private volatile String uploaded;

	@Before
	public void startServer() throws IOException {
		pages.put("/ok", "hello");
		pages.put("/conf/hall.xml", HALL);
		pages.put("/medal.xml", "<medals><medal mdid=\"1\" mdsid=\"2\" mdtype=\"3\" mdcount=\"5\""
				+ " mdlimit1=\"9\" mdlevel=\"1\" mdname=\"Ace\" mdquality=\"2\" mddesc=\"d\"/></medals>");
		pages.put("/bad.xml", "<medals><medal mdsid=\"2\"/></medals>");
		pages.put("/upload", "done");
		pages.put("/slow", "slow");
		// Port 0 lets the system pick a free port, and base is then built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				if (path.equals("/upload")) {
					// ISO-8859-1 maps each byte to one char, so the multipart body, zip bytes
					// included, can be searched as text.
					uploaded = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
				} else if (path.equals("/slow")) {
					try {
						// /slow answers 1.5 seconds late so it loses to /ok in chooseBestUrl.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				}
				String body = pages.get(path);
				byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
				// Unknown paths get 404, which is how /missing makes downloadFile fail.
				ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops at once, then interrupts the pool's threads, including one that may still be
		// sleeping in /slow.
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Binds a free port and closes it right away, so the URL names a port with nothing listening
	 * and connections to it are refused.
	 */
	private static String deadUrl() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/**
	 * Arguments come as key, value pairs, so json("url", x) gives an object with the single key
	 * url mapped to x.
	 */
	private static String json(Object... keyValues) throws Exception {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.put((String) keyValues[i], keyValues[i + 1]);
		}
		return obj.toString();
	}

	/** Plays the call, then waits for the event (or function) it should bring to Lua. */
	private LuaCall call(String name, String json, String event) throws Exception {
		// Clearing under the list's lock keeps it from racing with a job that is still adding its
		// answer.
		synchronized (luaCalls) {
			luaCalls.clear();
		}
		luaCall(name, json);
		return await(event);
	}

	/**
	 * The awaited event defaults to the call's own name.
	 */
	private LuaCall call(String name, String json) throws Exception {
		return call(name, json, name);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void canPingDnsSuccess() throws Exception {
		// A reachable page gives 1, a refused port gives 0, and a request with no url also gives
		// 0.
		assertEquals("{\"result\":1}", call("canPingDnsSuccess", json("url", base + "/ok")).payload);
		assertEquals("{\"result\":0}", call("canPingDnsSuccess", json("url", deadUrl())).payload);
		assertEquals("{\"result\":0}", call("canPingDnsSuccess", "{}").payload);
	}

	@Test
	public void chooseBestUrlSendsQuickestAnsweringHost() throws Exception {
		// The hosts are one slow, one refused and one quick; the quick /ok is the one that must be
		// sent back.
		JSONArray hosts = new JSONArray().put(base + "/slow").put(deadUrl()).put(base + "/ok");
		LuaCall best = call("chooseBestUrl", hosts.toString());
		assertEquals(base + "/ok", new JSONObject(best.payload).getString("url"));
		// When no host answers, an event still arrives, but its payload is null.
		LuaCall none = call("chooseBestUrl", new JSONArray().put(deadUrl()).toString());
		assertNotNull(none);
		assertNull(none.payload);
	}

	@Test
	public void downloadFile() throws Exception {
		// Drains the activities already started, so the later null check sees only what this
		// download starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		File dir = new File(app.getFilesDir(), "dl");
		// mail keys too: the download must not open a mail screen
		JSONObject got = new JSONObject(call("downloadFile", json("url", base + "/ok", "type", "a.txt",
				"savePath", dir.getPath(), "flag", "f1", "email", "mailto:a@b.c", "version", "1",
				"userId", "2")).payload);
		assertEquals("f1", got.getString("flag"));
		assertEquals(new File(dir, "a.txt").getPath(), got.getString("filePath"));
		assertEquals("hello", read(new File(dir, "a.txt")));
		assertNull(shadowOf(app).getNextStartedActivity());

		// An empty savePath falls back to the app's external Downloads folder, and an empty flag
		// is left out of the answer.
		got = new JSONObject(call("downloadFile", json("url", base + "/ok", "type", "b.txt",
				"savePath", "", "flag", "")).payload);
		assertFalse(got.has("flag"));
		File b = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "b.txt");
		assertEquals(b.getPath(), got.getString("filePath"));
		assertEquals("hello", read(b));

		// A 404 still brings a downloadFile event, with a null payload.
		LuaCall failed = call("downloadFile", json("url", base + "/missing", "type", "c.txt",
				"savePath", "", "flag", ""));
		assertNotNull(failed);
		assertNull(failed.payload);
	}

	@Test
	public void systemXml() throws Exception {
		JSONObject got = new JSONObject(call("systemXml", json("url", base + "/conf/hall.xml")).payload);
		assertEquals(HALL, read(new File(app.getExternalFilesDir("xml"), "hall.xml")));
		// The expected md5 is the served bytes' digest as 32 lowercase hex digits, zero-padded on
		// the left.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(HALL.getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), got.getString("md5"));
		assertTrue(got.has("json_data"));

		// A request with no url must bring no systemXml event at all.
		luaCalls.clear();
		luaCall("systemXml", "{}");
		assertNull(last("systemXml"));
	}

	@Test
	public void getAchievementXml() throws Exception {
		// a medal missing an attribute: nothing reaches the default handler (on a phone, the end)
		final Throwable[] uncaught = new Throwable[1];
		// Any exception that escapes a thread while the bad medal is handled lands in this
		// handler. The earlier handler is put back in the finally block.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				uncaught[0] = e;
			}
		});
		LuaCall bad;
		try {
			// Threads that appear during the call and carry a default Thread- name are joined for
			// up to 5 s each, so an exception they throw is caught before the check.
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			bad = call("getAchievementXml", json("url", base + "/bad.xml"));
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!running.contains(t) && t.getName().startsWith("Thread-")) {
					t.join(5000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(uncaught[0]);
		// the bad medal's failure has reached Lua before medal.xml is asked for
		assertNotNull(bad);
		assertNull(bad.payload);
		LuaCall got = call("getAchievementXml", json("url", base + "/medal.xml"));
		// medal.xml comes back as JSON under content, medals, then a medal array, with mdcount as
		// the number 5.
		JSONObject medal = new JSONObject(got.payload).getJSONObject("content")
				.getJSONObject("medals").getJSONArray("medal").getJSONObject(0);
		assertEquals("Ace", medal.getString("mdname"));
		assertEquals(5, medal.getInt("mdcount"));

		// With no url, getAchievementXml still answers, with a null payload, unlike systemXml,
		// which sends nothing.
		luaCalls.clear();
		luaCall("getAchievementXml", "{}");
		assertNull(last("getAchievementXml").payload);
	}

	@Test
	public void uploadCrashDump() throws Exception {
		File dump = new File(app.getFilesDir(), "dump/crash.dmp");
		dump.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dump);
		out.write("dumpdata".getBytes("UTF-8"));
		out.close();
		// filePath lists a missing old.dmp and the real dump, separated by a comma. The upload
		// must carry crash.zip under the given fileKey and mime type, plus a time field of 77.
		assertNotNull(call("uploadCrashDump", json("url", base + "/upload", "filePath",
				"old.dmp," + dump.getPath(), "timeout", 5000, "time", 77, "fileKey", "dumpfile",
				"mimeType", "application/zip"), DUMP_CB));
		settle();
		// After the upload, delete_dump is 0 and no crash.zip is left next to the dump.
		assertEquals("0", LuaEngine.getString("sys", "delete_dump"));
		assertFalse(new File(dump.getParentFile(), "crash.zip").exists());
		assertTrue(uploaded.contains("name=\"dumpfile\"; filename=\"crash.zip\"\r\nContent-Type: application/zip"));
		assertTrue(uploaded.contains("name=\"time\"\r\n\r\n77\r\n"));
		// PK opens every zip entry header, and the entry name crash.dmp appears in it, so the dump
		// was sent zipped.
		assertTrue(uploaded.contains("PK") && uploaded.contains("crash.dmp"));

		luaCalls.clear();
		// With only a url, the callback still arrives.
		luaCall("uploadCrashDump", json("url", base + "/upload"));
		assertNotNull(last(DUMP_CB));
	}

	@Test
	public void screenshot() throws Exception {
		// A named screenshot is saved under the game's image path and reports success 1.
		LuaCall got = call("sys_screenshot", json("fileName", "shot.png"));
		assertEquals(1, new JSONObject(got.payload).getInt("success"));
		assertTrue(new File(game.getImagePath(), "shot.png").length() > 0);

		// Without fileName, the answer carries a null fileName and still reports success 1.
		assertEquals("{\"fileName\":null,\"success\":1}", call("sys_screenshot", "{}").payload);
	}
}
