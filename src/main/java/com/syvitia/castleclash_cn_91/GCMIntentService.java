package com.syvitia.castleclash_cn_91;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Takes GCM's answers: registers the id with the push server and shows pushed messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, ServerUtilities.Register_IGG_ID, CastleClash.DEVICE_TYPE,
				registrationId, CastleClash.tz, CastleClash.country);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, ServerUtilities.Register_Game_ID, registrationId);
		} else {
			// RegisterGCM unregisters from GCM after the server refused the id: nothing to undo.
			Log.i(CastleClash.TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent message = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
		message.putExtra("message", intent.getStringExtra("message"));
		context.sendBroadcast(message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CastleClash.TAG, "GCM error: " + errorId);
	}
}
