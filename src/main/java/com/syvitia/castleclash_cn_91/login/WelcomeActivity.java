/*
 * Has no layout: it starts NdCommplatform login in onCreate behind a non-cancelable progress
 * dialog and reports the outcome to the activity that started it. On code 0 it returns RESULT_OK
 * with an "url" extra built from LOGIN_URL. On any other code it returns RESULT_CANCELED, and it
 * shows a toast first unless the code is -12.
 */
package com.syvitia.castleclash_cn_91.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.castleclash_cn_91.CastleClash;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;

public class WelcomeActivity extends Activity{
	
	private ProgressDialog progressDialog;
	public static final int LOGIN_ERROR = 0;
	public static final int LOGIN_OK = 1;
	/**
	 * The two %s slots are filled in order with the login uin and the session id.
	 */
	public static final String LOGIN_URL = "https://login.example/auth?m_game_id=YOUR_GAME_ID&s_type=ND&platform_id=%s&platform_key=%s";
	/**
	 * Static, so it is shared by all instances; onRestart finishes the activity while it equals
	 * LOGIN_ERROR.
	 */
	public static int logined = LOGIN_ERROR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountLogin();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(logined == LOGIN_ERROR){
			finish();
		}
	}
	
	/**
	 * The intent is only handed to setResult, so it carries the url back to the starting
	 * activity's onActivityResult and does not launch CastleClash.
	 */
	private void onLoginFinish(String url){
		Intent intent = new Intent(this, CastleClash.class);
		intent.putExtra("url", url);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void accountLogin() {
		showLoading();
		Log.v(CastleClash.TAG, "91accountLogin");
		NdCommplatform.getInstance().ndLogin(getApplicationContext(),
				new NdMiscCallbackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code) {
						// The dialog is hidden before the switch, so it is gone whatever the
						// outcome.
						hideLoading();
						switch (code) {
						case 0:
							String url = String.format(LOGIN_URL,
									NdCommplatform.getInstance().getLoginUin(),
									NdCommplatform.getInstance().getSessionId());
							onLoginFinish(url);
							break;
						// For -12 the activity closes with RESULT_CANCELED and no toast; other
						// non-zero codes show the code in a toast first.
						case -12:
							onLoginError();
							break;
						default:
							onLoginError("登录失败，错误代码：" + code);
							break;
						}
					}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void onLoginError(String errorMsg){
		showErrorMsg(errorMsg);
		onLoginError();
	}
	
	private void onLoginError() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void showErrorMsg(String msg) {
		Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Overwrites progressDialog, so hideLoading can dismiss only the most recently shown dialog.
	 */
	protected void showLoading()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	protected void showLoading(String tips)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * The null check and the reset let this be called when no dialog is showing, and make a second
	 * call do nothing.
	 */
	protected void hideLoading()
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	
}
