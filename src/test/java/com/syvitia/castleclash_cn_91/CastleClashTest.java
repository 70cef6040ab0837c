/*
 * Drives the CastleClash activity under Robolectric through the entry points the native game
 * calls. The tests check the effects through nd (the NdCommplatform singleton that records what
 * the game handed in), Android shadows, the log and static fields of CastleClash and InvokeHelper.
 * Each test starts the game through GameTest.startGame and runs idle after a call, so posted
 * main-looper work is done before the asserts.
 */
package com.syvitia.castleclash_cn_91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.InvokeHelper;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.syvitia.castleclash_cn_91.login.AppPreferences;
import com.syvitia.castleclash_cn_91.login.WelcomeActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CastleClashTest extends GameTest {

	@Test
	public void launcherActivityStarts() throws Exception {
		// The activity is looked up from the manifest's launcher intent rather than named, so this
		// also checks that the launcher entry is the game.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		idle();

		assertSame(activity, InvokeHelper.GameInstance);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// tz is the raw UTC offset in hours as a float string: an offset of 28800000 ms gives
		// 28800000 / 3600000f = 8.0, so "8.0".
		assertEquals(String.valueOf(java.util.TimeZone.getDefault().getRawOffset() / 3600000f), CastleClash.tz);
		assertEquals(Locale.getDefault().getCountry(), CastleClash.country);
		// Getui's initialize broadcasts a UUID without its dashes, which is 32 characters, and
		// GeTuiReceiver stores it. setUpGame nulls the field, so a value here comes from this
		// start.
		assertEquals(32, CastleClash.clientId.length());
		// the pay server can't be reached: the built-in list stays
		InvokeHelper.GameInstance.buyItem("3258", "1");
		idle();
		assertEquals(500, (int) nd.order.productPrice);
		assertEquals("13500 宝石", nd.order.productName);
	}

	/** Logs in as the native game does and hands WelcomeActivity's result back, as Android does. */
	private IntentForResult login(CastleClash game) {
		game.toLogin();
		idle();
		// toLogin is expected to have asked for WelcomeActivity with a result, and the request is
		// taken off the shadow.
		IntentForResult welcome = shadowOf(game).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
		assertTrue(login.isFinishing());
		// Robolectric passes no results between activities, so the login result code and intent go
		// to the game directly.
		shadowOf(game).receiveResult(welcome.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return welcome;
	}

	@Test
	public void loginHandsTheUrlToTheGame() {
		ActivityController<CastleClash> controller = startGame();
		CastleClash game = controller.get();
		IntentForResult welcome = login(game);

		assertEquals(CastleClash.REQUEST_CODE_LOGIN, welcome.requestCode);
		assertEquals(100000, nd.appInfo.appId);
		assertEquals("YOUR_91_APP_KEY", nd.appInfo.appKey);
		assertEquals(Configuration.ORIENTATION_PORTRAIT, nd.screenOrientation);
		// nd sets the uin and session id only when loginCode is 0, the default, so the expected
		// url can be built from them.
		String url = String.format(WelcomeActivity.LOGIN_URL, nd.getLoginUin(), nd.getSessionId());
		assertTrue(url.startsWith("https://"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CastleClash.TAG)) {
			logged |= item.msg.equals("login-url=" + url);
		}
		assertTrue(logged);
		assertFalse(game.isFinishing());
		// lastCreated is cleared in setUpGame, so this is the toolbar made by this game: shown
		// after login and recycled on destroy.
		NdToolBar toolBar = NdToolBar.lastCreated;
		assertTrue(toolBar.shown);
		controller.pause().stop().destroy();
		assertTrue(toolBar.recycled);
	}

	@Test
	public void loginErrorsEndOrCancel() {
		// initFlag 1 makes ndInit report a failed init. No login page opens, and the game ends
		// both its activity and its process.
		nd.initFlag = 1;
		CastleClash game = startGame().get();
		game.toLogin();
		idle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		nd.initFlag = 0;
		// Code -12 ends the game without a toast, while -7 below shows the code in a toast before
		// ending. nd is shared, so initFlag is put back first.
		nd.loginCode = -12;
		game = startGame().get();
		login(game);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(game.isFinishing());

		nd.loginCode = -7;
		game = startGame().get();
		login(game);
		assertEquals("登录失败，错误代码：-7", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void debugModeFromTheConfigFile() {
		CastleClash game = startGame().get();
		game.toLogin();
		idle();
		// Without the preference, toLogin never calls ndSetDebugMode, so the field keeps the null
		// from setUpGame.
		assertNull(nd.debugMode);

		PreferencesUtils.putBoolean(game, AppPreferences.DEBUG_MODE, true);
		game.toLogin();
		idle();
		assertEquals(Integer.valueOf(0), nd.debugMode);
	}

	@Test
	public void settingsAreTypedInTheConfigFile() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", PreferencesUtils.getString(context, PreferencesUtils.FACEBOOK_ACCESS_TOKEN));
		PreferencesUtils.putString(context, PreferencesUtils.FACEBOOK_ACCESS_TOKEN, "token");
		// 1L << 40 = 1099511627776 is beyond the int range, so reading the same value back shows
		// it round-trips as a long. An unset string reads as an empty string.
		PreferencesUtils.putLong(context, PreferencesUtils.FACEBOOK_ACCESS_EXPIRES, 1L << 40);
		SharedPreferences config = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		assertEquals("token", config.getString(PreferencesUtils.FACEBOOK_ACCESS_TOKEN, null));
		assertEquals(1L << 40, PreferencesUtils.getLong(context, PreferencesUtils.FACEBOOK_ACCESS_EXPIRES));
	}

	@Test
	public void backFromTheBackgroundOpensThePausePage() throws Exception {
		ActivityController<CastleClash> controller = startGame();
		assertTrue(printed().contains("facebook callback response:"));
		ActivityManager manager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);

		// Before any process is listed as cached, a stop and restart shows no pause page.
		controller.pause().stop().restart().start().resume();
		assertNull(ShadowToast.getLatestToast());

		// With the package's process marked as cached, the next restart counts as a return from
		// the background. The pause page runs, and its immediate completion shows the toast. The
		// install is published again, and out was cleared so only this restart's output is
		// checked.
		RunningAppProcessInfo background = new RunningAppProcessInfo(controller.get().getPackageName(), 1, null);
		background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(Arrays.asList(background));
		out.reset();
		controller.pause().stop().restart().start().resume();
		assertEquals("退出暂停页", ShadowToast.getTextOfLatestToast());
		assertTrue(printed().contains("facebook callback response:"));

		ShadowToast.reset();
		// A pause and resume without stop and restart shows nothing, even while the process is
		// still listed as cached.
		controller.pause().resume();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void exitPageEndsTheGame() {
		CastleClash game = startGame().get();
		game.show91Exit();
		idle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void forumOpens() {
		startGame().get().showBBS();
		assertTrue(nd.bbsOpened);
	}

	@Test
	public void oldSystemsGetNoTitleBar() {
		CastleClash game = startGame().get();
		String release = Build.VERSION.RELEASE;
		try {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "2.3.6");
			// At 2300600, a requested Theme_Holo is swapped for Theme_NoTitleBar. At 2.3.7, which
			// gives 2300700, it is kept, so the cut lies between the two.
			assertEquals(2300600, InvokeHelper.getMobileVersionInt());
			game.setTheme(android.R.style.Theme_Holo);
			assertEquals(Integer.valueOf(android.R.style.Theme_NoTitleBar), shadowOf(game).callGetThemeResId());

			ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "2.3.7");
			game.setTheme(android.R.style.Theme_Holo);
			assertEquals(Integer.valueOf(android.R.style.Theme_Holo), shadowOf(game).callGetThemeResId());
		} finally {
			// RELEASE is a static field, so it is restored for later tests in the same JVM.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
		}
	}
}
