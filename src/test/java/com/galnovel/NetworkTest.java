/*
 * Robolectric tests that drive BikeActivity, BikeMapActivity and JsonUtils against a real HTTP
 * server on this machine. Before each test, StationServer starts from a temporary data file that
 * holds station 1001 (6 borrowable, 4 returnable) and station 1002 (0, 12). answer() swaps it, on
 * the same port, for a server that gives one fixed status and body to every path, and
 * stopServerNow() leaves nothing listening. A test can therefore step from good data to an error
 * status to no server at all. Work on other threads is awaited by polling in waitFor, which also
 * runs the paused main looper so that results posted back to the UI thread are delivered.
 */
package com.galnovel;

import static com.galnovel.activity.BikeActivityTest.open;
import static com.galnovel.activity.BikeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galnovel.activity.BikeActivity;
import com.galnovel.activity.BikeMapActivity;
import com.galnovel.utils.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StationServer;

/**
 * The screens and calls that go through the station server and the map image service,
 * answered by stubs/stubserver/StationServer (stubs/hosts points their names at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * A fresh folder for each test, deleted afterwards, holds the data file the server reads.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		File stations = folder.newFile("stations.txt");
		Files.write(stations.toPath(), "1001 6 4\n1002 0 12\n".getBytes(StandardCharsets.UTF_8));
		server = StationServer.start(stations.getPath());
	}

	@After
	public void stopServer() {
		// stopServerNow nulls the field after stopping, so a test that ended with no server skips
		// a second stop.
		if (server != null)
			server.stop(0);
	}

	private void stopServerNow() {
		server.stop(0);
		server = null;
	}

	private void answer(final int status, final String body) throws IOException {
		stopServerNow();
		// Binds the same address and port as StationServer, so the app's requests to the station
		// and map host names reach this server. This only works once the previous server has
		// released the port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", StationServer.PORT), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length sent is the UTF-8 byte count, not the character count, so non-ASCII
			// bodies go out whole.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after five seconds without failing, and the caller's own assertion then reports
		// the timeout.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Delivers the main-thread messages and AsyncTask results queued so far. Without it, a
			// condition set in onPostExecute or in a handler would never become true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The progress dialog closing is taken as the sign that the refresh request has finished and
	 * its result has been applied.
	 */
	private static BikeActivity refresh(String bid) throws InterruptedException {
		BikeActivity activity = open(bid, "1");
		activity.findViewById(R.id.bike_flush).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	@Test
	public void thumbnailAndMapScreenImageLoad() throws InterruptedException {
		// The thumbnail download starts when the screen opens, with no press needed.
		ImageView thumbnail = (ImageView) open("1001", "1").findViewById(R.id.bike_image);
		waitFor(() -> thumbnail.getDrawable() != null);
		assertNotNull(thumbnail.getDrawable());

		// 118.125 and 25.3125 are what "ws", the geohash in the station intent, decodes to.
		Intent intent = new Intent().putExtra("bname", "文化广场").putExtra("longitude", 118.125).putExtra("latitude", 25.3125);
		ImageView map = (ImageView) Robolectric.buildActivity(BikeMapActivity.class, intent).setup().get().findViewById(R.id.bmapsView);
		waitFor(() -> map.getDrawable() != null);
		assertNotNull(map.getDrawable());
	}

	@Test
	public void refreshTakesTheServerCounts() throws InterruptedException {
		BikeActivity activity = refresh("1001");
		assertEquals("6", text(activity, R.id.bollow));
		assertEquals("4", text(activity, R.id.return_num));
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressbar);
		// The maximum of 10 is 6 borrowable plus 4 returnable, and the progress is the borrowable
		// count.
		assertEquals(10, bar.getMax());
		assertEquals(6, bar.getProgress());
	}

	@Test
	public void refreshWithNoUsableCountsGivesZeroAndAToast() throws Exception {
		// 4242 has no line in the data file, so the server answers {"bike":{}} with status 200.
		BikeActivity activity = refresh("4242");
		assertEquals("0", text(activity, R.id.bollow));
		assertEquals("0", text(activity, R.id.return_num));
		assertEquals("暂无可借还自行车数据", ShadowToast.getTextOfLatestToast());

		// A one-element array and an array of non-numbers also leave both counts at 0.
		for (String counts : new String[] {"[6]", "[\"x\",\"y\"]"}) {
			answer(200, "{\"bike\":{\"1001\":" + counts + "}}");
			activity = refresh("1001");
			assertEquals("0", text(activity, R.id.bollow));
			assertEquals("0", text(activity, R.id.return_num));
		}
	}

	@Test
	public void refreshWithNoServerAnsweringToastsAndClosesTheDialog() throws InterruptedException {
		// With nothing listening, the refresh request cannot connect.
		stopServerNow();
		refresh("1001");
		assertEquals("网络连接错误，无法获得数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getRequestGivesTheBodyOrNullWhenNothingOrAnErrorAnswers() throws IOException {
		// station.example resolves to this machine, where sid=1001 splits into the single id 1001.
		assertEquals("{\"bike\":{\"1001\":[6,4]}}", JsonUtils.getRequest("http://station.example/?sid=1001"));
		answer(404, "not found");
		assertNull(JsonUtils.getRequest("http://station.example/?sid=1001"));
		stopServerNow();
		assertNull(JsonUtils.getRequest("http://station.example/?sid=1001"));
	}

	/**
	 * Runs JsonUtils as a thread that posts through a handler on the main looper, and waits up to
	 * five seconds for its latch. The looper is then idled so that any message the thread posted
	 * is handled and its obj collected.
	 */
	private static List<Object> batch(String ids) throws InterruptedException {
		final List<Object> posted = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.obj);
			}
		};
		CountDownLatch latch = new CountDownLatch(1);
		new JsonUtils(ids, handler, latch).start();
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return posted;
	}

	@Test
	public void batchPostsTheCountsOfTheIdsTheServerHolds() throws InterruptedException {
		// The server drops 4242, so the one posted map holds only the two ids it knows.
		List<Object> posted = batch("[1001, 1002, 4242]");
		assertEquals(1, posted.size());
		@SuppressWarnings("unchecked")
		HashMap<String, JSONArray> counts = (HashMap<String, JSONArray>) posted.get(0);
		assertEquals(2, counts.size());
		assertEquals("[6,4]", counts.get("1001").toString());
		assertEquals("[0,12]", counts.get("1002").toString());
	}

	@Test
	public void batchWithAnErrorOrNoServerAnsweringCountsDownAndPostsNothing() throws Exception {
		answer(500, "server error");
		// An error status and a refused connection both count the latch down, yet neither posts a
		// message.
		assertTrue(batch("[1001]").isEmpty());
		stopServerNow();
		assertTrue(batch("[1001]").isEmpty());
	}
}
