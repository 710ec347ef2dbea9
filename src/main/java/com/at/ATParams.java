package com.at;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of one page hit, appended to its URL as "&key=value" in the order they were put.
 */
public class ATParams {

	/** The query keys; each one's toString is its name in the URL. */
	public enum KEY {
		/** Page name */
		P,
		/** Level 2 site */
		S2,
		/** Network */
		CN,
		/** Timestamp */
		NA,
		/** Local time */
		HL;

		@Override
		public String toString() {
			// P gives "p", S2 "s2"; Locale.US keeps the default locale from changing how the
			// letters lower-case.
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * Keys keep the order of their first put; putting a key again replaces its value without
	 * moving it.
	 */
	private final Map<KEY, String> values = new LinkedHashMap<KEY, String>();

	public ATParams() {
	}

	public void put(KEY key, String value) {
		values.put(key, value);
	}

	public boolean hasLevel2() {
		return !TextUtils.isEmpty(values.get(KEY.S2));
	}

	public void setNetwork(String network) {
		values.put(KEY.CN, network);
	}

	/**
	 * n for the online mode, a for an offline mode once the connection is back, then the link.
	 */
	public void setNetwork(ATTag.OfflineMode offMode,
			ATReachability.NetworkStatus status) {
		// E.g. Never on WiFi gives "n-wifi"; any status but WiFi, NotReachable included, gives
		// "wwan".
		String mode = (offMode == ATTag.OfflineMode.OfflineModeNever) ? "n" : "a";
		String link = (status == ATReachability.NetworkStatus.ReachableViaWiFi) ? "wifi"
				: "wwan";
		setNetwork(mode + "-" + link);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<KEY, String> entry : values.entrySet()) {
			buf.append('&').append(entry.getKey()).append('=');
			// E.g. "home/page" becomes "home%2Fpage"; a null value makes this throw.
			buf.append(URLEncoder.encode(entry.getValue()));
		}
		return buf.toString();
	}
}
