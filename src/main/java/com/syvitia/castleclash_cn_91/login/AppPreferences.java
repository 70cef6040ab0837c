/*
 * Reads the DEBUG_MODE flag through PreferencesUtils; when it is set, toLogin passes mode 0 to
 * ndSetDebugMode.
 */
package com.syvitia.castleclash_cn_91.login;

import android.content.Context;

import com.syvitia.castleclash_cn_91.PreferencesUtils;

public class AppPreferences {

	public static final String DEBUG_MODE = "debug_mode";

	// 是否使用91 SDK的测试环境，未设置时为false
	public static boolean isDebugMode(Context context) {
		return PreferencesUtils.getBoolean(context, DEBUG_MODE);
	}
}
