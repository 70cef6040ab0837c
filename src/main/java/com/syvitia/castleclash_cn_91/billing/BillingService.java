/*
 * Starts payments through NdCommplatform, using an Android Service subclass as a plain object. The
 * caller must attach a context with setContext before calling requestPurchase. Each purchase is
 * wrapped in a RequestPurchase, which binds to this service class, saves the order serial under
 * "orderId" in the default SharedPreferences and starts an asynchronous payment. The callback
 * shows a toast for the result code and removes the saved serial only when the code is 0.
 */
package com.syvitia.castleclash_cn_91.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;

public class BillingService extends Service implements ServiceConnection {

	/**
	 * Binds to this same BillingService class with BIND_AUTO_CREATE. It returns false if
	 * bindService refuses or throws SecurityException, and runRequest then skips the payment.
	 */
	private boolean bindToMarketBillingService() {
		try {

			boolean bindResult = bindService(new Intent(getBaseContext(),
					BillingService.class), this, Context.BIND_AUTO_CREATE);
			if (bindResult) {
				return true;
			} else {
				System.out.println("Could not bind to service.");
			}
		} catch (SecurityException e) {
			System.out.println("Security exception: " + e);
		}

		return false;
	}

	public boolean requestPurchase(NdBuyInfo order) {
		return new RequestPurchase(order).runRequest();
	}

	/**
	 * Must run before any other call, because getBaseContext, getApplicationContext and
	 * bindService all use this base context. ContextWrapper rejects a second attach, so each
	 * instance gets exactly one call.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		System.out.println("Billing service disconnected");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The IllegalArgumentException raised when the service is not bound is ignored.
	 */
	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
		}
	}

	public class RequestPurchase {
		private NdBuyInfo order;

		public RequestPurchase(NdBuyInfo order) {
			this.order = order;
		}

		/**
		 * A true result only means the payment was started; the outcome arrives later in
		 * finishPayProcess.
		 */
		public boolean runRequest() {
			if (!bindToMarketBillingService())
				return false;
			run();
			return true;
		}

		private void run() {
			SharedPreferences manager = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// The serial is saved synchronously before payment starts, so it stays stored whenever
			// the result code is not 0.
			manager.edit().putString("orderId", order.getSerial()).commit(); 

			NdCommplatform.getInstance().ndUniPayAsyn(order,
					getApplicationContext(), callBack);
		}

		NdMiscCallbackListener.OnPayProcessListener callBack = new NdMiscCallbackListener.OnPayProcessListener() {

			@Override
			public void finishPayProcess(int exCode) {
				// Any code not listed gets the same toast as -18003.
				switch (exCode) {
				case 0:
					showToast("购买成功");
					SharedPreferences manager = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					manager.edit().remove("orderId").commit(); 
					break;
				case -18004:
					showToast("取消购买");
					break;
				case -18003:
					showToast("购买失败");
					break;
				case -6004:
					showToast("订单已提交，充值短信已发送");
					break;
				case -4004:
					showToast("订单已提交");
					break;
				default:
					showToast("购买失败");
					break;
				}
			}
		};

	}

	/**
	 * Uses the base context, so it depends on setContext having been called.
	 */
	private void showToast(String msg)
	{
		Toast.makeText(getBaseContext(), msg , Toast.LENGTH_SHORT).show();
	}
}
