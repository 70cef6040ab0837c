package com.syvitia.castleclash_cn_91;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;

/**
 * Takes the client id that the Getui push service hands out, for regGeTui.
 */
public class GeTuiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getInt("action") == PushConsts.GET_CLIENTID) {
			CastleClash.clientId = bundle.getString("clientid");
		}
	}
}
