/*
 * Reports whether the device has a connected WiFi or mobile network, using Android's
 * ConnectivityManager. The static factories each build an instance and set its connection flag
 * from one status check. Later status checks can set the flag to true but never back to false, and
 * connectionRequired returns it.
 */
package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ATReachability {

	public enum NetworkStatus {
		NotReachable(0), ReachableViaWiFi(1), ReachableViaWWAN(2);
		private int value;

		public int getValue() {
			return value;
		}

		NetworkStatus(int value) {
			this.value = value;
		}
	}

	public final ConnectivityManager conMan;

	/**
	 * Set by the factories, and set to true by any status check that finds a connected link.
	 */
	private boolean isExisteConnection = false;

	public ATReachability(Context context) {
		conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static ATReachability reachabilityForInternetConnection(
			Context context) {
		ATReachability rb = new ATReachability(context);
		// A connected WiFi or mobile link marks this instance as having a connection here.
		if (NetworkStatus.NotReachable != rb.currentReachbilityStatus()) {
			rb.isExisteConnection = true;
		} else {
			rb.isExisteConnection = false;
		}
		return rb;
	}

	public static ATReachability reachabilityForLocalWifi(Context context) {
		ATReachability rb = new ATReachability(context);
		// Only WiFi counts here, so a device on mobile data alone gets false.
		if (NetworkStatus.ReachableViaWiFi == rb.currentReachbilityStatus()) {
			rb.isExisteConnection = true;
		} else {
			rb.isExisteConnection = false;
		}
		return rb;
	}

	/**
	 * WiFi is tested first, so with both links connected the result is ReachableViaWiFi.
	 */
	public NetworkStatus currentReachbilityStatus() {
		NetworkInfo wifiInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// On teste l'accès WiFi
		if (wifiInfo != null) {
			NetworkInfo.State wifi = wifiInfo.getState();
			if (wifi.equals(NetworkInfo.State.CONNECTED)) {
				isExisteConnection = true;
				return NetworkStatus.ReachableViaWiFi;
			}
		}

		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// On teste l'accès 3G
		if (mobileInfo != null) {
			NetworkInfo.State mobile = mobileInfo.getState();
			if (mobile.equals(NetworkInfo.State.CONNECTED)) {
				isExisteConnection = true;
				return NetworkStatus.ReachableViaWWAN;
			}
		}

		// The flag is left as it was.
		return NetworkStatus.NotReachable;
	}

	public boolean connectionRequired() {
		return isExisteConnection;
	}
}
