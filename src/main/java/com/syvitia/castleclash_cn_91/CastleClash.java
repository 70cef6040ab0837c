/*
 * Hosts the game's native-backed activity: it loads the native game library, keeps the screen on,
 * and exposes methods the game calls to start purchases, log in, register for push messages, show
 * the SDK toolbar and exit. Login runs as a chain: toLogin posts initSDK, whose init callback
 * opens WelcomeActivity for a result, and onActivityResult passes the returned url to
 * InvokeHelper.ThirdLogin or ends the process. UI and SDK work is posted through handler, which is
 * created in onCreate, so onCreate must run before any public method is called. The static tz and
 * country values, also set in onCreate, are sent with each push registration.
 */
package com.syvitia.castleclash_cn_91;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.InvokeHelper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Settings;
import com.google.android.gcm.GCMRegistrar;
import com.igexin.slavesdk.MessageManager;
import com.syvitia.castleclash_cn_91.billing.BillingHandler;
import com.syvitia.castleclash_cn_91.login.AppPreferences;
import com.syvitia.castleclash_cn_91.login.WelcomeActivity;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.gc.widget.NdToolBar;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CastleClash extends Cocos2dxActivity {

	/**
	 * Device type code sent with every push registration made by regGeTui and RegisterGCM.
	 */
	public static final int DEVICE_TYPE = 3;
	public static String IGG_PAY_URL = "http://pay.example/android/cc_tw_callback.php";

	public static final int REQUEST_CODE_LOGIN = 10; // 登录界面
	public static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Time zone in hours from UTC and the locale country code, both set in onCreate and passed to
	 * ServerUtilities.register; they are null until onCreate runs.
	 */
	public static String tz;
	public static String country;
	/**
	 * Push client id; regGeTui does nothing while it is null, so it must be assigned elsewhere
	 * before that registration can happen.
	 */
	public static String clientId = null;

	private Handler handler;
	public static String TAG = "CCBaidu";
	/**
	 * Shared by regGeTui and RegisterGCM; each task sets it back to null in onPostExecute.
	 */
	AsyncTask<String, Void, Void> mRegisterTask;
	/**
	 * Stays true until a regGeTui registration succeeds, so later calls skip the server request; a
	 * failed attempt leaves it true so the next call retries.
	 */
	private boolean ifRegGeTui = true;
	/**
	 * Guards registerReceiver so the push receiver is registered at most once, and lets onDestroy
	 * unregister it only if it was registered.
	 */
	private boolean messageReceiverRegistered = false;

	// 是否在前台
	private boolean isAppForeground = true;

	// 91 Sdk 的悬浮按钮
	private NdToolBar toolBar;
	BillingHandler billingHandler;

	static {
		// Runs when the class is first loaded, so the native game library is present before any
		// instance is created.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InvokeHelper.GameInstance = this;
		handler = new Handler();
		// getRawOffset is in milliseconds, so dividing by 3600000 gives hours as a float: an
		// offset of 28800000 gives "8.0", and -12600000 gives "-3.5"; daylight saving is not part
		// of the raw offset.
		tz = String.valueOf(((float) TimeZone.getDefault().getRawOffset()) / 3600000);
		country = Locale.getDefault().getCountry();

		billingHandler = new BillingHandler(this);

		// Looks for an order id saved under "orderId" in the default preferences each time the
		// activity is created.
		checkLostOrder();

		// 初始化个推服务
		MessageManager.getInstance().initialize(this.getApplicationContext());
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void buyItem(final String productId, final String iggId) {
		Runnable showPayRunnable = new Runnable() {

			@Override
			public void run() {
				showPay(productId, iggId);
			}
		};
		// Posting moves the billing call onto the thread that ran onCreate, whatever thread
		// buyItem is called from; the purchase starts later, not before buyItem returns.
		handler.post(showPayRunnable);
	}

	private void showPay(String productId, String iggId) {
		billingHandler.buyItem(productId, iggId);
		Log.d(TAG,
				String.format("BuyItem:productId=%s,iggid=%s", productId, iggId));
	}

	private void login(String url) {
		InvokeHelper.ThirdLogin(url);
		Log.v(TAG, "login-url=" + url);
	}

	// 进入后台时记录状态，回到前台时在onResume()里调用ndPause()
	@Override
	protected void onStop() {
		super.onStop();
		// onStop alone does not mean the app left the screen; the flag is cleared only when no
		// process named after this package has foreground importance, so onResume knows to show
		// the SDK pause page.
		if (!isAppOnForeground()) {
			isAppForeground = false;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result other than RESULT_OK with data, including the user backing out of the login
		// screen, ends the whole process through killGame.
		case REQUEST_CODE_LOGIN:
			if (resultCode == RESULT_OK && data != null) {
				String url = data.getStringExtra("url");
				login(url);
			}else{
				killGame();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toolbar exists only if toLogin ran, so it is recycled and nulled only in that case.
		if (toolBar!=null) {
			toolBar.recycle();
			toolBar=null;
		}
		if (messageReceiverRegistered) {
			unregisterReceiver(mHandleMessageReceiver);
		}
	}
	//注册个推
	public void regGeTui(String iggId){
		try{
			// Both conditions must hold, clientId set and no earlier success; otherwise the call
			// does nothing.
			if(clientId != null && ifRegGeTui){
				CastleClash clash  = this;
				mRegisterTask = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						// iggId must be a decimal integer string; it is parsed on the background
						// thread, after regGeTui has already returned.
						int _iggId = Integer.parseInt(params[0]);
						boolean registered =
								ServerUtilities.register(clash, _iggId, DEVICE_TYPE, clientId,tz,country);
						// 注册失败时保留标记，下次再尝试注册
						if (registered) {
							ifRegGeTui = false;
						}else{
							ifRegGeTui = true;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						mRegisterTask = null;
					}

				};
				// iggId arrives as params[0]; the two nulls are extra params that doInBackground
				// never reads.
				mRegisterTask.execute(iggId,null,null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}



	// 是否已在服务器上注册GCM
	public boolean IsRegisterGCM(){
		return GCMRegistrar.isRegisteredOnServer(this);
	}


	// 注册GCM服务
	public void RegisterGCM(String iggID) {
		// The receiver listens for the DISPLAY_MESSAGE action and only prints the message extra.
		if (!messageReceiverRegistered) {
			registerReceiver(mHandleMessageReceiver,
					new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
			messageReceiverRegistered = true;
		}

		try {

			// getRegistrationId clears registration id in case the previous
			// version of
			// the application is being upgraded.
			final String regId = GCMRegistrar.getRegistrationId(this);
			System.out.println("regId = " + regId);
			// An empty id means the device has no GCM registration yet; iggID is put into the
			// static ServerUtilities.Register_IGG_ID first because register here takes only the
			// sender id. A non-numeric iggID throws NumberFormatException, which the catch below
			// prints, and GCM registration is skipped.
			if (regId.equals("")) {
				ServerUtilities.Register_IGG_ID = Integer.valueOf(iggID);
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.
				if (!GCMRegistrar.isRegisteredOnServer(this)) {
					// Try to register again, but not on the UI thread.
					final Context context = this;
					mRegisterTask = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							int _iggID = Integer.parseInt(params[0]);
							System.out.println("-----------iggid="+params[0]);

							// Register on our server
							boolean registered = ServerUtilities.register(
									context, _iggID, DEVICE_TYPE, regId,tz,country);
							// At this point all attempts to register with the app
							// server failed, so we need to unregister the device
							// from GCM - the app will try to register again when
							// it is restarted. Note that GCM will send an
							// unregistered callback upon completion, but
							// GCMIntentService.onUnregistered() will ignore it.
							if (!registered) {
								GCMRegistrar.unregister(context);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(iggID,null,null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注销GCM服务
	public void UnRegisterGCM() {
		String regId = GCMRegistrar.getRegistrationId(this);
		// Nothing is sent when the device has no GCM id; the server is given
		// ServerUtilities.Register_Game_ID, not an IGG id.
		if (!regId.equals("")) {
			ServerUtilities.unregister(this,
					ServerUtilities.Register_Game_ID, regId);
		}
	}

	// 处理推送信息
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(
					"message");
			System.out.println(newMessage);
		}
	};


	protected void onResume() {
		super.onResume();
		// Runs only after onStop saw the app leave the foreground: ndPause shows the SDK pause
		// page, a toast appears when it completes, and the flag is reset so an ordinary resume
		// skips this.
		if (!isAppForeground) {
			NdCommplatform.getInstance()
					.ndPause(new NdPageCallbackListener.OnPauseCompleteListener(
							this) {
						@Override
						public void onComplete() {
							Toast.makeText(CastleClash.this, "退出暂停页",
									Toast.LENGTH_LONG).show();
						}
					});
			isAppForeground = true;
		}

		// Runs on every resume, not just the first; the callback only prints the response.
		Settings.publishInstallAsync(this.getApplicationContext(), FACEBOOK_ID,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						System.out.println("facebook callback response:"
								+ response.toString());
					}
				});

	}



	public void setTheme(int resid) {
		// When InvokeHelper.getMobileVersionInt() is at or below 2300600, the platform
		// no-title-bar theme is used and the requested resid is ignored.
		if (InvokeHelper.getMobileVersionInt() <= 2300600) {
			super.setTheme(android.R.style.Theme_NoTitleBar);
		} else {
			super.setTheme(resid);
		}
	}

	public void toLogin() {
		Log.v(TAG, "startLogin");

		handler.post(new Runnable() {
			@Override
			public void run() {
				initSDK();
				// The toolbar is created right after initSDK starts initialization, without
				// waiting for the init completion callback.
				toolBar = NdToolBar.create(CastleClash.this, 4);
				// 初始化SDK后调用
				showToolBar();

			}
		});

	}

	//存在上次没有提交的订单
	private void checkLostOrder(){
		 SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Read from the default preferences file, not the "Config" file used by PreferencesUtils.
		final String lastOrderId = manager.getString("orderId", null);
		if(lastOrderId != null){
			NdCommplatform.getInstance().ndCheckPaySuccess(lastOrderId,getApplicationContext(), new NdCallbackListener<Boolean>() {

				@Override
				public void callback(int ret, Boolean msg) {
					switch (ret) {
					// Only return code 0 shows a dialog, reporting success or failure from msg;
					// any other code is ignored without a message.
					case 0:
						if (msg) {
							showDialog(String.format("订单编号:%s 购买成功",lastOrderId));
						}else{
							showDialog(String.format("订单编号:%s 购买失败",lastOrderId));
						}
						break;
					default:
						break;
					}
				}

			});
			 // The key is removed as soon as the check starts, not when its callback arrives, so
			 // each saved order id is checked at most once even if the check itself fails.
			 manager.edit().remove("orderId").commit();
		}
	}

	private void showDialog(String msg){
		Dialog dialog=
		  new AlertDialog.Builder(this)
		  .setTitle("提示")
		  .setMessage(msg)
		  .setPositiveButton("确定", new Dialog.OnClickListener() {

		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  }).create();
		  
		dialog.show();

	}
	private void initSDK() {
		boolean isDebug = AppPreferences.isDebugMode(this);
		// 如果为测试模式，则调用该方法，测试环境
		if (isDebug) {
			NdCommplatform.getInstance().ndSetDebugMode(0);
		}

		// Landscape while initializing; initActivity switches to portrait just before opening the
		// login screen.
		NdCommplatform.getInstance().ndSetScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);

		// Initialize SDK
		mOnInitCompleteListener = new OnInitCompleteListener() {
			@Override
			protected void onComplete(int ndFlag) {
				// Flag 0 continues to the login screen; any other flag ends the process.
				switch (ndFlag) {
				case 0:
					initActivity();
					break;
				default:
					killGame();
					break;
				}
			}
		};

		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(this);
		// The app id resource is trimmed before parsing; a non-numeric value throws
		// NumberFormatException here.
		appInfo.setAppId(Integer.valueOf(getString(R.string.appid_91bean).trim()));
		appInfo.setAppKey(getString(R.string.appkey_91bean));

		appInfo.setNdVersionCheckStatus(0);

		NdCommplatform.getInstance()
				.ndInit(this, appInfo, mOnInitCompleteListener);
	}
	private OnInitCompleteListener mOnInitCompleteListener;
	private void initActivity() {

		NdCommplatform.getInstance().ndSetScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
		Intent intent = new Intent(this, WelcomeActivity.class);

		// The result comes back to onActivityResult under REQUEST_CODE_LOGIN.
		startActivityForResult(intent, REQUEST_CODE_LOGIN);

	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	public void showToolBar() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// toolBar must already have been set by toLogin when this runnable runs.
				toolBar.show();
			}
		});
	}

	// 显示91退出框
	public void show91Exit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				NdCommplatform.getInstance().ndExit(
						new NdPageCallbackListener.OnExitCompleteListener(
								CastleClash.this) {
							@Override
							public void onComplete() {
								// Once the SDK exit page completes, the whole process is ended.
								killGame();
							}
						});
			}
		});
	}

	private void killGame() {
		// finish closes the activity first; killProcess then ends this process, so no code after
		// it runs.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void showBBS() {
		NdCommplatform.getInstance().ndEnterAppBBS(this, 0);
	}

}
