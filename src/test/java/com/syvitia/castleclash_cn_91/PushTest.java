/*
 * Checks push registration from the game's calls down to the requests that reach GameTest's
 * server, in order. Server registrations run in the background as game.mRegisterTask, and finish
 * waits for them. No GCM server answers, so the tests read the request GCMRegistrar started and
 * feed GCM's answer back through deliver.
 */
package com.syvitia.castleclash_cn_91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends GameTest {

	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// Waits up to five seconds for the background part, then idles the main looper so the
		// task's result step runs.
		task.get(5, TimeUnit.SECONDS);
		idle();
	}

	/** Delivers an answer from GCM to the app's GCMIntentService and waits for it to be handled. */
	private static void deliver(String action, String key, String value) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
				new Intent(action).putExtra(key, value)).create().startCommand(0, 1).get();
		// IntentService handles intents on a looper of its own, kept in its mServiceLooper field;
		// idling that looper runs onHandleIntent.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		idle();
	}

	private static void deliverRegistration(String key, String value) {
		deliver("com.google.android.c2dm.intent.REGISTRATION", key, value);
	}

	private static String nextGcmRequest() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return intent == null ? null : intent.getAction();
	}

	private void assertRequest(int index, String path, String iggId, String regId) {
		Uri request = Uri.parse(requests.get(index));
		assertEquals(path, request.getPath());
		assertEquals(iggId, request.getQueryParameter("iggid"));
		assertEquals(regId, request.getQueryParameter("regId"));
	}

	@Test
	public void geTuiClientIdIsRegisteredUntilTheServerTakesIt() throws Exception {
		CastleClash game = startGame().get();
		// The first registration gets a 500 and is not kept, so the second call sends request 1. A
		// third call, with the id now on the server, starts no task and sends nothing.
		status = 500;
		game.regGeTui("12345");
		finish(game.mRegisterTask);
		status = 200;
		game.regGeTui("12345");
		finish(game.mRegisterTask);
		assertRequest(1, "/push/register", "12345", CastleClash.clientId);
		Uri request = Uri.parse(requests.get(1));
		assertEquals("3", request.getQueryParameter("device_type"));
		assertEquals(CastleClash.tz, request.getQueryParameter("tz"));
		assertEquals(CastleClash.country, request.getQueryParameter("country"));

		game.regGeTui("12345");
		assertNull(game.mRegisterTask);
		assertEquals(2, requests.size());
	}

	@Test
	public void gcmRegistrationReachesThePushServer() {
		CastleClash game = startGame().get();
		game.RegisterGCM("not a number");
		assertNull(nextGcmRequest());

		// The parsed id is kept in Register_IGG_ID for onRegistered. IsRegisterGCM stays false
		// until GCM's answer has been registered on the server.
		game.RegisterGCM("12345");
		assertEquals(12345, ServerUtilities.Register_IGG_ID);
		assertEquals("com.google.android.c2dm.intent.REGISTER", nextGcmRequest());
		assertFalse(game.IsRegisterGCM());
		deliverRegistration("registration_id", "gcm-1");
		assertRequest(0, "/push/register", "12345", "gcm-1");
		assertTrue(game.IsRegisterGCM());
	}

	@Test
	public void gcmIdThatTheServerRefusesIsUnregisteredFromGcm() throws Exception {
		CastleClash game = startGame().get();
		status = 500;
		// GCM's answer arrives while the server refuses, so request 0 fails. RegisterGCM retries
		// with the held id, fails as request 1 and unregisters from GCM. No GCM answer follows, so
		// gcm-2 is still held for request 2.
		deliverRegistration("registration_id", "gcm-2");
		game.RegisterGCM("12345");
		finish(game.mRegisterTask);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", nextGcmRequest());

		status = 200;
		game.RegisterGCM("12345");
		finish(game.mRegisterTask);
		assertRequest(2, "/push/register", "12345", "gcm-2");
		assertTrue(game.IsRegisterGCM());
	}

	@Test
	public void unregisterRemovesTheIdFromThePushServer() {
		CastleClash game = startGame().get();
		game.UnRegisterGCM();
		assertTrue(requests.isEmpty());

		// The id is registered for 777 before Register_IGG_ID becomes 1. This shows that
		// unregister sends Register_Game_ID, the id last registered.
		ServerUtilities.Register_IGG_ID = 777;
		deliverRegistration("registration_id", "gcm-3");
		ServerUtilities.Register_IGG_ID = 1;
		game.UnRegisterGCM();
		assertRequest(1, "/push/unregister", "777", "gcm-3");
		assertFalse(game.IsRegisterGCM());
		// GCM's own unregistered answer reaches the push server only while the id is there
		deliverRegistration("unregistered", "true");
		assertEquals(2, requests.size());
		// gcm-4 is registered for 1 as request 2. The unregistered answer then goes out as request
		// 3, and the next UnRegisterGCM finds nothing on the server.
		deliverRegistration("registration_id", "gcm-4");
		deliverRegistration("unregistered", "true");
		assertRequest(3, "/push/unregister", "1", "gcm-4");
		game.UnRegisterGCM();
		assertEquals(4, requests.size());
	}

	@Test
	public void pushedMessageReachesTheActivity() throws Exception {
		startGame().get().RegisterGCM("12345");
		deliver("com.google.android.c2dm.intent.RECEIVE", "message", "城堡受到攻击");
		assertTrue(printed().contains("城堡受到攻击"));
	}
}
