package com.at;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: a page hit, the network state and the stored hits. */
final class TestSupport {

	private TestSupport() {
	}

	static ATParams page(String name) {
		ATParams params = new ATParams();
		params.put(ATParams.KEY.P, name);
		return params;
	}

	/** Sets which links Robolectric's ConnectivityManager reports as connected. */
	static void setNetworks(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				networkInfo(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				networkInfo(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo networkInfo(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The stored hits' URLs, oldest first, as ATTag reads them back to send. */
	static ArrayList<String> storedUrls() {
		ATDbHelper helper = new ATDbHelper(RuntimeEnvironment.getApplication());
		ArrayList<String> urls = new ArrayList<String>();
		for (ATTagOperation operation : helper.getWaitTask()) {
			urls.add(operation.getUrl());
		}
		helper.close();
		return urls;
	}
}
