package com;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;

import com.syvitia.castleclash_cn_91.CastleClash;

/**
 * The bridge between the native game and the Java side. The game calls the main activity through
 * GameInstance and hands the login URL back through ThirdLogin.
 */
public class InvokeHelper {

	public static CastleClash GameInstance;

	public static native void ThirdLogin(String url);

	/**
	 * Build.VERSION.RELEASE "a.b.c" as a*1000000 + b*100000 + c*100, so "2.3.6" gives 2300600.
	 */
	public static int getMobileVersionInt() {
		int[] weights = { 1000000, 100000, 100 };
		String[] parts = Build.VERSION.RELEASE.split("\\.");
		int version = 0;
		for (int i = 0; i < parts.length && i < weights.length; i++) {
			String digits = parts[i].replaceAll("\\D.*", "");
			if (digits.length() > 0) {
				version += Integer.parseInt(digits) * weights[i];
			}
		}
		return version;
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(GameInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetGameVersion() {
		try {
			return GameInstance.getPackageManager().getPackageInfo(GameInstance.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
