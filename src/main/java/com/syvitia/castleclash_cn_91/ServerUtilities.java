package com.syvitia.castleclash_cn_91;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registration of a push id (GCM or Getui) with the game's push server.
 */
public final class ServerUtilities {

	public static String SERVER_URL = "http://push.example/push";

	// The game id that the next GCM registration is for, kept until GCM answers.
	public static int Register_IGG_ID;
	// The game id last registered on the server.
	public static int Register_Game_ID;

	/**
	 * Registers regId for iggId with the push server. Returns whether the server took it.
	 */
	public static boolean register(Context context, int iggId, int deviceType, String regId, String tz,
			String country) {
		String url = Uri.parse(SERVER_URL + "/register").buildUpon()
				.appendQueryParameter("iggid", String.valueOf(iggId))
				.appendQueryParameter("device_type", String.valueOf(deviceType))
				.appendQueryParameter("regId", regId)
				.appendQueryParameter("tz", tz)
				.appendQueryParameter("country", country)
				.build().toString();
		try {
			NetTool.executeHttpGet(url);
		} catch (Exception e) {
			Log.e(CastleClash.TAG, "push server register failed", e);
			return false;
		}
		GCMRegistrar.setRegisteredOnServer(context, true);
		Register_Game_ID = iggId;
		return true;
	}

	/**
	 * Unregisters regId for iggId from the push server.
	 */
	public static void unregister(Context context, int iggId, String regId) {
		String url = Uri.parse(SERVER_URL + "/unregister").buildUpon()
				.appendQueryParameter("iggid", String.valueOf(iggId))
				.appendQueryParameter("regId", regId)
				.build().toString();
		try {
			NetTool.executeHttpGet(url);
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {
			Log.e(CastleClash.TAG, "push server unregister failed", e);
		}
	}
}
