// Stand-in for the Getui push SDK: initialize hands the app a fresh client id by broadcast, as the SDK does.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;

import java.util.UUID;

public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
