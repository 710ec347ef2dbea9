/*
 * Helpers shared by the tests. They build a page hit, set which links the shadow
 * ConnectivityManager reports, read stored hits back through ATDbHelper, and start a
 * CollectionServer with the library's shared HTTP client routed to it. They also poll for results
 * that ATTag's background executor produces. Each await check runs before its first sleep, so a
 * condition already met returns at once; otherwise the test fails after ten seconds.
 */
package com.at;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.util.Log;

import com.at.stubs.CollectionServer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: a page hit, the network state, the stored hits, the stand-in server. */
final class TestSupport {

	private TestSupport() {
	}

	static ATParams page(String name) {
		// Only the page name is set, so every other field in the expected URLs comes from ATTag.
		ATParams params = new ATParams();
		params.put(ATParams.KEY.P, name);
		return params;
	}

	/** Sets which links Robolectric's ConnectivityManager reports as connected. */
	static void setNetworks(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both link types are set on every call, so a link turned on by an earlier call is
		// explicitly turned off.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				networkInfo(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				networkInfo(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo networkInfo(int type, boolean connected) {
		// The detailed state and the state both follow connected, while the link is marked
		// available either way.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The stored hits' URLs, oldest first, as ATTag reads them back to send. */
	static ArrayList<String> storedUrls() {
		// Uses its own ATDbHelper and closes it after reading, so no handle stays open between
		// checks.
		ATDbHelper helper = new ATDbHelper(RuntimeEnvironment.getApplication());
		ArrayList<String> urls = new ArrayList<String>();
		for (ATTagOperation operation : helper.getWaitTask()) {
			urls.add(operation.getUrl());
		}
		helper.close();
		return urls;
	}

	/** Starts a stand-in and points the library's shared HTTP client at it, as its proxy. */
	static CollectionServer startServer() throws Exception {
		CollectionServer server = new CollectionServer();
		ATHttpManager.getHttpManager().getHttpClient().getParams().setParameter(
				ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", server.getPort()));
		return server;
	}

	static void awaitUris(final CollectionServer server, final int count) throws Exception {
		await(count + " hits received", new Callable<Boolean>() {
			public Boolean call() {
				// The check is >= count, so extra requests still pass here; the tests check exact
				// sizes themselves.
				return server.getUris().size() >= count;
			}
		});
	}

	static void awaitStored(final ATTag tag, final int count) throws Exception {
		await(count + " hits stored", new Callable<Boolean>() {
			public Boolean call() {
				// The check is == and not >=, so a wait can target the store falling to 0 as well
				// as rising.
				return tag.getNbHitsOffline() == count;
			}
		});
	}

	static void awaitLog(final String part) throws Exception {
		await("a log with " + part, new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ATTag.LOG_TAG)) {
					// Only DEBUG entries are searched, and part only has to appear somewhere in
					// the message.
					if (item.type == Log.DEBUG && item.msg.contains(part)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Polls what ATTag's background executor does, for ten seconds at most. */
	private static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			// Fails the test with the awaited description once the ten seconds have passed.
			Assert.assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
