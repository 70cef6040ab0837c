// Stand-in for the 91 platform SDK: the app's id and key handed to its initialisation.
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
	public Context ctx;
	public int appId;
	public String appKey;
	public int ndVersionCheckStatus;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setNdVersionCheckStatus(int status) {
		this.ndVersionCheckStatus = status;
	}
}
