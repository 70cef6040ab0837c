// Stand-in for the Facebook SDK's Settings: no Facebook server is here, so no install is published.
package com.facebook;

import android.content.Context;

public final class Settings {
	public static void publishInstallAsync(Context context, String applicationId, Request.Callback callback) {
		if (callback != null) {
			callback.onCompleted(new Response(false, "no Facebook server to publish the install of " + applicationId));
		}
	}
}
