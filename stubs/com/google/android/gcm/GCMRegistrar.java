// Stand-in for GCM's client library: keeps the registration id and the on-server flag in the
// app's SharedPreferences and sends the register and unregister requests. No GCM server answers
// here: a run or test delivers the answer to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static void register(Context context, String... senderIds) {
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTER")
				.setPackage("com.google.android.gsf")
				.putExtra("app", context.getPackageName())
				.putExtra("sender", TextUtils.join(",", senderIds)));
	}

	public static void unregister(Context context) {
		context.startService(new Intent("com.google.android.c2dm.intent.UNREGISTER")
				.setPackage("com.google.android.gsf")
				.putExtra("app", context.getPackageName()));
	}
}
