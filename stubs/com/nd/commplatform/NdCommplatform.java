// Stand-in for the 91 platform SDK (sign-in, billing, pages, forum). It opens no page and reaches no
// server: each call answers at once, on the calling thread, with the answers held here, which a
// test or run may set. Payments and order checks answer unpaid unless a test sets them.
package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.Random;
import java.util.UUID;

public class NdCommplatform {
	public static final int PAY_UNPAID = -18003;
	private static final NdCommplatform instance = new NdCommplatform();

	// the answers given
	public int initFlag = 0;
	public int loginCode = 0;
	public int payResult = PAY_UNPAID;
	public boolean orderPaid = false;

	// what the app handed in
	public NdAppInfo appInfo;
	public Integer debugMode;
	public int screenOrientation;
	public NdBuyInfo order;
	public String checkedOrderId;
	public boolean bbsOpened;

	private String loginUin;
	private String sessionId;

	public static NdCommplatform getInstance() {
		return instance;
	}

	public void ndSetDebugMode(int mode) {
		debugMode = mode;
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, OnInitCompleteListener listener) {
		this.appInfo = appInfo;
		listener.onComplete(initFlag);
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (loginCode == 0) {
			loginUin = String.valueOf(100000 + new Random().nextInt(900000));
			sessionId = UUID.randomUUID().toString().replace("-", "");
		}
		listener.finishLoginProcess(loginCode);
	}

	public String getLoginUin() {
		return loginUin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void ndUniPayAsyn(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
		order = buyInfo;
		listener.finishPayProcess(payResult);
	}

	public void ndCheckPaySuccess(String orderId, Context context, NdCallbackListener<Boolean> listener) {
		checkedOrderId = orderId;
		listener.callback(0, orderPaid);
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		listener.onComplete();
	}

	public void ndEnterAppBBS(Context context, int flag) {
		bbsOpened = true;
	}
}
