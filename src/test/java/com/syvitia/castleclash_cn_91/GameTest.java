/*
 * setUpGame clears what outlives a test in the JVM: nd's answers and records,
 * NdToolBar.lastCreated and CastleClash.clientId. It then starts the server on a free port, points
 * ServerUtilities.SERVER_URL at its /push path and swaps System.out. tearDownGame puts System.out
 * back and stops the server.
 */
package com.syvitia.castleclash_cn_91;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: the 91 SDK stand-in's default answers, a loopback HTTP server that stands in
 * for the game's servers, and the standard output that the activity prints to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Written by the server's handler thread and read by the test thread, hence a concurrent list.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Set by tests and read by the handler thread; volatile makes each change visible to it.
	 */
	volatile int status = 200;
	volatile String body = "ok";
	HttpServer server;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream systemOut;
	NdCommplatform nd = NdCommplatform.getInstance();

	@Before
	public void setUpGame() throws Exception {
		nd.initFlag = 0;
		nd.loginCode = 0;
		nd.payResult = NdCommplatform.PAY_UNPAID;
		nd.orderPaid = false;
		nd.debugMode = null;
		nd.order = null;
		nd.checkedOrderId = null;
		nd.bbsOpened = false;
		NdToolBar.lastCreated = null;
		CastleClash.clientId = null;
		// Port 0 lets the system pick a free port, which serverUrl reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		ServerUtilities.SERVER_URL = serverUrl() + "/push";
		systemOut = System.out;
		// Autoflush is on so printed() sees each line at once.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void tearDownGame() {
		System.setOut(systemOut);
		server.stop(0);
	}

	String serverUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	String printed() throws Exception {
		return out.toString("UTF-8");
	}

	ActivityController<CastleClash> startGame() {
		ActivityController<CastleClash> controller = Robolectric.buildActivity(CastleClash.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		// Runs every task queued on the main looper, such as runnables posted by the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
