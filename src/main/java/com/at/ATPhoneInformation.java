package com.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * The informations of the application and the phone, sent with each hit.
 */
public class ATPhoneInformation {

	private static final String PREFS_NAME = "com.at.prefs";
	private static final String PREF_UNIQUE_ID = "unique_id";

	private final SharedPreferences prefs;

	private String appVersion = "";

	public ATPhoneInformation(Context context) {
		// Same name and mode for every instance, so a new ATPhoneInformation reads the id an
		// earlier one stored.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// versionName may be null; apvr is then sent empty rather than as "null".
			if (version != null) {
				appVersion = version;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ATTag.outputLog("ATPhoneInformation: no package info", e);
		}
	}

	/**
	 * Made on first use and kept in the preferences, so the same on every later call and run.
	 */
	public synchronized String getUniqueId() {
		String id = prefs.getString(PREF_UNIQUE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_UNIQUE_ID, id).commit();
		}
		return id;
	}

	/**
	 * The phone parameters, each as "&key=value".
	 */
	@Override
	public String toString() {
		// May create and store the unique id on first call.
		return "&idclient=" + URLEncoder.encode(getUniqueId())
				+ "&mdl=" + URLEncoder.encode(Build.MODEL)
				+ "&os=" + URLEncoder.encode("android " + Build.VERSION.RELEASE)
				+ "&lng=" + URLEncoder.encode(Locale.getDefault().toString())
				+ "&apvr=" + URLEncoder.encode(appVersion);
	}
}
